/*
 * Shows a twelve-key tone keypad during a call and keeps the typed sequence on screen. Each key
 * press sends its symbol through the presenter and appends it to a text view. That text is written
 * to the state bundle on save. It is read back both in onCreate and in onRestoreState, and put
 * into the view only while the view is still empty. Branding recolors every key.
 */
package com.lanvino.voip.ui.call.screens

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.databinding.DtmfScreenBinding
import com.lanvino.voip.ui.call.presenters.DtmfPresenter

class DtmfScreen : AbstractScreen<DtmfPresenter, DtmfScreenBinding>() {
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// savedInstanceState may be null on a fresh start; restoreState then finds no text and
		// leaves the view unchanged.
		restoreState(savedInstanceState)

		binding.dtmfKeypadLayout.dtmf1.onClick { buttonClicked("1") }
		binding.dtmfKeypadLayout.dtmf2.onClick { buttonClicked("2") }
		binding.dtmfKeypadLayout.dtmf3.onClick { buttonClicked("3") }
		binding.dtmfKeypadLayout.dtmf4.onClick { buttonClicked("4") }
		binding.dtmfKeypadLayout.dtmf5.onClick { buttonClicked("5") }
		binding.dtmfKeypadLayout.dtmf6.onClick { buttonClicked("6") }
		binding.dtmfKeypadLayout.dtmf7.onClick { buttonClicked("7") }
		binding.dtmfKeypadLayout.dtmf8.onClick { buttonClicked("8") }
		binding.dtmfKeypadLayout.dtmf9.onClick { buttonClicked("9") }
		binding.dtmfKeypadLayout.dtmfAst.onClick { buttonClicked("*") }
		binding.dtmfKeypadLayout.dtmf0.onClick { buttonClicked("0") }
		binding.dtmfKeypadLayout.dtmfHash.onClick { buttonClicked("#") }
	}

	override fun getPresenterClass(): Class<out DtmfPresenter> = DtmfPresenter::class.java

	override fun getTitle(): String = "REPORT THIS BUG!"

	override fun recolorViews(branding: Branding) {
		super.recolorViews(branding)

		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf1)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf2)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf3)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf4)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf5)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf6)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf7)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf8)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf9)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmfAst)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmf0)
		branding.colorDtmfButton(binding.dtmfKeypadLayout.dtmfHash)
	}

	public override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): DtmfScreenBinding {
		return DtmfScreenBinding.inflate(inflater)
	}

	public override fun onPresenterEvent(event: PresenterEvent) {
	}

	public override fun onSaveState(stateBundle: Bundle) {
		// Stores the typed sequence under KEY_DTMF_TEXT_STATE so restoreState can put it back.
		stateBundle.putString(KEY_DTMF_TEXT_STATE, binding.dtmfScreenText.text.toString())
		super.onSaveState(stateBundle)
	}

	public override fun onRestoreState(stateBundle: Bundle){
		super.onRestoreState(stateBundle)
		restoreState(stateBundle)
	}

	/**
	 * The tone goes to the presenter before the display changes, and the symbol is appended, e.g.
	 * "12" plus "#" shows "12#". Truncating at START keeps the newest symbols visible once the
	 * sequence outgrows the view.
	 */
	private fun buttonClicked(s : String){
		presenter.sendDtmf(s)
		val text = binding.dtmfScreenText
		text.ellipsize = TextUtils.TruncateAt.START
		text.text = text.text.toString() + s
	}

	private fun restoreState(savedState : Bundle?){
		// A null bundle or a missing key both give "".
		val s =  savedState?.getString(KEY_DTMF_TEXT_STATE, "") ?: ""
		// Both onCreate and onRestoreState call this method, so the empty-view check stops the
		// second call from overwriting the shown text. For example, a saved value of "123" fills
		// an empty view, and a later call finds "123" already there and does nothing.
		if(TextUtils.isEmpty(binding.dtmfScreenText.text.toString()) && !TextUtils.isEmpty(s)){
			val text = binding.dtmfScreenText
			text.ellipsize = TextUtils.TruncateAt.START
			text.text = s
		}
	}

	companion object {
		private const val KEY_DTMF_TEXT_STATE = "KEY_DTMF_TEXT_STATE"
	}
}
