package com.lanvino.common.controller.settings.core.storage;

/**
 * Makes the record objects the settings storage reads rows into.
 */
public interface ISettingDataFactory {

	<T extends SettingDataRecord> T createInstance();
}
