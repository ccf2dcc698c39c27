/*
 * Plain record of the stored revision numbers and the last owner, kept as an annotated-class
 * setting. Each public field carries a SettingTypeId naming the setting type its value is stored
 * with, and toString prints all four fields on one line for logs.
 */
package com.lanvino.common.controller.settings.core;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

/**
 * Data about the stored settings themselves: the build and settings revisions they were last
 * upgraded to, the force-data revision last applied, and the owner they were left with.
 * Stored under the empty owner as an annotated-class setting.
 */
public class SettingsMetaData {

	@SettingTypeId("STR")
	public String buildRevision;

	@SettingTypeId("INT")
	public int settingsRevision;

	@SettingTypeId("INT")
	public int forceRevision;

	@SettingTypeId("STR")
	public String owner;

	public SettingsMetaData() {
	}

	@Override
	public String toString() {
		return "SettingsMetaData{buildRevision=" + buildRevision + ", settingsRevision=" + settingsRevision
				+ ", forceRevision=" + forceRevision + ", owner=" + owner + "}";
	}
}
