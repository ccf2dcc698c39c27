/*
 * Drives a tablet video call screen. It refreshes the caller photo whenever calls arrive, change
 * or update, and picks whether remote video or screenshare is maximised on the first subscribe. It
 * hides the recording icons and shows the avatar unless remote video is being received. It also
 * stores the local preview position as fractions of its container and reapplies them for a new
 * container size. restoreLocalPreviewLocation does nothing until saveLastScreenPreviewLocation has
 * stored a valid position. getActiveCall prefers an outgoing call, and that choice feeds the
 * avatar and visibility decisions.
 */
package com.lanvino.voip.ui.call.presenters

import android.graphics.PointF
import android.view.View
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Preconditions
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ViewProperties
import com.lanvino.voip.ui.call.screens.CallScreenAvatar

class VideoTabletScreenPresenter : AbstractCallPresenter() {

    private val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    /**
     * Set after the first onSubscribe, so the maximise choice runs only once per presenter and
     * later subscriptions keep the current layout.
     */
    private var mIsInitialized: Boolean = false
    /**
     * Stays null until a position is successfully saved.
     */
    private var mLocalPreviewRelativePosition: LocalPreviewRelativePosition? = null

    override fun onSubscribe() {
        super.onSubscribe()

        // The most important call, when present, refreshes the photo on every subscribe, not just
        // the first.
        val photoUrl: CallInfo? = getMostImportantCall()
        if (photoUrl != null) {
            updatePhoto(photoUrl)
        }

        if (mIsInitialized == false) {
            val isGoodRemote: Boolean = isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE) && isVideoActive()
            val isGoodScreenshare: Boolean = isMediaPreviewVisible(MediaPreview.SCREENSHARE) && collaborationController.isScreenshareActive()

            var maxRemote: Boolean = false
            var maxScreenhare: Boolean = false
            // The condition reduces to isGoodScreenshare. Screenshare is maximised whenever it is
            // visible and active; otherwise remote video is maximised, even if it is not active.
            if ((isGoodRemote && isGoodScreenshare) || isGoodScreenshare) {
                maxScreenhare = true
            } else {
                maxRemote = true
            }

            getViewProperties(MediaPreview.VIDEO_REMOTE.getPreviewContainerId()).setMaximized(maxRemote)
            getViewProperties(MediaPreview.SCREENSHARE.getPreviewContainerId()).setMaximized(maxScreenhare)

            // Requests updates for both containers so the new maximised flags reach their views.
            requestViewPropertiesUpdate(MediaPreview.SCREENSHARE.getPreviewContainerId(), MediaPreview.VIDEO_REMOTE.getPreviewContainerId())
        }
        mIsInitialized = true
    }

    override fun updateViewProperties(viewId: Int) {
        val call: CallInfo? = getActiveCall()
        val viewProperties = getViewProperties(viewId)

        when (viewId) {
            R.id.call_screen_recording_icon_layout,
            R.id.call_screen_recording_icon,
            R.id.call_screen_recording_icon_outer -> {
                // Always hidden on tablets
                viewProperties.visibility = View.GONE
            }
            R.id.call_screen_avatar -> {
                viewProperties.setCallScreenAvatar(getCallAvatar())
                // The avatar gives way to remote video only for an active video call that is
                // actually receiving video. Otherwise, including with no call, it stays visible.
                val isPreviewPlace: Boolean = call != null && call.getState() == CallInfo.ECallState.ACTIVE && call.isVideo() && call.isReceivingVideo()
                viewProperties.visibility = if (isPreviewPlace) View.GONE else View.VISIBLE
            }
            R.id.call_screen_avatar_status_container -> {
                // Status shows for active or outgoing calls, except when remote video occupies the
                // avatar area.
                val isVisible: Boolean = call != null && (call.getState() === CallInfo.ECallState.ACTIVE || call.getState() === CallInfo.ECallState.OUTGOING)
                val isPreviewPlace: Boolean = call != null && call.getState() == CallInfo.ECallState.ACTIVE && call.isVideo() && call.isReceivingVideo()
                viewProperties.visibility = if (isVisible && !isPreviewPlace) View.VISIBLE else View.GONE
            }
            else -> super.updateViewProperties(viewId)
        }
    }

    /**
     * An outgoing call takes precedence over the base class's active call.
     */
    override fun getActiveCall(): CallInfo? {
        var callToProcess: CallInfo? = getOutgoingCall()
        if (callToProcess == null) {
            callToProcess = super.getActiveCall()
        }
        return callToProcess
    }

    private fun getCallAvatar(): CallScreenAvatar {
        return super.getCallAvatar(getContext(), getActiveCall())
    }

    /**
     * Each call event refreshes the photo before the base class handles it.
     */
    override fun onActiveCallChanged(newActiveCall: CallInfo) {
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

    /**
     * Stores the position as fractions of the container, e.g. x=300 in width 1200 gives 0.25. If
     * the range check throws, it is reported through CrashInDebug and the previous saved position
     * is kept.
     */
    fun saveLastScreenPreviewLocation(
        containerWidth: Int,
        containerHeight: Int,
        localPreviewX: Float,
        localPreviewY: Float
    ) {
        // Skip while the container dimensions are unknown
        if (containerWidth == 0 || containerHeight == 0) {
            return
        }

        // A preview exactly at the origin is not recorded, so any earlier saved position is kept.
        if (localPreviewX == 0f && localPreviewY == 0f) {
            return
        }

        try {
            mLocalPreviewRelativePosition = LocalPreviewRelativePosition(
                localPreviewX / containerWidth,
                localPreviewY / containerHeight
            )
        } catch (e: Throwable) {
            CrashInDebug.with(TAG, e)
        }
    }

    /**
     * Scales the saved fractions to the new container, e.g. 0.25 × 800 = 200. It sets both the
     * current and next absolute positions, then notifies listeners for the local container.
     */
    fun restoreLocalPreviewLocation(containerWidth: Int, containerHeight: Int) {
        try {
            if (mLocalPreviewRelativePosition != null) {
                val viewPropertiesPreview =
                    getViewProperties(R.id.video_screen_local_container)
                val x = mLocalPreviewRelativePosition!!.xPercent * containerWidth
                val y = mLocalPreviewRelativePosition!!.yPercent * containerHeight
                viewPropertiesPreview.absolutePosition = PointF(x, y)
                viewPropertiesPreview.nextAbsolutePosition = PointF(x, y)
                fireOnViewPropertiesUpdated(R.id.video_screen_local_container)
            }
        } catch (e: Throwable) {
            CrashInDebug.with(TAG, e)
        }
    }

    /**
     * Immutable pair of fractions. Each value is checked to lie within 0..100 at construction, and
     * an out-of-range value throws from init.
     */
    class LocalPreviewRelativePosition(
        xPercent: Float,
        yPercent: Float
    ) {
        val xPercent: Float
        val yPercent: Float

        init {
            Preconditions.checkArgumentInRange(xPercent, 0f, 100f, "xPercent")
            Preconditions.checkArgumentInRange(yPercent, 0f, 100f, "yPercent")

            this.xPercent = xPercent
            this.yPercent = yPercent
        }
    }

    companion object {
        private const val TAG = "VideoTabletScreenPresenter"
    }
}
