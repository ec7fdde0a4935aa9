// Stand-in for the social SDK's SHARE_MEDIA: the sign-in platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA
}
