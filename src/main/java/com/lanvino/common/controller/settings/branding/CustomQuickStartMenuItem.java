/*
 * Plain data for one custom quick-start menu entry; each field carries a SettingTypeId tag naming
 * its setting type, and the no-argument constructor leaves every field at its default.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class CustomQuickStartMenuItem {

	@SettingTypeId("STR")
	public String displayText;
	@SettingTypeId("STR")
	public String code;
	@SettingTypeId("BOOL")
	public boolean showDtmf;
	@SettingTypeId("STR")
	public String icon;
	
	public CustomQuickStartMenuItem(){
	}
	
	public CustomQuickStartMenuItem( String displayText, String code, boolean showDtmf, String icon){
		this.displayText = displayText;
		this.code = code;
		this.showDtmf = showDtmf;
		this.icon = icon;
	}
}
