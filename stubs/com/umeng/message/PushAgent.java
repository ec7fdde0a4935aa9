// Stand-in for the push SDK's PushAgent: no push service; enable() registers this install under a random id kept in
// SharedPreferences (made once, then reused) and hands it to the callback at once, on the calling thread.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
	private final Context context;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	/** All state lives in SharedPreferences, so every instance sees the same registration. */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void onAppStart() {
	}

	public void enable(IUmengRegisterCallback callback) {
		String id = getRegistrationId();
		if (id.isEmpty()) id = UUID.randomUUID().toString();
		UmengRegistrar.prefs(context).edit().putString("registration_id", id).putBoolean("enabled", true).commit();
		if (callback != null) callback.onRegistered(id);
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(context);
	}

	public boolean isEnabled() {
		return UmengRegistrar.prefs(context).getBoolean("enabled", false);
	}

	public boolean isRegistered() {
		return !getRegistrationId().isEmpty();
	}
}
