/*
 * Reacts to presenter events and keeps two pieces of navigation state: a back stack of replaced
 * call screens, and at most one dialog that holds a screen. goTo chooses between them. goBack
 * closes the dialog first and then unwinds the stack. goUp jumps straight to the active screen's
 * parent. The system back key runs goBack before the base class sees it. Subclasses supply the
 * main area through getActiveScreen and setActiveScreen, which these navigation methods call.
 */
package com.lanvino.voip.ui.call.screens

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.ICoordinator
import com.lanvino.common.uiframework.screens.INavigationFlow
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.ui.call.presenters.AbstractCallCoordinatorPresenter
import com.lanvino.voip.ui.call.presenters.AbstractCallPresenter
import com.lanvino.voip.ui.call.vccs.PinEntryScreen
import com.lanvino.voip.ui.main.misc.EMainScreenList
import java.util.ArrayDeque

/**
 * Coordinator of the call activity (phone, tablet or picture-in-picture). It is the navigation
 * flow of the call screens: a screen whose parent is a call screen (add call, transfer, DTMF
 * dialer, call stats, participants) takes the place of the active screen when the coordinator
 * has one, and back returns to the screen it replaced; any other screen, or any screen on a
 * coordinator without an active screen, opens in a dialog. The activity closes when the last
 * call is gone, and a conference that asks for a PIN gets the PIN entry dialog.
 */
abstract class AbstractCallCoordinatorScreen<Presenter : AbstractCallCoordinatorPresenter, Binding : ViewBinding> :
    AbstractCallScreen<Presenter, Binding>(), ICoordinator, INavigationFlow {

    /**
     * Holds the screens that were active before each replacement, newest at the head, where push
     * and pop work. The dialog path never adds to it.
     */
    private val mBackStack = ArrayDeque<IScreenEnum>()
    /**
     * The one dialog this screen owns. Opening another dismisses it first, and onDestroy dismisses
     * and clears it so it is not left showing after the screen is destroyed.
     */
    private var mScreenDialog: ScreenHolderDialog? = null

    /** The call screen shown in the coordinator's main area, or null when it has none. */
    abstract fun getActiveScreen(): IScreenEnum?

    /** Shows the given call screen in the coordinator's main area. */
    abstract fun setActiveScreen(screenDescriptor: IScreenEnum)

    override fun onPresenterEvent(event: PresenterEvent) {
        // The base handling runs for every event before the cases below.
        super.onPresenterEvent(event)
        when (event.type) {
            AbstractCallPresenter.Events.NO_CALLS -> {
                // Nothing is left to show: the call activity goes away.
                Log.d(TAG, "No calls left, finishing the call activity")
                // The check skips finish() when the activity is already finishing, for example if
                // NO_CALLS arrives twice.
                if (!activity.isFinishing) activity.finish()
            }
            AbstractCallPresenter.Events.NOTIFICATION,
            AbstractCallCoordinatorPresenter.Events.COLLAB_SUBSCRIBE_FAILED,
            AbstractCallCoordinatorPresenter.Events.COLLAB_CALL_ERROR -> {
                // The event data becomes the toast text; null or empty data shows no toast.
                val text = event.data?.toString()
                if (!text.isNullOrEmpty()) toastLong(text)
            }
            AbstractCallCoordinatorPresenter.Events.PIN_REQUIRED_DIALOG -> {
                // The mode tells the PIN entry screen it is joining a conference; the dialog for
                // it is built in createDialogForResult below.
                val args = Bundle(1)
                args.putInt(PinEntryScreen.PIN_ENTRY_MODE, PinEntryScreen.JOIN_CONFERENCE_PIN_ENTRY_MODE)
                showScreenForResult(EMainScreenList.PIN_ENTRY, args)
            }
            else -> {}
        }
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        // Only the PIN entry screen is built here, with the style value -1 and the caller's
        // bundle; every other screen goes to the base implementation.
        return if (whichScreen === EMainScreenList.PIN_ENTRY) {
            ScreenHolderDialog.builder(activity).screen(whichScreen).style(-1).bundle(data).build()
        } else super.createDialogForResult(whichScreen, data)
    }

    /** The call heads stand in for the call screen while it is away: hidden while it is started, shown once it stops. */
    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.setCallHeadsVisible(false)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.setCallHeadsVisible(true)
    }

    override fun onDestroy(finishing: Boolean) {
        mScreenDialog?.dismiss()
        mScreenDialog = null
        super.onDestroy(finishing)
    }

    override fun goTo(screen: IScreenEnum, b: Bundle?) {
        // Example: with CALL active and ADD_CALL as the target (parent CALL), CALL is pushed and
        // ADD_CALL is shown. With QUICK_RESPONSES as the target (no parent), or with no active
        // screen, any open dialog is dismissed and a new dialog shows the screen with the bundle.
        val active = getActiveScreen()
        if (active != null && screen.parent != null) {
            // Going to the screen that is already active does nothing, so repeating a move doesn't
            // push a screen on top of itself.
            if (active === screen) return
            mBackStack.push(active)
            setActiveScreen(screen)
        } else {
            mScreenDialog?.dismiss()
            mScreenDialog = ScreenHolderDialog.builder(activity).screen(screen).bundle(b).build().also { it.show() }
        }
    }

    override fun goToReplaceTop(screen: IScreenEnum, b: Bundle?) {
        // With nothing stacked, there is no top to replace, so this acts like goTo. Otherwise the
        // active screen is swapped without a push. For example, with stack [CALL] and ADD_CALL
        // active, replacing with TRANSFER_CALL shows TRANSFER_CALL, and back then returns to CALL.
        if (mBackStack.isEmpty()) {
            goTo(screen, b)
        } else {
            setActiveScreen(screen)
        }
    }

    override fun goBack(b: Bundle?): Boolean {
        val dialog = mScreenDialog
        // A showing dialog counts as the top, so back closes it before the stack is touched. A
        // dialog that was dismissed some other way is ignored, and the stack is used instead.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            mScreenDialog = null
            return true
        }
        // false means nothing was undone, which lets onBackPressed fall through to the base class.
        if (mBackStack.isEmpty()) return false
        setActiveScreen(mBackStack.pop())
        return true
    }

    override fun goUp(b: Bundle?): Boolean {
        // Up jumps to the parent and clears the stack, whereas back steps one screen. Example:
        // CALL, then ADD_CALL, then CALL_STATS; up from CALL_STATS lands on CALL with an empty
        // stack. When a dialog is showing, or the active screen has no parent, up acts as back.
        val parent = getActiveScreen()?.parent
        if (parent != null && mScreenDialog?.isShowing != true) {
            mBackStack.clear()
            setActiveScreen(parent)
            return true
        }
        return goBack(b)
    }

    override fun onBackPressed(fromSystem: Boolean): Boolean {
        // The coordinator's own history is checked first; the base class handles the key only when
        // goBack has nothing to undo.
        return goBack(null) || super.onBackPressed(fromSystem)
    }

    companion object {
        private const val TAG = "AbstractCallCoordinatorScreen"
    }
}
