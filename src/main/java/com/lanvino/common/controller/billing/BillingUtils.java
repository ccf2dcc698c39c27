/*
 * Maps the build's billing-type string to EBillingType once and caches it statically, so later
 * calls ignore the context. isBillingAvailable only reads that cache and returns false until
 * getBillingType has run.
 */
package com.lanvino.common.controller.billing;

import android.content.Context;

import com.lanvino.common.util.Utils;

/**
 * Helper class for billing
 *
 */
public class BillingUtils {
	private static EBillingType mBillingType;
	
	public static EBillingType getBillingType(Context context) {
		if(mBillingType == null) {
			final String type = Utils.Build.getBillingType(context);
			// Any unrecognised string, like "none", maps to None.
			switch (type) {
				case "google":
					mBillingType = EBillingType.Google;
					break;
				case "amazon":
					mBillingType = EBillingType.Amazon;
					break;
				case "none":
				default:
					mBillingType = EBillingType.None;
			}
		}		
		
		return mBillingType;
	}
	
	public static boolean isBillingAvailable() {
		return mBillingType != null && mBillingType != EBillingType.None;
	}
}
