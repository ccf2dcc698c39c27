/*
 * Pairs each of the two supported services, sending email and opening an HTTP URL, with the
 * constant id string returned by getServiceId.
 */
package com.lanvino.common.mdm.gd.appkinetics;

public enum EGoodServiceIds {
	MAIL_SERVICE("com.good.gfeservice.send-email"),
	HTTP_SERVICE("com.good.gdservice.open-url.http");

	private String mServiceId;

	private EGoodServiceIds(String serviceId) {
		mServiceId = serviceId;
	}

	public String getServiceId() {
		return mServiceId;
	}
}
