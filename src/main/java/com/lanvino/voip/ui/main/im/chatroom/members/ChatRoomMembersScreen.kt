/*
 * Shows the members of one chat room in a searchable list and lets the user call, message, remove,
 * re-invite or add members. The screen subscribes to ChatRoomMembersPresenter in onCreate and
 * unsubscribes in onDestroy. Search text and adapter clicks go to the presenter, and the presenter
 * answers through onPresenterEvent, which switches between the progress bar, the list and the info
 * text or opens other screens. Results from the number chooser and the member picker come back
 * through onNewMessage and onNewMessageObject and are passed on to the presenter. Scroll position,
 * search state and visible info text are saved in onSaveState and restored in onCreate.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ChatParticipantBundler
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.im.toBundle
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.databinding.ChatRoomMembersScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.shared.pickers.ChatRoomMembersPickerScreen
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Screen whose list content, filtering and member actions all live in ChatRoomMembersPresenter;
 * this class only binds views, routes results and reacts to presenter events.
 */
class ChatRoomMembersScreen : AbstractScreen<ChatRoomMembersPresenter, ChatRoomMembersScreenBinding>() {

    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: ChatRoomMembersAdapter
    /**
     * Request id that showPhoneItemActionsDialog passes to showDialog and that createDialog
     * matches to build the phone-action bottom sheet.
     */
    private val PHONE_ITEM_ACTIONS_DIALOG = 13631493



    /**
     * Keys for the saved-state bundle; KEY_CHAT_ROOM_ID is public so callers can pass the room to
     * open in the screen's bundle.
     */
    companion object {
        private const val TAG = "ChatRoomMembersScreen"
        private const val SEARCH_STATE = "SEARCH_STATE"
        private const val KEY_INFO_TEXT_STATE = "INFO_TEXT_STATE"
        private const val KEY_LINEAR_LAYOUT_STATE = "LINEAR_LAYOUT_STATE"
        const val KEY_CHAT_ROOM_ID = "KEY_CHAT_ROOM_ID"
    }

    /**
     * Read from BriaGraph on each access rather than cached.
     */
    private val branding: Branding
        get() = BriaGraph.branding

    /**
     * The view getters read from binding on every access, so they are only usable once the layout
     * has been inflated.
     */
    private val mSearchView: CustomSearchView
        get() = binding.chatRoomMembersScreenSearchView

    private val mProgressBar: ProgressBar
        get() = binding.chatRoomMembersProgressBar

    private val mRecyclerView: RecyclerView
        get() = binding.chatRoomMembersScreenRecyclerView

    private val mInfo: TextView
        get() = binding.chatRoomMembersScreenInfo

    private val addMemberFab: FloatingActionButton
        get() = binding.chatRoomMembersScreenAddMember

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ChatRoomMembersScreenBinding {
        return ChatRoomMembersScreenBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<ChatRoomMembersPresenter> {
        return ChatRoomMembersPresenter::class.java
    }

    override fun getTitle(): String {
        return getString(R.string.tChatRoomMembers)
    }

    override fun getMenuId(): Int {
        return R.menu.chat_room_members_menu
    }

    /**
     * parseBundle runs before the adapter is built, so initForRoom has been called with the room
     * id before getData() and adapterState are handed to the adapter.
     */
    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)
        mToolbar = binding.toolbarLeft.screenToolbarLeft
        presenter.subscribe(this)
        // savedBundle carries both the room id and any saved info text, so one pass restores both.
        parseBundle(savedBundle)

        mLinearLayoutManager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = mLinearLayoutManager

        mAdapter = ChatRoomMembersAdapter(ActionsHandlerImpl(), presenter.getData(), presenter.adapterState, branding)
        mRecyclerView.adapter = mAdapter

        // Layout-manager state is restored only after the adapter is attached, so the saved scroll
        // position applies to the populated list.
        savedBundle?.let {
            it.getParcelable<Parcelable>(KEY_LINEAR_LAYOUT_STATE)?.also {
                mLinearLayoutManager.onRestoreInstanceState(it)
            }
            mSearchView.restoreState(it.getBundle(SEARCH_STATE))
        }
        mSearchView.setEventHandler(object : CustomSearchView.EventHandler {
            override fun searchFor(searchString: String) {
                presenter.filterBy(searchString)
            }

            override fun onClear() {}
            override fun onOpened() {}
            override fun onClosed() {}
        })
        mSearchView.setDelayedSearchInterval(0)
        // Hidden at start; the DATA_LOADING event is what shows it.
        setVisible(mProgressBar, false)
        addMemberFab.onClick { addMember() }
    }

    /**
     * A new config bundle that holds KEY_CHAT_ROOM_ID re-initialises the presenter for that room.
     */
    override fun onNewConfig(bundle: Bundle?) {
        super.onNewConfig(bundle)
        parseBundle(bundle)
    }

    /**
     * A null bundle changes nothing. A non-null bundle without KEY_INFO_TEXT_STATE hides the info
     * text, so a bundle that holds only the room id always starts with the info hidden.
     */
    private fun parseBundle(bundle: Bundle?) {
        bundle?.let {
            if (it.containsKey(KEY_CHAT_ROOM_ID)) {
                presenter.initForRoom(it.getLong(KEY_CHAT_ROOM_ID))
            }
            if (it.containsKey(KEY_INFO_TEXT_STATE)) {
                mInfo.text = it.getString(KEY_INFO_TEXT_STATE)
                setVisible(mInfo, true)
            } else {
                setVisible(mInfo, false)
            }
        }
    }

    /**
     * Unsubscribing before super stops presenter events from reaching a screen that is being torn
     * down.
     */
    override fun onDestroy(finishing: Boolean) {
        presenter.unsubscribe(this)
        super.onDestroy(finishing)
    }

    /**
     * Both subscriptions go into mStartStopDisposables, so they only run between start and stop.
     * The add-member button shows or hides with each value the presenter emits.
     */
    override fun onStart(savedBundle: Bundle?) {
        super.onStart(savedBundle)
        presenter.getAddMemberVisibleObservable().subscribeOnStart(mStartStopDisposables) {
            setVisible(addMemberFab, it)
        }
        mAdapter.onStart(mStartStopDisposables)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorProgressBar(mProgressBar, ESetting.ColorBrandTint)
        branding.colorFloatingActionButton(addMemberFab, ESetting.ColorBrandDefault)
    }

    /**
     * The search view is closed and its handler removed only when the screen is finishing, so no
     * filterBy call can reach the presenter afterwards.
     */
    override fun onStop(finishing: Boolean) {
        if (finishing) {
            mSearchView.close()
            mSearchView.setEventHandler(null)
        }
        super.onStop(finishing)
    }

    /**
     * Info text is stored only while visible. On restore, parseBundle shows it when the key is
     * present and hides it otherwise.
     */
    override fun onSaveState(stateBundle: Bundle) {
        stateBundle.putParcelable(KEY_LINEAR_LAYOUT_STATE, mLinearLayoutManager.onSaveInstanceState())
        stateBundle.putBundle(SEARCH_STATE, mSearchView.saveState())
        if (mInfo.visibility == View.VISIBLE) {
            stateBundle.putString(KEY_INFO_TEXT_STATE, mInfo.text.toString())
        }
        super.onSaveState(stateBundle)
    }

    /**
     * The number chooser returns the buddy key as a bundle and the chosen number, and both go to
     * callXmppNumber. super is still called for every sender.
     */
    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        if (sender === EMainScreenList.CHOOSE_NUMBER_OF_BUDDY) {
            val buddyKey = ChatParticipantBundler.fromBundle(
                    message.getBundle("RESULT_BUDDY_KEY"))
            val number = message.getString("RESULT_SELECTED_NUMBER")
            presenter.callXmppNumber(buddyKey, number)
        }
        super.onNewMessage(message, sender)
    }

    /**
     * Unlike onNewMessage, super is skipped when the picker result is handled. Any other sender is
     * passed up.
     */
    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        if (sender === EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN) {
            val result = message as ChatRoomMembersPickerScreen.Result
            presenter.inviteMembers(result.buddies)
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    /**
     * Builds the dialogs opened through showScreenForResult. The number chooser is always a plain
     * untitled dialog. The member picker is a full dialog on phones and a popover anchored to the
     * add-member button on tablets. Any other screen falls through to super.
     */
    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog {
        if (whichScreen === EMainScreenList.CHOOSE_NUMBER_OF_BUDDY) {
            return ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.CHOOSE_NUMBER_OF_BUDDY)
                    .style(0)
                    .showTitle(false)
                    .bundle(data)
                    .build()
        }
        if (whichScreen === EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN) {
            return if (!isInTabletMode) {
                ScreenHolderDialog.builder(activity)
                        .screen(whichScreen)
                        .style(4)
                        .bundle(data)
                        .build()
            } else {
                // The presenter's toolbar colour is decoded once and used for both the arrow and
                // the background so they match.
                val backgroundColor = Coloring.decodeColor(presenter.toolbarColor)
                ScreenHolderDialog.builder(activity)
                        .screen(whichScreen)
                        .anchorView(addMemberFab)
                        .gravity(Gravity.TOP)
                        .arrowDirection(Gravity.LEFT)
                        .arrowColor(backgroundColor)
                        .backgroundColor(backgroundColor)
                        .bundle(data)
                        .build()
            }
        }
        return super.createDialogForResult(whichScreen, data)
    }

    /**
     * Pairs with showPhoneItemActionsDialog; the bundle it built becomes the bottom sheet's input.
     */
    override fun createDialog(which: Int, data: Bundle?): Dialog {
        if (which == PHONE_ITEM_ACTIONS_DIALOG) {
            return ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.PHONE_ACTION_SELECT)
                    .bottomSheet()
                    .bundle(data)
                    .build()
        }
        return super.createDialog(which, data)
    }

    /**
     * The search menu item opens the search view and consumes the click. Every other item,
     * including a null one, goes to super.
     */
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        return when (menuItem?.itemId) {
            R.id.chat_room_members_mi_search -> {
                mSearchView.open(true)
                true
            }

            else -> {
                super.onMenuItemClick(menuItem)
            }
        }

    }

    /**
     * Pre-selects every known buddy whose jid is in tentativeMembers and sends activeMembers
     * separately. For example, with tentativeMembers = {a@x} and buddies a@x and b@x, only a@x's
     * buddyKey is pre-selected. The picker's answer arrives in onNewMessageObject.
     */
    private fun addMember() {
        val allBuddies = BriaGraph.xmppBuddies.getAllBuddies();
        val initiallySelectedBuddies: MutableList<XmppBuddy> = ArrayList()
        for (buddy in allBuddies) {
            val jid = buddy.key.jid.rawValue
            if (presenter.tentativeMembers.contains(jid)) {
                initiallySelectedBuddies.add(buddy)
            }
        }

        var args = Bundle().apply {
            putStringArrayList("CHAT_ROOM_MEMBERS", ArrayList<String>(presenter.activeMembers))
            val selectedValues = initiallySelectedBuddies.map { xmppBuddy ->
                xmppBuddy.buddyKey
            }
            putStringArrayList("INITIALLY_SELECTED_BUDDIES",
                    ArrayList(selectedValues))
        }
        showScreenForResult(EMainScreenList.CHAT_ROOMS_MEMBERS_PICKER_SCREEN, args)
    }


    /**
     * Every event's type must be a ChatRoomMembersPresenter.Events value, because the cast fails
     * for any other type.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
        val eventType = event.type as ChatRoomMembersPresenter.Events
        Log.d(TAG, "OnPresenterEvent ${eventType.name}")
        when (eventType) {
            ChatRoomMembersPresenter.Events.DATA_LOADING -> {
                setVisible(mProgressBar, true)
                setVisible(mRecyclerView, false)
                setVisible(mInfo, false)
            }

            // The Boolean data is true when there is nothing to show. The info text then reads "no
            // results" while the search is open with text, and "no members" otherwise. Null data
            // leaves visibility as it was, but the adapter is still refreshed.
            ChatRoomMembersPresenter.Events.DATA_LOADED -> {
                setVisible(mProgressBar, false)
                (event.data as Boolean?)?.let {
                    if (it) {
                        setVisible(mRecyclerView, false)
                        setVisible(mInfo, true)
                        if (mSearchView.isOpen && !mSearchView.isEmpty) {
                            mInfo.text = getString(R.string.tNoResults)
                        } else {
                            mInfo.text = getString(R.string.tChatRoomNoMembers)
                        }
                    } else {
                        setVisible(mRecyclerView, true)
                        setVisible(mInfo, false)
                    }
                }
                mRecyclerView.adapter?.notifyDataSetChanged()
            }

            ChatRoomMembersPresenter.Events.GO_UP ->
                coordinator.flow().goUp()

            // The buddy key goes out as IN_BUDDY_KEY. The chooser's reply comes back as
            // RESULT_BUDDY_KEY and RESULT_SELECTED_NUMBER in onNewMessage.
            ChatRoomMembersPresenter.Events.SHOW_NUMBER_CHOOSER_FOR_CALL -> {
                val buddy = (event.data as XmppBuddy)
                val args = Bundle()
                args.putBundle("IN_BUDDY_KEY", buddy.key.toBundle())
                showScreenForResult(EMainScreenList.CHOOSE_NUMBER_OF_BUDDY, args)
            }

            ChatRoomMembersPresenter.Events.GO_TO_IM_CONVERSATION -> {
                coordinator.flow((event.data as Bundle)).goTo(EMainScreenList.CONVERSATION)
            }

            // The data must be a non-null String; the !! throws otherwise, and the same holds for
            // SHOW_SNACK.
            ChatRoomMembersPresenter.Events.SHOW_MESSAGE_LONG ->
                toastLong((event.data as String?)!!)

            ChatRoomMembersPresenter.Events.SHOW_PHONE_ITEM_ACTIONS_DIALOG -> {
                showPhoneItemActionsDialog(event)
            }

            ChatRoomMembersPresenter.Events.SHOW_SNACK -> showSnack((event.data as String?)!!)
        }
    }

    /**
     * The contact name and the parcelable phone number from the presenter's params become the
     * dialog bundle read by the phone-action screen.
     */
    private fun showPhoneItemActionsDialog(event: PresenterEvent) {
        val params = (event.data as ChatRoomMembersPresenter.PhoneActionsDialogParams);
        val dialogBundle = Bundle()
        dialogBundle.putString("KEY_CONTACT_NAME", params.contactName)
        dialogBundle.putParcelable("KEY_PHONE_NUMBER", params.phoneNumber)
        showDialog(PHONE_ITEM_ACTIONS_DIALOG, dialogBundle)
    }

    /**
     * Receives the adapter's per-row actions. Only a buddy click navigates directly, to the buddy
     * display screen. Call, message, remove and resend are all handed to the presenter.
     */
    inner class ActionsHandlerImpl : ChatRoomMembersAdapter.ActionsHandler {
        override fun onBuddyClicked(buddy: XmppBuddy) {
            val args = Bundle()
            // The buddy id is passed under this literal key string.
            args.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", buddy.buddyKey)
            coordinator.flow()
                    .withBundle(args)
                    .goTo(EMainScreenList.XMPP_BUDDY_DISPLAY)
        }

        override fun onCallClicked(buddy: XmppBuddy) {
            presenter.call(buddy)
        }

        override fun onMessageClicked(buddy: XmppBuddy) {
            presenter.sendMessageTo(buddy)
        }

        override fun onRemoveClicked(xmppChatParticipantKey: XmppChatParticipantKey) {
            presenter.removeFromChatRoom(xmppChatParticipantKey);
        }

        override fun onResendInvitationClicked(buddy: XmppBuddy) {
            presenter.resendInvitation(buddy);
        }

    }
}
