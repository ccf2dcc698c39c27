/*
 * Gathers the inputs of an analytics report: the accounts with their stored statistics and call
 * records, and a snapshot of the device and the client. The snapshot reads system settings, build
 * fields, locale, time zone and network state when it is called, so each call returns the values
 * of that moment.
 */
package com.lanvino.common.analytics.cp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.lanvino.common.analytics.cp.db.AccountStats
import com.lanvino.common.analytics.cp.db.Call
import com.lanvino.common.analytics.cp.db.CpAnalyticsDatabase
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkInterfaceHelper
import com.lanvino.common.util.Utils
import java.security.MessageDigest
import java.time.Instant
import java.util.Locale
import java.util.TimeZone

// The data of an analytics report, gathered when the report is prepared.

/** The user's accounts and, for this user, the stored account statistics and call records. */
internal fun prepareAccountsAccountStatsAndCallStats(
    accounts: IAccounts,
    db: CpAnalyticsDatabase,
    username: String
): Triple<List<Account>, List<AccountStats>, List<Call>> =
    Triple(accounts.getAccounts(), db.getAccountStatsDao().get(username), db.getCallDao().get(username))

/** What the report tells about the device and the client now. */
@SuppressLint("HardwareIds")
internal fun createCurrentInfo(
    context: Context,
    settings: ISettingsReader<ESetting>,
    contactsApi: ContactsApi,
    buddies: Buddies
): ReportTemplateFiller.CurrentInfo {
    // A missing Android ID becomes an empty string and is hashed like any other value, so
    // hashedDeviceId is never null.
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    @Suppress("DEPRECATION")
    val serial = if (Build.VERSION.SDK_INT < 29) Build.SERIAL else ""
    // reportPeriodEnd is the current time in whole seconds. LDAP counts as configured only when
    // both the feature and the LDAP setting are on. The count of contacts with presence comes from
    // the graph's XMPP buddies.
    return ReportTemplateFiller.CurrentInfo(
        deviceManufacturerAndModel = "${Build.MANUFACTURER} ${Build.MODEL}",
        hashedDeviceId = sha256(androidId),
        serialNumber = serial,
        deviceLanguage = Locale.getDefault().language,
        apiLevel = Build.VERSION.SDK_INT.toString(),
        fullVersion = Utils.Build.getFullVersion(context),
        clientPublicIpAddress = NetworkInterfaceHelper.localIpAddress ?: "",
        timeZone = TimeZone.getDefault().id,
        reportPeriodEnd = Instant.now().epochSecond,
        ldapConfiguration = settings.getBool(ESetting.FeatureLdap) && settings.getBool(ESetting.LdapEnabled),
        numberOfContacts = contactsApi.count(),
        numberOfContactsWithPresence = BriaGraph.xmppBuddies.getAllBuddies().size
    )
}

/**
 * The text is encoded as UTF-8, and each digest byte becomes two lowercase hex digits, so byte
 * 0x0a gives "0a" and the result is always 64 characters long.
 */
private fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
