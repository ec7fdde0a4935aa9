// Stand-in for the push SDK's IUmengRegisterCallback: told the registration id once PushAgent.enable has registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
