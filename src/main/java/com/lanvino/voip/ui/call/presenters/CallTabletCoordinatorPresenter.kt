/*
 * Computes the state of the tablet call screen's views: updateViewProperties maps each view id to
 * its visibility, enabled, checked, text or image, based on the incoming and active calls, chat
 * and collaboration availability and the current minibar selection. Any id it does not handle goes
 * to the base presenter. The selection is held in mMinibarSelection. Setting activeIcon refreshes
 * the four minibar icon and selector views, then refreshes every view. onCreate must prepare the
 * minibar drawables before the icon branches read them. Call lifecycle callbacks update the photo
 * before passing the event to the base class.
 */
package com.lanvino.voip.ui.call.presenters

import android.text.TextUtils
import android.view.View
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.calllog.repository.CallLogRepository
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.EMinibarIcon
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.ArrayList

open class CallTabletCoordinatorPresenter : AbstractCallCoordinatorPresenter() {
    /**
     * Each of these getters reads BriaGraph on every access; none of them caches its value.
     */
    private val settings: ISettingsReader<ESetting> get() = BriaGraph.settings
    private val accounts: IAccounts get() = BriaGraph.accounts
    private val imData: ImData get() = BriaGraph.imData
    private val collaborationController: CollaborationController get() = BriaGraph.collaborationController
    private val callLogApi: CallLogRepository get() = BriaGraph.callLogRepo
    private val pushToTalk: PushToTalk get() =  BriaGraph.pushToTalk

    /**
     * Null means no panel is chosen. The IM icon and selector treat null as IM being selected,
     * while the participants views show as selected only when they are chosen explicitly.
     */
    private var mMinibarSelection: EMinibarIcon? = null
    val isCurrentCallWithBuddy: Boolean
        get() {
            // This is true only when there is no active call or it is not a conference, chat is
            // enabled, active chat accounts exist and the call's contact is a buddy. With no
            // active call the result depends on isCallContactBuddy(null).
            val activeCall = activeCall
            val isCallContactBuddy = isCallContactBuddy(activeCall)
            return (activeCall == null || !activeCall.isConference) && isChatEnabled && hasActiveChatAccounts() && isCallContactBuddy
        }

    val backIndicatorVisible: Observable<Boolean>
        get() {
            // The source list is built on each property access, so a change to
            // pushToTalk.isEnabled only affects Observables obtained after it. For example, 0
            // unread threads with 2 missed calls and 0 unseen push-to-talk logs gives a sum of 2
            // and emits true.
            val zipSources: MutableList<Flowable<Int>> = ArrayList()
            zipSources.add(callLogApi.countOfUnreadMissedCalls)
            if (pushToTalk.isEnabled) {
                zipSources.add(BriaGraph.pttCallLog.countOfUnseenMissedLogs())
            }

            // The missed counters are combined, so n is the sum of their latest values. Emits true
            // when either the unread chat threads or that sum is above zero; nothing is emitted
            // until every source has produced a value.
            return Flowable
                .combineLatest(
                    imData.numberOfUnreadThreadsFlowable,
                    Flowable.combineLatest(zipSources, Function<Array<Any>, Int> { a -> a.sumBy { it as Int } }),
                    BiFunction { s: Int, n: Int -> s > 0 || n > 0 }
                )
                .toObservable()
        }

    /**
     * Built from callsApi by the base helper on every access.
     */
    val callTimeFlowable: Flowable<String>
        get() = getCallTimeFlowable(callsApi)

    override fun onCreate() {
        super.onCreate()
        // Idle, active and selector drawables are prepared for every EMinibarIcon, because the
        // minibar branches of updateViewProperties later read them with the get methods.
        for (eIcon in EMinibarIcon.values()) {
            eIcon.prepareIdleDrawable(context)
            eIcon.prepareActiveDrawable(context)
            eIcon.prepareSelectorDrawable(context)
        }
    }

    override fun updateViewProperties(viewId: Int) {
        val props = getViewProperties(viewId)
        val activeCall = activeCall
        val incomingCall = incomingCall
        // These two flags are computed for every view id, including ids whose branch does not use
        // them.
        val bCanUseVideoOptions = canUseVideoOptions()
        val bCollabChatAvailable = isCollabChatAvailable()
        when (viewId) {
            R.id.call_screen_quick_response -> {
                // Visible if chat is enabled and the caller is a buddy; enabled only if chat accounts exist
                val bIsBuddy = isCallContactBuddy(incomingCall)
                props.setEnabled(bIsBuddy && hasChatAccounts())
                props.setVisibility(
                    if (incomingCall != null && isChatEnabled && bIsBuddy) View.VISIBLE else View.GONE
                )
            }
            R.id.call_screen_incoming_popup_decline -> {
                // This only ever sets the view to VISIBLE. With no incoming call it only clears
                // the enabled state and leaves the visibility as it was.
                if (incomingCall != null) props.setVisibility(View.VISIBLE)
                props.setEnabled(incomingCall != null)
            }

            R.id.call_screen_incoming_popup_answer -> {
                if (incomingCall != null) props.setVisibility(View.VISIBLE)
                props.setEnabled(incomingCall != null)
            }

            R.id.call_screen_incoming_display_name -> {
                // With no incoming call, or a null display name, the text becomes an empty string.
                var dispName = if (incomingCall != null) getCallDisplayName(incomingCall) else null
                if (dispName == null) dispName = ""
                props.setText(dispName)
            }

            R.id.call_screen_incoming_status_account -> {
                val incomingCallAccount = incomingCall?.account
                val nick: String? = incomingCallAccount?.getStr(EAccountSetting.AccountName)
                val isIncomingCallOrOutgoing = (incomingCall != null && (incomingCall.state == CallInfo.ECallState.INCOMING || incomingCall.state == CallInfo.ECallState.OUTGOING))
                val moreThanOneAccount = accounts.getAccounts().size > 1
                val hasNickname = !TextUtils.isEmpty(nick)
                // For example, two accounts, a nickname of "Work" and an INCOMING call give the
                // nickname text. With one account the text is the video or audio "incoming call"
                // string while the state is INCOMING, and the generic "from" string otherwise.
                if (moreThanOneAccount && hasNickname && isIncomingCallOrOutgoing) {
                    props.setText(
                        getString(
                            R.string.tIncomingCallFromWithAccountNickname,
                            nick
                        )
                    )
                } else {
                    if (incomingCall != null && incomingCall.state == CallInfo.ECallState.INCOMING) {
                        if (incomingCall.isIncomingVideoCall) {
                            props.setText(getString(R.string.tIncomingVideoCall))
                        } else {
                            props.setText(getString(R.string.tIncomingAudioCall))
                        }
                    } else {
                        props.setText(getString(R.string.tIncomingCallFrom))
                    }
                }
            }

            R.id.call_screen_incoming_container -> {
                props.setVisibility(if (incomingCall != null) View.VISIBLE else View.GONE)
                // Unchecking here, and in the collapse branch below, makes sure
                // shouldHangupActiveCall returns false when there is no incoming call.
                if (incomingCall == null) props.setChecked(false)
            }

            R.id.call_screen_incoming_collapse -> {
                if (incomingCall == null) props.setChecked(false)
            }

            R.id.call_screen_arrow_up -> {
                val collabFeatureAvailable = isCollabConnectionAvailable()
                val conferenceCallInActiveState = collaborationController.hasConferenceCall()
                // The arrow is hidden only when the collaboration connection is available and the
                // collaboration controller has no conference call.
                props.setVisibility(if (collabFeatureAvailable && !conferenceCallInActiveState) View.GONE else View.VISIBLE)
            }

            R.id.call_activity_minibar_toggles_container -> {
                val drawerProps = getViewProperties(R.id.call_activity_drawer)
                // The drawer counts as shown only if its properties are real, not artificial, and
                // it is visible, enabled and checked.
                val isDrawerVisible = !drawerProps.isArtificial && drawerProps.visibility == View.VISIBLE && drawerProps.isEnabled && drawerProps.isChecked
                // The toggles are hidden while the drawer is shown, or when there is neither a
                // collaboration call nor any video option.
                props.setVisibility(if (isDrawerVisible==true || (!isCollabCall && !bCanUseVideoOptions)) View.GONE else View.VISIBLE)
            }

            R.id.call_activity_minibar -> {
                val bCollabCall = isCollabCall()
                // Both cases need an active call. A collaboration call also needs self in the
                // conference plus chat or video options. A point-to-point call needs a buddy call
                // or video options.
                val bShowCollab = activeCall != null && bCollabCall && isSelfInConference && (bCollabChatAvailable || bCanUseVideoOptions)
                val bShowPtop = activeCall != null && !bCollabCall && (isCurrentCallWithBuddy || bCanUseVideoOptions)
                props.setVisibility(if (bShowCollab || bShowPtop) View.VISIBLE else View.GONE)
            }

            R.id.call_activity_minibar_im_container -> {
                // This needs chat enabled and either collaboration chat or a buddy call that is
                // not still in the INCOMING state.
                props.setVisibility(if (isChatEnabled && (bCollabChatAvailable || isCurrentCallWithBuddy && activeCall != null && activeCall.state != CallInfo.ECallState.INCOMING)) View.VISIBLE else View.GONE)
            }

            R.id.button_call_record_vccs_container -> {
                // Collaboration calls that allow network recording reflect the network recording
                // state. All other calls reflect local recording. In both cases the button is
                // enabled only for an ACTIVE call that neither side has on hold.
                if (isCollabCall && isNetworkRecordingPossible) {
                    props.setVisibility(if (isNetworkRecordingPossible) View.VISIBLE else View.GONE)
                    props.setEnabled(activeCall != null && activeCall.state == CallInfo.ECallState.ACTIVE && !activeCall.isLocalHold && !activeCall.isRemoteHold)
                    props.setChecked(activeCall != null && isNetworkRecording)
                } else {
                    props.setVisibility(if (isRecordingPossible) View.VISIBLE else View.GONE)
                    props.setEnabled(activeCall != null && activeCall.state == CallInfo.ECallState.ACTIVE && !activeCall.isLocalHold && !activeCall.isRemoteHold)
                    props.setChecked(activeCall != null && canStopRecording())
                }
            }

            R.id.button_call_record_vccs_outer -> {
                val useColor = Coloring.decodeColor(settings.getStr(ESetting.ColorCallText))
                // The ring gets the network recording color for network-recorded collaboration
                // calls, and otherwise the color decoded from the call text color setting.
                val colorProfile = if (isCollabCall && isNetworkRecordingPossible) context.getColor(R.color.network_recording_circle) else useColor
                props.setImageInstance(BriaGraph.coloring.colorDrawable(context.getDrawable(R.drawable.ic_record_circle), colorProfile))
            }

            R.id.call_activity_minibar_im_icon -> {
                props.setImageInstance(
                    if (mMinibarSelection != null && mMinibarSelection != EMinibarIcon.PANEL_IM) {
                        EMinibarIcon.PANEL_IM.getIdleDrawable()
                    } else {
                        EMinibarIcon.PANEL_IM.getActiveDrawable()
                    }
                )
            }

            R.id.call_activity_minibar_im_selection -> {
                props.setImageInstance(EMinibarIcon.PANEL_IM.getSelectorDrawable())
                props.setVisibility(if (mMinibarSelection == null || mMinibarSelection == EMinibarIcon.PANEL_IM) View.VISIBLE else View.GONE)
            }

            R.id.activity_vccs_minibar_part_icon -> {
                props.setImageInstance(
                    if (mMinibarSelection == EMinibarIcon.PANEL_PARTICIPANTS) {
                        EMinibarIcon.PANEL_PARTICIPANTS.getActiveDrawable()
                    } else {
                        EMinibarIcon.PANEL_PARTICIPANTS.getIdleDrawable()
                    }
                )
            }

            R.id.activity_vccs_minibar_part_selection -> {
                props.setImageInstance(EMinibarIcon.PANEL_PARTICIPANTS.getSelectorDrawable())
                props.setVisibility(if (mMinibarSelection == EMinibarIcon.PANEL_PARTICIPANTS) View.VISIBLE else View.GONE)
            }

            R.id.call_activity_drawer -> {
                // The drawer is enabled when either collaboration chat is available or the call is
                // with a buddy.
                props.setEnabled(bCollabChatAvailable || isCurrentCallWithBuddy)
            }

            R.id.activity_vccs_minibar_part_container -> {
                props.setVisibility(if (isCollabCall) View.VISIBLE else View.GONE)
            }

            else -> super.updateViewProperties(viewId)
        }
    }

    override fun shouldHangupActiveCall(): Boolean {
        // The result is true when either the expanded or the collapsed incoming view is checked.
        // Both are unchecked whenever there is no incoming call.
        val incomingCallExpanded = getViewProperties(R.id.call_screen_incoming_container).isChecked
        val incomingCallCollapsed = getViewProperties(R.id.call_screen_incoming_collapse).isChecked
        return incomingCallExpanded || incomingCallCollapsed
    }

    override fun getActiveCall(): CallInfo? {
        // With several calls, an outgoing call takes precedence over the base class's choice. With
        // zero or one call, mostImportantCall is returned.
        if (callsApi.calls.size > 1) {
            return if (outgoingCall != null) outgoingCall else super.getActiveCall()
        }
        return mostImportantCall
    }

    override fun onActiveCallChanged(newActiveCall: CallInfo) {
        // The photo is refreshed before the base class handles the event, and the same order is
        // used for updated and new calls.
        updatePhoto(newActiveCall)
        super.onActiveCallChanged(newActiveCall)
    }

    override fun onCallUpdated(call: CallInfo) {
        updatePhoto(call)
        super.onCallUpdated(call)
    }

    override fun onNewCall(newCall: CallInfo, first: Boolean) {
        updatePhoto(newCall)
        super.onNewCall(newCall, first)
    }

    var activeIcon: EMinibarIcon?
        get() = mMinibarSelection
        set(which) {
            // Null is ignored, so this setter cannot clear the selection, and setting the same
            // icon again refreshes nothing. Only onCallEnded resets the selection.
            if (which == null) return
            if (mMinibarSelection != which) {
                mMinibarSelection = which

                // Change minibar selection
                updateViewProperties(R.id.call_activity_minibar_im_icon)
                updateViewProperties(R.id.call_activity_minibar_im_selection)
                updateViewProperties(R.id.activity_vccs_minibar_part_icon)
                updateViewProperties(R.id.activity_vccs_minibar_part_selection)

                // Mark participant changes as seen
                if (mMinibarSelection == EMinibarIcon.PANEL_PARTICIPANTS) {
                    markParticipantChangesSeen()
                }

                // Always refresh all to make sure visibilities (selector) are updated properly
                fireAllViewPropertiesUpdated()
            }
        }

    override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
        // Only a participants selection is reset. The reset returns the minibar to its default
        // state, in which the IM icon shows as active.
        if (mMinibarSelection == EMinibarIcon.PANEL_PARTICIPANTS) {
            mMinibarSelection = null
        }
        super.onCallEnded(endedCall, last)
    }

    companion object {
        private const val TAG = "CallTabletCoordinatorPresenter"
    }
}
