/*
 * Runs a setup wizard as a horizontal pager of child screens and, once it is done, hands off to
 * the rest of the app. onCreate builds the Navigation object, the page adapter and the starting
 * page, so flow(), flow2() and back handling need onCreate to have run first. Child pages move the
 * wizard through that Navigation: back steps to the previous page, and next either advances or
 * ends the wizard. At the end, the intent saved under "ORIGINAL_INTENT" is relaunched if it
 * targets this package; otherwise the main activity starts. The presenter's events can close or
 * restart the activity, and it is subscribed only between onStart and onStop.
 */
package com.lanvino.voip.ui.wizard.screens

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.customelements.internal.views.AxisViewPager
import com.lanvino.common.databinding.WizardCoordinatorScreenContainerBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.ScreenPagerAdapter
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.ui.wizard.WizardActivity
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.WizardCoordinatorPresenter

class WizardCoordinatorScreen
    : AbstractScreen<WizardCoordinatorPresenter, WizardCoordinatorScreenContainerBinding>(), ICoordinator {

    companion object {
        /**
         * The saved page index lives under this key, and its presence in the bundle is what makes
         * onCreate take the restored path.
         */
        private const val KEY_INDEX_PAGE = "KEY_INDEX_PAGE"
    }

    private var mNavigation: Navigation? = null
    private lateinit var screenPagerAdapter: ScreenPagerAdapter
    // The intent launched when the wizard ends. A saved-state copy takes priority, then the
    // "ORIGINAL_INTENT" extra of the activity's intent.
    private var mPendingIntent: Intent? = null

    private val viewPager: AxisViewPager
        get() = binding.wizardPagerContainer

    private val mContentRoot: FrameLayout
        get() = binding.wizardCordinatorRoot

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): WizardCoordinatorScreenContainerBinding {
        return WizardCoordinatorScreenContainerBinding.inflate(inflater)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        val type: Any? = event.type
        // The cast expects a WizardCoordinatorPresenter.Events value, so any other type, null
        // included, makes it throw.
        when (type as WizardCoordinatorPresenter.Events) {
            WizardCoordinatorPresenter.Events.CLOSE_ACTIVITY -> activity.finish()
            // A new WizardActivity is started and the current one is finished, so only the fresh
            // instance remains.
            WizardCoordinatorPresenter.Events.RESTART_ACTIVITY -> {
                val intent = Intent(activity, WizardActivity::class.java)
                Log.d("WizardCoordinatorScreen", "Starting activity: " + WizardActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
            else -> {
            }
        }
    }

    override fun getPresenterClass(): Class<out WizardCoordinatorPresenter> {
        return WizardCoordinatorPresenter::class.java
    }

    override fun flow(): INavigationFlow.NavigationProxy {
        // The !! throws if this is called before onCreate has created mNavigation.
        return INavigationFlow.NavigationProxy(mNavigation!!)
    }

    override fun flow2(): INavigationFlow {
        return mNavigation!!
    }

    override fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy {
        return flow().withBundle(bundle)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        restoreOriginalIntent(bundle)
        var indexPage: Int
        val wizardList: List<IScreenEnum>
        // With a saved index the presenter is asked for its list with true, and otherwise with
        // false and the wizard opens at page 0.
        if (bundle != null && bundle.containsKey(KEY_INDEX_PAGE)) {
            indexPage = bundle.getInt(KEY_INDEX_PAGE)
            wizardList = presenter.getWizardList(true)
        } else {
            indexPage = 0
            wizardList = presenter.getWizardList(false)
        }
        mNavigation = Navigation()
        screenPagerAdapter = ScreenPagerAdapter(mScreenManager, wizardList.toTypedArray(), bundle)
        viewPager.setPageTransformer(false, AxisViewPager.DefaultTransformer())
        // Setting the limit to one less than the page count keeps every page's view alive. For
        // example, with 4 pages the limit is 3. The PAGE_NEXT check in goTo relies on this,
        // because it compares against the pager's child view count.
        viewPager.offscreenPageLimit = screenPagerAdapter.count - 1 //keep all pages loaded
        viewPager.adapter = screenPagerAdapter
        // The index is set after the adapter is attached, so it refers to a page that exists.
        viewPager.currentItem = indexPage
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        presenter.subscribe(this)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorBackgroundSolid(mContentRoot, ESetting.ColorNavBar)
    }

    override fun onSaveState(stateBundle: Bundle) {
        // Writing the index here is what later makes onCreate take the restored branch.
        stateBundle.putInt(KEY_INDEX_PAGE, viewPager.currentItem)
        stateBundle.putParcelable("ORIGINAL_INTENT", mPendingIntent)
        super.onSaveState(stateBundle)
    }

    override fun onResume() {
        super.onResume()
        screenPagerAdapter.updateScreenStates(viewPager.currentItem)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // The presenter is kept when state was saved, so a recreated screen can reuse it.
        if (!hasSavedState()) {
            destroyPresenter()
        }
        // The adapter is cleaned on every destroy, whether or not the presenter is kept.
        screenPagerAdapter.clean()
    }

    private fun restoreOriginalIntent(bundle: Bundle?) {
        // The saved bundle is read only when this screen has saved state. If that gives null, the
        // activity's own extra is used instead.
        if (bundle != null && hasSavedState()) {
            mPendingIntent = bundle.getParcelable("ORIGINAL_INTENT")
        }
        if (mPendingIntent == null) {
            mPendingIntent = activity.intent.getParcelableExtra("ORIGINAL_INTENT")
        }
    }

    private fun isOwnActivityIntent(intent: Intent): Boolean {
        // If no activity resolves the intent, it counts as not this app's, and goTo falls back to
        // the main activity.
        val component = intent.resolveActivity(activity.packageManager) ?: return false
        return component.packageName == activity.packageName
    }

    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        return flow().goBack()
    }

    // The result holds this coordinator's descriptor plus the current page's descriptor when the
    // adapter has one.
    override fun getVisibleScreens(): MutableSet<IScreenEnum> {
        val screens: MutableSet<IScreenEnum> = HashSet()
        screens.add(mDescriptor)
        val screenDescriptor = screenPagerAdapter.getScreenDescriptor(viewPager.currentItem)
        if (screenDescriptor != null) {
            screens.add(screenDescriptor)
        }
        return screens
    }

    override fun getIntentHandler(): AbstractIntentHandler? {
        return null
    }

    override fun getTitle(): String? {
        return null
    }

    inner class Navigation : INavigationFlow {
        /**
         * The current page gets the first chance to consume back. If it doesn't, the pager steps
         * back one page. For example, on index 2 a page returning false moves the pager to index 1
         * and the method returns true. On index 0 the method returns false.
         */
        override fun goBack(bundle: Bundle?): Boolean {
            var navigationHandled = false
            try {
                val screenDescriptor = screenPagerAdapter.getScreenDescriptor(viewPager.currentItem)
                if (screenDescriptor != null) {
                    val screen = mScreenManager.getScreen(screenDescriptor)
                    if (screen != null) {
                        navigationHandled = screen.onBackPressed(true)
                    } else {
                        CrashInDebug.with("WizardCoordinatorScreen", "No screen for $screenDescriptor.")
                    }
                } else {
                    CrashInDebug.with("WizardCoordinatorScreen", "No screen descriptor for " + viewPager.currentItem + ".")
                }
            } catch (e: Exception) {
                CrashInDebug.with("WizardCoordinatorScreen", e)
            }
            if (!navigationHandled && viewPager.currentItem > 0) {
                viewPager.currentItem = viewPager.currentItem - 1
                return true
            }
            return navigationHandled
        }

        override fun goUp(bundle: Bundle?): Boolean {
            // Up navigation is never handled inside the wizard.
            return false
        }

        override fun goTo(screenEnum: IScreenEnum, bundle: Bundle?) {
            when (screenEnum as EWizardScreenList) {
                // Example: with 3 pages on index 2, 2 + 1 equals 3, so the wizard finishes. An
                // active back door also finishes it from any page.
                EWizardScreenList.PAGE_NEXT -> if (viewPager.currentItem + 1 != viewPager.childCount && !presenter.isBackDoorActivated()) {
                    viewPager.currentItem = viewPager.currentItem + 1
                } else {
                    // last page reached or back door active => launch the app
                    presenter.storeWhatsNewComplete()
                    // The pending intent is only reused when it resolves to an activity in this
                    // package. Otherwise the main activity class from ModuleClassFinder is
                    // launched.
                    var intent = mPendingIntent
                    if (intent == null || !isOwnActivityIntent(intent)) {
                        intent = Intent(activity, ModuleClassFinder.instance.mainActivityClass)
                    }
                    // URI permission grant flags are stripped before the intent is relaunched.
                    intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                    // Without the CALL_PHONE permission, a call intent is changed to ACTION_VIEW
                    // before it is started.
                    if (Intent.ACTION_CALL == intent.action && !BriaGraph.permissionChecker.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
                        intent.action = Intent.ACTION_VIEW
                    }
                    // Every intent launched from here carries AVOID_WIZARD set to true.
                    intent.putExtra("AVOID_WIZARD", true)
                    Log.d("WizardCoordinatorScreen", "Starting activity: " + intent)
                    activity.startActivity(intent)
                    activity.finish()
                }
                // PAGE_KILL goes to the presenter's killApplication. Any other screen value is
                // ignored.
                EWizardScreenList.PAGE_KILL -> presenter.killApplication()
                else -> {
                }
            }
        }

        /**
         * This behaves exactly like goTo, and no screen is replaced.
         */
        override fun goToReplaceTop(screenEnum: IScreenEnum, bundle: Bundle?) {
            goTo(screenEnum, bundle)
        }
    }
}
