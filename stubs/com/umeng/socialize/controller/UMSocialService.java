// Stand-in for the social SDK's UMSocialService: QQ and Weibo sign-in are not available here, so every sign-in
// request is answered at once through the listener's error path.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	UMSocialService() {
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onError(new SocializeException("sign-in with " + platform + " is not available"), platform);
	}

	/** Asked only after a sign-in succeeds, which never happens here. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
	}

	public SocializeConfig getConfig() {
		return new SocializeConfig();
	}

	/** No sign-in handlers are registered, so there is none to hand an activity result to. */
	public static class SocializeConfig {
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}
	}
}
