/*
 * Carries a profile's username, password, server URL and keep-password flag, each tagged with its
 * setting type id.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class ProfileInfo
{
    @SettingTypeId("STR")
    public String username;

    @SettingTypeId("STR")
    public String password;

    @SettingTypeId("STR")
    public String serverUrl;

    @SettingTypeId("BOOL")
    public boolean keepPassword;
}
