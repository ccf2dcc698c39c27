/*
 * Runtime retention lets this annotation be read by reflection while the app runs; the target
 * allows it on fields only, matching its use on SettingsMetaData.
 */
package com.lanvino.common.controller.settings.core.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field of a class stored as an annotated-class setting, and names the setting type
 * (a SettingType id such as "STR", "INT", "BOOL") its value is stored with.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SettingTypeId {
	String value();
}
