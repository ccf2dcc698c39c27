/*
 * Plain data holder that pairs a number with a provisionable flag. Both fields are public and
 * annotated with SettingTypeId, and the no-argument constructor leaves the number null and the
 * flag false.
 */
package com.lanvino.common.controller.phone;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class CallBlockingItem {

	public CallBlockingItem(String aNumber, boolean aProvisionable) {
		number = aNumber;
		provisionable = aProvisionable;
	}

	public CallBlockingItem() {}

	@SettingTypeId("STR")
	public String number;

	@SettingTypeId("BOOL")
	public boolean provisionable;

	public String getNumber() {
		return number;
	}

	public void setNumber(String aNumber) {
		number = aNumber;
	}

	public boolean getProvisionable() {
		return provisionable;
	}

	public void setProvisionable(boolean aProvisionable) {
		provisionable = aProvisionable;
	}
}
