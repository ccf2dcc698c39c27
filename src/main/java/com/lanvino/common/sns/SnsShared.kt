package com.lanvino.common.sns

import android.content.Context
import android.text.TextUtils

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Utils

object SnsShared {

    fun getApplicationId(context: Context): String {
        return context.packageName
    }

    fun getLicenseKey(settings: ISettingsReader<ESetting>): String {
        return settings.getStr(ESetting.LtsProductionKey)
    }

    fun getDeviceUuid(context: Context): String {
        // The hashed device id is HTML-encoded before it is returned.
        return TextUtils.htmlEncode(Utils.System.getHashedDeviceId(context))
    }

    fun getLocale(context: Context): String {
        return AndroidUtils.getCurrentLocale(context).toLanguageTag()
    }

    /**
     * A non-empty provisioned value wins; an empty one falls back to the domain part of the
     * username, which is empty when the username has none.
     */
    fun calcStrettoNotificationServiceGroupName(provisionedValue: String, username: String): String {
        return if (provisionedValue.isNotEmpty()) {
            provisionedValue
        } else {
            SipAddressUtils.getDomain(username, true)
        }
    }
}
