/*
 * Tree-node contract for the settings screen: name, kind, parent and children, plus the setting
 * the node displays.
 */
package com.lanvino.common.controller.settings.gui;

import java.util.List;

/**
 * A node of the settings GUI tree: a setting entry or a group of entries.
 */
public interface IGuiElement {

	String getName();

	boolean isGroup();

	EGuiElementType getType();

	IGuiElement getParent();

	List<IGuiElement> getChildren();

	/**
	 * @return the EAccountSetting or ESetting this element shows, or null.
	 */
	Object getSetting();
}
