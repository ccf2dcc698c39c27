/*
 * Runs a call screen that pages between a call page and a video page and also hosts the
 * screen-share view, a draggable media switch and the remote video container. The presenter holds
 * the page info, the view properties and which media previews are visible. This screen reads that
 * state to rebuild the pager and writes back the page the user settles on. Media switch drags are
 * streamed into the presenter's view properties, and clicks toggle previews and send the zoom flag
 * to the CALL and VIDEO screens. Listeners are added in onStart and removed in onStop, while the
 * adapter and the position subscription last from onCreate to onDestroy.
 */
package com.lanvino.voip.ui.call.screens

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.uiframework.activities.EActivityState
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.DragDropFrameLayout
import com.lanvino.common.uireusable.ScreenPagerAdapter
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CallActivityCoordinatorBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.call.helpers.ViewProperties
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter.MediaPreview
import com.lanvino.voip.ui.call.presenters.CallPhoneCoordinatorPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Screen abstracting coordinator covering call screen and video screen.
 */
open class CallPhoneCoordinatorScreen<Presenter : CallPhoneCoordinatorPresenter> : AbstractCallCoordinatorScreen<Presenter, CallActivityCoordinatorBinding>() {
    /**
     * Tag for the log lines and CrashInDebug reports below.
     */
    private val TAG = "CallPhoneCoordinatorScreen"

    /**
     * Assigned in onCreate, so onResume, onStop, onDestroy, getActiveScreen, setActiveScreen and
     * updateAdapterPageSet must not run before it.
     */
    private lateinit var swipeAdapter: ScreenPagerAdapter
    /**
     * Subscription to media switch positions; null until onCreate subscribes.
     */
    private var posDisposable: Disposable? = null

    override fun getPresenterClass(): Class<Presenter> {
        return CallPhoneCoordinatorPresenter::class.java as Class<Presenter>
    }

    /**
     * Set on the touch interceptor in onStart. When the share view is visible and zoom is active,
     * the share view gets the event first, and the pager gets it only if the share view does not
     * consume it, so a zoomed share pans instead of swiping pages. Any exception is reported and
     * the event is treated as not consumed.
     */
    private val mPagerTouchListener =
        View.OnTouchListener { v, event ->
            try
            {
                //@formatter:off
                return@OnTouchListener if ((getBinding().videoScreenScreenshare.visibility == View.VISIBLE
                        && presenter.screenshareZoomActive
                        && getBinding().videoScreenScreenshare.dispatchTouchEvent(event))
                    || getBinding().callScreenViewPager.dispatchTouchEvent(event)) true else false
                //@formatter:on
            }catch (e: Exception){
                CrashInDebug.with(TAG, e)
                false
            }
        }


    /**
     * Only the scroll-state callback acts, so the presenter hears about a page once the pager has
     * settled, not during the swipe.
     */
    private val viewPagerOnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            //no-op
        }

        override fun onPageSelected(position: Int) {
            //no-op
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Any item other than 0 is reported as page 1; with a one-page set the item stays
                // 0.
                if (getBinding().callScreenViewPager.currentItem == 0) {
                    presenter.setCurrentPage(0)
                } else {
                    presenter.setCurrentPage(1)
                }
            }
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        super.onPresenterEvent(event)
        when (event.type) {
            is AbstractCallPresenter.Events -> when(event.type) {
                // Reloads the avatar once the contact photo arrives, the same way onStart does.
                AbstractCallPresenter.Events.CONTACT_PHOTO_LOADED -> {
                    val latestCallAvatar = presenter.getLatestCallAvatar(getActivity())
                    latestCallAvatar.loadInto(getBinding().callScreenAvatar)
                }
                else -> {}
            }
            is CallPhoneCoordinatorPresenter.Events -> when(event.type) {
                CallPhoneCoordinatorPresenter.Events.PAGE_INFO_UPDATED -> {
                    // Skipped while paused; onResume calls updateAdapterPageSet, so the page set
                    // is rebuilt then.
                    if (mScreenManager.activityState !== EActivityState.PAUSED) {
                        updateAdapterPageSet()
                    }
                }
                else -> {}
            }
            else -> {}
        }
    }

    /**
     * Adds the presenter's remote video surface under the id remote_video_surface so
     * applyViewProperties can route it; nothing is added when the presenter has no surface.
     */
    override fun getInitialViewProperties(): MutableList<ViewProperties> {
        val viewProps = super.getInitialViewProperties()
        val remoteVideoSurface = presenter.remoteVideoSurface
        remoteVideoSurface?.let {
            remoteVideoSurface.id = R.id.remote_video_surface
            viewProps.add(ViewProperties(remoteVideoSurface))
        }
        return viewProps
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): CallActivityCoordinatorBinding {
        return CallActivityCoordinatorBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupScreenShare(getBinding().videoScreenScreenshare)
        // The adapter starts with both pages, and updateAdapterPageSet in onStart cuts it down to
        // CALL when the presenter reports fewer than two pages. An offscreen limit of 1 keeps the
        // neighbouring page alive.
        swipeAdapter = ScreenPagerAdapter(mScreenManager, arrayOf<IScreenEnum>(ECallScreenList.CALL, ECallScreenList.VIDEO), savedInstanceState, false)
        getBinding().callScreenViewPager.offscreenPageLimit = 1
        getBinding().callScreenViewPager.adapter = swipeAdapter

        getBinding().videoScreenVccsMediaSwitch.setOnClickListener(this)
        getBinding().videoScreenScreenshareZoomSwitch.setOnClickListener(this)

        // Only the first event in each 100 ms window passes, and it is delivered on the main
        // thread. Each event updates the dragged view's properties by its id: maximized state,
        // next position and then current position. After an error the RxJava stream ends, so later
        // drags no longer update the properties.
        posDisposable = getBinding().videoScreenVccsMediaSwitch.getPositionObservable()
                .throttleFirst(100, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<DragDropFrameLayout.OnPositionChangedEvent> {
                    override fun accept(posChangeEvt: DragDropFrameLayout.OnPositionChangedEvent) {
                        presenter.getViewProperties(posChangeEvt.origin.id)
                            .setMaximized(posChangeEvt.isMaximized)
                            .setNextAbsolutePosition(posChangeEvt.nextPosition)
                            .setAbsolutePosition(posChangeEvt.currentPosition)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        CrashInDebug.with(TAG, "Error on position stream", throwable)
                    }
                })
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // The avatar is loaded on every start. Each listener added here is removed in onStop, so
        // the two calls stay paired.
        val latestCallAvatar = presenter.getLatestCallAvatar(getActivity())
        latestCallAvatar.loadInto(getBinding().callScreenAvatar)
        getBinding().callScreenViewPager.addOnPageChangeListener(viewPagerOnPageChangeListener)
        getBinding().callScreenTouchInterceptor.setOnTouchListener(mPagerTouchListener)
        setupRemoteVideoSurface()
        updateAdapterPageSet()
    }

    override fun onResume() {
        super.onResume()
        updateAdapterPageSet()
        // After the page set is rebuilt, the adapter is told which item is current so it can
        // update its screens' states.
        swipeAdapter.updateScreenStates(getBinding().callScreenViewPager.currentItem)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        swipeAdapter.setOnAdapterUpdateListener(null)
        getBinding().callScreenViewPager.removeOnPageChangeListener(viewPagerOnPageChangeListener)
        getBinding().callScreenTouchInterceptor.setOnTouchListener(null)
        // The remote video container is emptied here, and onStart calls setupRemoteVideoSurface
        // again on restart.
        getBinding().callScreenRemoteVideoContainer.removeAllViews()
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // The position subscription is made in onCreate, so it is disposed here and not in onStop:
        // after a stop and restart the media switch drags still update the view properties.
        posDisposable?.dispose()
        // Releases the adapter's screens; the adapter must not be used after this.
        swipeAdapter.clean()
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        // Only messages from VIDEO or VIDEO_TABLET are handled here; other senders go to super
        // alone.
        if (sender === ECallScreenList.VIDEO || sender === ECallScreenList.VIDEO_TABLET) {
            when {
                // Either preview key triggers an update of both the remote video and the
                // screen-share properties. The fullscreen key is read only when neither preview
                // key is present.
                message.containsKey(MediaPreview.VIDEO_REMOTE.key) ||
                    message.containsKey(MediaPreview.SCREENSHARE.key) -> {
                    presenter.requestViewPropertiesUpdate(MediaPreview.VIDEO_REMOTE.previewContainerId, MediaPreview.VIDEO_REMOTE.mediaPreviewId)
                    presenter.requestViewPropertiesUpdate(MediaPreview.SCREENSHARE.previewContainerId, MediaPreview.SCREENSHARE.mediaPreviewId)
                }
                message.containsKey("KEY_MESSAGE_FULLSCREEN_MODE") -> {
                    val fullscreenMessage = message.getBoolean("KEY_MESSAGE_FULLSCREEN_MODE")
                    // A fullscreen value of true shows the page indicator, and false makes it
                    // INVISIBLE, which keeps its layout space.
                    val visibility = if (fullscreenMessage) View.VISIBLE else View.INVISIBLE
                    presenter.getViewProperties(R.id.call_screen_page_indicator).setVisibility(visibility)
                    applyViewProperties(R.id.call_screen_page_indicator)
                }
            }
        }
    }

    override fun applyViewProperties(id: Int) {
        val props = presenter.getViewProperties(id)
        when (id) {
            R.id.remote_video_surface -> {
                setupRemoteVideoSurface()
                // setupRemoteVideoSurface runs first so that a surface exists before the stored
                // properties are applied to it.
                remoteVideoSurface!!.also { props.apply(it) }
            }
            R.id.video_screen_screenshare_container -> {
                super.applyViewProperties(id)
                // A visible share hides the remote video preview if it is shown, so the two are
                // not shown together. The share view's zoom settings are enabled only while the
                // share is visible.
                val isShareVisible = props.visibility == View.VISIBLE
                if (isShareVisible && presenter.isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)) {
                    presenter.toggleMediaPreviewVisibility(MediaPreview.VIDEO_REMOTE)
                }
                getBinding().videoScreenScreenshare.settings.setSupportZoom(isShareVisible)
                getBinding().videoScreenScreenshare.settings.setDisplayZoomControls(isShareVisible)
                getBinding().videoScreenScreenshare.settings.setBuiltInZoomControls(isShareVisible)
            }
            R.id.call_screen_page_indicator -> {
                // In multi-window mode the indicator's stored visibility is forced to GONE before
                // the base class applies it, which overrides the fullscreen message.
                if (AndroidUtils.isInMultiWindowMode(getActivity())) {
                    props.setVisibility(View.GONE)
                }
                super.applyViewProperties(id)
            }
            else -> super.applyViewProperties(id)
        }
    }

    override fun getRemoteVideoContainer(): ViewGroup = getBinding().callScreenRemoteVideoContainer

    override fun getActiveScreen(): IScreenEnum {
        // The descriptor at the pager's current item; for example, item 1 with two pages gives
        // VIDEO.
        return swipeAdapter.getScreenDescriptor(getBinding().callScreenViewPager.currentItem)
    }

    override fun setActiveScreen(screenDescriptor: IScreenEnum) {
        // Replaces the screen at the current position instead of moving to another page.
        swipeAdapter.putScreen(screenDescriptor, getBinding().callScreenViewPager.currentItem, null)
    }

    override fun flow(): INavigationFlow.NavigationProxy {
        // Wraps this screen in a NavigationProxy; flow2 returns the screen itself, and the Bundle
        // overload adds start arguments to the proxy.
        return INavigationFlow.NavigationProxy(this)
    }

    override fun flow2(): INavigationFlow {
        return this
    }

    override fun flow(startinArgs: Bundle?): INavigationFlow.NavigationProxy {
        return flow().withBundle(startinArgs)
    }

    override fun getIntentHandler(): AbstractIntentHandler {
        // Acts only when the activity is RESUMED and a coordinator exists; otherwise the intent is
        // queued and false is returned. Known actions return true, and an unknown action returns
        // false in debug mode and true otherwise.
        return object : AbstractIntentHandler(getActivity(), getScreenManager(), this) {
            override fun handle(intent: Intent): Boolean {
                if (manager.activityState === EActivityState.RESUMED && coordinator != null) {
                    Log.i(TAG, "Intent handler - origin: " + intent.getStringExtra("CALL_ACTIVITY_ORIGIN"))
                    // Concatenating with an empty string turns a null action into "null", which
                    // falls to the unknown-action branch.
                    val action = "" + intent.action
                    when (action) {
                        Intent.ACTION_MAIN,
                        Intent.ACTION_VIEW,
                        Intent.ACTION_DIAL,
                        Intent.ACTION_CALL,
                        Intent.ACTION_CALL_BUTTON,
                        Intent.ACTION_CONFIGURATION_CHANGED -> Log.i(TAG, "Intent handler - recognized intent action: $action")
                        else -> {
                            Log.w(TAG, "Intent handler - unknown intent action: $action")
                            return !ClientConfig.get().isDebugMode()
                        }
                    }
                } else {
                    // Not ready yet: keep the intent for later
                    manager.queuePendingIntent(intent)
                    this@CallPhoneCoordinatorScreen.debug("Queued " + intent + ", activity was " + manager.activityState + ", coordinator was " + coordinator)
                    return false
                }
                return true
            }
        }
    }

    /**
     * Exactly two available pages give CALL and VIDEO, and any other count gives CALL only. The
     * screens are reset only when the count changes; for example, an adapter with 2 pages and a
     * presenter reporting 1 page is reset to CALL alone. The current item is set in a post so that
     * it runs after the pager has handled the adapter change, without animation. It uses the
     * pageInfo read before posting.
     */
    private fun updateAdapterPageSet() {
        //Do we have a viewpager & should it have video screen
        val pageInfo = presenter.pageInfo
        val callScreenMap =
                if (pageInfo.availablePages.size == 2) {
                    arrayOf<IScreenEnum>(ECallScreenList.CALL, ECallScreenList.VIDEO)
                } else {
                    arrayOf<IScreenEnum>(ECallScreenList.CALL)
                }
        if (swipeAdapter.getCount() != callScreenMap.size) {
            swipeAdapter.setScreens(callScreenMap, null)
        }

        getBinding().callScreenViewPager.post(object : Runnable {
            override fun run() {
                getBinding().callScreenViewPager.setCurrentItem(pageInfo.currentPage, false)
            }
        })
    }

    /**
     * Holds this coordinator's descriptor plus the branded page for the current item; items other
     * than 0 and 1 add no page.
     */
    override fun getVisibleScreens(): Set<IScreenEnum> {
        val result = HashSet<IScreenEnum>()
        result.add(mDescriptor)
        if (getBinding().callScreenViewPager.currentItem == 0) {
            result.add(screenManager.getScreenBranding().brand(ECallScreenList.CALL))
        }
        if (getBinding().callScreenViewPager.currentItem == 1) {
            result.add(screenManager.getScreenBranding().brand(ECallScreenList.VIDEO))
        }
        return result
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.video_screen_vccs_media_switch -> {
                val isScreenshareVisible = presenter.isMediaPreviewVisible(MediaPreview.SCREENSHARE)
                val isRemotevideoVisible = presenter.isMediaPreviewVisible(MediaPreview.VIDEO_REMOTE)
                // When exactly one preview is visible, remote video is toggled before the share.
                // For example, share visible and remote hidden ends with remote shown and share
                // hidden. Both hidden ends with only the share shown, and both visible ends with
                // only the share hidden.
                if (isScreenshareVisible != isRemotevideoVisible) {
                    presenter.toggleMediaPreviewVisibility(MediaPreview.VIDEO_REMOTE)
                }
                presenter.toggleMediaPreviewVisibility(MediaPreview.SCREENSHARE)
                val bundle = Bundle()
                bundle.putBoolean("SCREEN_SHARE_ZOOM_ACTIVE", presenter.screenshareZoomActive)
                sendMessage(bundle, ECallScreenList.CALL)
                sendMessage(bundle, ECallScreenList.VIDEO)
            }
            R.id.video_screen_screenshare_zoom_switch -> {
                // The presenter updates the zoom state and the icon's properties, which are
                // applied at once before the flag is sent to the VIDEO and CALL screens.
                presenter.setScreenshareZoomActive()
                presenter.updateViewProperties(R.id.video_screen_screenshare_zoom_switch_image)
                applyViewProperties(R.id.video_screen_screenshare_zoom_switch_image)
                val bundle = Bundle()
                bundle.putBoolean("SCREEN_SHARE_ZOOM_ACTIVE", presenter.screenshareZoomActive)
                sendMessage(bundle, ECallScreenList.VIDEO)
                sendMessage(bundle, ECallScreenList.CALL)
            }
        }
        // Runs after the cases above for every click, including ids not matched here.
        super.onClick(v)
    }

    override fun getTitle(): String {
        return "REPORT THIS BUG!"
    }
}
