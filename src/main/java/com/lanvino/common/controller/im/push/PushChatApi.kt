/*
 * Turns chat messages that arrive in push-notification bundles into stored conversations and
 * messages. The constructor subscribes to the dispatcher observable and passes bundles whose
 * "event" is "tunnelMessage" or "xmppIm" to parseMessage. parseMessage checks the content type and
 * addresses, finds the SIP account whose push UUID matches the bundle, and drops messages sent
 * from a different serving cluster. It then finds or creates the conversation for the buddy key
 * and chat type, and adds the message unless it repeats the last one added. destroy disposes the
 * subscription held in disposables.
 */
package com.lanvino.common.controller.im.push

import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.util.ImHelper
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.messagingandpresence.SipMessageType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Utils
import com.rendator.sdk.pb.Account.SipHeader
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.UUID
import java.util.regex.Pattern

/**
 * Handles push im message coming from push payload.
 */
class PushChatApi constructor(
    pushDispatcherObservable: Observable<Bundle>,
    private val accounts: IAccounts,
    private val imData : ImData,
    private val resolveIncomingSipMessageType: (account: Account, messageType: String, roster: List<SipHeader>) -> SipMessageType
) {

    companion object {
        private val TAG = "PushChatApi"
    }

    /**
     * Holds the dispatcher subscription so destroy can end it; otherwise bundles keep arriving
     * after the owner is gone.
     */
    private val disposables = CompositeDisposable()

    init {
        Log.d(TAG, "PushChatApi created")
        // Bundles are handled on the IO scheduler, so the blocking database writes in parseMessage
        // stay off the emitting thread.
        pushDispatcherObservable.observeOn(Schedulers.io()).subscribe(object : Observer<Bundle> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d).also { Log.d(TAG, "Subscribed") }
            }

            override fun onNext(bundle: Bundle) {
                if (bundle.containsKey("event")) {
                    val event = bundle.getString("event")
                    Log.d(TAG, "Event: " + event)

                    // Any other event value is only logged and otherwise ignored.
                    if (event == "tunnelMessage" || event == "xmppIm") {
                        parseMessage(bundle)
                    }

                } else {
                    Log.d(TAG, "Not an event.")
                }
            }

            override fun onError(e: Throwable) {
                // An error ends the subscription, so this instance handles no later pushes.
                CrashInDebug.with(TAG, e)
            }

            override fun onComplete() {}
        })
    }


    // Calculate uuid only when we do not have one pre-generated at account provisioning.
    private fun getAccountUUID(account: Account): String {
        var accUUID = account.getStr(EAccountSetting.PushAccountUUID)

        // With no provisioned UUID, a name-based UUID is derived from device id plus user@domain,
        // so the same device and account always give the same value; for example device "abc",
        // user "nine" and domain "host" hash the string "abcnine@host".
        if (TextUtils.isEmpty(accUUID)) {
            val sn = Utils.System.getDeviceId(BriaGraph.getApplication())
            Log.d(TAG, "Acc " + account.identifier + " creating UUID, sn: " + sn)
            accUUID = sn + account.getStr(EAccountSetting.UserName) + "@" + account.getStr(EAccountSetting.Domain)
            val digester: UUID = UUID.nameUUIDFromBytes(accUUID.toByteArray())
            accUUID = digester.toString()
        }
        return accUUID
    }


    fun parseMessage(bundle: Bundle) {
        val keys = bundle.keySet()
        Log.d(TAG, keys.joinToString("\n") { "key $it : value ${bundle[it]}" })
        val contentType = bundle.getString("contentType")
        // Only plain text and HTML are accepted; a missing contentType is null and is rejected
        // too.
        if (contentType != "text/plain" && contentType != "text/html") {
            Log.e(TAG, "Invalid content-type: $contentType")
            return
        }
        val pushAccountUUID = bundle.getString("accountUUID")
        var remoteAddress = bundle.getString("caller") // Caller
        val destAddress = bundle.getString("callee") // Callee, us
        if (remoteAddress == null || destAddress == null) {
            CrashInDebug.with(TAG, "Caller or callee cannot be null")
            return
        }

        // The display name is read from the raw caller before remoteAddress is replaced with the
        // bare URI.
        val displayName = getDisplayNameFromMessage(remoteAddress)
        // For "\"nine\" <sip:nine@host>;tag=x" the display name is "nine" and the URI passed on is
        // "sip:nine@host"; if unSipify yields an empty string, the raw caller string stays as the
        // remote address.
        val rem = SipAddressUtils.unSipify(getUriFromMessage(remoteAddress))
        if (rem.isNotEmpty()) {
            remoteAddress = rem
        }

        Log.d(TAG, "Remote Address: $remoteAddress")
        val imAccounts = accounts.getAccounts(AccountsFilter.SIP)
        var imAccount: Account? = null
        // The first SIP account with IM/presence or SMS enabled whose push UUID equals the
        // bundle's wins; a bundle with no accountUUID matches none.
        for (account in imAccounts) {
            // Find account for message
            if ((account.getBool(EAccountSetting.IsIMPresence) || account.getBool(EAccountSetting.IsSMS))
                && pushAccountUUID == getAccountUUID(account)
            ) {
                imAccount = account
                break
            }
        }

        if (imAccount == null) {
            Log.w(TAG, "Account not found with IM or SMS and push UUID of " + pushAccountUUID + ".")
            return
        }

        val msgServiceURL = bundle.getString("servingClusterURL")
        val accountServingClusterURL = imAccount.getStr(EAccountSetting.ServingClusterUrl)
        // The cluster check applies only when both URLs are present; if either is empty the
        // message is accepted.
        if (!TextUtils.isEmpty(msgServiceURL) && !TextUtils.isEmpty(accountServingClusterURL)) {
            if (msgServiceURL != accountServingClusterURL) {
                Log.d(TAG, "Push im from non-serving server url, current serving serverurl = " +
                        accountServingClusterURL + ", msg from " + msgServiceURL)
                return
            }
        }

        val accountId = imAccount.getUserAtDomain()
        // The buddy key serves as both the conversation's remote key and its participants.
        val buddyKey = BuddyKeyUtils.getNewBuddyKey(imAccount.type, accountId, remoteAddress)

        Log.d(TAG, "buddykey = $buddyKey")

        // A push carries no SIP headers, so the roster is empty, and a missing messageType becomes
        // an empty string.
        val messageType = resolveIncomingSipMessageType(imAccount, bundle.getString("messageType", ""), emptyList())
        val message = ImHelper.processIncomingMessage(bundle.getString("contents"), contentType)
        Log.d(TAG, "Got im from $remoteAddress msg : $message")

        val callId = bundle.getString("sessionId", "");

        val timeNow = Date()
        val chatType = when (messageType) {
            SipMessageType.IM -> ChatType.SIP.typeId
            SipMessageType.Sms -> ChatType.SMS.typeId
        }

        // Conversations are keyed by buddy key and chat type, so SIP and SMS from the same remote
        // end up in separate conversations.
        var chatConversationData = imData.getConversationByRemoteKeyAndType(buddyKey, chatType)
        if (chatConversationData == null) {
            chatConversationData = ImConversationData.ImConversationDataBuilder()
                .setAccountId(accountId)
                .setDisplayName(displayName)
                .setModTime(Date().time)
                .setType(chatType)
                .setParticipants(buddyKey)
                .setRemoteKey(buddyKey).createImConversationData()
            Log.d(TAG, "Adding conversation")
            // Stored blocking, so the conversation exists before a message referring to its id is
            // added below.
            imData.addConversationBlocking(chatConversationData)
        }

        val chatMessageData = InstantMessageData.InstantMessageDataBuilder()
            .setConversationId(chatConversationData!!.id)
            .setRemoteAddress(remoteAddress)
            .setStatus(10)
            .setMessage(message)
            .setExternalId(callId)
            .setTime(timeNow.time)
            .setModTime(timeNow.time)
            .createInstantMessageData()

        // Only the most recently added message is compared, so a repeat that arrives after some
        // other message is not caught here.
        if (ImHelper.isDuplicate(chatMessageData, imData.lastAddedMessage)) {
            Log.d(TAG, "Skipping duplicate message ")
            return
        }

        imData.addMessageBlocking(chatMessageData);
    }


    private fun getDisplayNameFromMessage(from: String): String {
        // The quoted group is greedy and stops only at a single quote, so it runs from the first
        // double quote to the last one before any apostrophe; an empty string is returned when
        // there are no quotes.
        val r = Pattern.compile("\"([^']*)\"")
        val m = r.matcher(from)
        return if (m.find()) m.group(1).toString() else ""
    }

    /*     * This method tries to locate valid or invalid sip uri from the message, which has user portion valid or invalid
     * sip uri between '<...>' and optionally with displayname   '"share"' in front. For example:
     * "nine" <sip:nine@host>;tag=8ced0d7fb7730fecb22e2fcae4dbf8b6fe15fbb6
     * <sip:nine@host>;expires=340;tag=3eb586a8a659d310e297949aa2b46605c84334ec  */
    fun getUriFromMessage(from: String): String {
        val r = Pattern.compile("<([^']*)>")
        val m = r.matcher(from)
        var result = ""
        // Each later match overwrites the earlier one, so the last bracketed match found is
        // returned, or an empty string if there is none.
        while (m.find()) {
            result = m.group(1)
        }

        return result ?: ""
    }

    fun destroy() {
        // The subscription is made only in init, so once disposed this instance never handles
        // pushes again.
        disposables.dispose()
    }

}
