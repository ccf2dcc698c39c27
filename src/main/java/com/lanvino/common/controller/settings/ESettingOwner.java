/*
 * Separates settings shared by the whole application from settings kept per user.
 */
package com.lanvino.common.controller.settings;

/**
 * Who a setting belongs to: the application as a whole, or the user currently owning the settings.
 */
public enum ESettingOwner {
	Application,
	User
}
