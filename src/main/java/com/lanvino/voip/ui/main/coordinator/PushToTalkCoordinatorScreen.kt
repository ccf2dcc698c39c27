package com.lanvino.voip.ui.main.coordinator

import android.os.Bundle
import android.view.LayoutInflater
import com.lanvino.common.logoutwhencharging.LogoutWhenChargingWarningDialog
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.activities.EActivityState
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.databinding.PttOnlyCoordinatorScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import io.reactivex.disposables.CompositeDisposable
import java.util.HashSet
import java.util.Stack

/**
 * Coordinator screen for the push-to-talk-only mode.
 *
 * Keeps a stack of the child screens shown inside it (shared by all
 * instances) and delegates back button presses to the current child.
 */
class PushToTalkCoordinatorScreen :
        AbstractScreen<PushToTalkCoordinatorPresenter, PttOnlyCoordinatorScreenBinding>(), ICoordinator {

    private val logoutWhenChargingWarningDialog: LogoutWhenChargingWarningDialog by lazy { BriaGraph.logoutWhenChargingWarningDialog(activity) }

    private val mNavigation = Navigation() // Handles navigation within the shared screen stack
    companion object {
        // The stack lives in the companion object, so it outlives any one coordinator instance and
        // every instance shares it.
        private val mStack = Stack<IScreenEnum>()
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        Log.d("PushToTalkCoordinatorScreen", "OnPresenterEvent $event")
    }

    override fun getPresenterClass(): Class<PushToTalkCoordinatorPresenter> {
        return PushToTalkCoordinatorPresenter::class.java
    }
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PttOnlyCoordinatorScreenBinding {
        return PttOnlyCoordinatorScreenBinding.inflate(inflater)
    }



override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    resolveState()
}

override fun onStartOnWorkerThread(disposables: CompositeDisposable) {
    super.onStartOnWorkerThread(disposables)
    logoutWhenChargingWarningDialog.onStart(disposables)
}

    private fun resolveState() {
        if (mStack.empty()) {
            // On an empty stack the default channels screen is shown through the proxy, which
            // pushes it.
            flow().goTo(EMainScreenList.PTT_ONLY_CHANNELS)
        } else {
            // Restores the screen that was on top without pushing it again, so the stack keeps one
            // entry for it.
            mNavigation.goTo(mStack.peek(), Bundle(), false)
        }
    }

    override fun flow(): INavigationFlow.NavigationProxy {
        return INavigationFlow.NavigationProxy(mNavigation)
    }

override fun flow2(): INavigationFlow {
    return mNavigation
    }

override fun flow(bundle: Bundle?): INavigationFlow.NavigationProxy {
    return flow().withBundle(bundle)
}

    override fun getVisibleScreens(): Set<IScreenEnum> {
        val set = HashSet<IScreenEnum>()
        set.add(mDescriptor)
        return set
    }

    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        return flow().goBack()
    }

    override fun getIntentHandler(): AbstractIntentHandler? {
        return null
    }

    override fun getTitle(): String? {
        return null
    }

    inner class Navigation : INavigationFlow {
        override fun goBack(bundle: Bundle?): Boolean {
            if (mStack.empty()) {
                return false
            }

            // peek the current top screen
            val curr: IScreenEnum = mStack.peek()
            // A screen at hierarchy level one is never popped here, so the stack is never emptied
            // by back presses.
            if (mScreenManager.getHierarchyLevel(curr) == 1) {
                // special handling for coordinator to
                // allow child screen for processing back press first
                val child = mScreenManager.getScreen(curr)
                return if (child != null) {
                    child.onBackPressed(false)
                } else {
                    false
                }
            }
            val child = mScreenManager.getScreen(curr)

            // let the current screen handle back press first
            if (child?.onBackPressed(false) == true) {
                return true
            }
            mStack.pop()

            var parent = curr.parent
            // The screen now exposed on the stack is preferred; the parent is the fallback only
            // when the stack is empty.
            var target = if (mStack.empty()) null else mStack.peek()
            if (target == null) { // if there is nothing on stack, try to get parent
                target = parent
            }
            if (target == null) { // if no parent, don't ruin UX, just fail goBack()
                return false
            }
            // use caller's bundle or use new empty one
            val b: Bundle = (bundle ?: Bundle())
            // Only a parent is pushed, because a target taken from the stack is already on it.
            goTo(target, b, mStack.empty())
            return true
        }

        override fun goUp(bundle: Bundle?): Boolean {
            if (mStack.empty()) {
                return false
            }

            // peek the current top screen
            val curr: IScreenEnum = mStack.peek()
            if (mScreenManager.getHierarchyLevel(curr) == 1) {
                // Level-one screens have no parent to go up to, so nothing is popped.
                return false
            }
            mStack.pop()
            var parent = curr.parent

            // use caller's bundle or use new empty one
            val b: Bundle = (bundle ?: Bundle())
            // Assumes any screen below level one has a parent; a null parent throws after the pop.
            goTo(parent!!, b, true)
            return true
        }

        override fun goTo(screenEnum: IScreenEnum, bundle: Bundle?) {
            goTo(screenEnum, bundle, true)
        }

        /**
         * On an empty stack this behaves like a plain goTo.
         */
        override fun goToReplaceTop(screenEnum: IScreenEnum, bundle: Bundle?) {
            if (!mStack.isEmpty()) {
                mStack.pop()
            }
            goTo(screenEnum, bundle)
        }

        /**
         * @param addToStack whether to push the shown screen onto the stack
         */
        fun goTo(screenEnum: IScreenEnum, bundle: Bundle?, addToStack: Boolean) {

            // navigation is not possible once the screen or its activity is destroyed
            if (state == AbstractScreen.EScreenState.DESTROYED || mScreenManager.activityState == EActivityState.DESTROYED) {
                Log.w(
                    "PushToTalkCoordinatorScreen", "Coordinator navigation failed. Screen state: " + state + ", activity state: " + mScreenManager.activityState
                )
                // Finishing the activity here keeps the stack from gaining an entry for a screen
                // that is never shown.
                activity.finish()
                return
            }
            val screen = screenManager.screenBranding.brand(screenEnum)
            if (addToStack) {
                // The branded enum is pushed, not the one passed in, so later peeks return the
                // branded screen.
                mStack.push(screen)
            }
            screenManager.synchronousShow(screen, mLayout, null, bundle)
        }
    }
}
