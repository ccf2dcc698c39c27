/*
 * Shows one floating overlay "call head" per call through the WindowManager, plus a hangup target
 * at the bottom of the screen that appears while a head is being dragged. start registers a calls
 * listener built around this controller, and shutdown removes it and disposes pending avatar
 * loads. Each head's holder is kept in mCallHeads, and its container view id equals the call id,
 * so a dropped head can be hung up from the view alone. CallHeadTouchListener separates taps,
 * which open the call activity and may swap held calls first, from drags, which move the window
 * and hang up when released over the hangup icon. Avatars load with RxJava: contact lookup on the
 * io scheduler, bitmap work on computation, and the result applied on the main thread, with each
 * Disposable kept on its holder for cancellation.
 */
package com.lanvino.common.controller.callhead

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.Px
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanvino.common.R
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

private const val TAG = "CallHeadController"

/**
 * findContactByNumberAndName runs off the main thread with the call's search data and a fallback
 * display name, and the avatar of its result becomes the head photo.
 */
class CallHeadController(
        private val mContext: Context,
        private val mSettings: ISettings<ESetting>,
        private val mPhoneCtrl: PhoneController,
        val permissionChecker: PermissionChecker,
        private val findContactByNumberAndName: (String?, String?) -> FindContactResult?
) {
    /**
     * Created on the first drag and reused afterwards; its tag always holds the matching
     * HangupViewHolder.
     */
    private var mHangupView: ViewGroup? = null
    /**
     * Tracks whether mHangupView is currently added to the window manager, so addView and
     * removeView are each called only once per show/hide cycle.
     */
    private var mIsShowingHangup: Boolean = false
    /**
     * Desired visibility for heads; new heads and the hangup view take it when created or shown,
     * and it becomes true only when overlay permission and the setting both allow it.
     */
    internal var mShowHeads = false

    /**
     * Copy-on-write, so forEach over the heads cannot throw while another head is added; its size
     * also decides where a new head is placed.
     */
    internal val mCallHeads = CopyOnWriteArrayList<CallHeadViewHolder>()

    /**
     * Used as the window width and height of each head, the photo bitmap size, the hangup hit
     * radius and the tap distance tolerance.
     */
    private val mHeadSize =
            mContext.resources.getDimensionPixelSize(R.dimen.call_head_size)
    /**
     * Serves both as the blur radius and as the inset of the photo inside its bitmap, which leaves
     * room for the outer shadow.
     */
    private val mShadowRadius =
            mContext.resources.getDimensionPixelSize(R.dimen.spacing_nano)

    internal val mWindowManager =
            mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private val mLayoutInflater = LayoutInflater.from(mContext)
    private val mBitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        isDither = false
    }

    private val SHADOW_COLOR = -0x40000000
    /**
     * Window alpha given to heads of held calls and held conferences; every other state gets
     * ALPHA_OPAQUE.
     */
    private val ALPHA_DIMMED = .8f
    private val ALPHA_OPAQUE = 1f
    /**
     * OUTER blur paints only outside a shape's edge, so drawing the photo's alpha mask with this
     * paint yields a halo without darkening the photo itself.
     */
    private val mShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = SHADOW_COLOR
        maskFilter = BlurMaskFilter(mShadowRadius.toFloat(), BlurMaskFilter.Blur.OUTER)
    }

    private val mCallsListener: ICallsApiListener = CallsListener(this)

    /**
     * Derived per call by getCallHeadState and mapped to a status icon by getStatusIcon; INVALID
     * (missing or ended call) maps to a transparent icon.
     */
    enum class CallHeadState {
        INVALID,
        STATE_IN_CALL,
        STATE_INCOMING_CALL,
        STATE_OUTGOING_CALL,
        STATE_HELD_CALL,
        STATE_VIDEO,
        STATE_CONFERENCE,
        STATE_HELD_CONFERENCE
    }

    /**
     * Swaps only when more than one call exists and the tapped call is on hold; the call activity
     * opens either way. Example: call A active, call B held, tap on B: swap makes B active and A
     * held.
     */
    internal fun handleUserTapOnCallHead(v: View, holder: CallHeadViewHolder) {
        val call = mPhoneCtrl.getCall(holder.callId)
        if (call != null && mPhoneCtrl.callCount > 1 && call.onHold) {
            // If there are 2 calls and user taps an onhold call activate it and send the active
            // call onhold.
            mPhoneCtrl.swap()
        }

        showCallActivity(v)
    }

    /**
     * Ties a call id to its inflated head view; the container's tag points back to this holder,
     * and its id is set to the same call id.
     */
    class CallHeadViewHolder(
            val callId: Int,
            val container: ViewGroup
    ) {
        val mainPhoto: ImageView = container.findViewById(R.id.call_head_item_photo)
        val statusIcon: ImageView = container.findViewById(R.id.call_head_item_status)

        /**
         * Current avatar load for this head; updateCallHeadView disposes it before starting a new
         * one.
         */
        var disposable: Disposable? = null
    }

    /**
     * headPx is the radius around the icon's centre within which a dragged finger counts as over
     * the hangup icon.
     */
    private class HangupViewHolder(
            val container: ViewGroup,
            @Px private val headPx: Int
    ) {
        var hangupIcon: ImageView = container.findViewById(R.id.call_head_hangup_icon)
        var isTouchingHangupIcon = false

        /**
         * windowLocation enters as the icon's top-left on screen and is shifted in place to its
         * centre; the Euclidean distance to the raw touch point is compared with headPx. Example:
         * headPx 56, centre (500,1800), touch (520,1790): distance is about 22.4, so the icon
         * becomes active.
         */
        fun updateTouchRegion(windowLocation: IntArray, touchX: Float, touchY: Float) {
            windowLocation[0] += hangupIcon.width / 2
            windowLocation[1] += hangupIcon.height / 2

            val distance = sqrt(
                    (windowLocation[0].toDouble() - touchX).pow(2.0) +
                    (windowLocation[1].toDouble() - touchY).pow(2.0)
            ).toFloat()

            // The image is changed only when the inside/outside state flips, not on every move
            // event.
            if (!isTouchingHangupIcon && distance < headPx) {
                isTouchingHangupIcon = true
                hangupIcon.setImageResource(R.drawable.fab_hangup_active)
            } else if (isTouchingHangupIcon && distance >= headPx) {
                isTouchingHangupIcon = false
                hangupIcon.setImageResource(R.drawable.fab_hangup_idle)
            }
        }
    }

    /**
     * One listener per head; it uses raw screen coordinates because the view under the finger
     * moves with it.
     */
    inner class CallHeadTouchListener(val holder: CallHeadViewHolder) : View.OnTouchListener {
        private var isMoving = false
        /**
         * Null until ACTION_DOWN; a MOVE or UP that arrives without a DOWN first records the
         * current point, so its distance is zero.
         */
        private var startPoint: PointF? = null
        private val touchSlop: Int
        /**
         * A release less than this many milliseconds after the down counts toward a tap.
         */
        private val CLICK_TIME = 150 // ms.
        private var startTime = System.currentTimeMillis()

        init {
            touchSlop = ViewConfiguration.get(mContext).scaledTouchSlop
        }

        private fun distance(point: PointF, nextX: Float, nextY: Float): Float =
                sqrt((point.x.toDouble() - nextX).pow(2.0) + (point.y.toDouble() - nextY).pow(2.0)).toFloat()

        /**
         * Returns true for down, move, up and cancel so the rest of the gesture keeps arriving;
         * other actions are not consumed.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean = when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startTime = System.currentTimeMillis()
                startPoint = PointF(event.rawX, event.rawY)
                true
            }
            MotionEvent.ACTION_MOVE -> {
                if (startPoint == null) {
                    startTime = System.currentTimeMillis()
                    startPoint = PointF(event.rawX, event.rawY)
                }

                // A drag starts the first time the finger leaves the system touch slop around the
                // start point; that is also when the hangup view appears, and isMoving stays true
                // until release.
                if (!isMoving && distance(startPoint!!, event.rawX, event.rawY) > touchSlop) {
                    isMoving = true
                    showHangupView()
                }

                // Gravity is TOP|START, so x and y are the window's top-left; subtracting half the
                // head size centres it under the finger. Example: raw (300,600), head 56 gives x
                // 272, y 572.
                if (isMoving) {
                    (v.layoutParams as WindowManager.LayoutParams).x = Math.round(event.rawX - mHeadSize / 2)
                    (v.layoutParams as WindowManager.LayoutParams).y = Math.round(event.rawY - mHeadSize / 2)

                    // Moves the overlay window, then tests the hangup icon's centre against the
                    // finger.
                    mWindowManager.updateViewLayout(v, v.layoutParams)
                    val loc = IntArray(2)

                    (mHangupView!!.tag as HangupViewHolder)
                            .apply {
                                hangupIcon.getLocationOnScreen(loc)
                                updateTouchRegion(loc, event.rawX, event.rawY)
                            }
                }

                true
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {

                if (startPoint == null) {
                    startTime = System.currentTimeMillis()
                    startPoint = PointF(event.rawX, event.rawY)
                }

                // A tap needs a short press and a release within one head size of the start, a
                // wider tolerance than touch slop, so a quick short drag still counts as a tap.
                val clickTest = System.currentTimeMillis() - startTime < CLICK_TIME
                val touchSlopTest = distance(startPoint!!, event.rawX, event.rawY) < mHeadSize
                isMoving = false

                if (clickTest && touchSlopTest) {
                    // Posting runs the tap handling after this touch event has been dispatched.
                    v.post {
                        handleUserTapOnCallHead(v, holder)
                    }
                }

                // Released over the icon: the flag is reset and the call whose id equals the
                // container id is hung up.
                if (mHangupView != null && (mHangupView!!.tag as HangupViewHolder).isTouchingHangupIcon) {
                    (mHangupView!!.tag as HangupViewHolder).isTouchingHangupIcon = false
                    notifyCallHeadHangup(v as ViewGroup)
                }

                // Runs on every release or cancel; when no drag happened it does nothing because
                // mIsShowingHangup is false.
                hideHangupView()
                true
            }
            else -> false
        }
    }

    /**
     * On Chromebooks the UseCallHeads setting is forced off before the listener is registered, so
     * checkCallHeadsSetting reports false there.
     */
    fun start() {
        if (Utils.System.isChromebook(mContext)) {
            // Keep CallHeads disabled on Chromebooks.
            mSettings.set(ESetting.UseCallHeads, false)
        }

        Log.i(TAG, "Started CallHeadController")
        mPhoneCtrl.callsApi.addListener(mCallsListener)
    }

    /**
     * The listener is removed before pending avatar loads are disposed, so no new work starts
     * during teardown.
     */
    fun shutdown() {
        mPhoneCtrl.callsApi.removeListener(mCallsListener)
        cancelAllAsyncOperations()

        Log.i(TAG, "Destroyed CallHeadController")
    }

    /**
     * Disposes only the first holder with this call id; nothing happens when none matches or no
     * load is pending.
     */
    internal fun cancelAsyncOperation(callId: Int) {
        mCallHeads.firstOrNull { it.callId == callId }?.disposable?.dispose()
    }

    private fun cancelAllAsyncOperations() {
        mCallHeads.forEach {
            it.disposable?.dispose()
        }
    }

    /**
     * Shows all call heads, if drawing overlays is permitted and call heads are enabled in the settings.
     */
    fun showCallHeads() {
        Log.d(TAG, "showCallHeads()")

        // When either check fails, mShowHeads is left unchanged and no view is touched.
        if (permissionChecker.specialPermissions.canDrawOverlays() && checkCallHeadsSetting()) {
            mShowHeads = true
            mCallHeads.forEach {
                setVisible(it.container, true)
            }
        }
    }

    fun hideCallHeads() {
        Log.d(TAG, "hideCallHeads()")

        // Cleared before the permission check, so heads and the hangup view created later start
        // hidden even when overlays are not allowed.
        mShowHeads = false

        if (!permissionChecker.specialPermissions.canDrawOverlays()) return

        mCallHeads.forEach {
            setVisible(it.container, false)
        }
    }

    private fun getCallHeadState(callInfo: CallInfo?): CallHeadState {
        return when {
            // Order decides the result: ended or missing first, conference before
            // incoming/outgoing, hold before video. A held video call therefore shows
            // STATE_HELD_CALL, and video counts only while video is being sent.
            callInfo == null || callInfo.state == CallInfo.ECallState.ENDED -> CallHeadState.INVALID
            callInfo?.isConference == true && (callInfo.isLocalHold || callInfo.isRemoteHold) -> CallHeadState.STATE_HELD_CONFERENCE
            callInfo?.isConference == true -> CallHeadState.STATE_CONFERENCE
            callInfo?.state == CallInfo.ECallState.INCOMING -> CallHeadState.STATE_INCOMING_CALL
            callInfo?.state == CallInfo.ECallState.OUTGOING -> CallHeadState.STATE_OUTGOING_CALL
            callInfo?.isLocalHold == true || callInfo?.isRemoteHold == true -> CallHeadState.STATE_HELD_CALL
            callInfo?.isVideo == true && callInfo.isSendingVideo -> CallHeadState.STATE_VIDEO
            else -> CallHeadState.STATE_IN_CALL
        }
    }

    private fun getStatusIcon(state: CallHeadState): Int = when(state) {
        CallHeadState.STATE_IN_CALL -> R.drawable.fab_oncall_notification
        CallHeadState.STATE_HELD_CALL, CallHeadState.STATE_HELD_CONFERENCE -> R.drawable.fab_onhold_notification
        CallHeadState.STATE_INCOMING_CALL -> R.drawable.fab_incoming_notification
        CallHeadState.STATE_OUTGOING_CALL -> R.drawable.fab_outgoing_notification
        CallHeadState.STATE_VIDEO -> R.drawable.fab_videocall_notification
        CallHeadState.STATE_CONFERENCE -> R.drawable.fab_conference_notification
        CallHeadState.INVALID -> R.drawable.transparent
    }


    /**
     * Scales the source to head size, draws it clipped to a circle inset by the shadow radius,
     * then draws the circle's alpha mask with the blur paint underneath it. Example: head 56,
     * shadow 2: dstRect (2,2,54,54), radius 26 centred at (28,28). Any exception returns the
     * original unscaled bitmap.
     */
    private fun prepareCirclePhoto(original: Bitmap): Bitmap {
        return try {
            val scaledBitmap = Bitmap.createScaledBitmap(original, mHeadSize, mHeadSize, false)
            val mainBmp = Bitmap.createBitmap(mHeadSize, mHeadSize, Bitmap.Config.ARGB_8888)
            val frontBmp = Bitmap.createBitmap(mHeadSize, mHeadSize, Bitmap.Config.ARGB_8888)
            val frontCanvas = Canvas(frontBmp)

            val clipPath = Path()
            val srcRect = Rect(0, 0, mHeadSize, mHeadSize)
            val dstRect = Rect(mShadowRadius, mShadowRadius, mHeadSize - mShadowRadius, mHeadSize - mShadowRadius)

            val radius = dstRect.width() / 2f
            clipPath.addCircle(
                    dstRect.centerX().toFloat(),
                    dstRect.centerY().toFloat(),
                    radius,
                    Path.Direction.CCW
            )

            frontCanvas.clipPath(clipPath)
            frontCanvas.drawBitmap(scaledBitmap, srcRect, dstRect, mBitmapPaint)

            // The mask holds only the circle's coverage, so the OUTER blur paint turns it into a
            // shadow ring outside the photo.
            val bmpAlpha = frontBmp.extractAlpha()

            val bgCanvas = Canvas(mainBmp)
            bgCanvas.drawBitmap(bmpAlpha, srcRect, srcRect, mShadowPaint)
            bgCanvas.drawBitmap(frontBmp, srcRect, srcRect, mBitmapPaint)

            mainBmp
        } catch (e: Exception) {
            CrashInDebug.with(TAG, e)
            original
        }
    }

    private fun createCallHeadView(callInfo: CallInfo): CallHeadViewHolder {
        // Inflated without a parent, so its window layout parameters come only from
        // createCallHeadParams when addCallHead adds it.
        val holder = (mLayoutInflater.inflate(R.layout.call_head_item, null, false) as ViewGroup).run {
            CallHeadViewHolder(callInfo.callId, this)
        }

        holder.container.apply {
            // The id is read back by notifyCallHeadHangup to hang up the right call.
            id = callInfo.callId
            setOnTouchListener(CallHeadTouchListener(holder))
            holder.statusIcon.setImageResource(getStatusIcon(getCallHeadState(callInfo)))
            tag = holder
        }

        // The default avatar is shown at once; the async lookup below replaces it only when a
        // bitmap is found.
        AndroidUtils.getDrawable(mContext, R.drawable.default_avatar).run {
            if (this is BitmapDrawable) {
                holder.mainPhoto.setImageBitmap(prepareCirclePhoto(bitmap))
            } else {
                holder.mainPhoto.setImageDrawable(this)
            }
        }

        // If the lookup returns null the Maybe completes empty, and if no bitmap can be obtained
        // Maybe.never emits nothing; in both cases the default avatar stays.
        holder.disposable =
                Maybe.fromCallable<FindContactResult> {
                    val numberToSearch = callInfo.searchData
                    // For direction 1 an empty display name is passed instead of the remote
                    // display name.
                    val displayIfFailed = if ( callInfo.direction == 1 ) ""
                        else callInfo.remoteDisplayName

                    findContactByNumberAndName.invoke(numberToSearch, displayIfFailed)
                }
                .subscribeOn(Schedulers.io())
                .map { it.avatar }
                .observeOn(Schedulers.computation())
                .flatMap {
                    val bitmap = getBitmap(it, mContext)
                    if (bitmap != null) Maybe.just(prepareCirclePhoto(bitmap))
                    else Maybe.never<Bitmap>()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The result may arrive when the head is no longer attached to a window, in
                    // which case it is only logged.
                    if (holder.container.isAttachedToWindow) {
                        holder.mainPhoto.setImageBitmap(it)
                        mWindowManager.updateViewLayout(holder.container, holder.container.layoutParams)
                    } else {
                        Log.e(TAG, "CallHead [$callInfo] not attached to window")
                    }
                }, { CrashInDebug.with(TAG, it) })

        return holder
    }

    /**
     * Refreshes the status icon and the window alpha (0.8 for held states, 1 otherwise), restarts
     * the avatar load, then applies the params at once so the alpha change shows without waiting
     * for the avatar.
     */
    internal fun updateCallHeadView(holder: CallHeadViewHolder, callInfo: CallInfo) {
        val state = getCallHeadState(callInfo)
        holder.statusIcon.setImageResource(getStatusIcon(state))

        if (state == CallHeadState.STATE_HELD_CALL || state == CallHeadState.STATE_HELD_CONFERENCE) {
            (holder.container.layoutParams as WindowManager.LayoutParams).alpha = ALPHA_DIMMED
        } else {
            (holder.container.layoutParams as WindowManager.LayoutParams).alpha = ALPHA_OPAQUE
        }

        // if another operation has been already performed, we don't want to override the resource
        cancelAsyncOperation(callInfo.callId)
        holder.disposable =
                Maybe.fromCallable<FindContactResult> {
                    val numberToSearch = callInfo.searchData
                    val displayIfFailed = if ( callInfo.direction == 1) ""
                        else callInfo.remoteDisplayName

                    findContactByNumberAndName.invoke( numberToSearch, displayIfFailed )
                }
                .subscribeOn(Schedulers.io())
                .map { it.avatar }
                .observeOn(Schedulers.computation())
                .flatMap {
                    val bitmap = getBitmap(it, mContext)
                    if (bitmap != null) Maybe.just(prepareCirclePhoto(bitmap))
                    else Maybe.never<Bitmap>()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // Errors while applying the avatar are reported through CrashInDebug rather
                    // than reaching the Rx error path.
                    try {
                        if (holder.container.isAttachedToWindow) {
                            holder.mainPhoto.setImageBitmap(it)
                            mWindowManager.updateViewLayout(holder.container, holder.container.layoutParams)
                        }
                    } catch (t: Throwable) {
                        CrashInDebug.with(TAG, t)
                    }

                }, { CrashInDebug.with(TAG, it) })

        // Requires the container to have been added to the window manager already, as addCallHead
        // does.
        mWindowManager.updateViewLayout(holder.container, holder.container.layoutParams)
    }

    private fun createHangupView(): HangupViewHolder {
        val container = mLayoutInflater.inflate(R.layout.call_head_hangup, null, false) as ViewGroup
        // The tag lets the touch listener and hideHangupView recover the holder from the view.
        return HangupViewHolder(container, mHeadSize).apply { container.tag = this }
    }

    /**
     * FLAG_NOT_FOCUSABLE keeps key input with the window below. The vertical offset grows with the
     * list size: with margin 16 and head 56, one head gives count 1 and y 72, two heads give count
     * 3 and y 184.
     */
    private fun createCallHeadParams(): WindowManager.LayoutParams =
            WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            ).apply {
                windowAnimations = android.R.style.Animation_Translucent
                gravity = Gravity.TOP or Gravity.START
                width = mHeadSize
                height = mHeadSize

                val count = if (mCallHeads.size > 1) 1 + mCallHeads.size else 1
                x = mContext.resources.getDimensionPixelSize(R.dimen.fab_margin)
                y = (x + height * count)
            }

    /**
     * Full-width strip anchored at the bottom centre, 100 dp tall; at density 2.75 that is 275 px.
     */
    private fun createHangupViewParams(): WindowManager.LayoutParams =
            WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            ).apply {
                windowAnimations = android.R.style.Animation_InputMethod
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                height = (100f * mContext.resources.displayMetrics.density).roundToInt()
            }

    /**
     * The head is added to mCallHeads before its params are built, so the list size used for
     * placement includes this head.
     */
    internal fun addCallHead(callInfo: CallInfo) {
        val holder = createCallHeadView(callInfo)
        setVisible(holder.container, mShowHeads)
        mCallHeads.add(holder)
        mWindowManager.addView(holder.container, createCallHeadParams())
    }

    /**
     * Visibility follows mShowHeads on every call, while the window is added only when it is not
     * already showing.
     */
    private fun showHangupView() {
        if (mHangupView == null) {
            mHangupView = createHangupView().container
            mHangupView!!.layoutParams = createHangupViewParams()

        }

        mHangupView!!.visibility = if (mShowHeads) View.VISIBLE else View.GONE

        if (!mIsShowingHangup) {
            mWindowManager.addView(mHangupView, mHangupView!!.layoutParams)
            mIsShowingHangup = true
        }
    }

    /**
     * Resets the icon to idle so the next drag starts with the idle image, and removes the window
     * only if it was added.
     */
    internal fun hideHangupView() {
        if (mIsShowingHangup) {
            (mHangupView!!.tag as HangupViewHolder)
                    .hangupIcon
                    .setImageResource(R.drawable.fab_hangup_idle)

            mWindowManager.removeView(mHangupView)
            mIsShowingHangup = false
        }
    }

    /**
     * True when any tracked living activity has the simple class name CallActivity and is at least
     * STARTED; each tracked activity is cast to LifecycleOwner.
     */
    internal fun isCallActivityShowing(): Boolean =
            BriaGraph.getLivingActivitiesTracker()
                    .livingActivities
                    .any {
                        it::class.java.simpleName == "CallActivity" &&
                                (it as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
                    }

    /**
     * The window animation is changed and applied before the hangup request, which uses the
     * container id as the call id.
     */
    private fun notifyCallHeadHangup(callHead: ViewGroup) {
        (callHead.layoutParams as WindowManager.LayoutParams)
                .windowAnimations = android.R.style.Animation_InputMethod

        mWindowManager.updateViewLayout(callHead, callHead.layoutParams)
        mPhoneCtrl.callsApi.hangup(callHead.id)
    }

    internal fun checkCallHeadsSetting(): Boolean {
        return mSettings.getBool(ESetting.UseCallHeads)
    }

    /**
     * Sends a PendingIntent built with the clip-reveal options from the tapped view;
     * FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras. A cancelled
     * intent is reported through CrashInDebug.
     */
    private fun showCallActivity(v: View) {
        val intent = Intent(mContext, ModuleClassFinder.getInstance().callActivityClass)
                .apply {
                    action = "com.lanvino.voip.action.ACTIVE_CALL"
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }

        getRevealActivityBundle(v).run {
            Log.d(TAG, "Call head tapped. Starting call activity.")
            PendingIntent.getActivity(mContext, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, this)
        }.run {
            try {
                send()
            } catch (e: PendingIntent.CanceledException) {
                CrashInDebug.with(TAG, e)
            }
        }
    }

    /**
     * Falls back to the focused activity's content view when no anchor is given, and returns null
     * if neither exists; the reveal grows from the anchor's full measured bounds.
     */
    private fun getRevealActivityBundle(anchorView: View?): Bundle? {
        @Suppress("NAME_SHADOWING") val anchorView = anchorView ?: AbstractActivity.getFocusedActivity()?.findViewById(android.R.id.content)
        ?: return null

        return ActivityOptions.makeClipRevealAnimation(anchorView, 0, 0,
                anchorView.measuredWidth, anchorView.measuredHeight)
                ?.toBundle()
    }
}
