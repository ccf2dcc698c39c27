/*
 * Holds an application name and an allowed flag, each field tagged with a SettingTypeId marker
 * ("STR" and "BOOL"), with a no-argument constructor and one that sets both fields.
 */
package com.lanvino.common.briaapi.security;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class WebSocketApiUser {
    @SettingTypeId("STR")
    public String application;

    @SettingTypeId("BOOL")
    public boolean allowed;

    public WebSocketApiUser() {}
    public WebSocketApiUser(String application, Boolean allowed) {
        this.application = application;
        // Unboxing the Boolean argument means passing null throws NullPointerException here.
        this.allowed = allowed;
    }
}
