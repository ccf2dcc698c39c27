/*
 * Drives the picture-in-picture call view. It picks the avatar, preferring an incoming call over
 * the active one, and sets the visibility of the remote video and screenshare containers.
 * Screenshare views need a visible screenshare preview, an active screenshare and a collaboration
 * call. Other view ids go to the base class.
 */
package com.lanvino.voip.ui.call.presenters

import android.app.Activity
import android.view.View
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.screens.CallScreenAvatar

class CallPipCoordinatorPresenter : AbstractCallCoordinatorPresenter() {

    override fun getLatestCallAvatar(activity: Activity): CallScreenAvatar {
        // An incoming call takes priority over the active call for the avatar.
        return if (getIncomingCall() != null) {
            getIncomingCallAvatar(activity)
        } else {
            getActiveCallAvatar(activity)
        }
    }

    override fun getIncomingCallAvatar(activity: Activity): CallScreenAvatar {
        return super.getCallAvatar(activity, getIncomingCall())
    }

    override fun getActiveCallAvatar(activity: Activity): CallScreenAvatar {
        return super.getCallAvatar(activity, getActiveCall())
    }

    override fun updateViewProperties(viewId: Int) {
        val viewProperties = getViewProperties(viewId)
        val collaborationController = BriaGraph.collaborationController
        if (viewId == R.id.call_screen_remote_video_container) {
            val activeCall = getActiveCall()
            // For calls that are not collaboration calls, the remote preview check is skipped and
            // counts as true.
            val remoteVideoPreview = !isCollabCall || isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)
            val activeRemoteVideo = activeCall != null && activeCall.isReceivingVideo
            viewProperties.visibility =
                if (remoteVideoPreview && activeRemoteVideo && canUseVideoOptions()) View.VISIBLE else View.GONE
        } else if (viewId == R.id.pip_call_screen_share_container) {
            val screenSharePreviewVisible = isMediaPreviewVisible(MediaPreview.SCREENSHARE)
            val screenShareActive = collaborationController.isScreenshareActive
            viewProperties.visibility =
                if (screenSharePreviewVisible && screenShareActive && isCollabCall) View.VISIBLE else View.GONE
        } else if (viewId == R.id.pip_screen_screenshare) {
            val screenSharePreviewVisible = isMediaPreviewVisible(MediaPreview.SCREENSHARE)
            val screenShareActive = collaborationController.isScreenshareActive
            // The screenshare URL is set even when the view ends up GONE.
            viewProperties.setURL(collaborationController.getScreenshareUrl())
            viewProperties.visibility =
                if (screenSharePreviewVisible && screenShareActive && isCollabCall) View.VISIBLE else View.GONE
        } else {
            super.updateViewProperties(viewId)
        }
    }
}
