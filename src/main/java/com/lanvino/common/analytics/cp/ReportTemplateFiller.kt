package com.lanvino.common.analytics.cp

import com.lanvino.common.analytics.cp.db.AccountStats
import com.lanvino.common.analytics.cp.db.Call
import com.lanvino.common.analytics.cp.db.GlobalStats
import com.lanvino.common.analytics.cp.db.UserStats
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.util.Log
import com.lanvino.common.util.XmlUtils
import com.lanvino.common.xml.findElement
import java.io.InputStream

/**
 * Fills an XML report template with settings, activity and call data and returns the result as
 * pretty-printed XML text.
 */
object ReportTemplateFiller {
    private const val TAG = "ReportTemplateFiller"

    sealed class ReportTemplate {
        class InputStreamReportTemplate(val inputStream: InputStream) : ReportTemplate()
        class StringReportTemplate(val s: String) : ReportTemplate()
    }

    fun populateReportTemplate(template: ReportTemplate,
                               getSettingValue: (String) -> String,
                               getAccountSettingValue: (Account?, String) -> String,
                               currentInfo: CurrentInfo,
                               globalStats: GlobalStats,
                               userStats: UserStats,
                               accounts: Collection<Account>,
                               accountStats: Collection<AccountStats>,
                               callStats: Collection<Call>): String {
        val document = when (template) {
            is ReportTemplate.InputStreamReportTemplate -> {
                XmlUtils.createXmlDocument(template.inputStream)
            }
            is ReportTemplate.StringReportTemplate -> {
                XmlUtils.createXmlDocument(template.s)
            }
        }
        val root = document.documentElement
        // A missing section only logs a warning and is skipped, so a partial template still yields
        // a report instead of failing.
        root.findElement("settings_data")?.also {
            it.findElement("account_list")?.also {
                populateSettingsForAccounts(it, accounts, getAccountSettingValue)
            } ?: Log.w(TAG, "account_list element not found.")
        } ?: Log.w(TAG, "settings_data element not found.")
        // The activity section fills its account list and call list independently; either may be
        // absent without affecting the other.
        root.findElement("activity_data")?.also {
            it.findElement("account_list")?.also {
                populateActivityForAccounts(it, accountStats)
            } ?: Log.w(TAG, "account_list element not found.")
            it.findElement("call_list")?.also {
                // The document is passed as well, presumably so new call elements can be created
                // from it.
                populateCalls(document, it, callStats)
            } ?: Log.w(TAG, "call_list element not found.")
        } ?: Log.w(TAG, "activity_data element not found.")
        // Runs after the repeated lists are built, filling the single-occurrence elements under
        // the root.
        populateDataInNonRepeatedElements(root, globalStats, userStats, getSettingValue, currentInfo)
        // Comments are removed before whitespace pruning and pretty printing, so the printed
        // output is laid out from content nodes only.
        document.pruneComments()
        document.pruneWhitespace()
        return document.prettyPrint()
    }

    class CurrentInfo(
            val deviceManufacturerAndModel: String,
            val hashedDeviceId: String,
            val serialNumber: String,
            val deviceLanguage: String,
            val apiLevel: String,
            val fullVersion: String,
            val clientPublicIpAddress: String,
            val timeZone: String,
            val reportPeriodEnd: Long,
            val ldapConfiguration: Boolean,
            val numberOfContacts: Int,
            val numberOfContactsWithPresence: Int) {
        companion object {
            /**
             * Placeholder with blank strings, zero counts and a zero report period end, for when
             * no real device info is available.
             */
            val empty = CurrentInfo("", "", "", "", "", "", "", "", 0, false, 0, 0)
        }
    }
}
