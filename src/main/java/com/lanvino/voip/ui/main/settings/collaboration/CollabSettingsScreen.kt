/*
 * Shows and edits one conference's collaboration settings: whether a PIN is required and what it
 * is, the moderation mode, the overrun minutes, and local mute-on-join flags. On resume it asks
 * the presenter to fetch a ConferenceConfig unless one is already held, and the SETTINGS_LOADED
 * event stores it in mLastConfig. Edits from the PIN checkbox, the PIN entry screen and the two
 * choice dialogs change mLastConfig in place and pass it to presenter.saveSettings. The save
 * outcome comes back as presenter events, and refreshConfigItems redraws the views from
 * mLastConfig. The mute checkboxes skip the config and write straight to presenter.settings.
 */
package com.lanvino.voip.ui.main.settings.collaboration

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfig
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CollaborationSettingsScreenBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

private const val TAG = "CollabSettingsScreen"
private const val KEY_CONFERENCE_CONFIG = "KEY_CONFERENCE_CONFIG"
/**
 * Ids passed to showDialog and routed back through createDialog to choose which dialog to build.
 */
private const val DIALOG_MODERATION = 0xD00001
private const val DIALOG_OVERRUN = 0xD00002
/**
 * The checkbox state is saved on its own because a checked box with no PIN entered yet cannot be
 * rebuilt from the config's participantPin.
 */
private const val KEY_PIN_REQUIRED_IS_CHECKED = "KEY_PIN_REQUIRED_IS_CHECKED"
/**
 * Keys exchanged with the PIN entry screen: the current PIN and the entry mode go out, and the
 * entered flag and the chosen PIN come back in onNewMessage.
 */
private const val BUNDLE_EDIT_BOX_VALUE_KEY = "edit_box_pin_text"
private const val BUNDLE_PIN_ENTRY_MODE = "pin_entry_mode"
private const val BUNDLE_PIN_ENTRY_MODE_PIN = 1
private const val BUNDLE_PIN_ENTERED = "pin_entered"
private const val BUNDLE_EXTRA_SELECTED_PIN = "edit_box_pin_result"

class CollabSettingsScreen : AbstractScreen<CollabSettingsPresenter, CollaborationSettingsScreenBinding>() {
    /**
     * Config that was last loaded, restored or edited. Null means nothing is loaded yet, so
     * onResume fetches and refreshConfigItems leaves the screen.
     */
    private var mLastConfig: ConferenceConfig? = null
    /**
     * Remembers the PIN apart from the config. Unchecking the box blanks config.participantPin,
     * and determineParticipantPin uses this copy to bring the PIN back when the box is checked
     * again.
     */
    private var mLocalParticipantPin: String? = ""

    override fun onPresenterEvent(event: PresenterEvent) {
        // Events of other presenter types are ignored. The cast below expects SETTINGS_LOADED data
        // to be a ConferenceConfig or null.
        if (event.type !is CollabSettingsPresenter.Events) return

        when (event.type) {
            CollabSettingsPresenter.Events.SETTINGS_LOADED -> {
                mLastConfig = event.data as ConferenceConfig?
                mLastConfig?.apply {
                    mLocalParticipantPin = participantPin
                    // Cleared before the checkbox is set, so if setting it fires the listener, the
                    // checked branch does not save back the PIN that was just loaded.
                    presenter.shouldSavePin = false
                    binding.collabSettingsRequirePinCheckbox.isChecked = !TextUtils.isEmpty(participantPin)
                }
                // If the event carried a null config, refreshConfigItems leaves the screen.
                refreshConfigItems()
            }

            CollabSettingsPresenter.Events.SETTINGS_LOAD_FAILED -> {
                toastLong(R.string.tCollab_Error_NetworkError)
                // There is nothing to edit without a config, so the screen is closed.
                coordinator.flow().goUp()
            }

            CollabSettingsPresenter.Events.SETTINGS_SAVED -> toastLong(R.string.tCollab_SettingsSavedNotice)
            CollabSettingsPresenter.Events.SETTINGS_SAVE_FAILED -> {
                toastLong(R.string.tCollab_SettingsSaveFailedNotice)
                changeProgressVisibility(false)
            }
        }
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = CollaborationSettingsScreenBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.apply { shouldSavePin = false }

        binding.collabSettingsRequirePinLabel.onClick { binding.collabSettingsRequirePinCheckbox.toggle() }
        // Changes before a config is loaded only flip the box. The listener also runs when
        // isChecked is set in code, not just on taps.
        binding.collabSettingsRequirePinCheckbox.setOnCheckedChangeListener { _, isChecked ->
            val config = mLastConfig ?: return@setOnCheckedChangeListener

            if (isChecked) {
                config.participantPin = determineParticipantPin()
                // determineParticipantPin falls back to the empty-preference text when no PIN is
                // known, so a save happens only with a real PIN. It also needs shouldSavePin,
                // which is set after a PIN comes back from the entry screen or the box is unchecked.
                if (!config.participantPin.contains(getString(R.string.tEmptyPreference)) && presenter.shouldSavePin) {
                    presenter.saveSettings(config)
                }
            } else {
                // Unchecking removes the PIN and saves right away. Setting shouldSavePin
                // afterwards lets the next check save the restored PIN.
                config.participantPin = ""
                presenter.saveSettings(config)
                presenter.shouldSavePin = true
            }
            refreshConfigItems()
        }

        binding.collabSettingsPinEntryContainer.onClick { showPinEntryScreen() }
        binding.collabSettingsConferenceModeration.onClick { showDialog(DIALOG_MODERATION) }
        binding.collabSettingsOverrunTime.onClick { showDialog(DIALOG_OVERRUN) }

        Log.d(TAG,"onCreate: mute conference settings ConferenceMuteMicOnJoin: ${presenter.settings.getBool(ESetting.ConferenceMuteMicOnJoin)}" )
        // The initial value is set before the listener is attached, so showing the stored flag
        // neither writes the setting nor shows a toast.
        binding.collabSettingsMuteMicCheckbox.isChecked = presenter.settings.getBool(ESetting.ConferenceMuteMicOnJoin)
        binding.collabSettingsMuteMicCheckbox.setOnCheckedChangeListener { _, isChecked ->
            Log.d(TAG,"onCheckedChanged: mute conference: $isChecked")
            presenter.settings.set(ESetting.ConferenceMuteMicOnJoin, isChecked)
            toastLong(R.string.tCollab_SettingsSavedNotice)

            Log.d(TAG,"onCheckedChanged: mute conference ConferenceMuteMicOnJoin: ${presenter.settings.getBool(ESetting.ConferenceMuteMicOnJoin)}")
        }

        // The same order applies here: seed the value first, then attach the listener that writes
        // it.
        binding.collabSettingsMuteSpeakerCheckbox.isChecked = presenter.settings.getBool(ESetting.ConferenceMuteSpeakerOnJoin)
        binding.collabSettingsMuteSpeakerCheckbox.setOnCheckedChangeListener { _, isChecked ->
            Log.d(TAG,"onCheckedChanged: mute speaker: $isChecked")
            presenter.settings.set(ESetting.ConferenceMuteSpeakerOnJoin, isChecked)
            toastLong(R.string.tCollab_SettingsSavedNotice)

            Log.d(TAG,"onCheckedChanged: mute speaker setting: ${presenter.settings.getBool(ESetting.ConferenceMuteSpeakerOnJoin)}")
        }
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        // Tints the progress bar, and gives the tappable rows a bounded ripple in the selection
        // color.
        branding.colorProgressBar(binding.collabSettingsProgressBar, ESetting.ColorBrandTint)
        branding.rippleOnTouchBounded(binding.collabSettingsRequirePinLabel, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(binding.collabSettingsRequirePinCheckbox, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(binding.collabSettingsPinEntryContainer, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(binding.collabSettingsConferenceModeration, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(binding.collabSettingsOverrunTime, ESetting.ColorSelection)
        branding.rippleOnTouchBounded(binding.collabSettingsMuteMicCheckbox, ESetting.ColorSelection)
    }

    override fun getPresenterClass() = CollabSettingsPresenter::class.java

    override fun getTitle() = getString(R.string.tCollabConferenceSettings)

    override fun onResume() {
        super.onResume()
        // The spinner stays up while no config is held or a presenter request is still pending.
        changeProgressVisibility(mLastConfig == null || presenter.isWaiting)
        if (mLastConfig == null) {
            presenter.fetchSettings()
        } else {
            refreshConfigItems()
        }
        // Paired with unsubscribe in onPause, so presenter events only arrive while the screen is
        // resumed.
        presenter.subscribe(this)
    }

    /**
     * INVISIBLE keeps the main container's layout space while loading. GONE removes the progress
     * bar from the layout once content shows.
     */
    private fun changeProgressVisibility(visible: Boolean) {
        when {
            visible -> {
                binding.collabSettingsMainContainer.visibility = View.INVISIBLE
                binding.collabSettingsProgressBar.visibility = View.VISIBLE
            }
            else -> {
                binding.collabSettingsMainContainer.visibility = View.VISIBLE
                binding.collabSettingsProgressBar.visibility = View.GONE
            }
        }
    }

    override fun onSaveState(savingStateBundle: Bundle) {
        // Nothing is saved without a config. After a restore, mLastConfig then stays null and
        // onResume fetches again.
        if (mLastConfig != null) {
            savingStateBundle.putParcelable(KEY_CONFERENCE_CONFIG, mLastConfig)
            val pinRequiredCheckboxIsChecked = binding.collabSettingsRequirePinCheckbox.isChecked
            savingStateBundle.putBoolean(KEY_PIN_REQUIRED_IS_CHECKED, pinRequiredCheckboxIsChecked)
        }
        super.onSaveState(savingStateBundle)
    }


    override fun onRestoreState(savedStateBundle: Bundle) {
        super.onRestoreState(savedStateBundle)

        val restoredConfig = savedStateBundle.getParcelable<ConferenceConfig>(KEY_CONFERENCE_CONFIG)
        if (restoredConfig != null) {
            mLastConfig = restoredConfig
            // The remembered PIN starts from the restored config's PIN.
            mLocalParticipantPin = mLastConfig!!.participantPin
            val pinRequiredCheckboxIsChecked = savedStateBundle.getBoolean(KEY_PIN_REQUIRED_IS_CHECKED)

            // Cleared before the box is restored, so restoring a checked box does not make the
            // listener save.
            presenter.shouldSavePin = false
            binding.collabSettingsRequirePinCheckbox.isChecked = pinRequiredCheckboxIsChecked
        }
    }

    private fun showPinEntryScreen() {
        mLastConfig?.apply {
            val bundle = Bundle()
            // The placeholder text from determineParticipantPin is never offered as the starting
            // value. A participantPin containing the tEmptyPreference text is sent as "".
            val currentPin = if(participantPin.contains(getString(R.string.tEmptyPreference))) "" else participantPin
            bundle.putString(BUNDLE_EDIT_BOX_VALUE_KEY, currentPin)
            bundle.putInt(BUNDLE_PIN_ENTRY_MODE, BUNDLE_PIN_ENTRY_MODE_PIN)
            showScreenForResult(EMainScreenList.PIN_ENTRY, bundle)
        }
    }

    /**
     * Builds the two choice dialogs for their ids and leaves any other id to the base class.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return when (which) {
            DIALOG_MODERATION -> createModerationDialog()
            DIALOG_OVERRUN -> createOverrunDialog()
            else -> super.createDialog(which, data)
        }
    }

    private fun createModerationDialog(): Dialog {
        // Turns isModerated into a label resource. A missing config counts as unmoderated. That
        // resource then picks the preselected row: index 1 for host-only, 0 otherwise.
        val resId = mLastConfig?.isModerated?.let {
            if (it) R.string.tCollabOnlyWhenTheHostJoins else R.string.tCollab_ConferenceModerationUnmoderated
        } ?: R.string.tCollab_ConferenceModerationUnmoderated

        val choices = arrayOf(
            getString(R.string.tCollab_ConferenceModerationUnmoderated),
            getString(R.string.tCollabOnlyWhenTheHostJoins),
        )

        return AlertDialog.Builder(activity)
            .setTitle(R.string.tCollab_ConferenceModerationHeader)
            .setSingleChoiceItems(choices, if(resId == R.string.tCollabOnlyWhenTheHostJoins) 1 else 0) { dialog, i ->
                mLastConfig?.apply {
                    // Index 1 is the host-only entry, which matches the order of choices above.
                    isModerated = i == 1
                    presenter.saveSettings(this)
                }
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun createOverrunDialog(): Dialog {
        // The minute values offered. The same array maps the tapped index back to minutes below.
        val options = arrayOf(1, 5, 10, 15, 30)
        val labels = options.map { mins ->
            when(mins) {
                1 -> getString(R.string.tCollab_AllowOverrunMinute, 1)
                else -> getString(R.string.tCollab_AllowOverrunMinutes, mins)
            }
        }

        val selectedValue = mLastConfig?.overrunMinutes ?: 0
        // Preselects the largest option not above the saved value. For example, 12 gives index 2
        // (10 minutes), and 0 gives -1, so no row is checked.
        val selectedIndex = options.indexOfLast { it <= selectedValue }

        return AlertDialog.Builder(activity)
            .setTitle(R.string.tCollab_ConferenceModerationHeaderEnd)
            .setSingleChoiceItems(labels.toTypedArray(), selectedIndex) { dialog, value ->
                mLastConfig?.apply {
                    // Each tap saves at once. For example, tapping index 3 stores 15 minutes.
                    overrunMinutes = options[value]
                    presenter.saveSettings(this)
                }
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }


    override fun onDialogDismissed(which: Int, dialog: DialogInterface?) {
        super.onDialogDismissed(which, dialog)
        // Redraws after any dialog closes, so the labels follow a choice made in that dialog.
        refreshConfigItems()
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? {
        return when (whichScreen) {
            // The PIN entry screen is hosted in a ScreenHolderDialog that carries the bundle built
            // in showPinEntryScreen.
            EMainScreenList.PIN_ENTRY -> ScreenHolderDialog.builder(activity).screen(whichScreen).style(-1).bundle(data).build()
            else -> super.createDialogForResult(whichScreen, data)
        }
    }

    override fun onNewMessage(data: Bundle, whichScreen: IScreenEnum) {
        super.onNewMessage(data, whichScreen)

        if (whichScreen == EMainScreenList.PIN_ENTRY) {
            val success = data.getBoolean(BUNDLE_PIN_ENTERED)
            val pin = data.getString(BUNDLE_EXTRA_SELECTED_PIN)

            // A cancelled entry or an empty PIN leaves the config and the saved state untouched.
            if (success && !TextUtils.isEmpty(pin)) {
                mLastConfig?.apply {
                    participantPin = pin!!
                    mLocalParticipantPin = participantPin
                    // Marks that a real PIN exists, so a later re-check of the box saves it.
                    presenter.shouldSavePin = true
                    presenter.saveSettings(this)
                }
                refreshConfigItems()
            }
        }
    }

    /**
     * Gives the PIN to use while the box is checked: the config's PIN first, then the remembered
     * one, otherwise the tEmptyPreference placeholder text. For example, config "" and local
     * "1234" give "1234", and an unchecked box always gives the placeholder.
     */
    private fun determineParticipantPin(): String {
        val checkboxIsChecked = binding.collabSettingsRequirePinCheckbox.isChecked
        if (checkboxIsChecked) {
            val config = mLastConfig
            val localPin = mLocalParticipantPin
            if (config != null && localPin != null) {
                when {
                    config.participantPin.isNotEmpty() -> return config.participantPin
                    localPin.isNotEmpty() -> return localPin
                }
            }
        }
        return getString(R.string.tEmptyPreference)
    }

    private fun refreshConfigItems() {
        // Without a config the screen navigates up instead of drawing.
        val config = mLastConfig ?: run {
            coordinator.flow().goUp()
            return@refreshConfigItems
        }

        changeProgressVisibility(false)

        // Pin
        binding.collabSettingsPinEntryContainer.visibility = if (binding.collabSettingsRequirePinCheckbox.isChecked) View.VISIBLE else View.GONE
        binding.collabSettingsPinEntryText.text = config.participantPin

        // Moderation
        binding.collabSettingsConferenceModerationText.text = getString(if (config.isModerated) R.string.tCollabOnlyWhenTheHostJoins else R.string.tCollab_ConferenceModerationUnmoderated)
        // Overrun time only applies to moderated conferences, so its row is hidden otherwise.
        if (config.isModerated) binding.collabSettingsOverrunTime.visibility = View.VISIBLE else binding.collabSettingsOverrunTime.visibility = View.GONE
        // 0 gets its own text, 1 uses the singular string, and any other value uses the plural
        // string with the number.
        when {
            config.overrunMinutes == 0 -> binding.collabSettingsOverrunMinutes.text = getString(R.string.tCollab_AllowOverrunMinutesZero)
            config.overrunMinutes == 1 -> binding.collabSettingsOverrunMinutes.text = getString(R.string.tCollab_AllowOverrunMinute, config.overrunMinutes)
            else -> binding.collabSettingsOverrunMinutes.text = getString(R.string.tCollab_AllowOverrunMinutes, config.overrunMinutes)
        }
    }

    override fun onPause(stopping: Boolean) {
        super.onPause(stopping)
        presenter.unsubscribe(this)
        // Falls back to -1 when no config is loaded. The id is only logged here.
        val accId =  mLastConfig?.accId?:-1
        Log.d(TAG,"onPause: removeVccsAcc with id: $accId")
    }

    override fun onDestroy(stopping: Boolean) {
        super.onDestroy(stopping)
        // Detaches the PIN listener, so checkbox changes during teardown do not trigger saves.
        binding.collabSettingsRequirePinCheckbox.setOnCheckedChangeListener(null)
    }
}
