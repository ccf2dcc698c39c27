/*
 * Shows a dialog that lists a buddy's numbers and returns the one the user taps. onCreate rebuilds
 * the participant key from a nested bundle and passes it to the presenter's init. If init fails,
 * it aborts screen creation. It then adds one clickable row and one divider for each entry in
 * presenter.numbers. A tap packs the buddy key, the chosen string and, when it can be resolved,
 * the matching PhoneNumber into a result bundle. It then publishes that bundle and closes the
 * dialog.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvino.common.controller.im.ChatParticipantBundler
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.toBundle
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.lanvino.voip.databinding.BuddyNumberChooserBinding

class ChooseNumberOfBuddyScreen :
    AbstractScreen<ChooseNumberOfBuddyPresenter, BuddyNumberChooserBinding>() {

    private val linearLayout: LinearLayout
        get() = binding.buddyNumberChooserLinearLayout

    override fun getPresenterClass(): Class<out ChooseNumberOfBuddyPresenter> {
        return ChooseNumberOfBuddyPresenter::class.java
    }

    override fun getTitle(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no bundle, or no IN_BUDDY_KEY entry, the presenter is never initialized. numbers
        // then stays empty and the list gets no rows.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IN_BUDDY_KEY)) {
                val b = savedInstanceState.getBundle(IN_BUDDY_KEY)
                // A missing IS_SIP_BUDDY flag counts as false, so the key is decoded as an XMPP
                // key.
                val isSipBuddy = savedInstanceState.containsKey(IS_SIP_BUDDY)
                        && savedInstanceState.getBoolean(IS_SIP_BUDDY)
                val key =
                    if (isSipBuddy)
                        ChatParticipantBundler.fromBundleSip(b)
                    else
                        ChatParticipantBundler.fromBundle(b)


                if (!presenter.init(key, isSipBuddy)) {
                    abortScreenCreation()
                    CrashInDebug.with("ChooseNumberOfBuddyScreen", "init presenter failed")
                }
            }
        }

        // Each number adds two children, a row and then a divider. For example, two numbers give
        // four views, with a divider after the last row too.
        for (number in presenter.numbers) {
            val textView = View.inflate(activity, R.layout.dialog_list_item, null) as TextView
            textView.text = number
            textView.onClick {
                val r = Bundle()
                // The key is serialized by its runtime type. A key of neither type is sent as an
                // empty bundle.
                val b = when (presenter.buddyKey) {
                    is XmppChatParticipantKey -> (presenter.buddyKey as XmppChatParticipantKey).toBundle()
                    is SipChatParticipantKey -> (presenter.buddyKey as SipChatParticipantKey).toBundle()
                    else -> Bundle()
                }
                r.putBundle(
                    RESULT_BUDDY_KEY, b
                )
                r.putString(RESULT_SELECTED_NUMBER, number)
                // RESULT_SELECTED_PHONE_NUMBER is left out when the presenter cannot map the
                // string back, so only RESULT_SELECTED_NUMBER is sure to be in the result.
                val phoneNumber = ChooseNumberOfBuddyPresenter.getPhoneNumber(number, presenter.buddy)
                if (phoneNumber != null) {
                    r.putParcelable(RESULT_SELECTED_PHONE_NUMBER, phoneNumber)
                }
                publishResult(r)
                dismissScreenHolderDialog()
            }
            linearLayout.addView(textView)
            val divider = View(activity)
            // The divider is divider_height pixels tall and spans the full width of the list.
            val dividerH = activity.resources.getDimensionPixelSize(R.dimen.divider_height)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerH)
            divider.setBackgroundColor(activity.getColor(R.color.primary_light))
            linearLayout.addView(divider, params)
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {}
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): BuddyNumberChooserBinding {
        return BuddyNumberChooserBinding.inflate(inflater)
    }

    /**
     * Keys shared with callers. The RESULT_ keys name entries of the published result.
     * IN_BUDDY_KEY holds the nested key bundle, and IS_SIP_BUDDY holds a boolean that picks how
     * the key is decoded.
     */
    companion object {
        const val RESULT_BUDDY_KEY = "RESULT_BUDDY_KEY"
        const val RESULT_SELECTED_NUMBER = "RESULT_SELECTED_NUMBER"
        const val RESULT_SELECTED_PHONE_NUMBER = "RESULT_SELECTED_PHONE_NUMBER"
        const val IN_BUDDY_KEY = "IN_BUDDY_KEY"
        const val IS_SIP_BUDDY = "IS_SIP_BUDDY"
    }
}
