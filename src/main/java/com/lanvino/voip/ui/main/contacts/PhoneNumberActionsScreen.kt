/*
 * Shows the actions available for one contact phone number and lets the user switch the account
 * that performs them. onCreate passes its bundle to the presenter and keeps it in mConfig, so an
 * account picked on the account-select screen can be written back into that bundle and applied
 * again. The screen subscribes to the presenter in onStart and unsubscribes in onStop. Presenter
 * events refresh the list and account name, open the dialer or a conversation, show a toast, or
 * close the holding dialog. Item taps are reported to analytics before the presenter handles them.
 */
package com.lanvino.voip.ui.main.contacts

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PhoneNumberActionBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen

class PhoneNumberActionsScreen: AbstractScreen<PhoneNumberActionsPresenter, PhoneNumberActionBinding>() {
    companion object {
        const val KEY_PHONE_NUMBER= "KEY_PHONE_NUMBER"
        const val KEY_CONTACT_NAME = "KEY_CONTACT_NAME"
        const val KEY_SELECTED_ACCOUNT = "KEY_SELECTED_ACCOUNT"
    }

    private lateinit var adapter: PhoneNumberActionsAdapter

    private val branding get() = BriaGraph.branding
    private val coloring get() = BriaGraph.coloring

    private val accountContainer: ViewGroup get() = binding.phoneNumberActionAccountContainer
    private val accountName get() = binding.phoneNumberActionAccountName
    private val accountChange get() = binding.phoneNumberActionAccountChange
    private val recyclerView get() = binding.phoneNumberActionList

    /**
     * Stays null until a non-null bundle is applied; while it is null, an account-select result is
     * ignored and changeAccount sends -1.
     */
    private var mConfig: Bundle? = null // Configuration stored as Bundle to support account change

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PhoneNumberActionBinding {
        return PhoneNumberActionBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<PhoneNumberActionsPresenter> = PhoneNumberActionsPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configuration is applied before the adapter is built, so the first setItems call reads
        // items from a presenter that already has the number, name and account.
        applyScreenConfig(savedInstanceState)
        accountChange.onClick { changeAccount() }
        adapter = PhoneNumberActionsAdapter(::onItemClick, branding, coloring)
        adapter.setItems(presenter.items)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    /** Read arguments and pass them to the presenter */
    protected fun applyScreenConfig(config: Bundle?) {
        if (config != null) {
            // A missing account key gives -1, and a missing name gives null. The number is null
            // when it is absent or is not a PhoneNumber.
            val accountId = config.getInt(KEY_SELECTED_ACCOUNT, -1)
            val number = config.getParcelable<Parcelable>(KEY_PHONE_NUMBER) as? PhoneNumber
            val name = config.getString(KEY_CONTACT_NAME, null)
            presenter.setConfiguration(accountId, number, name)
            // The same Bundle object is kept, not a copy, so onNewMessageObject changes this
            // instance directly.
            mConfig = config
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
        // The change-account button follows the presenter's stream, and mStartStopDisposables ties
        // this subscription to the start/stop cycle.
        presenter.isAccountPickerVisible()
                .subscribeOnStart(mStartStopDisposables) { accountChange.setVisible(it) }
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.rippleOnTouchUnbounded(accountChange, ESetting.ColorBrandDefault)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        destroyPresenter()
    }

    override fun getTitle(): String = getString(R.string.tEmptyString)

    // Account selection

    private fun changeAccount() {
        val bundle = Bundle(2)
        // Uses the same -1 default as applyScreenConfig when there is no config or no stored
        // account.
        bundle.putInt("ACCOUNT_ID", mConfig?.getInt(KEY_SELECTED_ACCOUNT, -1) ?: -1)
        bundle.putSerializable("ACCOUNT_FILTER", AccountSelectScreen.FilterType.ActiveSipOrSmsApi)
        // The chosen account comes back as an AccountSelectScreen.Result and is handled in
        // onNewMessageObject.
        showScreenForResult(EMainScreenList.ACCOUNT_SELECT, 8, bundle)
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        if (message is AccountSelectScreen.Result) {
            val result = message
            if (mConfig != null) {
                // For example, picking the account with id 5 sets KEY_SELECTED_ACCOUNT to 5.
                // Reapplying the whole bundle then gives the presenter account 5 with the same
                // number and name.
                mConfig!!.putInt(KEY_SELECTED_ACCOUNT, result.account.id)
                applyScreenConfig(mConfig)
            }
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    // Item clicks

    private fun onItemClick(item: PhoneNumberActionsPresenter.Item) {
        BIAnalytics.get().reportUIClick("Dial-from-Contact-details")
        presenter.onActionSelected(item)
    }

    // Events

    override fun onPresenterEvent(event: PresenterEvent) {
        // The cast throws if an event type from any other enum reaches this screen.
        val e = event.type as PhoneNumberActionsPresenter.Events
        Log.i("PhoneNumberActionsScreen", "Presenter Event: " + e.name)
        when (e) {
            PhoneNumberActionsPresenter.Events.REFRESH_SCREEN -> refreshUi()
            PhoneNumberActionsPresenter.Events.SHOW_DIALER -> {
                // The event's bundle becomes the dialer flow's data, and this dialog closes so it
                // does not stay over the dialer.
                coordinator.flow(event.data as Bundle?).goTo(EMainScreenList.DIALER)
                dismissScreenHolderDialog()
            }
            PhoneNumberActionsPresenter.Events.SHOW_INFO -> {
                // The !! throws if an info event arrives without a message.
                toastLong((event.data as String?)!!)
                dismissScreenHolderDialog()
            }
            PhoneNumberActionsPresenter.Events.DISMISS_DIALOG -> dismissScreenHolderDialog()
            PhoneNumberActionsPresenter.Events.GO_TO_CHAT -> {
                // Same pattern as the dialer branch, but it opens the conversation screen.
                coordinator.flow(event.data as Bundle?).goTo(EMainScreenList.CONVERSATION)
                dismissScreenHolderDialog()
            }
        }
    }

    /**
     * Pulls the current items and account name from the presenter; it runs on each REFRESH_SCREEN
     * event, including after an account change.
     */
    private fun refreshUi() {
        adapter.setItems(presenter.items)
        accountName.text = presenter.getActiveAccountName()
    }
}
