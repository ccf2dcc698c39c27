/*
 * Lists one voicemail row per account from the presenter, each showing new and saved message
 * counts and a button that calls that account's voicemail. populate rebuilds every row from
 * scratch and runs on create, on each badge emission while the screen is started, and on
 * VM_STATUS_UPDATED presenter events. The presenter event subscription and the badge subscription
 * both begin in onStart, and the presenter is destroyed in onDestroy.
 */
package com.lanvino.voip.ui.call

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.settings.EAccountSetting.AccountName
import com.lanvino.common.controller.settings.EAccountSetting.MwiSubscription
import com.lanvino.common.controller.settings.EAccountSetting.MwiWaitingMsg
import com.lanvino.common.controller.settings.EAccountSetting.NewVMCount
import com.lanvino.common.controller.settings.EAccountSetting.SavedVMCount
import com.lanvino.common.controller.settings.EAccountSetting.VMNumber
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R
import com.lanvino.voip.databinding.VoiceMailScreenBinding
import com.lanvino.voip.ui.call.VoiceMailPresenter.VoiceMailPresenterEvents.VM_STATUS_UPDATED

import io.reactivex.android.schedulers.AndroidSchedulers

class VoiceMailScreen : AbstractScreen<VoiceMailPresenter, VoiceMailScreenBinding>() {

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): VoiceMailScreenBinding {
        return VoiceMailScreenBinding.inflate(inflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        populate()
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
        // Emissions are moved to the main thread because populate changes views; errors go to
        // CrashInDebug, and the subscription is kept in mStartStopDisposables.
        mStartStopDisposables.add(
            presenter.badgeObservableWithInitialValue
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { populate() },
                    {e -> CrashInDebug.with("VoiceMailScreen", e)}
                )
        )
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        destroyPresenter()
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        if (VM_STATUS_UPDATED == event.type) {
            populate()
        }
    }

    override fun getPresenterClass(): Class<out VoiceMailPresenter> = VoiceMailPresenter::class.java
    override fun getTitle(): String = getString(R.string.tVoiceMail)

    private fun populate() {
        // Clearing first keeps repeated calls from stacking duplicate rows; when messages are
        // hidden the container is simply left empty.
        binding.voicemailDetailsScreenLlContainer.removeAllViews()
        if (presenter.areMessagesHidden()) {
            return
        }
        val inflater = LayoutInflater.from(activity)
        for (acct in presenter.accountList) {
            val detailsItem =
                inflater.inflate(R.layout.voice_mail_details_item, null) as LinearLayout
            val tvAccountName =
                detailsItem.findViewById<TextView>(R.id.voicemail_details_tvAccountName)
            tvAccountName.text = acct.getStr(AccountName)

            val vmNumber = acct.getStr(VMNumber)
            // Both null and an empty string count as having no voicemail number.
            val hasValidVMNumber = !(vmNumber == null || vmNumber.isEmpty())

            val tvNewMessages =
                detailsItem.findViewById<TextView>(R.id.voicemail_details_tvNewMessages)
            // Each row starts with plain text and no background; the highlight is only added in
            // the branches below.
            tvNewMessages.setTextColor(activity.getColor(R.color.textPrimaryColor))
            tvNewMessages.setBackgroundResource(0)

            val tvSavedMessages =
                detailsItem.findViewById<TextView>(R.id.voicemail_details_tvSavedMessages)
            // Counts are shown only when the account is registered, has MWI subscription on and
            // has a voicemail number; failing any of these, both fields read not available.
            if (acct.state == ERegistrationState.Registered && acct.getBool(MwiSubscription) && hasValidVMNumber) {
                // Any positive new count, e.g. 2, gets the circle background and white text.
                if (acct.getInt(NewVMCount) > 0) {
                    tvNewMessages.setBackgroundResource(R.drawable.tab_indicator_circle)
                    tvNewMessages.setTextColor(activity.getColor(R.color.white))
                }
                val llSavedMessages =
                    detailsItem.findViewById<LinearLayout>(R.id.voicemail_details_llSavedMessages)
                llSavedMessages.visibility = View.VISIBLE
                // When both counts are -1 the MWI waiting message is shown instead, circled if it
                // matches tYes ignoring case, and the saved row is hidden; the check above does
                // not highlight -1.
                if (acct.getInt(NewVMCount) == -1 && acct.getInt(SavedVMCount) == -1) {
                    if (acct.getStr(MwiWaitingMsg).equals(getString(R.string.tYes), true)) {
                        tvNewMessages.setBackgroundResource(R.drawable.tab_indicator_circle)
                    }
                    tvNewMessages.text = acct.getStr(MwiWaitingMsg)
                    llSavedMessages.visibility = View.GONE
                } else if (acct.getInt(NewVMCount) == -2 && acct.getInt(SavedVMCount) == -2) {
                    tvNewMessages.text = getString(R.string.tVoiceMailDetailsNotAvailable)
                    tvSavedMessages.text = getString(R.string.tVoiceMailDetailsNotAvailable)
                } else {
                    // Any other pair is shown as the raw numbers, e.g. 4 and 7 appear as "4" and
                    // "7".
                    tvNewMessages.text = acct.getInt(NewVMCount).toString()
                    tvSavedMessages.text = acct.getInt(SavedVMCount).toString()
                }
            } else {
                tvNewMessages.text = getString(R.string.tVoiceMailDetailsNotAvailable)
                tvSavedMessages.text = getString(R.string.tVoiceMailDetailsNotAvailable)
            }
            val llNewMessages =
                detailsItem.findViewById<LinearLayout>(R.id.voicemail_details_llNewMessages)
            llNewMessages.invalidate()

            val bCallVoiceMail =
                detailsItem.findViewById<Button>(R.id.voicemail_details_bCallVoiceMail)
            bCallVoiceMail.onClick {
                // callVoiceMail returns an error text or null, and only a non-null result is shown
                // as a long toast.
                val errorStr = presenter.callVoiceMail(acct)
                if (errorStr != null) {
                    toastLong(errorStr)
                }
            }
            // The button's enabled state depends only on a non-empty voicemail number, not on
            // registration, and a disabled button is drawn in primary_light.
            var enabled = false
            if (!TextUtils.isEmpty(acct.getStr(VMNumber))) {
                enabled = true
            }
            bCallVoiceMail.isEnabled = enabled
            val colorId = if (enabled) R.color.textPrimaryColor else R.color.primary_light
            bCallVoiceMail.setTextColor(activity.getColor(colorId))

            // Rows are inflated without a parent and attached here once fully set up.
            binding.voicemailDetailsScreenLlContainer.addView(detailsItem)
        }
    }
}
