// Stand-in for the social SDK's UMServiceFactory: hands out the (unavailable) sign-in service.
package com.umeng.socialize.controller;

public final class UMServiceFactory {
	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
