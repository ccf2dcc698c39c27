/*
 * Plain holder of five public fields, each tagged with a SettingTypeId naming its settings value
 * type.
 */
package com.lanvino.common.util;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class CustomWebTab {
    @SettingTypeId("STR")
    public String    title;
    @SettingTypeId("STR")
    public String    url;
    @SettingTypeId("STR")
    public String    icon;
    @SettingTypeId("INT")
    public int       index;
    @SettingTypeId("BOOL")
    public boolean   enabled;
}
