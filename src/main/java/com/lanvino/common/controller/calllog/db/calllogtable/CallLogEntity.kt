package com.lanvino.common.controller.calllog.db.calllogtable

import android.content.Context
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.remotesync.SyncAccount
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Utils
import com.lanvino.common.util.Validator

// TODO: Introduce XmlCompanion for this data class (deserialize it from xml, not json)

@Entity(
    tableName = "calllog",
    indices = [Index(value = ["date"]),
        Index(value = ["serverId"])]
)
/**
 * Each row is tied to its account by accountUsername and accountDomain, not by accountId. Rows are
 * indexed on date and serverId.
 */
data class CallLogEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    // TODO: should we trim domain from number here?
    override var number: String = "",

    override var callType: CallType = CallType.INCOMING,

    override var date: Long = System.currentTimeMillis(),

    /** Call duration in seconds **/
    override var durationSeconds: Int = 0,

    override var provisioningUser: String = "",

    @Deprecated("Do not populate or use!")
    var accountId: Int = -1,

    // bria-cross-upgrade
	override var accountUsername: String = "",

    // bria-cross-upgrade
    override var accountDomain: String = "",

    override var remoteDomain: String = "",

    override var remoteName: String = "",

    // bria-cross-upgrade
    override var recordFileName: String = "",

    override var forwardedTo: String = "",

    override var hostedCollab: Boolean = false,

    override var externalId: String = "",

    override var unread: Boolean = true,

    @Deprecated("Do not populate or use!")
    var uniqueId: String = "",

    override var serverId: Long = 0,

    override var syncRevision: Long = 0,

    override var deviceName: String = "",

    override var deleted: Boolean = false,

    override var videoCall: Boolean = false
) : CallLog {
    /**
     * The form the phone controller logs a finished call with; a missed call starts unread.
     */
    constructor(type: CallType, number: String, time: Long, duration: Int, ownerId: String, user: String, domain: String,
                remoteDomain: String, remoteSipName: String, filename: String, forwardedTo: String,
                bWasHostedConference: Boolean, bWasMissedCall: Boolean, bWasVideoCall: Boolean) : this(
        number = number, callType = type, date = time, durationSeconds = duration, provisioningUser = ownerId,
        accountUsername = user, accountDomain = domain, remoteDomain = remoteDomain, remoteName = remoteSipName,
        recordFileName = filename, forwardedTo = forwardedTo, hostedCollab = bWasHostedConference,
        unread = bWasMissedCall, videoCall = bWasVideoCall)

    // TODO: create extension RuntimeAccountId(accUsername, accDomain)
    /** Account id used for the call for use in runtime code */
    val logicalAccountId: String
        get() = "$accountUsername@$accountDomain"

    /**
     * Pulls a contact object out of the contacts list if it matches this call log number.  If no
     * contact matches, returns remote number with or without domain depending on setting.
     * @param settings
     * @param context
     * @return contact's name or number if contact is not found
     */
    fun getContactNameOnFailNumberWithDomain(settings: ISettingsReader<ESetting>, context: Context): String {
        // Contacts are looked up by number plus remote domain. The fallback display name is used
        // only when no contact matches.
        val contact = BriaGraph.findContactByNumber(remoteNumberWithDomain)
        return contact?.displayName ?: getRemoteDefaultDisplayName(settings, context)
    }

    /**
     * Determines appropriate display name of this call for an unknown contact.
     * @param settings
     * @param context
     */
    fun getRemoteDefaultDisplayName(settings: ISettingsReader<ESetting>, context: Context): String {
        // A remote name, when present, always wins over any number formatting.
        if (remoteName.isNotEmpty()) {
            return remoteName
        } else {
            // With ShowUriDomain set, the remote domain is shown without its port. Otherwise only
            // the domain of number is removed.
            val tmp = if (settings.getBool(ESetting.ShowUriDomain)) remoteNumberWithDomain else SipAddressUtils.removeDomain(number)
            return if (Utils.Brands.isMetaswitchBrand(context)) Validator.getMetaswitchFormattedNumber(tmp) else tmp
        }
    }

    /**
     * Number to match contacts with. The remote number without domain part or if the number is an SIP URI
     * the number with domain, which is used to search in the contact list.
     *
     * @return the number used to find contact / contacts
     */
    /** Property form of [getNumberForContacts], as some Kotlin callers read it. */
    val numberForContacts: String
        @JvmName("numberForContactsValue") get() = getNumberForContacts()

    fun getNumberForContacts(): String {
        /*
        NOTE: We strip the domain part from the number but do not trim spaces.
         */
        val num = SipAddressUtils.removeDomain(number)
        // A non-numeric result, such as a SIP user name, is matched with its domain. Digits alone
        // are matched without the domain and without trimming spaces.
        return if (!Validator.isNumeric(num)) {
            remoteNumberWithDomain
        } else num
    }

    /**
     * @param other Other call log entity
     * @return True if the entities refer to the same remote number or sip uri
     */
    fun compareNumber(other: CallLogEntity, context: Context): Boolean {
        // The last argument changes how the two addresses are compared, depending on brand.
        return SipAddressUtils.compare(remoteNumberWithDomain, other.remoteNumberWithDomain,
            Utils.Brands.isLuckyMobileBrand(context))
    }

    /**
     * @param accounts IAccounts instance to find account in.
     * @return the remote domain without port. For a numeric number with an IP address as remote domain,
     * the account domain is returned instead if the matching account strips foreign domains.
     */
    fun getRemoteDomain(accounts: IAccounts): String {
        var retval: String? = null
        if (Validator.isNumeric(number)) {
            // The account domain may replace the remote domain only when the number is numeric and
            // the remote domain is an IP address, with or without a port. Hostname domains are
            // always kept.
            if (Validator.isValidIpAddress(remoteDomain) || Validator.isValidIPAddressPortCombination(remoteDomain)) {
                // Accounts are matched on user@domain built from the stored username and domain.
                // This is the same key as logicalAccountId and getSipAccount.
                val account = accounts.getAccount(IAccountsFilter { it.getUserAtDomain() == "$accountUsername@$accountDomain" })
                // A missing account and a false setting both keep the remote domain.
                retval = if (account?.getBool(EAccountSetting.StripForeignDomain) == true) {
                    accountDomain
                } else {
                    remoteDomain
                }
            }
        }
        return retval?.substringBefore(':') ?: remoteDomain.substringBefore(':')
    }

    fun getSipAccount(accounts: IAccounts) =
        accounts.getAccount(IAccountsFilter { it.getUserAtDomain() == "$accountUsername@$accountDomain" })

    /**
     * @param accounts IAccounts instance to find account in.
     *
     * @return a [SyncAccount] instance that represents a function of [accountUsername] and [accountDomain]
     */
    fun getSyncAccount(accounts: IAccounts): SyncAccount {
        // Both conference types map to one fixed sync account, whatever the stored account fields
        // are.
        return if (callType == CallType.CONFERENCE_HOSTED || callType == CallType.CONFERENCE) {
            SyncAccount(EAccountType.Sip, "conference@vccs")
        } else {
            val account = getSipAccount(accounts)
            if (account == null) {
                SyncAccount(EAccountType.Sip, "$accountUsername@${accountDomain.substringBeforeLast(":")}")
            } else {
                SyncAccount(account.data)
            }
        }
    }

    /**
     * Number with regard for SIP URI and its domain, and to be search in the contact list.
     *
     * @return the number used to find contact by
     */
    private val remoteNumberWithDomain: String
        get() = SipAddressUtils.getAddress(number, SipAddressUtils.removePort(remoteDomain), false)

    /**
     * Only some fields are printed, so the account and recording fields stay out of the output.
     */
    override fun toString(): String {
        return "CallLogEntity [number = $number, callType = $callType, remoteDomain = $remoteDomain, remoteName = $remoteName, deleted = $deleted]"
    }
}
