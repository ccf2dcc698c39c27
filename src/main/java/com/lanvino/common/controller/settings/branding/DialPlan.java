/*
 * Plain data for one dial plan entry, with each String field tagged by the STR setting type id.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class DialPlan {
	
	@SettingTypeId("STR")
	public String name;
	@SettingTypeId("STR")
	public String match;
	@SettingTypeId("STR")
	public String test;
	
	@SettingTypeId("STR")
	public String add;
	@SettingTypeId("STR")
	public String remove;
}
