/*
 * Shows a list of canned replies and a custom text field, and returns the chosen text to the
 * caller as a result. onCreate reads the chat info bundle from the saved state, builds the list
 * from the presenter's responses and wires the send button, the keyboard action and a
 * length-limiting text watcher. Each reply path writes the text under "INPUT_TEXT" into the chat
 * info and publishes a copy of it. While the device is locked, the screen is kept on and custom
 * typing is disabled.
 */
package com.lanvino.voip.ui.call.screens

import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.CallQuickResponsesBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.TextWatcherAdapter
import com.lanvino.common.util.im.SdkStringCutter
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.presenters.QuickResponsePresenter

class QuickResponseScreen : AbstractScreen<QuickResponsePresenter, CallQuickResponsesBinding>() {
    /**
     * Set in onCreate and cleared in onDestroy; onItemClick and sendResponse dereference it with
     * !!, so they rely on onCreate having read the chat info.
     */
    private var mChatInfo: Bundle? = null
    override fun getPresenterClass(): Class<out QuickResponsePresenter> {
        return QuickResponsePresenter::class.java
    }

    override fun inflateLayoutAndGetBinding(
        inflater: LayoutInflater,
    ): CallQuickResponsesBinding {
        return CallQuickResponsesBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.quickResponsesSend.onClick { sendResponse() }
        val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // keep screen awake when dialog is open while keyguard is locked
        if (keyguardManager.isKeyguardLocked) {
            // The screen may be hosted in a dialog, whose window is separate from the activity's,
            // so the keep-on flag goes on whichever window actually shows it.
            val window: Window? = if (isInsideDialog && screenHolderDialog != null) {
                screenHolderDialog!!.window
            } else {
                activity.window
            }
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // With no state bundle there is no chat info to reply into, so a hosting dialog is
        // dismissed and setup stops before the list and input listeners are attached.
        if (savedInstanceState == null) {
            if (isInsideDialog) {
                dismissScreenHolderDialog()
            }
            return
        } else {
            // A missing or null chat info entry fails fast rather than leaving the later !!
            // dereferences to fail.
            mChatInfo = savedInstanceState.getParcelable(KEY_CHAT_INFO)
                ?: throw IllegalArgumentException("Place an android.os.Bundle with chat info into the '$KEY_CHAT_INFO' value")
        }
        // Tapping a list row sends that row's text directly through onItemClick.
        val adapter: QuickResponseAdapter = QuickResponseAdapter(
            presenter.getResponses(),  { onItemClick(it) },
            branding
        )
        binding.quickResponsesList.adapter = adapter
        binding.quickResponsesList.setLayoutManager(LinearLayoutManager(activity))
        // Set once before the watcher is attached, so restored or empty text gives the right
        // initial enabled state.
        updateSendButton()
        binding.quickResponsesCustom.addTextChangedListener(mCustomMessageWatcher)
        // Returning false when nothing is sent lets the default editor handling run.
        binding.quickResponsesCustom.setOnEditorActionListener(OnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            val enterPressed = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || enterPressed) {
                // The lambda strips every character up to the space character, so a value of "
                // hi\n" becomes "hi" and whitespace-only input sends nothing.
                val trimmed = binding.quickResponsesCustom.text.toString().trim { it <= ' ' }
                val hasText = trimmed.isNotEmpty()
                if (hasText) {
                    sendResponse()
                    hideKeyboard()
                    return@OnEditorActionListener true
                }
            }
            false
        })
        // Disabled only after the listeners are set up, so the field shows the error hint instead
        // of accepting input.
        if (keyguardManager.isKeyguardLocked) {
            binding.quickResponsesCustom.isEnabled = false
            binding.quickResponsesCustom.setHint(R.string.tCallQuickResponsesErrorHint)
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {}
    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.rippleOnTouchUnbounded(binding.quickResponsesSend, ESetting.ColorCallSelection)
    }

    private fun onItemClick(item: String) {
        // The copy publishes a snapshot, although mChatInfo itself keeps the last text written.
        mChatInfo!!.putString("INPUT_TEXT", item)
        publishResult(Bundle(mChatInfo))
    }

    private fun sendResponse() {
        val inputMessage = binding.quickResponsesCustom.text.toString()
        // Sends the raw untrimmed text; the button is only enabled when the trimmed text is
        // non-empty.
        mChatInfo!!.putString("INPUT_TEXT", inputMessage)
        publishResult(Bundle(mChatInfo))
    }

    private fun updateSendButton() {
        val msg = binding.quickResponsesCustom.text.toString().trim()
        binding.quickResponsesSend.isEnabled = msg.isNotEmpty()
    }

    override fun onDestroy(configChanged: Boolean) {
        super.onDestroy(configChanged)
        // Detaches the watcher, drops the chat info and tears down the presenter.
        binding.quickResponsesCustom.removeTextChangedListener(mCustomMessageWatcher)
        mChatInfo = null
        destroyPresenter()
    }

    override fun onSaveState(stateBundle: Bundle) {
        // Restored in onRestoreState; setText there runs the watcher, which re-applies the length
        // cap and the send button state.
        stateBundle.putString(KEY_TEXT_STATE, binding.quickResponsesCustom.text.toString())
        super.onSaveState(stateBundle)
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
        super.onRestoreState(savedInstanceState)
        val restoredCustom = savedInstanceState.getString(KEY_TEXT_STATE)
        binding.quickResponsesCustom.setText(restoredCustom)
    }

    override fun getTitle(): String {
        var title = getString(R.string.tQuickResponses)
        return title
    }

    private val mCustomMessageWatcher: TextWatcher = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, added: Int) {
            // Pasting 1200 characters raises this toast; afterTextChanged then cuts the text back
            // to 1000.
            if (binding.quickResponsesCustom.getText().length > 1000) {
                toastLong(R.string.tMaximumLengthOfMessageReached)
            }
        }

        override fun afterTextChanged(editable: Editable) {
            if (editable.length > 1000) {
                SdkStringCutter.truncate(editable, 1000)
            }
            // Runs on every edit, so the button follows the trimmed text.
            updateSendButton()
        }
    }

    private val branding: Branding
        private get() = BriaGraph.branding

    companion object {
        const val KEY_CHAT_INFO: String = "CHAT_INFO"
        private const val KEY_TEXT_STATE: String = "KEY_TEXT_STATE"
    }
}
