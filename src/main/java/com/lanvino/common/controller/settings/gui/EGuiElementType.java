package com.lanvino.common.controller.settings.gui;

/**
 * Enum describing types of IGuiElement objects:
 * <br/>- setting elements: display different types of settings (string input, checkbox, etc...)
 * <br/>- group elements: used to group sub-elements (e.g. settings group)
 *
 */
public enum EGuiElementType {

	AccountSetting(false),
	AccountSettingGroup(true),
	GlobalSetting(false),
	GlobalSettingGroup(true),
	GenericElement(false),
	/**
	 * GenericGroup is constructed with true, so isGroup() returns true for it, as its name says.
	 */
	GenericGroup(true),
	;

	private boolean mIsGroup;

    private EGuiElementType(boolean isGroup) {
		mIsGroup = isGroup;
	}

	public boolean isGroup() {
		return mIsGroup;
	}
}
