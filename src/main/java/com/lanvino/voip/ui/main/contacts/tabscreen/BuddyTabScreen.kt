/*
 * Shows the presenter's buddy lists in one recycler and the buddy requests in a second one. The
 * main adapter is rebuilt whenever the presenter reports a mode change. Subscriptions follow the
 * screen lifecycle: onStart subscribes the presenter, then the adapter to its flowable, and then
 * refreshes the requests, while onStop disposes them in reverse order. Results from the number
 * picker come back through onNewMessage, which replays the action stored in the presenter. Search
 * text from the root screen is passed to the presenter as its query.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.BuddyRequest
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.toBundle
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.voip.R
import com.lanvino.common.databinding.BuddyTabScreenLayoutBinding
import com.lanvino.voip.ui.main.contacts.BuddyRequestActionScreen
import com.lanvino.voip.ui.main.contacts.ChooseNumberOfBuddyScreen
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter
import com.lanvino.voip.ui.main.misc.EMainScreenList
import io.reactivex.disposables.Disposable

private const val TAG = "BuddyTabScreen"
/**
 * Dialog ids and bundle keys. SURE_DELETE_DIALOG_ID and CONTACT_EDIT_OVERLAY are matched in
 * createDialog, and the delete key carries the contact ID to the confirmation.
 */
private const val SURE_DELETE_DIALOG_ID = 1
private const val RECYCLER_LAYOUT_STATE = "BUDDY_TAB_RECYCLER_LAYOUT_STATE"
private const val SIP_BUDDY_TO_DELETE_ID = "SIP_BUDDY_TO_DELETE_ID"
private const val CONTACT_EDIT_OVERLAY = 13500418

/**
 * The buddies tab (XMPP and SIP buddies): grouped by buddy group or as one alphabetical list
 * (the contact root screen's switcher toggles it), narrowed by availability and by the root
 * screen's search. Pending buddy requests are listed above, with accept/decline-all buttons when
 * there are several. A tap shows the buddy; a long press offers call, video call, IM, SMS,
 * edit and (for SIP buddies) delete.
 */
class BuddyTabScreen : AbstractScreen<BuddyTabPresenter, BuddyTabScreenLayoutBinding>(),
    ICareAboutOnlineFilter, INeedsGroupSwitcher {

    private val branding: Branding get() = BriaGraph.branding

    /**
     * The adapter for the current mode and its subscription. The subscription exists only between
     * onStart and onStop.
     */
    private var adapter: BuddyTabAdapter<*>? = null
    private var adapterSubscription: Disposable? = null
    private lateinit var requestAdapter: BuddyRequestAdapter

    override fun getPresenterClass(): Class<BuddyTabPresenter> = BuddyTabPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = BuddyTabScreenLayoutBinding.inflate(inflater)

    override fun getTitle(): String = getString(R.string.tSwitchToBuddies)

    override val isGrouped: Boolean get() = presenter.mode == BuddyTabPresenter.Mode.Grouped

    override fun toggle() {
        presenter.toggleMode()
    }

    override fun getBuddyAvailability(): BuddyAvailability = presenter.getBuddyAvailability()

    override fun setBuddyAvailability(buddyAvailability: BuddyAvailability) {
        presenter.subFilterChanged(buddyAvailability)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.buddyTabScreenLayoutRecycler.layoutManager = LinearLayoutManager(activity)
        // Starts with the current request list; updateRequests refreshes it later.
        requestAdapter = BuddyRequestAdapter(presenter.getBuddyRequestItems(), ::onBuddyRequestClicked, branding)
        binding.buddyRequestRecycler.layoutManager = LinearLayoutManager(activity)
        binding.buddyRequestRecycler.adapter = requestAdapter
        binding.buddyRequestsButtonAcceptAll.onClick { presenter.acceptAllBuddyRequests() }
        binding.buddyRequestsButtonDeclineAll.onClick { presenter.declineAllBuddyRequests() }
        binding.buddyListAddButton.onClick { addBuddy() }
        setupAdapter()
        // Restores the scroll position after setupAdapter has attached an adapter. On first
        // creation there is no saved state, so null is passed.
        binding.buddyTabScreenLayoutRecycler.layoutManager?.onRestoreInstanceState(savedInstanceState?.getParcelable(RECYCLER_LAYOUT_STATE))
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)
        adapterSubscription = adapter?.subscribe()
        updateRequests()
    }

    override fun onStop(finishing: Boolean) {
        // The adapter is disposed before the presenter unsubscribes, the reverse of onStart.
        adapterSubscription?.dispose()
        adapterSubscription = null
        presenter.unsubscribe(this)
        super.onStop(finishing)
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)
        stateBundle.putParcelable(RECYCLER_LAYOUT_STATE, binding.buddyTabScreenLayoutRecycler.layoutManager?.onSaveInstanceState())
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorFloatingActionButton(binding.buddyListAddButton, ESetting.ColorBrandDefault)
    }

    /** The adapter of the current mode: grouped or flat. */
    private fun setupAdapter() {
        // The old adapter's subscription is disposed before the adapter is replaced, so only one
        // list pipeline runs. If the screen is not started, subscribing is left to onStart.
        adapterSubscription?.dispose()
        val newAdapter: BuddyTabAdapter<*> = when (presenter.mode) {
            BuddyTabPresenter.Mode.Grouped -> BuddyGroupAdapter(
                presenter.groupViewItems,
                { item -> item.buddy?.let(::showBuddy) },
                { view, item -> item.buddy?.let { showOptions(view, it) } },
                presenter::startOneAtOnePtt,
                branding,
                presenter.groupedAdapterState
            )
            BuddyTabPresenter.Mode.FlatList -> BuddyFlatListAdapter(
                presenter.flatListAdapterState,
                presenter.flatListItems,
                { item -> showBuddy(item.buddy) },
                { view, item -> showOptions(view, item.buddy) },
                presenter::startOneAtOnePtt,
                branding
            )
        }
        adapter = newAdapter
        binding.buddyTabScreenLayoutRecycler.adapter = newAdapter
        if (state == AbstractScreen.EScreenState.STARTED || state == AbstractScreen.EScreenState.RESUMED) {
            adapterSubscription = newAdapter.subscribe()
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        when (event.type) {
            // Handlers run through post because the presenter fires some events from io and
            // computation threads.
            BuddyTabPresenter.Events.SHOW_TOAST -> post { toastLong(event.data.toString()) }
            BuddyTabPresenter.Events.SHOW_CONVERSATION -> post { coordinator.flow(event.data as Bundle).goTo(EMainScreenList.CONVERSATION) }
            BuddyTabPresenter.Events.SHOW_CHOOSE_NUMBER_XMPP_DIALOG,
            BuddyTabPresenter.Events.SHOW_CHOOSE_NUMBER_SIP_DIALOG -> post { chooseNumber(event.data as Buddy) }
            BuddyTabPresenter.Events.MODE_UPDATED -> post { setupAdapter() }
            BuddyTabPresenter.Events.REQUESTS_UPDATED -> post { updateRequests() }
            BuddyTabPresenter.Events.SETUP_VISIBILITY -> post { updateIndexerVisibility() }
        }
    }

    private fun updateRequests() {
        requestAdapter.setItems(presenter.getBuddyRequestItems())
        binding.buddyRequestRootContainer.setVisible(presenter.isBuddyRequestRecyclerContainerVisible())
        binding.buddyRequestsButtonContainer.setVisible(presenter.isBuddyRequestButtonsContainerVisible())
    }

    /**
     * The indexer appears only in flat mode with more than 10 sections: 11 sections show it, 10
     * hide it.
     */
    private fun updateIndexerVisibility() {
        binding.buddyTabScreenLayoutRecycler.setAlphabetIndexerVisibility(
            presenter.mode == BuddyTabPresenter.Mode.FlatList && presenter.flatListAdapterState.cachedData.sections.sections.size > 10
        )
    }

    private fun onBuddyRequestClicked(buddyRequest: BuddyRequest) {
        showScreenForResult(EMainScreenList.BUDDY_REQUEST_ACTIONS, Bundle().apply {
            putString(BuddyRequestActionScreen.BUDDY_REQUEST_URI, buddyRequest.uri)
        })
    }

    /**
     * Buddy types other than XMPP and SIP are ignored.
     */
    private fun showBuddy(buddy: Buddy) {
        when (buddy) {
            is XmppBuddy -> coordinator.flow(Bundle().apply { putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", buddy.buddyKey) })
                .goTo(EMainScreenList.XMPP_BUDDY_DISPLAY)
            is SipBuddy -> coordinator.flow(ContactDisplayScreen.bundleForAndroidContact(buddy.contact)).goTo(EMainScreenList.CONTACT_DISPLAY)
        }
    }

    private fun showOptions(view: View, buddy: Buddy) {
        // No long-press menu is shown in tablet mode.
        if (isInTabletMode) return
        val menu = PopupMenu(activity, view, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        menu.inflate(R.menu.contact_list_operations)
        menu.menu.apply {
            findItem(R.id.contact_option_call)?.isVisible = presenter.isAudioCallOptionVisible(buddy)
            findItem(R.id.contact_option_video_call)?.isVisible = presenter.isVideoCallOptionVisible(buddy)
            findItem(R.id.contact_option_im)?.isVisible = presenter.canSendImActiveItem(buddy)
            findItem(R.id.contact_option_sms)?.isVisible = presenter.isSmsOptionVisible(buddy)
            // Edit and delete are offered only for SIP buddies, and both favorite entries are
            // always removed.
            findItem(R.id.contact_option_edit)?.isVisible = buddy is SipBuddy
            findItem(R.id.contact_option_delete)?.isVisible = buddy is SipBuddy
            removeItem(R.id.contact_option_add_favorite)
            removeItem(R.id.contact_option_remove_favorite)
        }
        menu.onMenuItemClickWithCatch { item ->
            when (item.itemId) {
                R.id.contact_option_view -> showBuddy(buddy)
                R.id.contact_option_call -> presenter.chooseNumberForAction(buddy, BuddyTabPresenter.LongPressMenuAction.AUDIO_CALL)
                R.id.contact_option_video_call -> presenter.chooseNumberForAction(buddy, BuddyTabPresenter.LongPressMenuAction.VIDEO_CALL)
                R.id.contact_option_im -> presenter.sendIm(buddy)
                R.id.contact_option_sms -> presenter.chooseNumberForAction(buddy, BuddyTabPresenter.LongPressMenuAction.SEND_SMS)
                R.id.contact_option_edit -> (buddy as? SipBuddy)?.let(::editSipBuddy)
                R.id.contact_option_delete -> (buddy as? SipBuddy)?.let {
                    // Deletion waits for the confirmation dialog, which gets the contact ID
                    // through the bundle.
                    showDialog(SURE_DELETE_DIALOG_ID, Bundle().apply { putString(SIP_BUDDY_TO_DELETE_ID, it.contact.id) })
                }
            }
        }
        showPopupMenu(menu)
    }

    /** More than one number: the user picks the one the long-press action uses. */
    private fun chooseNumber(buddy: Buddy) {
        // The key bundle and the SIP flag let the picker screen find the buddy again.
        val key = when (buddy) {
            is XmppBuddy -> buddy.key.toBundle()
            is SipBuddy -> buddy.key.toBundle()
        }
        showScreenForResult(EMainScreenList.CHOOSE_NUMBER_OF_BUDDY, Bundle().apply {
            putBundle(ChooseNumberOfBuddyScreen.IN_BUDDY_KEY, key)
            putBoolean(ChooseNumberOfBuddyScreen.IS_SIP_BUDDY, buddy is SipBuddy)
        })
    }

    /**
     * A picker result replays the action stored by chooseNumberForAction. SMS reads the parcelable
     * PhoneNumber, and other actions read the number string. From the root screen, a search value
     * sets the query, while close or clear resets it to empty.
     */
    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        if (sender === EMainScreenList.CHOOSE_NUMBER_OF_BUDDY) {
            if (presenter.longPressMenuAction == BuddyTabPresenter.LongPressMenuAction.SEND_SMS) {
                presenter.sendSms(message.getParcelable<PhoneNumber>(ChooseNumberOfBuddyScreen.RESULT_SELECTED_PHONE_NUMBER))
            } else {
                presenter.makeCall(presenter.longPressMenuBuddy, message.getString(ChooseNumberOfBuddyScreen.RESULT_SELECTED_NUMBER), presenter.longPressMenuAction)
            }
        } else if (sender === EMainScreenList.CONTACT_ROOT_SCREEN) {
            when {
                message.containsKey(ContactTabScreen.KEY_CONTACT_TAB_SEARCH_VALUE) ->
                    presenter.initSearch(message.getString(ContactTabScreen.KEY_CONTACT_TAB_SEARCH_VALUE) ?: "")
                message.containsKey(ContactTabScreen.KEY_CONTACT_TAB_SEARCH_CLOSE) ||
                message.containsKey(ContactTabScreen.KEY_CONTACT_TAB_SEARCH_CLEAR) -> presenter.initSearch("")
            }
        }
    }

    private fun editSipBuddy(buddy: SipBuddy) {
        showEdit(Bundle().apply {
            putSerializable(ContactEditPresenter.KEY_CONTACT_TYPE, ContactEditPresenter.ContactType.BUDDIES)
            putString(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_EDIT)
            putString("CONTACT_ID", buddy.contact.id)
        })
    }

    private fun addBuddy() {
        // Addable accounts are checked before presence, so with no account the account toast is
        // shown even when offline.
        if (presenter.getAllBuddyAddableAccounts().isEmpty()) {
            toastLong(R.string.tAddingXmppBuddyWithoutActiveAccount)
            return
        }
        if (presenter.isPresenceStatusOffline()) {
            toastLong(R.string.tBuddyAddUnabledWhenOffline)
            return
        }
        coordinator.flow().goTo(EMainScreenList.XMPP_BUDDY_ADD)
    }

    private fun showEdit(bundle: Bundle) {
        // On tablets the edit screen opens as an overlay dialog; elsewhere it is navigated to.
        if (isInTabletMode) showDialog(CONTACT_EDIT_OVERLAY, bundle)
        else coordinator.flow(bundle).goTo(EMainScreenList.CONTACT_EDIT)
    }

    /**
     * The delete confirmation cannot be cancelled with back. Yes passes the stored contact ID, or
     * an empty ID if it is missing.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog? = when (which) {
        SURE_DELETE_DIALOG_ID -> AlertDialog.Builder(activity)
            .setMessage(R.string.tAreYouSureDialog)
            .setCancelable(false)
            .setPositiveButton(R.string.tYes) { _, _ -> presenter.deleteSipBuddy(data?.getString(SIP_BUDDY_TO_DELETE_ID) ?: "") }
            .setNegativeButton(R.string.tNo, null)
            .create()
        CONTACT_EDIT_OVERLAY -> ScreenHolderDialog.builder(activity)
            .screen(EMainScreenList.CONTACT_EDIT)
            .style(4)
            .bundle(data)
            .build()
        else -> super.createDialog(which, data)
    }

    /**
     * The picker and request-action screens open as dialogs without titles; other screens fall
     * back to the base class.
     */
    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? =
        if (whichScreen === EMainScreenList.CHOOSE_NUMBER_OF_BUDDY || whichScreen === EMainScreenList.BUDDY_REQUEST_ACTIONS) {
            ScreenHolderDialog.builder(activity).screen(whichScreen).style(0).showTitle(false).bundle(data).build()
        } else super.createDialogForResult(whichScreen, data)
}
