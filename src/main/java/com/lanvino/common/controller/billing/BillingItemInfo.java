/*
 * Immutable: all four fields are final and set only by the constructor. Both IBillingImpl.getInfo
 * and IBillingCtrlActions.getInfo hand it out, and the price stays a String that is never parsed
 * here.
 */
package com.lanvino.common.controller.billing;

/**
 * An item as the store offers it.
 */
public class BillingItemInfo {

	private final EBillingItemType mType;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public BillingItemInfo(EBillingItemType type, String title, String description, String price) {
		mType = type;
		mTitle = title;
		mDescription = description;
		mPrice = price;
	}

	public EBillingItemType getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
