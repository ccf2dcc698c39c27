/*
 * Fixed list of provisioning environments, each holding a display name and a login URL that its
 * getters return unchanged.
 */
package com.lanvino.common.controller.settings.branding;

public enum EProvisioningServer {
	StrettoDev("Bria Stretto Development Server", "https://provisioning.dev.example/login"),
	StrettoProd("Bria Stretto Production ServerEnvironment", "https://provisioning.prod.example/login"),
	TeamsQA("Bria Teams QA Environment", "https://login.qa.example/login"),
	TeamsStaging("Bria Teams Staging Environment", "https://login.staging.example/login"),
	TeamsProd("Bria Teams Production Environment", "https://login.prod.example/login"),

	/**
	 * Several Bria environments share URLs with the matching Teams environments, so a URL alone
	 * does not identify one constant.
	 */
	BriaQA("Bria QA Environment", "https://login.qa.example/login"),
	BriaST("Bria Staging Environment", "https://login.staging.example/login"),
	BriaPR("Bria Production Environment", "https://login.prod.example/login"),

	Custom("Custom", "");

	private String mDisplayName;
	private String mUrl;

	private EProvisioningServer(String displayName, String url) {
		mDisplayName = displayName;
		mUrl = url;	
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public String getUrl() {
		return mUrl;
	}
}
