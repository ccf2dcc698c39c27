/*
 * Runs the tablet video call screen. It manages a local preview, remote video and a screenshare
 * web view in draggable containers, plus call quality, encryption and account widgets. onCreate
 * sets up the surfaces and widgets and restores the local preview position once the first layout
 * pass gives the container a size. onStart subscribes to drag events from the three containers and
 * stores their position and maximized state in the presenter's per-view properties. The maximized
 * state of remote video and screenshare is sent as a Bundle to CALL_COORDINATOR_TABLET, and
 * messages from that coordinator trigger property updates. onStop clears the drag subscriptions
 * and saves the local preview position for the next restore.
 */
package com.lanvino.voip.ui.call.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.DragDropFrameLayout
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.R
import com.lanvino.voip.databinding.TabletCallActivityVideoScreenBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.helpers.ViewProperties
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.call.presenters.AccountBarWidget
import com.lanvino.voip.ui.call.presenters.CallQualityWidget
import com.lanvino.voip.ui.call.presenters.EncryptionSymbolWidget
import com.lanvino.voip.ui.call.presenters.VideoTabletScreenPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VideoTabletScreen : AbstractCallScreen<VideoTabletScreenPresenter, TabletCallActivityVideoScreenBinding>() {

    private val accountBarWidget by lazy { BriaSipGraph.accountBarWidget() }

    private val encryptionSymbolWidget by lazy { BriaSipGraph.encryptionSymbolWidget() }

    private val callQualityWidget by lazy { BriaSipGraph.callQualityWidget() }

    companion object {
        /**
         * When an incoming message holds true under this key, the screen replies to the sender
         * with its current preview status.
         */
        const val KEY_PREVIEW_STATES_REQUEST = "KEY_PREVIEW_STATES_REQUEST"
    }

    override fun getPresenterClass(): Class<out VideoTabletScreenPresenter> {
        return VideoTabletScreenPresenter::class.java
    }

    /**
     * Holds only the drag-position subscriptions added in onStart; the widgets use the base
     * class's mStartStopDisposables instead.
     */
    private val mDisposables = CompositeDisposable()

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type) {
            // The local surface is set up again before the base class handles the event, so the
            // properties are applied to a current surface.
            AbstractCallPresenter.Events.VIEW_PROPERTIES_UPDATED -> {
                setupLocalVideoSurface()
            }
        }
        super.onPresenterEvent(event)
        debug("Presenter event! ${event.type}: ${event.data}")
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): TabletCallActivityVideoScreenBinding {
        return TabletCallActivityVideoScreenBinding.inflate(inflater)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)

        getBinding().callScreenConfParticipants.let {
            branding.colorText(it, ESetting.ColorCallText)
            branding.colorBackgroundSolid(it, ESetting.ColorCallBackground)
        }
        getBinding().callScreenWaitingVideoBar.let {
            branding.colorText(it, ESetting.ColorCallText)
            branding.colorBackgroundSolid(it, ESetting.ColorCallBackground)
        }
        getBinding().callScreenNotSendingVideoBar.let {
            branding.colorText(it, ESetting.ColorCallText)
            branding.colorBackgroundSolid(it, ESetting.ColorCallBackground)
        }

        getBinding().videoScreenScreenshareContainer.let {
            branding.colorBackgroundSolid(it, ESetting.ColorCallBackground)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLocalVideoSurface()
        setupRemoteVideoSurface()
        setupScreenShare(binding.videoScreenScreenshare)
        // Must run after the surfaces exist; it defers the real work until the container has been
        // measured.
        restoreLocalPreviewLocation()

        // Each widget gets its view together with the presenter's properties stored under that
        // view's id.
        callQualityWidget.onCreate(binding.callInfoBarsMerge.callScreenCallQualityLayout, presenter.getViewProperties(binding.callInfoBarsMerge.callScreenCallQualityLayout.id))
        encryptionSymbolWidget.onCreate(binding.callInfoBarsMerge.callScreenEncryptedImg, presenter.getViewProperties(binding.callInfoBarsMerge.callScreenEncryptedImg.id))
        accountBarWidget.onCreate(binding.callInfoBarsMerge.callScreenAccountBar, presenter.getViewProperties(binding.callInfoBarsMerge.callScreenAccountBar.id))

        // All four containers send clicks to onClick, where only the remote and screenshare
        // containers have their own branch.
        binding.videoScreenContainer.setOnClickListener(this)
        binding.videoScreenLocalContainer.setOnClickListener(this)
        binding.callScreenRemoteVideoContainer.setOnClickListener(this)
        binding.videoScreenScreenshareContainer.setOnClickListener(this)
    }

    private fun restoreLocalPreviewLocation() {
        // Waits for the first layout pass so the container size is known
        binding.videoScreenContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the restore runs once; otherwise each
                // later layout pass would move the preview back to the saved spot.
                binding.videoScreenContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                presenter.restoreLocalPreviewLocation(binding.videoScreenContainer.width, binding.videoScreenContainer.height)
            }
        })
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // This is repeated here because onStop removes every view from the remote container.
        setupRemoteVideoSurface()
        mDisposables.add(subscribeToPositionListener(binding.videoScreenLocalContainer, createDefaultConsumer()))
        mDisposables.add(subscribeToPositionListener(binding.callScreenRemoteVideoContainer, createDefaultConsumer()))
        mDisposables.add(subscribeToPositionListener(binding.videoScreenScreenshareContainer, createDefaultConsumer()))

        // The widgets subscribe into the start/stop container, so their subscriptions follow the
        // same onStart/onStop cycle.
        callQualityWidget.onStart(mStartStopDisposables)
        encryptionSymbolWidget.onStart(mStartStopDisposables)
        accountBarWidget.onStart(mStartStopDisposables)
    }

    private fun subscribeToPositionListener(layout: DragDropFrameLayout, consumer: Consumer<DragDropFrameLayout.OnPositionChangedEvent>): Disposable {
        // throttleFirst passes an event, then drops others for 20 ms on the computation scheduler:
        // events at 0, 5, 15 and 25 ms let through 0 and 25. Results are delivered on the main
        // thread.
        return layout.getPositionObservable()
                .throttleFirst(20, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer)
    }

    private fun createDefaultConsumer(): Consumer<DragDropFrameLayout.OnPositionChangedEvent> {
        return object : Consumer<DragDropFrameLayout.OnPositionChangedEvent> {
            override fun accept(event: DragDropFrameLayout.OnPositionChangedEvent) {
                // Properties are looked up by the id of the container that was dragged. The status
                // message is sent only when setMaximized marks the properties as updated, and this
                // happens before the new positions are stored.
                event.origin.id.let { id ->
                    presenter.getViewProperties(id).setMaximized(event.isMaximized).also {
                        if (it.isUpdated) {
                            sendPreviewStatusMessageTo(ECallScreenList.CALL_COORDINATOR_TABLET)
                        }
                    }.setNextAbsolutePosition(event.nextPosition).setAbsolutePosition(event.currentPosition)
                }
            }
        }
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)
        // Removing the views detaches the remote surface; the next onStart attaches it again
        // through setupRemoteVideoSurface.
        binding.callScreenRemoteVideoContainer.removeAllViews()

        // clear() ends every position subscription added in onStart and leaves the container
        // usable, so the next onStart adds its subscriptions again.
        mDisposables.clear()

        // The container size is saved together with the preview's x and y, because
        // restoreLocalPreviewLocation is later given the container's new width and height.
        presenter.saveLastScreenPreviewLocation(binding.videoScreenContainer.width, binding.videoScreenContainer.height, binding.videoScreenLocalContainer.x, binding.videoScreenLocalContainer.y)
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        // A missing key reads as false, so no reply is sent.
        if (message.getBoolean(KEY_PREVIEW_STATES_REQUEST, false)) {
            sendPreviewStatusMessageTo(sender)
        }

        // Only the coordinator's messages trigger updates, and only the presence of each media key
        // matters, not its value.
        if (sender === ECallScreenList.CALL_COORDINATOR_TABLET) {
            if (message.containsKey(AbstractCallPresenter.MediaPreview.VIDEO_LOCAL.getKey())) {
                presenter.requestViewPropertiesUpdate(R.id.video_screen_local_container, R.id.local_video_surface)
            }
            if (message.containsKey(AbstractCallPresenter.MediaPreview.VIDEO_REMOTE.getKey())) {
                presenter.requestViewPropertiesUpdate(R.id.call_screen_remote_video_container, R.id.remote_video_surface)
            }
            if (message.containsKey(AbstractCallPresenter.MediaPreview.SCREENSHARE.getKey())) {
                presenter.requestViewPropertiesUpdate(R.id.video_screen_screenshare_container, R.id.video_screen_screenshare)
            }
        }
    }

    /**
     * Only the remote and screenshare maximized flags are sent; the local preview state is not
     * included.
     */
    fun sendPreviewStatusMessageTo(where: IScreenEnum) {
        val message = Bundle()

        message.putBoolean(AbstractCallPresenter.MediaPreview.VIDEO_REMOTE.getKey(),
                presenter.getViewProperties(AbstractCallPresenter.MediaPreview.VIDEO_REMOTE.getPreviewContainerId()).isMaximized)
        message.putBoolean(AbstractCallPresenter.MediaPreview.SCREENSHARE.getKey(),
                presenter.getViewProperties(AbstractCallPresenter.MediaPreview.SCREENSHARE.getPreviewContainerId()).isMaximized)

        sendMessage(message, where)
    }

    /**
     * Each surface is given a fixed id before it is wrapped, so applyViewProperties can match it
     * by R.id; a null surface is skipped.
     */
    override fun getInitialViewProperties(): MutableList<ViewProperties> {
        val properties = super.getInitialViewProperties()
        presenter.localVideoSurface?.also {
            it.id = R.id.local_video_surface
            properties.add(ViewProperties(it))
        }
        presenter.remoteVideoSurface?.also {
            it.id = R.id.remote_video_surface
            properties.add(ViewProperties(it))
        }

        return properties
    }

    override fun applyViewProperties(viewId: Int) {
        val viewProperties = presenter.getViewProperties(viewId)
        when (viewId) {
            R.id.call_screen_remote_video_container,
            R.id.video_screen_local_container,
            R.id.video_screen_screenshare_container -> {
                super.applyViewProperties(viewId)
                // The local preview container and then the bars container are raised after every
                // container update, so the bars stay on top and the local preview stays above
                // remote video and screenshare.
                binding.videoScreenLocalContainer.bringToFront()
                binding.videoScreenBarsContainer.bringToFront()

                sendPreviewStatusMessageTo(ECallScreenList.CALL_COORDINATOR_TABLET)

                // Zoom on the screenshare web view follows its maximized state while visible:
                // maximized turns on all three zoom settings, and minimized turns them off.
                if (viewId == R.id.video_screen_screenshare_container &&
                        viewProperties.visibility == View.VISIBLE) {
                    val maximized = viewProperties.isMaximized
                    binding.videoScreenScreenshare.run {
                        settings.setSupportZoom(maximized)
                        settings.setDisplayZoomControls(maximized)
                        settings.builtInZoomControls = maximized
                    }
                }
            }
            R.id.local_video_surface -> {
                setupLocalVideoSurface()
                // setupLocalVideoSurface runs first so that the surface exists before the stored
                // properties are applied to it.
                viewProperties.apply(localVideoSurface!!)
            }
            R.id.remote_video_surface -> {
                setupRemoteVideoSurface()
                viewProperties.apply(remoteVideoSurface!!)
            }
            else -> {
                super.applyViewProperties(viewId)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // A click on the screenshare container minimizes the remote video, and a click on the
            // remote container minimizes the screenshare; the as? cast skips the call if the
            // remote container is not a DragDropFrameLayout.
            R.id.video_screen_screenshare_container -> { (getRemoteVideoContainer() as? DragDropFrameLayout)?.minimize() }
            R.id.call_screen_remote_video_container -> { binding.videoScreenScreenshareContainer.minimize() }
        }
    }

    override fun getRemoteVideoContainer(): ViewGroup {
        return binding.callScreenRemoteVideoContainer
    }

    override fun getLocalVideoContainer(): ViewGroup {
        return binding.videoScreenLocalContainer
    }
}
