/*
 * Splash screen that holds app startup until the controllers and SDK report they are ready, then
 * forwards to the next screen. On a Good Dynamics build it first shows the GD authorization UI and
 * waits for onAuthorized; on other builds it calls afterGDIsAuthorized directly. That shared path
 * subscribes to two step counters, whose sum drives the progress bar and status text, and starts
 * the background service while keeping a forwarded intent with URI grant flags stripped. Once the
 * summed steps reach 5, finishSplash launches that intent or MainActivity, requesting CALL_PHONE
 * first for call intents. onStart recolors the status bar, navigation bar and task description
 * with the brand color.
 */
package com.lanvino.voip.ui.shared

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.graphics.drawable.DrawableWrapper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.lanvino.common.BriaApplication
import com.lanvino.common.ControllerAndSipStackInitializer
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.mdm.MdmUtils
import com.lanvino.common.mdm.gd.GoodLibraryWrapper
import com.lanvino.common.mdm.gd.wrapper_interfaces.IGoodStateListenerWrapper
import com.lanvino.common.metrics.PerfLog
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.modules.android.EntryPointTracker
import com.lanvino.common.modules.android.IncomingCallWakeLock
import com.lanvino.common.startup.MainActivityDependencies
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

/**
 * Implements the GD state listener so the GD library can call back into the splash screen; only
 * onAuthorized and onWiped do work, and the other callbacks just log.
 */
class SplashActivity : Activity(), IGoodStateListenerWrapper {
    // UI references.
    private lateinit var mProgressBar: ProgressBar
    /**
     * Nullable but set in onCreate before any progress subscription exists, which is why the
     * subscriber dereferences it with !!.
     */
    private var mProgressDisplayText: TextView? = null
    /**
     * Intent to launch after the splash screen, taken from the ORIGINAL_INTENT extra in
     * startAllServices; null means finishSplash opens MainActivity.
     */
    private var mNextIntent: Intent? = null

    /**
     * The combined progress subscription, kept so onDestroy can dispose it.
     */
    private var mProgressDisposable: Disposable? = null
    /**
     * Makes onAuthorized run the startup path once; showGoodUi resets it before the GD fragment
     * starts.
     */
    private var mGoodAlreadyAuthorized = false
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate() called on " + Integer.toHexString(hashCode()))
        super.onCreate(savedInstanceState)
        EntryPointTracker.track(TAG)
        // Returning before setContentView means no views, subscription or service start happen for
        // an activity launched during shutdown.
        if (BriaGraph.application.isApplicationShuttingDown) {
            Log.e(TAG, "onCreate: app is shutting down, finishing activity...")
            Toast.makeText(this, R.string.tStillExiting, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        val timeTrace = PerfLog.startTrace("SplashActivity#onCreate")
        setContentView(R.layout.activity_splash)
        mProgressDisplayText = findViewById<TextView>(R.id.splash_progress_title)

        mProgressBar = this.findViewById(R.id.splash_progress_bar_controllers)
        // Matches the 0–100 percentage computed in subscribeInitSteps.
        mProgressBar.max = 100
        if (Utils.Build.isGoodDynamicsBuild(this)) {
            showGoodUi()
        } else {
            updateSplashTitle()
            afterGDIsAuthorized()
        }
        timeTrace.stop()
    }

    /**
     * Shows the splash progress based on the initialization steps.
     */
    private fun subscribeInitSteps() {
        // combineLatest emits only after both sources have emitted at least once, then emits the
        // sum of the latest values each time either changes; a non-numeric value makes the cast
        // throw, which reaches the error handler below.
        mProgressDisposable = Observable.combineLatest(
                ControllerAndSipStackInitializer.controllerInitStepsObservable,
                MainActivityDependencies.stepsObservable,
                BiFunction { a: Any, b: Any -> (a as Number).toInt() + (b as Number).toInt() })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ steps: Int ->
                    val progress = Math.floor((steps * 1f / 5).toDouble() * 100).toInt()
                    setProgressCompat(progress)
                    // With five steps, 0 and 1 show the controllers text, 2 and 3 (40, 60) the
                    // ready text, and 4 and 5 (80, 100) the SDK text.
                    if (progress < 40) {
                        mProgressDisplayText!!.setText(R.string.tInitializingControllers)
                    } else if (progress < 70) {
                        mProgressDisplayText!!.setText(R.string.tInitializingControllersReady)
                    } else {
                        mProgressDisplayText!!.setText(R.string.tInitializingSdk)
                    }
                    // Leaving the splash screen is driven only by this sum reaching 5.
                    if (steps >= 5) {
                        finishSplash()
                    }
                }) { e: Throwable? -> CrashInDebug.with(TAG, e) }
    }

    /**
     * The animated setProgress overload exists only from API 24, so older devices set the value
     * without animation.
     */
    private fun setProgressCompat(progress: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(progress, true)
        } else {
            mProgressBar.progress = progress
        }
    }

    /**
     * The integer resource selects where the app name appears: 0 shows nothing, 1 shows the top
     * container with a bold name, 2 shows the bottom container; any other value leaves both
     * hidden.
     */
    private fun updateSplashTitle() {
        val nameTopContainerView = findViewById<RelativeLayout>(R.id.splash_name_container_top)
        val nameBottomContainerView = findViewById<RelativeLayout>(R.id.splash_name_container_bottom)
        val nameView = findViewById<TextView>(R.id.activity_splash_name_primary)
        val context: Context = baseContext
        val appNamePos: Int = context.getResources().getInteger(R.integer.splash_app_name_positions)
        when (appNamePos) {
            SPLASH_NAME_POSITION_TOP -> {
                nameTopContainerView.visibility = View.VISIBLE
                // The bold span runs from index 0 over the full length of the application name, so
                // the whole name is bold.
                val redColorForWord: Spannable =
                        SpannableStringBuilder(Utils.Build.getApplicationName((this)))

                // make the application name bold
                redColorForWord.setSpan(StyleSpan(Typeface.BOLD), 0,
                        Utils.Build.getApplicationName(applicationContext).length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )

                nameView.text = redColorForWord
            }
            SPLASH_NAME_POSITION_BOTTOM -> {
                nameBottomContainerView.visibility = View.VISIBLE
            }
            SPLASH_NAME_POSITION_NONE -> {
                // no action
            }
        }
    }

    /**
     * Recoloring runs on every start rather than once in onCreate.
     */
    override fun onStart() {
        super.onStart()
        val timeTrace = PerfLog.startTrace("SplashActivity#onStart")
        recolorStatusBar(R.string.app_name, R.drawable.icon_alert_dialog)
        recolorNavigationBar()
        timeTrace.stop()
    }

    /**
     * Applies GD branding with the brand logo and starts the GD fragment; startup then continues
     * only when the GD library calls onAuthorized.
     */
    private fun showGoodUi() {
        val drawable: Drawable? = AndroidUtils.getDrawable((this), R.drawable.brand_logo)
        MdmUtils.applyGoodBranding(this, drawable)
        mGoodAlreadyAuthorized = false
        GoodLibraryWrapper.startGdFragment(this)
    }

    /**
     * Builds the service intent for the class supplied by ModuleClassFinder, tags it with this
     * activity as the source, and releases the incoming call wake lock before starting the
     * service.
     */
    private fun startAllServices() {
        Log.d(TAG, "startBriaService: Starting")
        val service = Intent(this, ModuleClassFinder.Companion.instance.serviceClass)
        service.putExtra("EXTRA_INTENT_SOURCE", TAG)
        val next = intent.getParcelableExtra<Intent>("ORIGINAL_INTENT")
        // Intents with no explicit component or aimed at another package are dropped, leaving
        // mNextIntent null so MainActivity opens instead.
        if (next != null && isOwnComponent(next)) {
            val nextIntent = Intent(next)
            // Clears the four URI grant flags from a copy of the intent, for example flags
            // 0x10000001 (NEW_TASK plus READ_URI) become 0x10000000, so relaunching it passes on
            // no URI permission grants.
            nextIntent.flags = nextIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            mNextIntent = nextIntent
        }
        IncomingCallWakeLock.releaseWakeLock()
        AndroidUtils.startServiceCompat(this, service, TAG)
    }

    private fun isOwnComponent(target: Intent): Boolean {
        val component = target.component ?: return false
        return component.packageName == packageName
    }

    /**
     * For an ACTION_CALL target without CALL_PHONE permission, it requests the permission and
     * returns without finishing; onRequestPermissionsResult then launches the intent. Otherwise it
     * starts the chosen activity and finishes the splash screen.
     */
    private fun finishSplash() {
        Log.d(TAG, "Finishing splash: Connected!")
        if (mNextIntent != null && Intent.ACTION_CALL == mNextIntent!!.action) {
            Log.i(TAG, "Finishing splash - action: ACTION_CALL ")
            if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Finishing splash - Don't have permission for ACTION_CALL")
                ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.CALL_PHONE),
                        CALL_PHONE_PERMISSION_ID)
                return
            }
        }
        Log.d(TAG, "Finishing splash: Going to next activity...")
        if (mNextIntent == null) {
            Log.d(TAG, "Starting activity: " + MainActivity::class.java)
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            Log.d(TAG, "Starting activity: $mNextIntent")
            startActivity(mNextIntent)
        }
        finish()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy: Destroying")
        super.onDestroy()
        // Disposing stops further progress emissions from touching this activity's views after
        // destruction.
        dispose(mProgressDisposable)
    }

    /**
     * Tolerates a null subscription, as when onCreate returned early, and one already disposed.
     */
    private fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }

    /**
     * Repeated GD authorizations are ignored; the application-level hook runs before this screen's
     * own startup path.
     */
    override fun onAuthorized() {
        Log.d(TAG, "GD: SplashActivity.onAuthorized() is called at the beginning")
        if (mGoodAlreadyAuthorized) {
            return
        }
        mGoodAlreadyAuthorized = true

        BriaApplication.getInstance().afterGDIsAuthorized()
        afterGDIsAuthorized()
    }

    /**
     * Runs the same way for GD builds after authorization and for other builds straight from
     * onCreate: the progress subscription is set up first, then the service is started.
     */
    private fun afterGDIsAuthorized() {
        subscribeInitSteps()
        Log.d(TAG, "GD: SplashActivity.onAuthorized() is called at the end")
        startAllServices()
    }

    override fun onLocked() {
        Log.d(TAG, "GD: SplashActivity.onLocked() called.")
    }

    override fun onUpdateConfig(config: Map<String, Any>) {
        Log.d(TAG, "GD: SplashActivity.onUpdateConfig() called. Parameter: $config")
    }

    override fun onUpdatePolicy(policy: Map<String, Any>) {
        Log.d(TAG, "GD: SplashActivity.onUpdatePolicy() called. Parameter: $policy")
    }

    override fun onUpdateServices() {
        Log.d(TAG, "GD: SplashActivity.onUpdateServices() called.")
    }

    override fun onUpdateEntitlements() {
        Log.d(TAG, "GD: SplashActivity.onUpdateEntitlements() called.")
    }

    /**
     * A GD wipe request clears all app data through MdmUtils.
     */
    override fun onWiped() {
        Log.d(TAG, "GD: SplashActivity.onWiped() called.")
        MdmUtils.wipeAllData(this)
        Log.d(TAG, "GD: SplashActivity.onWiped() finished.")
    }

    /**
     * Continues only for the CALL_PHONE request code with a granted first result (the only
     * permission requested) and a pending intent; on denial the splash screen stays open.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String?>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val nextIntent: Intent? = mNextIntent
        if (requestCode == CALL_PHONE_PERMISSION_ID && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && nextIntent != null) {
            Log.d(TAG, "Starting activity: $nextIntent")
            startActivity(nextIntent)
            finish()
        }
    }

    /**
     * Sets the status bar to a darkened brand color and builds the task description by platform:
     * label only on Chromebooks, a resource icon with brand color on API 28+, and otherwise a
     * bitmap icon tinted with the brand's contrast color.
     */
    fun recolorStatusBar(appName: Int, appIcon: Int) {
        val color: Int = Coloring.darkenColor(
                ContextCompat.getColor(this, R.color.DefColorBrandDefault))
        window.statusBarColor = color
        val label = getString(appName)
        val colorPrimary = ContextCompat.getColor(this, R.color.DefColorBrandDefault)
        val colorContrast: Int = Coloring.getContrastColor(colorPrimary)
        val taskDesc: ActivityManager.TaskDescription
        if (Utils.System.isChromebook(applicationContext)) {
            taskDesc = ActivityManager.TaskDescription(label)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            taskDesc = ActivityManager.TaskDescription(label, appIcon, colorPrimary)
        } else {
            // The pre-API 28 constructor takes a Bitmap, so the icon is tinted and its bitmap
            // extracted from the BitmapDrawable.
            val icon = colorDrawable(getDrawable(appIcon), colorContrast) as BitmapDrawable
            val bm = icon.bitmap
            taskDesc = ActivityManager.TaskDescription(label, bm, colorPrimary)
        }
        setTaskDescription(taskDesc)
    }

    private fun recolorNavigationBar() {
        // The navigation bar is recolored only on non-GD builds and only when the
        // FeatureRecolorNavigationBar setting is on.
        if (!Utils.Build.isGoodDynamicsBuild(this)
                && Settings.get(getApplicationContext()).getBool(ESetting.FeatureRecolorNavigationBar)) {
            var color = ContextCompat.getColor(this, R.color.DefColorBrandDefault)
            color = Coloring.darkenColor(color)
            val window = window
            window.navigationBarColor = color
        }
    }

    /**
     * Applies the given color to the given `drawable`.
     *
     * @param drawable the drawable to be colored
     * @param color    the color to be applied to the given drawable
     * @return the colored drawable
     */
    fun colorDrawable(drawable: Drawable?, color: Int): Drawable? {
        var drawable: Drawable? = drawable
        if (drawable !is BitmapDrawable) {
                return colorUnknownDrawable(drawable, color)
        }
        // Draws the bitmap into a new bitmap of the same size and config through a SRC_ATOP
        // filter, so visible pixels take the color while keeping their alpha; the source bitmap is
        // left unchanged.
        val bm = drawable.bitmap
        val bmOut = Bitmap.createBitmap(bm.width, bm.height, bm.config)
        val p = Paint()
        val c = Canvas(bmOut)
        p.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        c.drawBitmap(bm, 0f, 0f, p)
        return BitmapDrawable(resources, bmOut)
    }

    /**
     * DrawableWrapper instances are tinted through DrawableCompat and unwrapped; any other
     * drawable is copied from its constant state, mutated so the filter is not shared with other
     * drawables from that state, and given a SRC_ATOP filter. If that fails, the input is returned
     * unchanged, which may be null.
     */
    fun colorUnknownDrawable(drawable: Drawable?, color: Int): Drawable? {
        var drawable = drawable
        if (drawable is DrawableWrapper) {
            val wrapper = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrapper, color)
            DrawableCompat.setTintMode(wrapper, PorterDuff.Mode.SRC_ATOP)
            drawable = DrawableCompat.unwrap(wrapper)
        } else {
            try {
                // A null drawable or missing constant state makes !! throw, which the catch below
                // handles.
                val colored = drawable!!.constantState!!.newDrawable()
                colored.mutate()
                val filterColor = BlendModeColorFilterCompat.
                        createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
                colored.colorFilter = filterColor
                drawable = colored
            } catch (ex: Exception) {
                if (drawable != null) Log.d(TAG, "Failed to color unknown drawable: " + drawable.javaClass.simpleName)
            }
        }
        return drawable
    }

    /**
     * The name position values must match the splash_app_name_positions resource, and 106 is the
     * request code that onRequestPermissionsResult checks.
     */
    companion object {
        private const val TAG = "SplashActivity"
        private const val SPLASH_NAME_POSITION_NONE = 0
        private const val SPLASH_NAME_POSITION_TOP = 1
        private const val SPLASH_NAME_POSITION_BOTTOM = 2
        private const val CALL_PHONE_PERMISSION_ID = 106
    }
}
