/*
 * Keeps a two-page model of the call screen in sync with call events and draws the page indicator
 * and the screenshare and media switch views from it. Page 0 is always offered, and page 1 only
 * for an active, video-enabled call. Each call lifecycle callback first runs updatePageInfo and
 * then hands the event to the base class. updatePageInfo rebuilds pageInfo and fires
 * PAGE_INFO_UPDATED only when the page count or the current page changed. setCurrentPage is the
 * path for a requested page change: it refreshes the indicator and can start video when the user
 * moves to page 1.
 */
package com.lanvino.voip.ui.call.presenters

import android.util.Pair
import android.view.View
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.CallPageInfo

open class CallPhoneCoordinatorPresenter : AbstractCallCoordinatorPresenter() {

    /**
     * Looked up from BriaGraph on every access instead of being held by the presenter.
     */
    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    /**
     * Shared state between updatePageInfo, setCurrentPage and the indicator view; after
     * updatePageInfo, availablePages always starts with 0.
     */
    val pageInfo = CallPageInfo()

    enum class Events : IPresenterEventTypeEnum {
        PAGE_INFO_UPDATED
    }

    override fun onCreate() {
        super.onCreate()
        updatePageInfo(false)
    }

    override fun onSubscribe() {
        super.onSubscribe()
        getActiveCall()?.let { updatePhoto(it) }
    }

    /**
     * Ignores a request for the current page or for a page not in availablePages; for example,
     * with availablePages [0] a request for 1 does nothing. This path refreshes only the indicator
     * view and fires no PAGE_INFO_UPDATED.
     */
    fun setCurrentPage(currentPage: Int) {
        val activeCall = getActiveCall()
        if (this.pageInfo.currentPage != currentPage && this.pageInfo.availablePages.contains(currentPage)) {
            this.pageInfo.currentPage = currentPage
            updateViewPropertiesAndNotify(R.id.call_screen_page_indicator)

            val isConferenceCall = collaborationController.isConferenceCall(activeCall!!.callId)
            // Video starts only when moving to page 1 on a call that is not held on either side,
            // not already video and not a collaboration conference.
            if (currentPage == 1 && !activeCall.isLocalHold && !activeCall.isRemoteHold && !activeCall.isVideo && !isConferenceCall) {
                callsApi.startVideo()
            }
        }
    }

    /**
     * The old current page and page count are captured before the list is cleared, so the change
     * check at the end compares against the previous state.
     */
    private fun updatePageInfo(videoRejected: Boolean) {
        val currentPage = pageInfo.currentPage
        val availablePagesCount = pageInfo.availablePages.size
        pageInfo.availablePages.clear()
        pageInfo.availablePages.add(0)

        val activeCall = getActiveCall()
        val incomingCall = getIncomingCall()
        val outgoingCall = getOutgoingCall()

        // Any incoming or outgoing call limits the screen to page 0 and resets to it.
        if (incomingCall == null && outgoingCall == null) {
            if (activeCall != null) {
                val isConferenceCall = collaborationController.isConferenceCall(activeCall.callId)
                // A collaboration conference counts as single even while held; any other call must
                // be unheld on both sides and have isConference false.
                val singleCall = isConferenceCall || !(activeCall.isLocalHold || activeCall.isRemoteHold || activeCall.isConference)

                if (activeCall.state == CallInfo.ECallState.ACTIVE && callsApi.isVideoEnabled && singleCall) {
                    pageInfo.availablePages.add(1)
                    // Jumps to page 1 when the same call as last time is now video and either was
                    // not video before or is a collaboration conference; for example, last id 5
                    // without video, now call 5 with video gives page 1. A non-video call drops
                    // back to 0, and otherwise the page is kept.
                    if (activeCall.callId == getLastActiveCallId() && activeCall.isVideo && (!getLastIsVideo() || isConferenceCall)) {
                        pageInfo.currentPage = 1
                    } else if (!activeCall.isVideo) {
                        pageInfo.currentPage = 0
                    }
                }
            }
        } else {
            pageInfo.currentPage = 0
        }

        // With only page 0 left, or after a rejected video request, the current page must be 0.
        if (pageInfo.availablePages.size == 1 || videoRejected) {
            pageInfo.currentPage = 0
        }

        // Example: before, pages [0,1] on page 1; now pages [0] on page 0, so the event fires.
        // With no change, subscribers are not notified.
        if (availablePagesCount != pageInfo.availablePages.size || currentPage != pageInfo.currentPage) {
            firePresenterEvent(Events.PAGE_INFO_UPDATED)
        }
    }

    public override fun updateViewProperties(viewId: Int) {
        val viewProperties = getViewProperties(viewId)
        val activeCall = getActiveCall()
        when (viewId) {
            R.id.call_screen_avatar -> viewProperties.visibility = View.VISIBLE
            R.id.call_screen_page_indicator -> {
                val incomingCall = callsApi.incomingCall

                // Collaboration calls show conference indicator icons, and other calls show video
                // icons.
                if(isCollabCall) {
                    viewProperties.setTwoStateDrawables(Pair(R.drawable.conference_indicator_off, R.drawable.conference_indicator_on))
                } else {
                    viewProperties.setTwoStateDrawables(Pair(R.drawable.video_indicator_off, R.drawable.video_indicator_on))
                }

                val screenshareActive = isCollabCall && isScreenShareActive && isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                val zoomActive = screenshareActive && screenshareZoomActive

                viewProperties.isChecked = pageInfo.currentPage == 1
                // Hidden while a call is incoming, with no active call, with fewer than two pages,
                // or while screenshare zoom is on.
                viewProperties.visibility = if (incomingCall != null || activeCall == null || pageInfo.availablePages.size <= 1 || zoomActive
                ) View.INVISIBLE else View.VISIBLE
            }
            R.id.video_screen_screenshare_zoom_switch -> {
                val visibleScreenshare = isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                val activeScreenshare = isCollabCall && collaborationController.isScreenshareActive
                val activate = visibleScreenshare && activeScreenshare
                viewProperties.visibility = if (activate) View.VISIBLE else View.GONE
            }
            R.id.video_screen_screenshare_zoom_switch_image -> {
                val visibleScreenshare = isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                val activeScreenshare = isCollabCall && collaborationController.isScreenshareActive
                val activate = visibleScreenshare && activeScreenshare
                // With zoom on, the icon offers the switch back to call controls; otherwise it
                // offers zoom.
                if (screenshareZoomActive)
                    viewProperties.setImageResource(R.drawable.ic_vccs_callcontrols_switch)
                else
                    viewProperties.setImageResource(R.drawable.ic_vccs_zoomcontrol_switch)
                viewProperties.visibility = if (activate) View.VISIBLE else View.GONE
            }
            R.id.video_screen_vccs_media_switch -> {
                val activate = isCollabCall && collaborationController.isScreenshareActive
                viewProperties.visibility = if (activate) View.VISIBLE else View.GONE
            }
            R.id.video_screen_vccs_media_switch_image -> {
                val activeScreenshare = isCollabCall && collaborationController.isScreenshareActive
                val activeVideo = activeCall != null && activeCall.isVideo && activeCall.isReceivingVideo
                val previewScreenshare = isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                val previewVideo = isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)

                // The icon names the view to switch to; if neither preview is visible, the image
                // is left as it was.
                if (previewScreenshare) {
                    if (activeVideo)
                        viewProperties.setImageResource(R.drawable.ic_vccs_video_switch)
                    else
                        viewProperties.setImageResource(R.drawable.ic_notification_answer)
                } else if (previewVideo) {
                    viewProperties.setImageResource(R.drawable.ic_vccs_screeshare_switch)
                }
                // Visibility follows only whether screenshare is active, not which preview is
                // shown.
                viewProperties.visibility = if (activeScreenshare) View.VISIBLE else View.GONE
            }
            else -> super.updateViewProperties(viewId)
        }
    }

    /**
     * Every use in this class, from page rules and the indicator to starting video, follows the
     * most important call.
     */
    override fun getActiveCall(): CallInfo? {
        return super.getMostImportantCall()
    }

    override fun onActiveCallChanged(newActiveCall: CallInfo) {
        updatePageInfo(false)
        updatePhoto(newActiveCall)
        super.onActiveCallChanged(newActiveCall)
    }

    override fun onCallUpdated(call: CallInfo) {
        // A rejected video request forces page 0 through updatePageInfo.
        updatePageInfo(isVideoRejected(call))
        updatePhoto(call)
        super.onCallUpdated(call)
    }

    override fun onNewCall(newCall: CallInfo, first: Boolean) {
        updatePageInfo(false)
        updatePhoto(newCall)
        super.onNewCall(newCall, first)
    }

    override fun onCallEnded(endedCall: CallInfo, last: Boolean) {
        updatePageInfo(false)

        // When a call ends, the remote video preview is shown again if hidden; the toggle runs
        // only in that case so it never hides it.
        if (!isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)) {
            toggleMediaPreviewVisibility(MediaPreview.VIDEO_REMOTE)
        }
        super.onCallEnded(endedCall, last)
    }
}
