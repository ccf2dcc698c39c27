/*
 * Lets the user pick one colour for a setting and hands it back to the caller. onCreate reads the
 * starting colour and the ESetting from the bundle it receives, seeds the picker's original and
 * current colours, and then restores the colour the user was editing when UI state was saved.
 * onSaveState writes that colour back under a private key. Pressing the save menu item dismisses
 * the screen with a Result that pairs the setting with the chosen colour.
 */
package com.lanvino.voip.ui.main.settings.singlecolorpicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.SingleColorPickerScreenBinding
import com.lanvino.common.ui.PackedColor
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.rarepebble.colorpicker.ColorPickerView

class SingleColorPickerScreen : AbstractScreen<SingleColorPickerPresenter, SingleColorPickerScreenBinding>() {
    private val colorPicker: ColorPickerView
        get() = binding.singleColorPickerScreenColorPickerView
    /**
     * Starting colour as a packed int; it stays 0 when the bundle has no KEY_COLOR.
     */
    private var originalColor = 0
    private var setting: ESetting? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = savedInstanceState
        if (args == null) {
            CrashInDebug.with(TAG, "Bundle is null.")
            return
        }

        if (args.containsKey(KEY_COLOR)) {
            originalColor = args.getInt(KEY_COLOR)
            colorPicker.originalColor = originalColor
        }

        if (args.containsKey(KEY_SETTING)) {
            setting = args.getSerializable(KEY_SETTING) as? ESetting
        }

        // This is set before the saved UI state is applied, so the saved colour wins. For example,
        // an original of red with a saved blue shows blue.
        colorPicker.currentColor = originalColor

        if (args.containsKey(UI_STATE_COLOR)) {
            colorPicker.currentColor = args.getInt(UI_STATE_COLOR)
        }
    }

    override fun onSaveState(stateBundle: Bundle) {
        // Stores the live picker colour so that onCreate can restore the user's unsaved choice.
        stateBundle.putInt(UI_STATE_COLOR, colorPicker.color)
        super.onSaveState(stateBundle)
    }

    override fun getPresenterClass() = SingleColorPickerPresenter::class.java
    override fun onPresenterEvent(event: PresenterEvent) {}

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): SingleColorPickerScreenBinding = SingleColorPickerScreenBinding.inflate(inflater)

    override fun getTitle(): String = activity.getString(R.string.tSelectColors)

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.mi_single_color_picker_save -> {
                // Requires KEY_SETTING to have been supplied, because setting is dereferenced with
                // !!; the caller receives the Result through the object-result dismissal.
                dismissWithObjectResult(Result(setting!!, PackedColor(colorPicker.color)))
                true
            }

            else -> super.onMenuItemClick(menuItem)
        }
    }

    override fun getMenuId(): Int = R.menu.single_color_picker_menu

    class Result(val setting: ESetting, val color: PackedColor)

    companion object {
        private const val TAG: String = "SingleColorPickerScreen"
        /**
         * Kept apart from KEY_COLOR so that the restored edit never replaces the original colour
         * shown by the picker.
         */
        private const val UI_STATE_COLOR: String = "SingleColorPickerPresenter.UIState.Color"
        const val KEY_COLOR: String = "SingleColorPickerPresenter.Color"
        const val KEY_SETTING: String = "SingleColorPickerPresenter.Setting"
    }
}
