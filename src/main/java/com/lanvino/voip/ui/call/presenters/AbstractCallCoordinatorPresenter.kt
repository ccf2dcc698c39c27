/*
 * Coordinates a call screen's reactions to collaboration errors, coordinated PIN requests, camera
 * permission results and call recording requests, and turns each ended call's SIP status into a
 * user notification. Registration is split across the lifecycle: the calls API listener lives from
 * onCreate to onDestroy, while the coordinated-event listener and collaboration observer live only
 * between onSubscribe and onUnsubscribe. The inherited collaboration status and the local
 * screenshare zoom flag are the state that callbacks, overlay updates and view queries share.
 * Ended calls are handled by handleCallEnd before the base class sees them.
 */
package com.lanvino.voip.ui.call.presenters

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.callhead.CallHeadController
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.ICollaborationObserver
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventListener
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.video.VideoController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.BriaError
import com.lanvino.common.util.BriaSipError
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.common.util.Validator
import com.lanvino.common.util.device.Device
import com.lanvino.common.util.phone.PhoneNumberUtils
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.screens.CallScreenAvatar

abstract class AbstractCallCoordinatorPresenter : AbstractCallPresenter(),
    CoordinatedEventListener {
    /**
     * View-facing events raised through firePresenterEvent; the two collaboration events carry the
     * error text as their payload, while PIN_REQUIRED_DIALOG carries none.
     */
    enum class Events : IPresenterEventTypeEnum {
        PIN_REQUIRED_DIALOG,
        COLLAB_SUBSCRIBE_FAILED,
        COLLAB_CALL_ERROR,
    }

    /**
     * Screenshare zoom state read by getScreenshareZoomActive; setScreenshareZoomActive flips it
     * and every new screenshare resets it to false.
     */
    private var mScreenShareZoomActive2 = false
    private val mCollabObserver: ICollaborationObserver = object : CollabObserverAdapter() {
        override fun OnCollabSubscribeFail(error: String) {
            firePresenterEvent(Events.COLLAB_SUBSCRIBE_FAILED, error)
        }

        override fun onCollabCallError(error: BriaError) {
            firePresenterEvent(Events.COLLAB_CALL_ERROR, error.description)
        }

        // A fresh screenshare always starts unzoomed, so the zoom switch image is refreshed to
        // match the reset flag.
        override fun onScreenshareStarted(url: String) {
            mScreenShareZoomActive2 = false
            requestViewPropertiesUpdate(R.id.video_screen_screenshare_zoom_switch_image)
        }
    }

    /**
     * Only a recording start request leads to an action; every other callback is left empty.
     */
    private val mCallsApiListener: ICallsApiListener = object : ICallsApiListener {

        override fun onCallRecordingStatusChanged() {
            // nothing to do
        }

        override fun onCallRecordingStartRequested() {
            debug("Call recording start requested!")
            startRecording()
        }

        override fun onNewCall(newCall: CallInfo, first: Boolean) {
            // nothing to do
        }

        override fun onCallUpdated(call: CallInfo) {
            // nothing to do
        }

        override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
            // nothing to do
        }

        override fun onOutputChanged(output: EPhoneAudioOutput) {
            // nothing to do
        }

        override fun onActiveCallChanged(newActiveCall: CallInfo) {
            // nothing to do
        }
    }

    /**
     * These accessors read BriaGraph on each call instead of caching the controllers in fields.
     */
    private fun getSettings(): ISettingsReader<ESetting> = BriaGraph.settings

    private fun getAccounts(): IAccounts = BriaGraph.accounts

    private fun getCallHeads(): CallHeadController = BriaGraph.callHeads

    private fun getCollaborationController(): CollaborationController =
        BriaGraph.collaborationController

    private fun getVideoController(): VideoController = BriaGraph.videoController

    private fun getPhoneCtrl(): PhoneController = BriaGraph.phoneCtrl

    private fun getDevice(): Device = BriaGraph.device

    private fun mNetworkStateReceiver(): NetworkStateReceiver = BriaGraph.networkStateReceiver

    override fun onCreate() {
        super.onCreate()
        // When the collaboration overlay must persist, the status is restored from the controller:
        // KICKED if this participant was kicked, otherwise LOCKED.
        if (getCollaborationController().shouldKeepCollabOverlayScreen()) {
            mCollabCallStatus =
                if (getCollaborationController().isParticipantKicked) CollabCallStatus.KICKED
                else CollabCallStatus.LOCKED
        }
        // Registered for the whole presenter lifetime rather than per subscription; onDestroy
        // removes it.
        getCallsApi().addListener(mCallsApiListener)
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Coordinated events are only delivered while subscribed; onUnsubscribe removes this
        // listener again.
        BriaGraph.coordinatedEventAggregatorListenerSide.setCoordinatedEventListener(this)
        getCollaborationController().observable.attachWeakObserver(mCollabObserver)
        // Each subscribe refreshes the photo of the most important call; with no call nothing is
        // updated.
        getMostImportantCall()?.let { updatePhoto(it) }
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        BriaGraph.coordinatedEventAggregatorListenerSide.removeCoordinatedEventListener(
            this
        )
        getCollaborationController().observable.detachObserver(mCollabObserver)
    }

    override fun onDestroy() {
        // The listener is removed before the base class is destroyed, pairing with the
        // registration in onCreate.
        getCallsApi().removeListener(mCallsApiListener)
        super.onDestroy()
    }

    override fun onCoordinatedEvent(eventType: CoordinatedEventType, eventData: Bundle?) {
        Log.d(TAG, "Received event $eventType. Data: $eventData")
        when (eventType) {
            // Only COLLAB_PIN_REQUIRED opens a dialog; every other event type is logged and
            // ignored.
            CoordinatedEventType.COLLAB_PIN_REQUIRED -> firePresenterEvent(Events.PIN_REQUIRED_DIALOG)
            else -> {}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result array, as Android delivers for an interrupted request, is ignored so the
        // video controller is never given a missing result.
        if (grantResults.size == 0) {
            return
        }

        when (requestCode) {
            // Results for this request code go to the video controller's camera handling, then the
            // send-video toggle, local container and local surface are refreshed before a single
            // all-updated event.
            104 -> {
                getVideoController().cameraPermissionResult(
                    requestCode,
                    permissions,
                    grantResults
                )

                updateViewProperties(R.id.call_screen_send_video_toggle)
                updateViewProperties(R.id.video_screen_local_container)
                updateViewProperties(R.id.local_video_surface)
                fireAllViewPropertiesUpdated()
            }
        }
    }

    override fun explanationDialogCancelled(requestCode: Int) {
        super.explanationDialogCancelled(requestCode)

        when (requestCode) {
            104 -> {
                // Cancelling the explanation dialog is treated as a denial: a one-entry CAMERA
                // result marked PERMISSION_DENIED is built so the video controller follows the
                // same path as a real refusal.
                val manifestPermission = Manifest.permission.CAMERA
                val mPermissions = arrayOf(manifestPermission)
                val mGrantResults = intArrayOf(PackageManager.PERMISSION_DENIED)
                getVideoController().cameraPermissionResult(
                    requestCode,
                    mPermissions,
                    mGrantResults
                )

                updateViewProperties(R.id.call_screen_send_video_toggle)
                updateViewProperties(R.id.video_screen_local_container)
                updateViewProperties(R.id.local_video_surface)
                fireAllViewPropertiesUpdated()
            }
        }
    }

    /**
     * Returns true only when the active call exists and is still INCOMING; in every other case the
     * ringtone is left alone and false is returned.
     */
    fun silenceRingtone(): Boolean {
        val activeCall = getActiveCall()
        return if (activeCall != null && activeCall.state == CallInfo.ECallState.INCOMING) {
            getCallsApi().silenceRingtone()
            true
        } else false
    }

    /**
     * Identity comparison of the enum constant; true for that one device model only.
     */
    fun shouldUseIncomingWakeLock(): Boolean {
        return getDevice().model === Device.EModel.Mc40n0
    }

    fun shouldUnlockScreen(): Boolean {
        // Unlocking is wanted whenever any most-important call exists, whatever its state.
        return getCallsApi().mostImportantCall != null
    }

    fun setCallHeadsVisible(visible: Boolean) {
        if (visible) {
            getCallHeads().showCallHeads()
        } else {
            getCallHeads().hideCallHeads()
        }
    }

    /**
     * Get latest call avatar. If there is an incoming call its avatar will be returned. If not an active call avatar will be returned.
     *
     * @return Call screen avatar.
     */
    open fun getLatestCallAvatar(activity: Activity): CallScreenAvatar {
        // return incoming call avatar if there is one
        return if (hasIncomingCall()) {
            getIncomingCallAvatar(activity)
        } else getActiveCallAvatar(activity)
    }

    open fun getIncomingCallAvatar(activity: Activity): CallScreenAvatar {
        return super.getCallAvatar(activity, getIncomingCall())
    }

    open fun getActiveCallAvatar(activity: Activity): CallScreenAvatar {
        return super.getCallAvatar(activity, getActiveCall())
    }

    /**
     * The notification is built from the ended call before the base class processes the end.
     */
    override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
        handleCallEnd(endedCall)
        super.onCallEnded(endedCall, last)
    }

    /**
     * Maps the ended call's SIP code and direction to an end cause, appends network, SIP error,
     * remote party, duration and account lines, then fires one notification unless the end counts
     * as missed, declined or a failed grab.
     */
    private fun handleCallEnd(endedCall: CallInfo) {
        val endCode = endedCall.statusCode
        val endReason = endedCall.statusText
        // unhandledEnd decides whether the generic SIP error text is added, missedCall suppresses
        // the notification, and notNetwork turns false once a connection-lost line has been
        // written.
        var unhandledEnd = true
        var missedCall = false
        var statusMessage = ""
        var endCause = getString(R.string.tPhoneTabCallEnded)
        var notNetwork = true
        // A Gone response means the call was transferred away, so it is reported as a completed
        // transfer.
        if (endCode == SipResponseCode.SC_GONE.code) {
            endCause = getString(R.string.tPhoneTabTransferComplete)
            unhandledEnd = false
        } else if (endCode == SipResponseCode.SC_BUSY_HERE.code && endedCall.direction == 1) {
            // A busy incoming call only counts as handled when it was canceled; otherwise the
            // default cause stays and the SIP error text is added.
            if (endedCall.isCanceled) {
                endCause = getString(R.string.tPhoneTabCallCancelled)
                missedCall = endedCall.isSuppressedLog
                unhandledEnd = false
            }
        } else if (endCode == SipResponseCode.SC_REQUEST_TERMINATED.code) {
            if (endedCall.direction == 1) {
                endCause = getString(R.string.tPhoneTabMissedCall)
                missedCall = endedCall.isSuppressedLog
            } else {
                endCause = getString(R.string.tPhoneTabCallCancelled)
                // With FeatureGenband the cancelled cause becomes the plain ended cause, which the
                // callDeclined check below also treats as silent, so no notification is shown.
                if (getSettings().getBool(ESetting.FeatureGenband)) {
                    endCause = getString(R.string.tPhoneTabCallEnded)
                }
                missedCall = false
            }
            unhandledEnd = false
        } else if (endCode == SipResponseCode.SC_BUSY_EVERYWHERE.code) {
            // Direction 1 is handled and gets the voicemail disposition wording when flagged;
            // direction 0 is reported as failed and still gets the SIP error text.
            if (endedCall.direction == 1) {
                if (endedCall.isDispositionVM) {
                    endCause =
                        getString(R.string.tPhoneTabIncoming) + " " + getString(R.string.tPhoneTabCallDisposition)
                }
                unhandledEnd = false
            } else if (endedCall.direction == 0) {
                endCause = getString(R.string.tPhoneTabCallFailed)
            }
        } else if (endCode == SipResponseCode.SC_DECLINE.code) {
            // Declines read as "Incoming " plus the failed text for direction 1, and as just the
            // failed text otherwise, because the failed string is appended after the branch.
            if (endedCall.direction == 1) {
                endCause = getString(R.string.tPhoneTabIncoming) + " "
                unhandledEnd = false
            } else {
                endCause = ""
            }
            endCause += getString(R.string.tPhoneTabCallFailed)
        } else if (endCode != SipResponseCode.SC_OK.code) {
            // A temporary redirect on a redirected direction-1 call returns at once, so no
            // notification is shown.
            val redirectedIncome = (endedCall.direction == 1 && endedCall.isRedirected)
            if (endCode == SipResponseCode.SC_MOVED_TEMPORARILY.code && redirectedIncome) {
                //do nothing
                return
            }
            // Code 0 keeps the ended cause, which later makes the notification silent.
            if (endCode != 0) endCause = getString(R.string.tPhoneTabCallFailed)
            // The connection-lost line is only added when the call has no reason text and no
            // network is active, for example "408 - " followed by the connection-lost string and a
            // newline.
            if ((endReason == null || endReason == "")) {
                if (!mNetworkStateReceiver().getActiveNetworkEvent().hasNetwork) {
                    statusMessage += endCode.toString() + " - " + getString(R.string.sbDataConnectionLost) + "\n"
                    notNetwork = false
                }
            }
        }

        val brandedSipErrorsSetting = getSettings().getBool(ESetting.FeatureBrandedSipErrors)
        // The SIP error description is skipped when a connection-lost line was already written,
        // when the code is OK, and when the end was handled without branded errors enabled.
        if (notNetwork && endCode != SipResponseCode.SC_OK.code && (unhandledEnd || brandedSipErrorsSetting)) {
            val errDescription =
                BriaSipError.getUserMsg(context, brandedSipErrorsSetting, endCode, endReason)
            // raw stack error keys are hidden on Genband
            if (!(errDescription.startsWith("tSipErr_") && getSettings().getBool(
                    ESetting.FeatureGenband
                ))
            ) {
                // Each description sits on its own line, ahead of the remote party details.
                statusMessage += errDescription + "\n"
            }
        }
        val name = endedCall.remoteDisplayName
        // The display name follows a blank line; the number below is placed on a new line when
        // there is no name, otherwise two spaces after it.
        if (name.isNotEmpty()) {
            statusMessage += "\n" + endedCall.remoteDisplayName
        }
        val phoneNumber = endedCall.remoteUser
        if (phoneNumber.isNotEmpty()) {
            val remoteUser = endedCall.remoteUser
            // Numbers are formatted per brand: numeric Metaswitch users get Metaswitch formatting,
            // Phytter shows the raw user, and any other brand uses general formatting but omits
            // the number when it is the call grabber.
            if (Utils.Brands.isBrand(context, "Metaswitch")) {
                if (Validator.isNumeric(remoteUser)) {
                    val prettyNumber =
                        Validator.getMetaswitchFormattedNumber(remoteUser)
                    statusMessage += if (name.isEmpty()) {
                        "\n"
                    } else "  "
                    statusMessage += prettyNumber
                } else {
                    statusMessage += if (name.isEmpty()) {
                        "\n"
                    } else "  "
                    statusMessage += remoteUser
                }
            } else if (Utils.Brands.isBrand(context, "Phytter")) {
                statusMessage += if (name.isEmpty()) {
                    "\n"
                } else "  "
                statusMessage += remoteUser
            } else {
                if (!isCallGrabber(remoteUser)) {
                    val cuteNumber = PhoneNumberUtils.getFormattedNumber(remoteUser, true)
                    statusMessage += if (name.isEmpty()) {
                        "\n"
                    } else "  "
                    statusMessage += cuteNumber
                }
            }
        }
        val duration = endedCall.callTimeStr
        // Duration is only appended for codes strictly between SC_PROGRESS and
        // SC_MULTIPLE_CHOICES.
        if (endCode > SipResponseCode.SC_PROGRESS.code && endCode < SipResponseCode.SC_MULTIPLE_CHOICES.code) {
            statusMessage += getString(R.string.tPhoneTabDuration) + " " + duration
        }
        val acc = endedCall.account
        if (acc != null) {
            // The account's name is added on its own line when the call has an account.
            statusMessage += "\n" + getString(R.string.tAccount) + ": " + acc.getStr(EAccountSetting.AccountName)
        }
        // Missed calls produce no notification at all.
        if (!missedCall) {
            // Under FeatureGenband grab-call support comes from a registered account with the
            // account-level setting enabled; otherwise from the global GrabCallEnabled setting.
            val grabCallSet = if (getSettings().getBool(ESetting.FeatureGenband)) {
                acc != null && acc.state == ERegistrationState.Registered
                        && acc.getBool(EAccountSetting.GenbandAccGrabCallEnabled)
            } else {
                getSettings().getBool(ESetting.GrabCallEnabled)
            }
            val genbandPrefix = getSettings()
                .getBool(ESetting.GrabCallFailedToastMessageOverride)
            var grabCallFailed = false
            // Only error responses, code 400 and above, are checked against the grab-call number,
            // and only when the override setting is on.
            if (grabCallSet && genbandPrefix && endCode >= SipResponseCode.SC_BAD_REQUEST.code) {
                // a failed call to the grab-call number gets its own notification
                val grabToPlay = if (getSettings().getBool(ESetting.FeatureGenband) && acc != null) {
                    acc.getStr(EAccountSetting.GenbandAccGrabCallSipUri)
                } else {
                    getSettings().getStr(ESetting.GrabCallSipUri)
                }
                val numberPlayed = PhoneNumberUtils.getFormattedNumber(endedCall.remoteUser, true)
                // A match on the trimmed display name or on the formatted number, both compared
                // case-insensitively, marks the grab as failed.
                grabCallFailed = if (name.isNotEmpty() && name.trim { it <= ' ' }.equals(grabToPlay, ignoreCase = true)) {
                    true
                } else numberPlayed.isNotEmpty() && numberPlayed.equals(grabToPlay, ignoreCase = true)
            }

            // A failed grab shows the switch-call-failed text instead of the assembled message and
            // stops there.
            if (grabCallFailed) {
                firePresenterEvent(
                    AbstractCallPresenter.Events.NOTIFICATION,
                    getString(R.string.tPhoneTabSwitchCallFailed),
                )
                return
            }

            // Ended or cancelled causes end silently, with no notification.
            val callDeclined = endCause == getString(R.string.tPhoneTabCallEnded) ||
                    endCause == getString(R.string.tPhoneTabCallCancelled)
            val grabFailed = getSettings().getBool(ESetting.FeatureGenband) &&
                    endReason.equals(getString(R.string.tCallGrabberFailed), ignoreCase = true)
            if (callDeclined) {
                return
            } else if (grabFailed) {
                // A Genband grab failure reported in the reason text is shown as that text alone.
                statusMessage = endReason
            } else {
                // Otherwise the cause forms the first line and the collected details follow.
                statusMessage = "$endCause\n$statusMessage"
            }
            firePresenterEvent(
                AbstractCallPresenter.Events.NOTIFICATION,
                statusMessage,
            )
        }
    }

    /**
     * True only under FeatureGenband, with a registered primary account that has the call grabber
     * enabled, and both numbers non-empty and exactly equal.
     */
    private fun isCallGrabber(aPhoneNumber: String): Boolean {
        if (getSettings().getBool(ESetting.FeatureGenband)) { //genband flavour
            val acc = getAccounts().primaryAccount
            if (acc != null
                && acc.state == ERegistrationState.Registered
                && acc.getBool(EAccountSetting.GenbandAccEnableCallGrabber)
            ) {
                val grabNumber = acc.getStr(EAccountSetting.GenbandAccGrabCallSipUri)
                return !TextUtils.isEmpty(aPhoneNumber) && (!TextUtils.isEmpty(grabNumber) && grabNumber == aPhoneNumber)
            }
        }
        return false
    }

    fun removeCollabOverlay() {
        // Video collaboration status changed. Notify corresponding UI screens.
        mCollabCallStatus = CollabCallStatus.IN_CALL
        updateCollabStatusOverlayProperties()
    }

    fun hasIncomingCall(): Boolean {
        return getIncomingCall() != null
    }

    /**
     * Each call flips the zoom flag, so two calls in a row restore the original state.
     */
    fun setScreenshareZoomActive() {
        mScreenShareZoomActive2 = !mScreenShareZoomActive2
    }

    override fun getScreenshareZoomActive(): Boolean {
        return mScreenShareZoomActive2
    }

    companion object {
        private const val TAG = "AbstractCallCoordinatorPresenter"
    }
}
