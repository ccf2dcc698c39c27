/*
 * Records which kind of writer produced a stored setting value.
 */
package com.lanvino.common.controller.settings.core.storage;

/**
 * Where the stored value of a setting came from.
 */
public enum ESettingDataOrigin {
	Default,
	Code,
	User,
	Provisioning,
	Upgrade,
	Validator
}
