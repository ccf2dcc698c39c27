/*
 * Specializes the conversation presenter for conversations whose remote party is looked up as a
 * friend in the Genband contact module. That friend is fetched again on each read of
 * conversationFriend, using the conversation's participants string. It drives the presence icon,
 * the subtitle, the call target and the save or view buddy decisions. A weak observer is attached
 * in onCreate and detached in onDestroy, and it asks the screen to refresh its action bar when
 * that friend's presence changes. Forwarding builds a result bundle on a background task and
 * returns it through a FORWARD_MESSAGES event, while saving a buddy fires this class's own event
 * to open friend editing.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.genband.FriendDataObject
import com.lanvino.common.controller.contacts.genband.GenbandContactModule
import com.lanvino.common.controller.contacts.genband.GenbandObserverAdapter
import com.lanvino.common.controller.contacts.genband.softphoneNumber
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.SdkStringCutter
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.genband.FriendEditPresenter

class GenbandConvPresenter : ConvPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        GO_TO_FRIEND_EDIT_SCREEN
    }

    val TAG = "GenbandConvPresenter"
    private val accounts: IAccounts
        get() = BriaGraph.accounts
    private val phoneCtrl get() = BriaGraph.phoneCtrl
    private val genbandContactModule: GenbandContactModule?
        get() = BriaGraph.genbandContactModule

    /**
     * Matches the changed friend against the conversation by softphone number, so presence changes
     * for anyone else are ignored.
     */
    private val mGenbandObserverAdapter = object : GenbandObserverAdapter() {
        override fun onFriendPresenceChanged(friendDataObject: FriendDataObject?) {
            if (friendDataObject != null && participantsSet.containsRemoteAddress(friendDataObject.softphoneNumber)) {
                firePresenterEvent(ConvPresenter.Events.UPDATE_ACTION_BAR)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The weak attachment means the module does not keep this presenter alive, and onDestroy
        // detaches the same instance, so the two calls must stay paired. The !! assumes the
        // Genband module exists whenever this presenter is created.
        genbandContactModule!!.getObservable().attachWeakObserver(mGenbandObserverAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
        genbandContactModule!!.getObservable().detachObserver(mGenbandObserverAdapter)
    }

    /**
     * SMS conversations always show the SMS icon. Otherwise the friend's presence icon is used,
     * and the base presenter decides when there is no friend or no status.
     */
    override fun getPresenceIcon(): Int? {
        return if (isSmsType) {
            R.drawable.im_sms_icon
        } else
            conversationFriend?.presence?.status?.iconResourceId
                    ?: super.getPresenceIcon()
    }

    /**
     * Returns an empty string for SMS conversations and whenever no friend presence is available,
     * and the log line runs in both of those cases.
     */
    override fun getSubtitleText(): String {
        if (!isSmsType) {
            val presence = conversationFriend?.presence
            if (presence != null) {
                return presence.getPresenceNote(context)
            }
        }
        Log.i(TAG, "Presence status is  null")
        return ""
    }

    /**
     * Calling needs at least one active SIP account and a conversation whose type is SIP, SMS or
     * SMS_API. Without conversation data the result is false.
     */
    override fun canCall(): Boolean {
        var can = false
        val accounts = accounts.getAccounts(AccountsFilter.ACTIVE_SIP)
        if (accounts != null && accounts.isNotEmpty()) {
            val imConversationData = imConversationData
            if (imConversationData != null && imConversationData.type == ChatType.SIP.typeId) {
                can = true
            } else {
                val imConversationDataNew = imConversationData
                if (imConversationDataNew != null && imConversationDataNew.type == ChatType.SMS.typeId) {
                    can = true
                } else
                    if (imConversationData != null && imConversationData.type == ChatType.SMS_API.typeId) {
                        can = true
                    }
            }
        }
        return can
    }

    /**
     * Dials the friend's softphone number with the nickname as display name. Nothing happens if
     * there is no friend or no softphone number, and a failed call is reported as an IM error
     * event carrying the controller's last error.
     */
    override fun callInSipOrSmsConversation() {
        val friend = conversationFriend

        if (friend != null) {
            val sipNumber = friend.softphoneNumber

            if (sipNumber != null) {
                val displayName = friend.nickName

                BIAnalytics.get().reportUIClick("dial-from-IM")

                if (!phoneCtrl.call(sipNumber, null, displayName, CallData.ECallType.Generic))
                    firePresenterEvent(ConvPresenter.Events.ON_IM_ERROR, phoneCtrl.lastError)
            }
        }
    }

    /**
     * Not cached: each read queries the contact module with the participants string, so a method
     * that reads it twice, as getBundleForContactDisplay does, performs two lookups.
     */
    val conversationFriend: FriendDataObject?
        get() {
            val conversationNumber = imConversationData?.getParticipants()
            return genbandContactModule!!.fetchFriendByFriendKey(conversationNumber)
        }

    /**
     * Invalid file transfers are reported with a toast on the calling thread before the work is
     * offloaded. The rest runs on a background task, which reads the selected messages again
     * there.
     */
    fun forward(message: Bundle) {
        val filePathsList = dataProvider.selectedFileTransferMessages
        val invalidFilesList = filePathsList.filter { file -> !file.isTransferValidForForwarding() }
        if (invalidFilesList.isNotEmpty()) firePresenterEvent(ConvPresenter.Events.SHOW_TOAST, getString(R.string.tMessagesNotForwared))
        offloadLightWork(Runnable {
            val buddyList = message.getStringArrayList("BUDDY_IDS") ?: arrayListOf()
            val validFilesList = dataProvider.selectedFileTransferMessages.filter { file -> file.isTransferValidForForwarding() && file.fileInfo != null }
            val files = validFilesList.map { file -> file.fileInfo!! }
            var text = dataProvider.selectedMessagesAsString.text
            val resultBundle = Bundle().apply {
                putStringArrayList("BUDDY_IDS", buddyList)
                if (!files.isEmpty()) putStringArray("FILES_TO_SEND", files.map { file -> file.asString }.toTypedArray())
            }
            // For example, a 1,200-character selection is cut to 1,000 characters by
            // SdkStringCutter, and a toast tells the user the limit was reached.
            if (text.length > 1_000) {
                text = SdkStringCutter.truncate(text, 1_000)
                firePresenterEvent(ConvPresenter.Events.SHOW_TOAST, R.string.tMaximumLengthOfMessageReached)
            }
            // Conversation type follows the account type of the first selected buddy
            var convType = ChatType.XMPP.typeId
            // With no buddies the type stays XMPP. A Sip buddy gives SIP, an SmsApi buddy gives
            // SMS_API, and any other account type keeps XMPP.
            if (buddyList.isNotEmpty()) {
                val buddyType = Participant(buddyList.first()).type
                if (buddyType == EAccountType.Sip) convType = ChatType.SIP.typeId
                else
                    if (buddyType == EAccountType.SmsApi) convType = ChatType.SMS_API.typeId
            }

            // Blank text is left out of the bundle so that only files are forwarded, while the
            // buddy list and conversation type are always included, even when the list is empty.
            if (!text.isBlank()) resultBundle.putString("INPUT_TEXT", text)
            resultBundle.putInt("CONVERSATION_TYPE", convType)
            firePresenterEvent(ConvPresenter.Events.FORWARD_MESSAGES, resultBundle)
        })
    }

    /**
     * Saving is offered only when the friend is not already a basic friend, and the !! assumes
     * every fetched friend has a unique identifier. Without a friend the base presenter decides.
     */
    override fun canSaveBuddy(): Boolean {
        conversationFriend?.let {
            val friendKey = it.uniqueIdentifier!!
            return !genbandContactModule!!.alreadyBasicFriendWithKey(friendKey)
        }
        return super.canSaveBuddy()
    }

    /**
     * This is the inverse of canSaveBuddy for a known friend, so exactly one of save and view is
     * offered for it.
     */
    override fun canViewBuddy(): Boolean {
        conversationFriend?.let {
            val friendKey = it.uniqueIdentifier!!
            return genbandContactModule!!.alreadyBasicFriendWithKey(friendKey)
        }
        return super.canViewBuddy()
    }

    /**
     * The second conversationFriend read repeats the lookup, and the empty-string fallback applies
     * only if that lookup or its identifier comes back null.
     */
    override fun getBundleForContactDisplay(): Bundle? {
        conversationFriend ?: return super.getBundleForContactDisplay()

        return ContactDisplayScreen.bundleForGenbandContact(conversationFriend?.uniqueIdentifier ?: "")
    }

    /**
     * Adding a friend is refused with a toast when own presence is offline or no network is
     * active. Otherwise the bundle carries the raw participants string as the friend key plus an
     * IM address derived from it, and the screen opens the editor in add mode.
     */
    override fun handleSaveBuddy() {
        val isOfflineMode = ownPresenceManager.getPresence().isStatusOffline()
        val noNetwork = !networkStateReceiver.getActiveNetworkEvent().hasNetwork

        if (isOfflineMode || noNetwork) {
            firePresenterEvent(ConvPresenter.Events.SHOW_TOAST, getString(R.string.tCantAddFriendWhileOfflineMsg))
            return
        }

        val bundle = Bundle()
        bundle.putString("FRIEND_KEY", imConversationData?.getParticipants())
        bundle.putSerializable(FriendEditPresenter.SCREEN_MODE_KEY, FriendEditPresenter.ScreenMode.ACTION_ADD)
        bundle.putSerializable(FriendEditPresenter.PHONE_NUMBER, FriendUtils.getImAdressFromFriendKey(imConversationData?.getParticipants()))
        firePresenterEvent(Events.GO_TO_FRIEND_EDIT_SCREEN, bundle)
    }
}
