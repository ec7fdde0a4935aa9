// Stand-in for the push SDK's IUmengUnregisterCallback (the app declares one but never hands it over).
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
