/*
 * Keeps the participant lists for the monitored conference call: active participants, people who
 * have left, and contacts invited by chat. onCreate registers a calls listener and a weak
 * collaboration observer, and onDestroy removes them. On subscribe, and on presenter-info or
 * full-list notifications, the active list is rebuilt from ParticipantManager; incremental
 * add/update/remove notifications are merged into the existing lists instead. Each raw participant
 * status becomes a ParticipantListItemData whose name and avatar come from a matching XMPP buddy
 * or else a phone contact, with screen-share and recording flags. List changes happen under
 * mParticipantsLock and reach the view as presenter events.
 */
package com.lanvino.voip.ui.call.vccs

import android.text.TextUtils
import android.util.SparseArray
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.R
import com.rendator.sdk.pb.VccsConference
import java.util.LinkedList
import java.util.Queue

class VccsParticipantListPresenter : AbstractPresenter() {

    /**
     * State object handed to the active participants adapter; it starts with an empty mutable set.
     */
    val activeParticipantsAdapterState = VccsActiveParticipantsAdapter.AdapterState(mutableSetOf())

    var activeParticipants: List<ParticipantListItemData> = emptyList()
        /**
         * Every assignment, including an empty list, re-sorts by the moderator-then-latest-joined
         * comparator and fires ACTIVE_PARTICIPANTS_UPDATED. Each assignment in this class happens
         * while mParticipantsLock is held, so the event fires under the lock.
         */
        private set(value) {
            field = value.sortedWith(VccsParticipantListPresenterModeratorThenLatestJoinedComparator) // keeps the active participants sorted
            firePresenterEvent(Events.ACTIVE_PARTICIPANTS_UPDATED)
        }

    /**
     * Returns a copy made under the lock so callers can iterate while observer callbacks change
     * the backing list.
     */
    fun getParticipantsThatHaveLeft(): List<ParticipantListItemData> {
        synchronized(mParticipantsLock) {
            return ArrayList(participantsThatHaveLeft)
        }
    }

    /**
     * Each assignment fires INVITED_PARTICIPANTS_CHANGED, including the clears done at call end
     * and in onDestroy.
     */
    var invitedParticipants: List<XmppBuddy> = emptyList()
        private set(value) {
            field = value
            firePresenterEvent(Events.INVITED_PARTICIPANTS_CHANGED)
        }

    /**
     * Re-sorted latest-left-first by sortParticipants after each incremental change; outside code
     * only sees copies.
     */
    private val participantsThatHaveLeft: MutableList<ParticipantListItemData> = mutableListOf()
    /**
     * Guards writes to all three participant lists and reads of the left list.
     */
    private val mParticipantsLock = Any()

    /**
     * invitePeople adds one entry and drains the whole queue before returning.
     */
    private val mPendingChatInvites: Queue<PendingChatInvite> = LinkedList()

    /**
     * These getters read BriaGraph on every access instead of caching the instances.
     */
    private val collaborationController: CollaborationController get() = BriaGraph.collaborationController
    private val chatApi: ChatApi get() = BriaGraph.chatApi
    private val xmppBuddies: XmppBuddies get() = BriaGraph.xmppBuddies
    private val accounts: IAccounts get() = BriaGraph.accounts
    /**
     * A new finder is built each time this property is read, which happens once per participant
     * that has no XMPP buddy match.
     */
    private val findContactByNumber get() = VccsParticipantListPresenterContactFinder(BriaGraph)
    private val phoneCtrl: PhoneController get() = BriaGraph.phoneCtrl

    enum class Events : IPresenterEventTypeEnum {
        PARTICIPANTS_UPDATED,
        ACTIVE_PARTICIPANTS_UPDATED,
        PARTICIPANT_CHANGED,
        CONFERENCE_FINISHED,
        INVITE_SUCCESS,
        INVITE_FAIL,
        INVITED_PARTICIPANTS_CHANGED
    }

    /**
     * Both registrations are undone in onDestroy.
     */
    override fun onCreate() {
        super.onCreate()
        phoneCtrl.callsApi.addListener(mCallsListener)
        collaborationController.observable.attachWeakObserver(mVccsObserver)
    }

    /**
     * Reloading on every subscribe gives a newly attached view the current list.
     */
    override fun onSubscribe() {
        super.onSubscribe()
        loadAllParticipants()
    }

    /**
     * With no monitored conference it fires CONFERENCE_FINISHED and leaves every list untouched.
     */
    private fun loadAllParticipants() {
        if (collaborationController.monitoredConference == null) {
            debug("No conference available")
            firePresenterEvent(Events.CONFERENCE_FINISHED)
            return
        }
        debug("Loading all participants...")
        val participants: List<VccsConference.ParticipantStatus>? = ParticipantManager.getParticipants(true)
        synchronized(mParticipantsLock) { activeParticipants = convertAllToSimpleItems(participants) }
    }

    /**
     * Sorts the left list in place; callers already hold the lock, and the re-entrant synchronized
     * block allows that.
     */
    private fun sortParticipants() {
        synchronized(mParticipantsLock) { participantsThatHaveLeft.sortWith(VccsParticipantListPresenterLatestLeftFirstComparator) }
    }

    /**
     * A null list yields an empty result, which clears the active list when assigned. Voice
     * activity is looked up by participant number, and a missing entry gives null. A pHandle of -1
     * is used when ParticipantManager has no presenter.
     */
    private fun convertAllToSimpleItems(participants: List<VccsConference.ParticipantStatus>?): List<ParticipantListItemData> {
        val simpleParticipants: MutableList<ParticipantListItemData> = LinkedList()
        val voiceActivities: SparseArray<VccsConference.OnVoiceActivityChanged> = collaborationController.voiceActivityChangeList
        val bindPresenter = ParticipantManager.presenter
        val pHandle = bindPresenter?.participantNumber ?: -1
        participants?.forEach { participant: VccsConference.ParticipantStatus ->
            val voiceChanges = voiceActivities[participant.participantNumber]
            val simpleItem = convertToSimpleItem(participant, voiceChanges, pHandle)
            simpleParticipants.add(simpleItem)
        }
        return simpleParticipants
    }

    /**
     * Name precedence: XMPP buddy name, then a non-empty contact name, then the status display
     * name, then the formatted unknown string. Example: empty displayName, sipUsername "1001", no
     * buddy, and a contact with an empty name give the unknown string formatted with "1001", but
     * with the contact's avatar.
     */
    private fun convertToSimpleItem(participantStatus: VccsConference.ParticipantStatus, voiceChanges: VccsConference.OnVoiceActivityChanged?, designatedPresenterHandle: Int): ParticipantListItemData {
        val handle = participantStatus.participantNumber
        debug("Converting participant ${participantStatus.displayName}[$handle] with SIP ${participantStatus.sipUsername}")

        // capability bit 8 marks a participant able to share the screen
        val screenShareCapable = (participantStatus.capabilites and 8) == 8
        var displayName = participantStatus.displayName
        if (TextUtils.isEmpty(displayName)) {
            displayName = String.format(getString(R.string.tCollab_ParticipantUnknown), participantStatus.sipUsername)
        }

        // we look for details in xmpp buddies or local phone contacts
        var avatar: Avatar = Avatar.None
        val xmppJid = participantStatus.xmppUsername
        val xmppBuddy = xmppBuddies.findByJid(xmppJid)
        when {
            xmppBuddy != null -> {
                avatar = Avatar.of(xmppBuddy)
                displayName = xmppBuddy.formattedNames.nameForDisplay
            }
            else -> {
                val contactResult = findContactByNumber(participantStatus.sipUsername)
                if (contactResult != null) {
                    avatar = contactResult.avatar
                    if (contactResult.displayName.isNotEmpty()) {
                        displayName = contactResult.displayName
                    }
                }
            }
        }

        // The screen-share config is fetched only for capable participants, so a participant
        // without the capability bit is never marked as presenting or designated.
        val screenShareConfig = if (screenShareCapable) collaborationController.GetScreenShareConfig() else null
        // Presenting requires an active share whose presenterHandle equals this participant's
        // number.
        val isPresenter = screenShareConfig != null && screenShareConfig.isActive && participantStatus.participantNumber == screenShareConfig.presenterHandle
        val isDesignatedPresenter = designatedPresenterHandle == participantStatus.participantNumber && screenShareCapable
        // Only moderators carry the recording flag; onNetworkRecordingChanged later updates it in
        // place, again only for moderators.
        val isRecording = participantStatus.isModerator && collaborationController.networkRecordingStatus

        return ParticipantListItemData(participantHandle = handle,
                name = displayName,
                avatar = avatar,
                participantStatus = participantStatus,
                voiceChanges = voiceChanges,
                isPresenting = isPresenter,
                isDesignated = isDesignatedPresenter,
                isNetworkRecoding = isRecording)
    }

    /**
     * Builds the key from the first active XMPP account and returns "" when there is none. jid
     * must be non-null whenever such an account exists.
     */
    fun getBuddyKeyForJid(jid: String?): String {
        val xmppActiveAccounts = accounts.getAccounts(AccountsFilter.ACTIVE_XMPP)
        return if (xmppActiveAccounts.isNotEmpty()) {
            val xmppAcc = xmppActiveAccounts[0].getUserAtDomain()
            BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, xmppAcc, jid!!)
        } else {
            ""
        }
    }

    /**
     * Sends the CollabHostConferenceLink setting text over XMPP chat, fires INVITE_SUCCESS if at
     * least one message went out, then updates the invited and left lists. PARTICIPANTS_UPDATED
     * fires whether or not anything was sent.
     */
    fun invitePeople(buddies: List<XmppBuddy>) {
        val newBuddyKeys = buddies.map { it.buddyKey }.toSet()
        var inviteSucceed = false
        mPendingChatInvites.add(PendingChatInvite(ParticipantsSet(BuddyKeyUtils.getStringFromBuddyKeys(newBuddyKeys))))
        while (!mPendingChatInvites.isEmpty()) {
            val pendingInvite: PendingChatInvite? = mPendingChatInvites.poll()
            if (pendingInvite != null) {
                // Each entry is wrapped as its own ParticipantsSet, so one message is sent per
                // entry.
                for (keys in pendingInvite.participants) {
                    val participants = ParticipantsSet(keys.toString())
                    val message = BriaGraph.settings.getStr(ESetting.CollabHostConferenceLink)
                    chatApi.sendMessage(participants, message, ImConversationData.Kind.Xmpp)
                    inviteSucceed = true
                }
            }
        }
        if (inviteSucceed) {
            firePresenterEvent(Events.INVITE_SUCCESS)
        }

        synchronized(mParticipantsLock) {
            // Existing invitees with the same key are replaced and the new buddies are appended.
            // Example: invited [A, B], invite [B, C] gives [A, B, C] holding the new B instance.
            val newBuddiesKeys = buddies.map { it.key }
            // remove previously added buddies and add them back
            invitedParticipants = invitedParticipants.filter { !newBuddiesKeys.contains(it.key) } + buddies

            // if somebody that has left was invited, remove them
            val newBuddiesJid = newBuddiesKeys.map {it.jid.rawValue}
            // Left participants are matched by the raw JID of the invited buddy keys against the
            // item's xmppJid.
            val toRemove = participantsThatHaveLeft.filter { newBuddiesJid.contains(element = it.xmppJid) }
            participantsThatHaveLeft.removeAll(toRemove)
        }
        firePresenterEvent(Events.PARTICIPANTS_UPDATED)
    }

    /**
     * These pass straight through to the collaboration controller or ParticipantManager without
     * touching the lists.
     */
    fun toggleMuteAllParticipant(muteAll: Boolean) = collaborationController.setMuteAllParticipant(muteAll)
    fun toggleLockBridgeMute(lockBridgeMute: Boolean) = collaborationController.setLockBridgeMute(lockBridgeMute)
    fun isMuteAllParticipantOn(): Boolean = collaborationController.isMuteAllParticipants
    fun isLockBridgeMute(): Boolean = collaborationController.isLockBridgeMute
    fun muteParticipant(newState: Boolean, participantHandle: Int) = collaborationController.muteParticipant(newState, participantHandle)
    fun setScreenSharePresenter(handle: Int) = collaborationController.setScreenSharePresenter(handle)
    fun setVideoFloor(participantHandle: Int) = collaborationController.setVideoFloor(participantHandle)
    fun kickParticipant(participantHandle: Int) = collaborationController.kickParticipant(participantHandle)
    fun isCurrentUserModerator(): Boolean = ParticipantManager.isCurrentUserModerator()
    /**
     * With no monitored conference, private chat is reported as hidden.
     */
    fun getHidePrivateChat(): Boolean = collaborationController.monitoredConference?.isGuestAccess ?: true

    /**
     * Returns -1 when there is no conference or it has no details.
     */
    fun getHostParticipantId(): Int = collaborationController.monitoredConference?.details?.socketParticipantNumber ?: -1

    /**
     * Reacts only when the ended call is the conference call. It then empties all three lists and
     * fires CONFERENCE_FINISHED.
     */
    private val mCallsListener: ICallsApiListener = object : CallsApiAdapter() {
        override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
            val conferenceCall = collaborationController.conferenceCall
            if (conferenceCall != null && conferenceCall.getCallId() == endedCall.callId) {
                synchronized(mParticipantsLock) {
                    activeParticipants = emptyList()
                    invitedParticipants = emptyList()
                    participantsThatHaveLeft.clear()
                }
                firePresenterEvent(Events.CONFERENCE_FINISHED)
            }
        }
    }

    /**
     * The controller holds this observer weakly, so this field keeps it alive for the presenter's
     * lifetime.
     */
    private val mVccsObserver: ICollaborationObserver = object : CollabObserverAdapter() {
        // Both of these callbacks rebuild the whole list from ParticipantManager and ignore any
        // list passed in.
        override fun onPresenterInfoChanged() {
            loadAllParticipants()
        }

        override fun onNewParticipantList(participants: List<VccsConference.ParticipantStatus>) {
            loadAllParticipants()
        }

        // Merge: active entries whose handle is removed or updated are dropped, then updated and
        // added items are appended, and the setter re-sorts. Example: active {1,2,3}, removed {2},
        // updated {3}, added {4} give {1, 3 (new item), 4}.
        override fun onParticipantListChanged(added: MutableList<VccsConference.ParticipantStatus>,
                                              updated: MutableList<VccsConference.ParticipantStatus>,
                                              removed: MutableList<VccsConference.ParticipantStatus>) {
            val self = ParticipantManager.self
            if (self != null) {
                // exclude the current user from the changes
                ParticipantManager.removeParticipant(self, added)
                ParticipantManager.removeParticipant(self, removed)
                ParticipantManager.removeParticipant(self, updated)
            }

            synchronized(mParticipantsLock) {
                // Conversion runs inside the lock, including contact lookups, so other list access
                // waits on it.
                val addedItem = convertAllToSimpleItems(added)
                val removedItem = convertAllToSimpleItems(removed)
                val updatedItem = convertAllToSimpleItems(updated)

                // remove from active those that are in removed
                val removedHandles = removedItem.map { it.participantHandle }
                val remaining = activeParticipants.filter { !removedHandles.contains(it.participantHandle) }

                // remove from active those that are in updated
                val updatedHandles = updatedItem.map { it.participantHandle }
                val notUpdated = remaining.filter { !updatedHandles.contains(it.participantHandle) }

                // add updated into active
                activeParticipants = notUpdated + updatedItem + addedItem

                // remove added from invited
                invitedParticipants = invitedParticipants.filter { !added.map { it.xmppUsername }.contains(it.key.jid.rawValue) }

                // same for added contacts that were removed earlier
                participantsThatHaveLeft.removeAll(addedItem)
                // and add participants that have left
                participantsThatHaveLeft.addAll(removedItem)

                // Keeps the left list ordered after the removeAll and addAll above. removeAll
                // drops a rejoining participant only if its new item equals the stored one under
                // ParticipantListItemData equality.
                sortParticipants()
            }

            firePresenterEvent(Events.PARTICIPANTS_UPDATED)
        }

        // Items are changed in place, so the active list is not re-sorted and
        // ACTIVE_PARTICIPANTS_UPDATED is not fired. A null conference call counts as not on hold.
        // While on hold, voice data is cleared with no event.
        override fun onParticipantVoiceActivityChanged(voiceActivityChange: VccsConference.OnVoiceActivityChanged) {
            synchronized(mParticipantsLock) {
                val isOnHold = collaborationController.conferenceCall?.onHold ?: false == true
                for (it in activeParticipants) {
                    if (it.participantHandle == voiceActivityChange.vccsConferenceParticipantHandle) {
                        if (isOnHold) {
                            it.voiceChanges = null
                        } else {
                            it.voiceChanges = voiceActivityChange
                            firePresenterEvent(Events.PARTICIPANT_CHANGED, it.participantHandle)
                        }
                    }
                }
            }
        }

        // Updates moderators in place and fires one PARTICIPANT_CHANGED per moderator.
        override fun onNetworkRecordingChanged(networkRecording: Boolean) {
            synchronized(mParticipantsLock) {
                for (it in activeParticipants) {
                    if (it.isModerator) {
                        it.isNetworkRecoding = networkRecording
                        firePresenterEvent(Events.PARTICIPANT_CHANGED, it.participantHandle)
                    }
                }
            }
        }
    }

    /**
     * Clears pending invites and the invited and left lists but not the active list. Clearing the
     * invited list fires INVITED_PARTICIPANTS_CHANGED during destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        collaborationController.observable.detachObserver(mVccsObserver)
        phoneCtrl.callsApi.removeListener(mCallsListener)
        mPendingChatInvites.clear()
        synchronized(mParticipantsLock) {
            invitedParticipants = emptyList()
            participantsThatHaveLeft.clear()
        }
    }

    /**
     * Holds the ParticipantsSet queued by invitePeople until the drain loop sends it.
     */
    private class PendingChatInvite(val participants: ParticipantsSet)
}
