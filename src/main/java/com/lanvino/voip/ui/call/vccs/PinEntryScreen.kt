/*
 * Runs a PIN dialog whose on-screen digit pad feeds key events into an edit field, and enables the
 * check button only while the PIN length is in range and no test is pending. In mode 1, pressing
 * check closes the dialog, and onDestroy hands the typed PIN back; in any other mode, check asks
 * the presenter to test the PIN, and its events then close the dialog, clear the field or warn.
 * The mode, mPinEntered and presenter.isWaitingForPinResult together decide what onDestroy
 * publishes. Text, selection, mode and pending state survive recreation through the state bundle.
 */
package com.lanvino.voip.ui.call.vccs

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.LayoutInflater
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PinEntryScreenBinding
import com.lanvino.voip.ui.call.vccs.PinEntryPresenter.Events
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PinEntryScreen : AbstractScreen<PinEntryPresenter, PinEntryScreenBinding>() {

	/**
	 * Set true by a check press and reset by PIN_WRONG. onDestroy reads it to choose the result.
	 * It is not saved, so after recreation it starts false.
	 */
	private var mPinEntered : Boolean = false
	private var mTypingDisposable : Disposable? = null

	/**
	 * Stays 1 unless a bundle holds PIN_ENTRY_MODE. Any value other than 1 takes the test path.
	 */
	private var mPinEntryMode : Int = CONFERENCE_SETTINGS_PIN_ENTRY_MODE

	override fun onCreate(savedState: Bundle?) {
		super.onCreate(savedState)

		binding.pinEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER)

		// Digits and backspace go in as key events, so they reach the same text watcher as
		// hardware typing.
		binding.pinButton0.onClick { gridButtonClicked(KeyEvent.KEYCODE_0) }
		binding.pinButton1.onClick { gridButtonClicked(KeyEvent.KEYCODE_1) }
		binding.pinButton2.onClick { gridButtonClicked(KeyEvent.KEYCODE_2) }
		binding.pinButton3.onClick { gridButtonClicked(KeyEvent.KEYCODE_3) }
		binding.pinButton4.onClick { gridButtonClicked(KeyEvent.KEYCODE_4) }
		binding.pinButton5.onClick { gridButtonClicked(KeyEvent.KEYCODE_5) }
		binding.pinButton6.onClick { gridButtonClicked(KeyEvent.KEYCODE_6) }
		binding.pinButton7.onClick { gridButtonClicked(KeyEvent.KEYCODE_7) }
		binding.pinButton8.onClick { gridButtonClicked(KeyEvent.KEYCODE_8) }
		binding.pinButton9.onClick { gridButtonClicked(KeyEvent.KEYCODE_9) }
		binding.pinButtonBackspace.onClick { gridButtonClicked(KeyEvent.KEYCODE_DEL) }

		// Each text change that passes the filter recomputes the check button. For example, "12"
		// disables it, "123" enables it, and 11 digits disable it. A pending test also disables
		// it. Each change resets the text colour to black.
		mTypingDisposable = RxTextView.afterTextChangeEvents(binding.pinEdit)
				.filter(PinEntryScreenHasEditableFilter)
				.map(PinEntryScreenEditableTextMapper)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe { pin ->
					val isEnabled = presenter.isWaitingForPinResult.not() && pin.length in PIN_LENGTH_MIN..PIN_LENGTH_MAX
					binding.pinButtonCheck.isEnabled = isEnabled
					binding.pinButtonCheck.alpha = if (isEnabled) ALPHA_FULL else ALPHA_SEMI
					binding.pinEdit.setTextColor(Color.BLACK)
				}
		// Runs after the subscription. Because consumeBundle also restores
		// presenter.isWaitingForPinResult, the watcher's later recompute agrees with the restored
		// button state.
		consumeBundle(savedState)

		// Mode 1 only marks the PIN entered and closes; the text is returned from onDestroy.
		// Otherwise the button stays disabled until the presenter answers.
		binding.pinButtonCheck.onClick {
			if (mPinEntryMode == CONFERENCE_SETTINGS_PIN_ENTRY_MODE) {
				mPinEntered = true
				dismissScreenHolderDialog()
			} else {
				presenter.testPin(binding.pinEdit.text.toString())
				binding.pinButtonCheck.isEnabled = false
				binding.pinButtonCheck.alpha = ALPHA_SEMI
				mPinEntered = true
			}
		}
	}

	override fun onStart(savedState: Bundle?) {
		super.onStart(savedState)
		// Presenter events arrive only between onStart and onStop.
		presenter.subscribe(this)
	}

	override fun recolorViews(branding: Branding) {
		super.recolorViews(branding)
		branding.colorText(binding.pinGridText, ESetting.ColorPhoneNumberText)
		branding.colorText(binding.pinEdit, ESetting.ColorPhoneNumberText)
		branding.colorTextContrastedStateList(binding.pinButton1, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton1, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton2, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton2, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton3, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton3, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton4, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton4, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton5, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton5, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton6, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton6, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton7, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton7, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton8, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton8, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton9, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton9, ESetting.ColorBrandDefault)
		branding.colorTextContrastedStateList(binding.pinButton0, ESetting.ColorPhoneNumberText, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButton0, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButtonBackspace, ESetting.ColorBrandDefault)
		branding.rippleOnTouchUnbounded(binding.pinButtonCheck, ESetting.ColorBrandDefault)
	}

	override fun onStop(finishing: Boolean) {
		super.onStop(finishing)
		presenter.unsubscribe(this)
	}

	override fun onDestroy(finishing: Boolean) {
		// Stops the text watcher before the result is built.
		dispose(mTypingDisposable)

		val returnBundle = Bundle()

		// In mode 1, the PIN text is returned only after a check press; a plain close reports just
		// PIN_ENTERED false.
		if (mPinEntryMode == CONFERENCE_SETTINGS_PIN_ENTRY_MODE) {
			if (mPinEntered) {
				returnBundle.putString(EDIT_BOX_PIN_RESULT, binding.pinEdit.text.toString())
				returnBundle.putBoolean(PIN_ENTERED, mPinEntered)
			} else {
				returnBundle.putBoolean(PIN_ENTERED, false)
			}
		} else {
			// Collab mode: a test still in flight is abandoned when the screen really goes away,
			// but kept when it is only being recreated.
			if (!hasSavedState() && presenter.isWaitingForPinResult) {
				presenter.giveUp()
			}

			// A real close without a check press (or after PIN_WRONG) gives up and flags that no
			// result exists.
			if (!hasSavedState() && !mPinEntered) {
				presenter.giveUp()
				returnBundle.putBoolean(COLLAB_PIN_ENTRY_NO_RESULT, true)
			}
		}
		// Published before super.onDestroy and destroyPresenter, so the presenter is still usable
		// for giveUp above.
		publishResult(returnBundle)

		super.onDestroy(finishing)
		destroyPresenter()
	}

	private fun gridButtonClicked(keyCode: Int) {
		// Only ACTION_DOWN is sent; KEYCODE_DEL deletes the character before the cursor.
		binding.pinEdit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
	}

	override fun onSaveState(stateBundle: Bundle) {
		super.onSaveState(stateBundle)
		stateBundle.putString(EDIT_BOX_PIN_TEXT, binding.pinEdit.text.toString())
		stateBundle.putInt(EDIT_BOX_PIN_START_KEY, binding.pinEdit.selectionStart)
		stateBundle.putInt(EDIT_BOX_PIN_END_KEY, binding.pinEdit.selectionEnd)
		stateBundle.putInt(PIN_ENTRY_MODE, mPinEntryMode)
		// Lets a restored screen keep the check button disabled while a test is outstanding.
		stateBundle.putBoolean(PIN_REQUEST_SENT, presenter.isWaitingForPinResult)
	}

	override fun onRestoreState(stateBundle: Bundle) {
		super.onRestoreState(stateBundle)
		consumeBundle(stateBundle)
	}

	/**
	 * Serves both onCreate and onRestoreState, and a null bundle changes nothing. Mode and pending
	 * state are overwritten only when their keys are present. The text is always cleared first and
	 * refilled only if it is non-blank after trimming characters up to space. Missing selection
	 * keys put the cursor at the end, so "1234" gives selection 4..4.
	 */
	private fun consumeBundle(bundle: Bundle?) {
		if (bundle == null) return

		if (bundle.containsKey(PIN_ENTRY_MODE)) {
			mPinEntryMode = bundle.getInt(PIN_ENTRY_MODE, CONFERENCE_SETTINGS_PIN_ENTRY_MODE)
		}

		if (bundle.containsKey(PIN_REQUEST_SENT)) {
			val isEnabled = bundle.getBoolean(PIN_REQUEST_SENT).not()
			binding.pinButtonCheck.isEnabled = isEnabled
			binding.pinButtonCheck.alpha = if (isEnabled) ALPHA_FULL else ALPHA_SEMI
			presenter.isWaitingForPinResult = isEnabled.not()
		}

		binding.pinEdit.setText("")
		bundle.getString(EDIT_BOX_PIN_TEXT, "")?.let {
			if (it.trim { c -> c <= ' ' }.isNotEmpty()) {
				binding.pinEdit.setText(it)
				val startKey = bundle.getInt(EDIT_BOX_PIN_START_KEY, it.length)
				val endKey = bundle.getInt(EDIT_BOX_PIN_END_KEY, it.length)

				binding.pinEdit.setSelection(startKey, endKey)
			}
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {
		// Event data is read as the PIN string for every event type, though only PIN_OK uses it.
		if (event.type is Events) {
			val pin = event.data.toString()
			when (event.type as Events) {
				Events.PIN_OK -> {
					// Shows the accepted PIN and re-enables check. mPinEntered is still true from
					// the click, so onDestroy adds no no-result flag.
					binding.pinEdit.setText(pin)
					binding.pinEdit.setSelection(pin.length, pin.length)
					binding.pinEdit.setTextColor(Color.BLACK)

					binding.pinButtonCheck.isEnabled = true
					binding.pinButtonCheck.alpha = ALPHA_FULL

					dismissScreenHolderDialog()
				}
				Events.PIN_WRONG -> {
					// Clearing the text sends an empty PIN through the watcher, which keeps check
					// disabled until enough digits are typed again.
					binding.pinEdit.setText("")
					mPinEntered = false
					toastLong(R.string.tCollab_WrongPinEntered_Msg)
				}

				Events.CONFERENCE_LOCKED -> {
					toastLong(R.string.tCollab_YourHostHasLockedTheConferenceAndYouHaveNoAccessToJoin)
					dismissScreenHolderDialog()
				}

				Events.KICKED_FROM_CONFERENCE -> {
					dismissScreenHolderDialog()
				}

				else -> {
				}
			}
		}
	}

	override fun getPresenterClass(): Class<out PinEntryPresenter> = PinEntryPresenter::class.java

	override fun getTitle(): String = "NO TITLE HERE - REPORT THIS BUG"

	override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PinEntryScreenBinding = PinEntryScreenBinding.inflate(inflater)

	companion object {
		// Bundle keys shared with the code that opens this screen and reads its result.
		const val PIN_ENTERED = "pin_entered"

		// PIN_ENTRY_MODE ------------------------------------------------------------------------------------------------------------------------------------
		const val PIN_ENTRY_MODE = "pin_entry_mode"
		// Mode values read from PIN_ENTRY_MODE; the code tests only for 1.
		const val JOIN_CONFERENCE_PIN_ENTRY_MODE = 2
		const val CONFERENCE_SETTINGS_PIN_ENTRY_MODE = 1

		const val PIN_REQUEST_SENT = "pin_request_sent"

		// Set true when a non-mode-1 screen closes for good without a checked PIN.
		const val COLLAB_PIN_ENTRY_NO_RESULT = "PIN_ENTRY_RESULT"

		const val EDIT_BOX_PIN_RESULT = "edit_box_pin_result"
		const val EDIT_BOX_PIN_TEXT = "edit_box_pin_text"
		private const val EDIT_BOX_PIN_START_KEY = "edit_box_pin_start_key"
		private const val EDIT_BOX_PIN_END_KEY = "edit_box_pin_end_key"
		// Alpha values for the disabled and enabled check button.
		private const val ALPHA_SEMI = 0.3f
		private const val ALPHA_FULL = 1.0f

		// Inclusive bounds on the PIN length for enabling check.
		private const val PIN_LENGTH_MIN = 3
		private const val PIN_LENGTH_MAX = 10
	}

}
