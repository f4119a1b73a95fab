/*
 * Carries the app id for an ad source, read by MiInitUtil when starting MimoSdk.
 */
package com.norneVio;

public class ADSourceParam {
	private final String appId;

	public ADSourceParam(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
