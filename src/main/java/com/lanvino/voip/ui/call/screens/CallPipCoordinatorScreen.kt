/*
 * Drives the picture-in-picture call screen. On start it loads the latest call avatar from the
 * presenter into an image view and sets up the screen-share view and the remote video surface. On
 * stop it empties the remote video container. The presenter's remote video surface gets a fixed
 * view id when the initial view properties are built, and applyViewProperties uses that id to
 * reapply its properties. Navigation wraps this screen in a proxy, and no active screen is
 * tracked.
 */
package com.lanvino.voip.ui.call.screens

import android.os.Bundle
import android.view.LayoutInflater
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CallActivityPipCoordinatorBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.helpers.ViewProperties
import com.lanvino.voip.ui.call.presenters.CallPipCoordinatorPresenter

class CallPipCoordinatorScreen : AbstractCallCoordinatorScreen<CallPipCoordinatorPresenter, CallActivityPipCoordinatorBinding>() {
    override fun getPresenterClass() = CallPipCoordinatorPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): CallActivityPipCoordinatorBinding {
        return CallActivityPipCoordinatorBinding.inflate(inflater)
    }

    override fun onStart(bundle: Bundle?): Unit {
        super.onStart(bundle)
        presenter.getLatestCallAvatar(activity)
                .loadInto(binding.callScreenAvatar)
        setupScreenShare(binding.pipScreenScreenshare)
        setupRemoteVideoSurface()
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        // Views in the container are dropped here, and the next onStart runs
        // setupRemoteVideoSurface again.
        binding.callScreenRemoteVideoContainer.removeAllViews()
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
    }

    override fun getTitle(): String {
        return "REPORT THIS BUG!"
    }

    override fun getIntentHandler(): AbstractIntentHandler? = null


    override fun flow(): INavigationFlow.NavigationProxy {
        return INavigationFlow.NavigationProxy(this)
    }

    override fun flow2(): INavigationFlow {
        return this
    }

    override fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy {
        return flow().withBundle(bundle)
    }

    override fun getVisibleScreens(): MutableSet<IScreenEnum> {
        // Because this is a set, adding the same descriptor twice keeps only one entry.
        return HashSet<IScreenEnum>().apply {
            add(mDescriptor)
            add(screenManager.screenBranding.brand(ECallScreenList.CALL_COORDINATOR_PIP))
        }
    }

    override fun applyViewProperties(viewId: Int) {
        // Only the remote video surface takes its properties from the presenter here; every other
        // id goes to the base class.
        if (viewId == R.id.remote_video_surface) {
            presenter.getViewProperties(viewId).also { viewProps ->
                setupRemoteVideoSurface()
                // Setup runs first so the properties land on the current surface; if the surface
                // is null, nothing is applied.
                remoteVideoSurface?.let(viewProps::apply)
            }
        } else
            super.applyViewProperties(viewId)
    }

    /**
     * No active screen is kept: the getter returns null and the setter ignores its argument.
     */
    override fun getActiveScreen(): IScreenEnum? = null
    override fun setActiveScreen(screenDescriptor: IScreenEnum) {}

    override fun getInitialViewProperties(): MutableList<ViewProperties> {
        return super.getInitialViewProperties().apply {
            presenter.remoteVideoSurface?.also {
                // This is the id that applyViewProperties matches. With no surface, the base list
                // is returned unchanged.
                it.id = R.id.remote_video_surface
                add(ViewProperties(it))
            }

        }
    }

    override fun getRemoteVideoContainer() = binding.callScreenRemoteVideoContainer
}
