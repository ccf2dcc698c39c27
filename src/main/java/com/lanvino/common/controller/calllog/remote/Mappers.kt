/*
 * Converts call-history records in both directions between the remote sync protobuf item and the
 * local call log entity. The inbound mapper decodes the call type from the item's state bits,
 * finds a matching local SIP account, and splits the sync addresses into number and domain
 * according to the call type. The outbound mapper packs the type and feature bits into state and
 * rebuilds the from/to addresses. In both directions, conference calls carry their number in
 * associatedUri, not in the from/to addresses.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import com.lanvino.common.controller.remotesync.CallHistoryBitsHelper
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.Validator
import com.rendator.sdk.SipRemoteSync
import com.rendator.sdk.pb.Remotesync

internal fun Remotesync.RemoteSyncItem.toCallLogEntity(sync: SipRemoteSync, settings:Settings, deviceHash: String, revision:Long = 0): CallLogEntity {

    // The call type is decoded from the item's state bits by the SDK helper before any of the
    // address fields are read.
    val sdkType = fromSdkCallType(sync.GetCallHistoryTypeHelper(state))
    // an incoming call whose primary device is another one was completed elsewhere
    val type = when  {
        deviceHash != callHistory.primaryDeviceHash && sdkType == CallType.INCOMING -> CallType.COMPLETED_ELSEWHERE
        else -> sdkType
    }
    // Only SIP accounts can match. If an account has a sync account ID, "sip:" plus that ID must
    // equal the item's account. Otherwise the account's user@domain is compared with the item's
    // account after its first colon. The result is null when nothing matches.
    val account:Account? = BriaGraph.getAccounts().getAccount { filter ->
            filter.type == EAccountType.Sip
                    && if (filter.getStr(EAccountSetting.StrettoSyncAccountID).isNotEmpty()) "sip:" + filter.getStr(EAccountSetting.StrettoSyncAccountID) == this@toCallLogEntity.account
                            else filter.getUserAtDomain() == this@toCallLogEntity.account.substringAfter(':')
    }

    val number:String  = when(type) {
        CallType.CONFERENCE_HOSTED,
        CallType.CONFERENCE -> this@toCallLogEntity.callHistory.associatedUri
        // For example, a to address of "sip:1002@host:5060" gives "sip:1002" and then "1002". If
        // that comes out empty, the whole to string is used instead.
        CallType.OUTGOING -> this@toCallLogEntity.to.substringBefore('@').substringAfter(':').let{ if (it.isEmpty()) this@toCallLogEntity.to else it }
        else -> this@toCallLogEntity.from.substringAfter(':').substringBefore('@')
    }

    val domain:String = when(type) {
        CallType.CONFERENCE_HOSTED,
        CallType.CONFERENCE -> ""
        CallType.OUTGOING ->  when {
            // Removes everything before the '@' and the trailing port: "sip:1002@host:5060" gives
            // "host". A value with no colon is kept whole.
            this@toCallLogEntity.to.contains ('@') -> this@toCallLogEntity.to.substringAfter('@').substringBeforeLast(':')
            // When the to address has no '@', the domain comes from the account's Domain setting
            // only if the account has a sync account ID. Otherwise it comes from the from address.
            account != null -> if (account.getStr(EAccountSetting.StrettoSyncAccountID).isNotEmpty()) account.getStr(EAccountSetting.Domain) else this@toCallLogEntity.from.substringAfter('@').substringBeforeLast(':')
            else -> this@toCallLogEntity.from.substringAfter('@').substringBeforeLast(':')
            }
        else -> this@toCallLogEntity.from.substringAfter('@').substringBeforeLast(':')
    }

    val forwardedToNo:String = if (type == CallType.FORWARDED) this@toCallLogEntity.callHistory.associatedNumber else ""

    // The account fields fall back to empty strings when no local account matched.
    return CallLogEntity (
        date = this.clientTimestamp,
        durationSeconds = this.callHistory.callDuration,
        provisioningUser = settings.getStr(ESetting.ProvisioningUsername),
        accountUsername = account?.getStr(EAccountSetting.UserName) ?: "",
                accountDomain = account?.getStr(EAccountSetting.Domain) ?: "",
                number = number,
                remoteName = this@toCallLogEntity.callHistory.remoteName,
                remoteDomain = domain,
                forwardedTo = forwardedToNo,
                hostedCollab = type == CallType.CONFERENCE_HOSTED,
                callType = type,
                deleted = itemDeleted,
                unread = !itemRead,
                serverId = this.serverID,
                syncRevision = revision,
                deviceName = this.callHistory.primaryDeviceName
            )
}

internal fun CallLogEntity.toRemoteSyncItem(
        helper: CallHistoryBitsHelper,
        timeDelta: Long,
        accounts: IAccounts,
        info: Remotesync.ClientDeviceInfo): Remotesync.RemoteSyncItem {

    return Remotesync.RemoteSyncItem().apply {
        // The offset is added to the local date, so inbound records are not shifted back by it.
        clientTimestamp = date + timeDelta
        itemRead = !unread
        itemDeleted = false
        uniqueID = ""
        clientID = id.toString()
        itemType = 3
        // Each helper takes the previous state and returns an updated one. The utilization bits
        // are therefore layered on top of the type bits.
        state = helper.setCallHistoryTypeBitsHelper(toSdkCallType(callType), state)
        state = helper.setCallFeatureUtilizationBitsHelper(this@toRemoteSyncItem.utilizationStateFromCallType(), state)

        callHistory = Remotesync.RemoteSyncCallHistory().apply {
            callDuration = durationSeconds
            statusCode = 0
            remoteName = this@toRemoteSyncItem.remoteName
        }

        account = getSyncAccount(accounts).account

        // Conference calls use the literal "conference" as the sender and put the number in
        // associatedUri, which is where the inbound mapper reads it. This branch sets no device
        // fields.
        if (setOf(CallType.CONFERENCE_HOSTED, CallType.CONFERENCE).contains(callType)) {
            callHistory.apply {
                associatedUri = number
            }

            from = "conference"
            callHistory.associatedNumber = accountUsername
            to = accountUsername
            callHistory.remoteName = this@toRemoteSyncItem.remoteName
        } else {

            //account domain without its port
            val remoteHostDomain = accountDomain.substringBeforeLast(':')
            val syncAccount = getSipAccount(accounts)

            if (callType == CallType.OUTGOING) {
                // A bare number is sent when the remote domain equals the account domain without
                // its port. For example, with account domain "host:5060" and remote domain "host",
                // the result is "1002".
                to = if (remoteDomain == remoteHostDomain) number else "$number@$remoteDomain"
                from = account
                source = 1
            } else {
                to = account
                // Only for a numeric number with an IP or IP:port remote domain does
                // StripForeignDomain replace that domain with the account's host.
                val toAddr = if (Validator.isNumeric(number) && (Validator.isValidIpAddress(remoteDomain) || Validator.isValidIPAddressPortCombination(remoteDomain))) {
                    if (syncAccount?.getBool(EAccountSetting.StripForeignDomain) == true) remoteHostDomain else remoteDomain
                } else {
                    remoteDomain
                }
                //remove port if exists
                from = "sip:" + number + "@" + toAddr.substringBefore(':')
                source = 0
            }

            if (callType == CallType.FORWARDED) {
                callHistory.associatedNumber = forwardedTo
            }

            callHistory.apply {
                // The inbound mapper compares this hash with its own to mark an incoming call as
                // completed elsewhere.
                primaryDeviceHash = info.clientDeviceHash
                primaryDeviceName = info.clientDeviceName
                primaryDevicePlatform = info.clientDevicePlatform
            }
        }
    }
}
