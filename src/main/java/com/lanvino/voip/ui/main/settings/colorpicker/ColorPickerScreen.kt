/*
 * Shows a list of color settings and lets the user change or reset them. The adapter is filled
 * from presenter.getData() in onCreate, and refilled whenever the presenter posts COLORS_CHANGED.
 * Those events arrive only while subscribed, which is from onStart to onStop. Tapping an item
 * opens the single-color picker in a dialog; its Result comes back through onNewMessageObject and
 * is saved by the presenter. The reset menu item first asks for confirmation, and the scroll
 * position survives recreation through onSaveState.
 */
package com.lanvino.voip.ui.main.settings.colorpicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.IPresenterObserver
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ColorPickerScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.settings.singlecolorpicker.SingleColorPickerScreen

import java.io.Serializable

class ColorPickerScreen :
    AbstractScreen<ColorPickerPresenter, ColorPickerScreenBinding>() {

    companion object {
        private const val TAG = "ColorPickerScreen"
        private const val KEY_RECYCLER_STATE = "ColorPickerScreen.KEY_RECYCLER_STATE"
        /**
         * Dialog id passed to showDialog and matched in createDialog to build the reset
         * confirmation; other ids go to the base class.
         */
        private const val COLOR_PICKER_CONFIRM_DIALOG = 17
    }

    private val branding: Branding
        get() = BriaGraph.branding

    private lateinit var mAdapter: ColorPickerListAdapter

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        // The adapter gets its data once here; all later refreshes come from the COLORS_CHANGED
        // branch of onPresenterEvent.
        mAdapter = ColorPickerListAdapter(::onItemClick, branding).apply {
            setData(presenter.getData())
        }
        with(binding) {
            colorPickerScreenList.apply {
                adapter = mAdapter
                // Restores the position stored by onSaveState; on a first creation savedState is
                // null, and with no layout manager the call is skipped.
                layoutManager?.onRestoreInstanceState(savedState?.getParcelable(KEY_RECYCLER_STATE))
            }
        }


    }

    override fun onStart(savedState: Bundle?) {
        super.onStart(savedState)
        // Paired with the unsubscribe in onStop, so presenter events are delivered only while the
        // screen is started.
        presenter.subscribe(this)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type) {
            ColorPickerPresenter.Events.COLORS_CHANGED -> {
                // Reloads the whole data set instead of patching single rows, then recolors the
                // status bar.
                mAdapter.setData(presenter.getData())
                activity.recolorStatusBar(
                    R.string.app_name,
                    R.drawable.icon_alert_dialog
                )
            }
        }
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        with(binding.colorPickerScreenList) {
            // Uses the same key onCreate reads back.
            stateBundle.putParcelable(KEY_RECYCLER_STATE, layoutManager?.onSaveInstanceState())
        }
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ColorPickerScreenBinding {
        return ColorPickerScreenBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<out ColorPickerPresenter> {
        return ColorPickerPresenter::class.java
    }

    override fun getTitle(): String {
        return activity.getString(R.string.tSelectColors)
    }

    override fun getMenuId(): Int {
        return R.menu.color_picker_screen_menu
    }

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.miResetColors) {
            showDialog(COLOR_PICKER_CONFIRM_DIALOG, Bundle())
            return true
        }

        return super.onMenuItemClick(menuItem)
    }

    private fun onItemClick(item: ColorPickerPresenter.Item) {
        val data = Bundle()
        // Sends the current color and its setting to the single picker; the cast of colorSetting
        // to Serializable throws ClassCastException if the value does not implement it.
        data.putInt("SingleColorPickerPresenter.Color", item.color)
        data.putSerializable(
            "SingleColorPickerPresenter.Setting",
            item.colorSetting as Serializable
        )

        showScreenForResult(EMainScreenList.SINGLE_COLOR_PICKER, data)
    }

    override fun
            createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? {
        // Only the single-color picker is hosted in a ScreenHolderDialog built from the same
        // bundle; every other screen uses the base behaviour.
        return if (whichScreen == EMainScreenList.SINGLE_COLOR_PICKER) {
            ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(8)
                .bundle(data)
                .build()
        } else super.createDialogForResult(whichScreen, data)
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        if (sender == EMainScreenList.SINGLE_COLOR_PICKER) {
            // The cast throws if that sender posts anything other than a Result. The list is not
            // touched here; it changes only when the presenter posts COLORS_CHANGED.
            val result = message as SingleColorPickerScreen.Result
            presenter.saveColor(result.setting, result.color)
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog {
        return if (which == COLOR_PICKER_CONFIRM_DIALOG) {
            val title = getString(R.string.tResetColorTitle)
            val message = getString(R.string.tResetColorMessage)
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.tOk,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(d: DialogInterface, which: Int) {
                            // Only the positive button resets; cancel, back or tapping outside
                            // just dismisses the dialog.
                            presenter.resetColorsToDefaultValues()
                        }
                    })
                .setCancelable(true)
                .create()
        } else super.createDialog(which, data)
    }
}
