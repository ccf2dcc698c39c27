package com.lanvino.voip.ui.call.presenters

import android.content.Context
import android.os.Bundle
import androidx.collection.SparseArrayCompat
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.Avatar
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.screens.CallScreenAvatar
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

abstract class AbstractCallPresenter : AbstractPresenter() {
    enum class Events : IPresenterEventTypeEnum { VIEW_PROPERTIES_UPDATED, DEVICE_ORIENTATION_CHANGED, NOTIFICATION, CALL_RECORD_PERMISSION_MISSING, REQUEST_DTMF, OVERLAPPING_OUTGOING_CALL, CALL_ENDED, CALL_ACCEPTED, CONTACT_PHOTO_LOADED, COLLAB_CHAT_LOADED, NO_CALLS, REMOTE_HELD, UI_NOTIFICATION_REQUIRED, SHOW_TOAST, SHOW_MAX_CALLS_REACHED_DIALOG }

    private val mContacts = SparseArrayCompat<FindContactResult?>()
    private var mContactOperations: SparseArrayCompat<Disposable?>? = null

    private var lastActiveCallId = -1
    private var lastIsVideo = false
    private var mLastWasCollab = false

    private var mCollabCallStatus : CollabCallStatus? = null

    /**
     * CONTACT_PHOTO_LOADED is fired whether or not a contact was found, so the view always leaves
     * its loading state; a full refresh follows only when a contact exists.
     */
    protected fun updatePhoto(call: CallInfo) {
        if (getCallContact(call) == null) {
            firePresenterEvent(AbstractCallPresenter.Events.CONTACT_PHOTO_LOADED)
            return
        }
        firePresenterEvent(AbstractCallPresenter.Events.CONTACT_PHOTO_LOADED)
        updateAllViewProperties(true)
    }

    protected fun cancelContactUpdates(callId: Int) {
        // Ending or replacing a call disposes its pending lookup; a call id with no pending lookup
        // passes null to dispose.
        dispose(mContactOperations!!.get(callId))
        mContactOperations!!.remove(callId)
    }

    /**
     * Disposes every pending lookup before clearing, so no result arrives after the presenter
     * stops tracking calls.
     */
    protected fun cancelAllContactUpdates() {
        val count = mContactOperations!!.size()
        for (i in 0 until count) {
            dispose(mContactOperations!!.valueAt(i))
        }

        mContactOperations!!.clear()
    }

    private fun updateContact(call: CallInfo) {
        // Any earlier lookup for the same call is disposed first, and the cached contact is
        // dropped, so a slow earlier result cannot overwrite a newer one and the screen shows
        // defaults until the new result arrives.
        cancelContactUpdates(call.callId)
        mContacts.remove(call.callId)
        // The contact lookup runs on the io scheduler and its result is applied on the main
        // thread, so mContacts is only written from the main thread.
        val singleOperation = Maybe.fromCallable(AbstractCallPresenterUpdateContactDisposableClosure(call))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<FindContactResult> { result ->
                if (call.state == CallInfo.ECallState.ENDED) {
                    // An ended call stores null instead of the lookup result, so getCallAvatar and
                    // getCallContact fall back to defaults for a call that finished while the
                    // lookup ran on the io thread.
                    mContacts.put(call.callId, null)
                } else  {
                    mContacts.put(call.callId, result)
                }
                updateViewProperties(R.id.call_screen_answer_view)
                updateViewProperties(R.id.call_screen_incoming_display_name)
                updateViewProperties(R.id.call_screen_quick_response)
                updateViewProperties(R.id.call_activity_drawer)
                updateViewProperties(R.id.call_activity_minibar)
                updateViewProperties(R.id.call_activity_minibar_im_container)
                updateViewProperties(R.id.call_screen_display_name)
                updateViewProperties(R.id.call_screen_contact_button)
                // The affected views are refreshed one by one and then announced once, and only
                // after that is the photo event fired.
                fireAllViewPropertiesUpdated()
                updatePhoto(call)
            }, AbstractCallPresenterUpdateContactDisposableClosure3)
        // The disposable is stored per call id so cancelContactUpdates can stop this lookup when
        // the call ends or is looked up again. mContactOperations must be set before the first
        // call, or the !! throws.
        mContactOperations!!.put(call.callId, singleOperation)
    }

    protected fun getCallAvatar(context: Context, call:CallInfo?): CallScreenAvatar {
        if (call != null && !getCallsApi().isConference) {
            val contact = mContacts.get(call.callId)
            if (contact != null) {
                val avatar = contact.avatar
                if (avatar != Avatar.None
                        && call.state != CallInfo.ECallState.ENDED
                        && getSettings().getBool(ESetting.ContactImage)) {
                    if (avatar is Avatar.Uri) {
                        return CallScreenAvatar.Uri(avatar.uri)
                    }
                    // Any avatar that is neither None nor a Uri is assumed to be a Bitmap; another
                    // Avatar subtype would throw a ClassCastException here.
                    return CallScreenAvatar.Bitmap((avatar as Avatar.Bitmap).bitmap)
                }
            }
        }
        // Without a usable contact photo (conference, ended call, setting off, or no match),
        // tablets get the default avatar and phones the company avatar.
        return if (AndroidUtils.Screen.isTablet(context)) {
            CallScreenAvatar.ResourceDrawable(R.drawable.default_avatar)
        } else {
            CallScreenAvatar.ResourceDrawable(R.drawable.company_avatar)
        }
    }

    private fun getCallContact(call: CallInfo?): FindContactResult? {
        if (call == null)

            return null
        // With caller-ID contact matching turned off, no cached contact is used, even if a lookup
        // stored one.
        if (!getSettings().getBool(ESetting.CallerIdContactsMatching)) {
            return null
        }
        return mContacts.get(call.callId)
    }

    protected fun getCallDisplayName(call: CallInfo?): String? {
        val conference = getCollaborationController().monitoredConference
        // A collaboration call shows the conference title and falls back to the remote display
        // string while conference details are not yet loaded.
        if (call != null && call.isVccsCall && isCollabCall() && conference != null) {
            return if (conference.details != null) conference.details.title else call.remoteDisplayString
        } else if (isCollabConnectionAvailable() && (call == null || call.isConference)) {
            return ""
        } else if (call != null && (!getCallsApi().isConference || call.state == CallInfo.ECallState.INCOMING)) {
            // Call from registered contact.
            val contact = getCallContact(call)
            var displayString = if (contact != null) contact.displayName else null
            val hasDisplayName = (displayString != null && displayString.trim { it <= ' ' }
                    .length > 0)
            if (hasDisplayName) {
                if (getSettings().getBool(ESetting.ShowNumberInNotification)) {
                    val remoteUri = SipAddressUtils.unSipify(call.remoteUri)
                    val presentedUri =
                        if (getSettings().getBool(ESetting.ShowUriDomain)) remoteUri else SipAddressUtils.removeDomain(
                            remoteUri
                        )
                    // The number is prepended only if the contact name does not already contain it
                    // without the domain; for example name "Bob 1001" and uri "1001@host" stays
                    // "Bob 1001".
                    if (!displayString!!.contains(SipAddressUtils.removeDomain(remoteUri))) {
                        displayString = "$presentedUri $displayString"
                    }
                }
                return displayString
            }
            if (getSettings().getBool(ESetting.ShowNumberInNotification)) {
                val remoteUri = SipAddressUtils.unSipify(call.remoteUri)
                val presentedUri =
                    if (getSettings().getBool(ESetting.ShowUriDomain)) remoteUri else SipAddressUtils.removeDomain(
                        remoteUri
                    )
                // Same rule for an unmatched caller: the remote display string gets the uri prefix
                // only when it does not already contain the domain-less number.
                displayString =
                    if (!call.remoteDisplayString.contains(SipAddressUtils.removeDomain(remoteUri))) "$presentedUri ${call.remoteDisplayString}" else call.remoteDisplayString
            } else {
                displayString = call.remoteDisplayString
            }
            return displayString
        } else if (call == null || call.state == CallInfo.ECallState.ENDED) {
            // With no call, or an ended one, the call-ended heading is shown; other conference
            // cases get an empty name.
            return getString(R.string.tCallEndedH1)
        } else {
            return ""
        }
    }

    private fun getContactBundleToDisplay(call: CallInfo?): Bundle? {
        if (call != null && !getCallsApi().isConference) {
            val contact = getCallContact(call)
            if (contact != null) {
                if (contact is FindContactResult.Xmpp) {
                    val extras = Bundle()
                    extras.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", contact.buddy.buddyKey)
                    return extras
                } else if (contact is FindContactResult.Ldap) {
                    return ContactDisplayScreen.bundleForLdapContact(contact.ldapContact)
                } else if (contact is FindContactResult.Genband) {
                    val uniqueIdentifier = contact.friendDataObject.uniqueIdentifier
                    return ContactDisplayScreen.bundleForGenbandContact(uniqueIdentifier ?: "")
                } else if (contact is FindContactResult.LocalContact) {
                    return ContactDisplayScreen.bundleForAndroidContact(contact.contact)
                } else if (contact is FindContactResult.VoiceMail) {
                    // Voice mail has no contact screen; this reports the case in debug builds and
                    // returns null.
                    CrashInDebug.with("AbstractCallPresenter", "Can't display voice mail.")
                }
            }
        }
        return null
    }

    private fun getInCallChatBundle(call: CallInfo?): Bundle? {
        // The bundle is only returned when it has been filled; contacts without a chat-capable
        // buddy yield null.
        val chatBundle = Bundle()
        if (call != null && !getCallsApi().isConference) {
            val contact = getCallContact(call)
            if (contact != null) {
                when (contact) {
                    is FindContactResult.Xmpp -> {
                        chatBundle.putInt("CONVERSATION_TYPE", ChatType.XMPP.typeId)
                        val buddyKeys = ArrayList<String?>()
                        val buddyKey = BuddyKeyUtils.getNewBuddyKey(contact.buddy as Buddy)
                        buddyKeys.add(buddyKey)
                        chatBundle.putStringArrayList("BUDDY_IDS", buddyKeys)
                        return chatBundle
                    }
                    is FindContactResult.LocalContact -> {
                        val sipBuddy = contact.sipBuddy
                        if (sipBuddy != null) {
                            chatBundle.putInt("CONVERSATION_TYPE", ChatType.SIP.typeId)
                            val buddyKeys = ArrayList<String?>()
                            val buddyKey = BuddyKeyUtils.getNewBuddyKey(sipBuddy as Buddy)
                            buddyKeys.add(buddyKey)
                            chatBundle.putStringArrayList("BUDDY_IDS", buddyKeys)
                            return chatBundle
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Checks whatever the contact from find contact by number and name operation
     * is a Buddy or not
     */
    protected fun isCallContactBuddy(call: CallInfo?): Boolean {
        if (call != null) {
            @Suppress("UNCHECKED_CAST")
            val contact = (getFindContactByNumberAndName() as Function2<Any?, Any?, FindContactResult?>)
                .invoke(call.searchData, call.remoteDisplayName)
            if (contact != null) {
                when (contact) {
                    is FindContactResult.Xmpp -> return true
                    is FindContactResult.LocalContact -> return (contact as FindContactResult.LocalContact).sipBuddy != null
                    is FindContactResult.VoiceMail, is FindContactResult.Ldap, is FindContactResult.Genband -> return false
                }
            }
        }
        return false
    }

    fun getCallContactBundle(): Bundle? {
        return getContactBundleToDisplay(getActiveCall())
    }

    fun getInCallChatBundle(): Bundle? {
        val inComingCallInfo = getIncomingCall()
        // An incoming non-VCCS call takes priority over the collaboration chat and the active call
        // when choosing the chat to open.
        return if (inComingCallInfo != null && !inComingCallInfo.isVccsCall) {
            getInCallChatBundle(inComingCallInfo)
        } else if (isCollabCall()) {
            val confChatInfo = getCollaborationController().conferenceChatInfo
            confChatInfo?.toBundle()
        } else {
            getInCallChatBundle(getActiveCall())
        }
    }

    open fun onActiveCallChanged(newActiveCall: CallInfo) {
        debug("Active call changed: $newActiveCall")
        lastActiveCallId = newActiveCall.callId
        lastIsVideo = newActiveCall.isVideo
        updateAllViewProperties(true)
        updateContact(newActiveCall)
        // The remote video surface is kept when the previous active call was a collaboration call;
        // otherwise it is destroyed before the surface view is refreshed.
        if (!mLastWasCollab)
            getVideoController().destroyRemoteVideoSurface()
        fireOnViewPropertiesUpdated(R.id.remote_video_surface)

        // Recorded after the surface decision so the next active-call change checks the call being
        // left.
        mLastWasCollab = getCollaborationController().isConferenceCall(lastActiveCallId)
    }

    open fun onCallUpdated(call: CallInfo) {
        debug("Call updated: $call")
        // Video counts only for an active, unheld, non-conference call with video enabled and
        // offered.
        lastIsVideo = ((CallInfo.ECallState.ACTIVE == call.state)
                && !call.isLocalHold && !call.isRemoteHold
                && !call.isConference && getCallsApi().isVideoEnabled && call.isVideo)

        // When a collaboration call has no video but screen sharing is on, the screenshare preview
        // is brought forward: maximized on tablets, made visible on phones.
        if (this.isCollabCall() && call.isVideo.not() && getCollaborationController().isScreenshareActive) {
            if (AndroidUtils.Screen.isTablet(getContext())){
                getViewProperties(MediaPreview.VIDEO_REMOTE.previewContainerId).setMaximized(false)
                getViewProperties(MediaPreview.SCREENSHARE.previewContainerId).setMaximized(true)
                getSettings().set(ESetting.ScreenSharePreviewVisible, true)
            }else {
                if (!isMediaPreviewVisible(MediaPreview.SCREENSHARE)) {
                    toggleMediaPreviewVisibility(MediaPreview.SCREENSHARE)
                }
            }
        }

        notifyVccsMuteStateChanged(false)

        if (shouldShowCollabCallStatus()) {
            val conference = getCollaborationController().monitoredConference
            // Only guest participants of a moderated, not-yet-live conference are moved to waiting
            // for the host on a call update.
            if (conference != null && conference.isGuestAccess) {
                mCollabCallStatus = CollabCallStatus.WAIT_FOR_HOST
            }
        }

        updateContact(call)

        updateAllViewProperties(true)
        if (shouldShowDtmf(call) && !call.isLocalHold) {
            firePresenterEvent(Events.REQUEST_DTMF)
        }
        if (isVideoRejected(call)) {
            firePresenterEvent(Events.NOTIFICATION, getString(R.string.tVideoNotAvailable))
        }
        if (call.state == CallInfo.ECallState.ACTIVE) {
            firePresenterEvent(Events.CALL_ACCEPTED)
        }

        if (call.isRemoteHold) {
            firePresenterEvent(Events.REMOTE_HELD)
        }
    }

    open fun onNewCall(newCall: CallInfo, first: Boolean) {
        updateContact(newCall)

        if (shouldShowCollabCallStatus()) {
            mCollabCallStatus = CollabCallStatus.WAIT_FOR_HOST
        }

        updateAllViewProperties(true)
        if (newCall.state === CallInfo.ECallState.INCOMING) {
            debug("Incoming call (" + (if (!first) "not " else "") + "first): " + newCall)
        } else if (newCall.state == CallInfo.ECallState.OUTGOING) {
            debug("Outgoing call (" + (if (!first) "not " else "") + "first): " + newCall)
            // A second outgoing call placed while an incoming call is still ringing is reported as
            // overlapping.
            if (!first && getIncomingCall() != null) {
                firePresenterEvent(Events.OVERLAPPING_OUTGOING_CALL)
            }
        }
    }

    private fun shouldShowCollabCallStatus(): Boolean {
        val isCollabAvailable: Boolean = getCollaborationController().isCollabAvailable()
        if (!isCollabAvailable) {
            return false
        }
        val conference = getCollaborationController().monitoredConference
        // Status is shown only for a non-host in a moderated conference that has a call, is not
        // live, and has no moderators present.
        return (conference != null && (getCollaborationController().hasConferenceCall()
                && !getCollaborationController().isConferenceLive && conference.isModerated && !conference.isHost) && !ParticipantManager.getHasModerators())
    }

    open fun onCallEnded(endedCall: CallInfo, last: Boolean) {
        debug("Call ended (" + (if (last) "" else "not ") + "last): " + endedCall)
        cancelContactUpdates(endedCall.callId)
        if (getCollaborationController().isConferenceCall(endedCall.callId)) {
            markParticipantChangesSeen()
        }
        if (shouldShowCollabCallStatus()) {
            // Waiting-for-host and kicked states are kept when a call ends; any other status
            // becomes closed.
            if (mCollabCallStatus != CollabCallStatus.WAIT_FOR_HOST && mCollabCallStatus != CollabCallStatus.KICKED) {
                mCollabCallStatus = CollabCallStatus.CLOSED
            }
        }
        updateAllViewProperties(true)
        // The last call ending finishes the presenter; otherwise the view is told one call ended
        // so it can switch to the remaining one.
        if (last) {
            finalizeWork()
        } else {
            firePresenterEvent(Events.CALL_ENDED)
        }
    }

    fun onInputChanged(microphoneIsMuted: Boolean) {
        val config = ClientConfig.get()
        if (config.isDebugMode) {
            debug("Media info changed: microphoneIsMuted $microphoneIsMuted")
        }
        updateMuteViewProperties()
        notifyVccsMuteStateChanged(true)
    }

    fun onOutputChanged(output: EPhoneAudioOutput) {
        val config = ClientConfig.get()
        if (config.isDebugMode) {
            debug("Output is $output")
        }
        updateViewPropertiesAndNotify(R.id.output_button)
        updateViewPropertiesAndNotify(R.id.speaker_muted)
        updateViewPropertiesAndNotify(R.id.overlay_button_speaker_mute)
        updateViewPropertiesAndNotify(R.id.overlay_output_button)
        updateViewPropertiesAndNotify(R.id.overlay_speaker_muted)
        updateMuteViewProperties()
        notifyVccsMuteStateChanged(true)
    }


//class AbstractCallPresenter
}
