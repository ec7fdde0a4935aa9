// Stand-in for the social SDK's UMSsoHandler: a platform's sign-in handler; nothing is signed in here.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
