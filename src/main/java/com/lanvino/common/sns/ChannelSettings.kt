/*
 * Fills one SDK ChannelSettings object from the arguments, stored settings and SnsShared helpers,
 * and returns it; nothing is sent or connected here.
 */
package com.lanvino.common.sns

import android.content.Context
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.rendator.sdk.pb.NotificationService
import com.rendator.sdk.pb.WebSocketSettings

/**
 * What the notification channel connects with: the WebSocket server, the user's group and
 * credentials (the provisioning login, as for the HTTP subscription of SnsHttpApi), this device
 * and application, and the push token.
 */
internal fun createChannelSettings(
    context: Context,
    group: String,
    username: String,
    settings: Settings,
    webSocketSettings: WebSocketSettings,
    pushToken: String,
): NotificationService.ChannelSettings = NotificationService.ChannelSettings().apply {
    this.webSocketSettings = webSocketSettings
    // The group SnsShared derives from both the group and the username is used here, not the raw
    // group alone.
    this.group = SnsShared.calcStrettoNotificationServiceGroupName(group, username)
    this.username = username
    // A missing provisioning password becomes an empty string, so this field is never null.
    this.password = settings.getStr(ESetting.ProvisioningPassword) ?: ""
    this.deviceUuid = SnsShared.getDeviceUuid(context)
    this.licenseKey = SnsShared.getLicenseKey(settings)
    this.locale = SnsShared.getLocale(context)
    this.applicationId = SnsShared.getApplicationId(context)
    // The push token is stored as passed; whether it is empty is not checked here.
    this.pushToken = pushToken
}
