// Stand-in for the social SDK's QZoneSsoHandler: the QZone sign-in handler (inert here).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
