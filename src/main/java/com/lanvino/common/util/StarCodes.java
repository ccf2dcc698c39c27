/*
 * Plain settings record: command and description strings plus DTMF and visibility flags, each
 * tagged with a setting type id.
 */
package com.lanvino.common.util;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class StarCodes {
	@SettingTypeId("STR")
	public String command;
	@SettingTypeId("STR")
	public String description;
	@SettingTypeId("BOOL")
	public boolean isDtmf;
	@SettingTypeId("BOOL")
	public boolean visible;

}
