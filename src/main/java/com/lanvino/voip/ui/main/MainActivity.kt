/*
 * Chooses which coordinator screen the main wrapper shows, and sends the user to the login
 * activity when a provisioned build reports any state other than logged in. The base activity
 * calls the overrides to get the layout, the branding and the coordinator. The login watch is set
 * up in onStartOnWorkerThread, and its subscription is held in the disposables the base class
 * passes in.
 */
package com.lanvino.voip.ui.main

import android.content.Intent
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.screens.IScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.misc.EPhoneActivityList
import com.lanvino.voip.ui.main.misc.ScreenBrandingImpl
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Activity containing main application UI wrapper. It's the major hub for choosing which part of the
 * application would be displayed.
 */
class MainActivity : AbstractActivity() {

    /**
     * These are getters, so each access reads the current object from the graph instead of one
     * captured when the activity was built.
     */
    private val settings get() = BriaGraph.settings
    private val pushToTalk get() = BriaGraph.pushToTalk
    private val provisioning get() = BriaGraph.provisioning

    override public fun getLayoutResourceId(): Int {
        return R.layout.activity_layout_wrapper_v2
    }

    override fun getScreenBranding(): IScreenBranding {
        return ScreenBrandingImpl(this, settings)
    }

    /**
     * Order matters: push-to-talk-only mode wins over device type, so a phone with pttOnly set
     * still gets the push-to-talk coordinator.
     */
    override fun determineCoordinatorDescriptor(): IScreenEnum {
        return when {
            pushToTalk.pttOnly -> {
                EMainScreenList.PUSH_TO_TALK_COORDINATOR
            }

            AndroidUtils.Screen.isPhone(this) -> {
                EMainScreenList.PHONE_PORTRAIT_COORDINATOR
            }

            else -> {
                EMainScreenList.TABLET_COORDINATOR
            }
        }
    }

    override fun onStartOnWorkerThread(disposables: CompositeDisposable) {
        super.onStartOnWorkerThread(disposables)

        // distinctUntilChanged keeps a repeated state from triggering twice. isProvisionedBuild is
        // checked on each emission, so a non-provisioned build never redirects.
        val loggedOut = provisioning
                .getLoginStateFlowable()
                .observeOn(Schedulers.computation())
                .distinctUntilChanged()
                .filter { provisioning.isProvisionedBuild }
                .filter {
                    it != EProvisioningState.LoggedIn
                }

        // finish() removes this activity from the back stack, so pressing back on the login screen
        // does not return to the main UI.
        subscribeOnStart(loggedOut, disposables) {
            Log.d("MainActivity", "Starting activity: " + EPhoneActivityList.LOGIN + ", current activity: " + this@MainActivity)
            startActivity(Intent(this@MainActivity, EPhoneActivityList.LOGIN.activityClass))
            finish()
        }
    }
}
