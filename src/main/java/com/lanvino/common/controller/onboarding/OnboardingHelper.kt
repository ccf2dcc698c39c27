/*
 * Builds the onboarding request XML: a cpc_mobile root holding a single register or login element
 * whose attributes describe the user and the device. REGISTER may add an activation code and push
 * details, depending on settings, and REFRESH adds the user name and password. Both then get the
 * same device attributes and the closing tags.
 */
package com.lanvino.common.controller.onboarding

import android.content.Context
import android.os.Build
import android.text.TextUtils.htmlEncode
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Utils

object OnboardingHelper {

    fun generateXmlForRequest(mContext: Context, settings: Settings, username: String, pushtoken: String, password: String, registerType: OnboardingModule.Companion.RegisterType): String {
        var xml = ""
        var spid = settings.getStr(ESetting.ProvisioningSPID)
        var installation = ""
        // The device form factor is sent as the type attribute at the end.
        if (Utils.Build.isTabletBuild(mContext)) {
            installation = "android.tablet"
        } else {
            installation = "android.phone"
        }
        val currentLocale = AndroidUtils.getCurrentLocale(mContext)
        val lang = currentLocale.language
        val loc = currentLocale.toString()

        val sb = StringBuilder(200)
        if (registerType == OnboardingModule.Companion.RegisterType.REGISTER) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            sb.append("<cpc_mobile version=\"1.0\">\n")
            sb.append(" <register\n")

            // The activation code is sent only when the setting requires one.
            if (settings.getBool(ESetting.DeviceRegNeedsActivationCode)) {
                val str = settings.getStr(ESetting.ActivationCode)
                sb.append("   activationCode=\"")
                sb.append(htmlEncode(str))
                sb.append("\"\n")
            }

            // The push token is sent only when device registration is enabled. The environment and
            // server type are fixed strings.
            if (settings.getBool(ESetting.FeatureDeviceRegistration)) {
                sb.append("   pushToken=\"")
                sb.append(htmlEncode(pushtoken))
                sb.append("\"\n")
                sb.append("   pushEnvironment=\"production\"\n")
                sb.append("   pushServerType=\"GCM\"\n")
            }
        }

        if (registerType == OnboardingModule.Companion.RegisterType.REFRESH) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            sb.append("<cpc_mobile version=\"1.0\">\n")
            sb.append(" <login\n")
            sb.append("   user=\"")
            sb.append(htmlEncode(username))
            sb.append("\"\n")
            sb.append("   password=\"")
            sb.append(htmlEncode(password))
            sb.append("\"\n")
        }

        // uuid repeats the username. loc and lang come from the current locale, for example
        // "en_US" and "en", and are not encoded. The other values pass through htmlEncode, so
        // quotes or ampersands cannot break the quoted attributes.
        sb.append("   uuid=\"").append(htmlEncode(username)).append("\"\n")
                .append("   man=\"Android\"\n")
                .append("   device=\"").append(htmlEncode(Build.MODEL)).append("\"\n")
                .append("   os=\"").append(htmlEncode(BriaGraph.device.firmwareVersion)).append("\"\n")
                .append("   loc=\"").append(loc).append("\"\n")
                .append("   lang=\"").append(lang).append("\"\n")
                .append("   spid=\"").append(htmlEncode(spid)).append("\"\n")
                .append("   build=\"").append(htmlEncode(Utils.Build.getFullVersion(mContext))).append("\"\n")
                .append("   type=\"").append(htmlEncode(installation)).append("\"\n")
                .append(" />\n").append("</cpc_mobile>\n")
        xml = sb.toString()

        return xml
    }
}
