// Stand-in for the push SDK's UmengRegistrar: reads the registration id PushAgent.enable stored ("" before that).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public final class UmengRegistrar {
	private UmengRegistrar() {
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("registration_id", "");
	}
}
