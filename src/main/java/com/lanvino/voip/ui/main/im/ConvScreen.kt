package com.lanvino.voip.ui.main.im

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.SdkStringCutter
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsAdapter
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator
import com.lanvino.voip.ui.main.misc.EMainScreenList

open class ConvScreen<Presenter : ConvPresenter> :
    AbstractScreen<Presenter, ConversationScreenBinding>() , View.OnKeyListener,
    ComposeMessageView.ActionsController {

    companion object {
        private const val COLLAB_SCREEN_SMALL_SIZE: Int = 2000

        private const val DIALOG_DELETE_IMS = 0x00D00002
        private const val DIALOG_DELETE_IM = 0x00D00003
        private const val DELETE_CHAT_DIALOG = 0x00D00004

        private const val CONTACT_EDIT_OVERLAY = 0x000D0001

        private const val DIALOG_VIEW_DETAILS = 0x000D0007

        private const val CONTEXT_DELETE = 1
        private const val CONTEXT_SELECT = 2
        private const val CONTEXT_FORWARD = 3
        private const val CONTEXT_COPY_TEXT = 4
        private const val CONTEXT_VIEW_DETAILS = 5
        private const val CONTEXT_RESEND = 6
        private const val CONTEXT_RESEND_ALL = 7

        private const val SEARCH_STATE: String = "CONV_SCREEN_SEARCH_STATE"

        private const val LAST_LONG_CLICKED_ID: String = "LAST_LONG_CLICKED_ID"
        private const val KEY_LAYOUT_STATE_SAVED_CONVERSATION_ID = "LAYOUT_STATE_SAVED_CONVERSATION_ID"
        private const val KEY_LAYOUT_STATE_LIST: String = "LAYOUT_CONVERSATION_STATE"
        private const val KEY_LAYOUT_STATE_NEW_MESSAGES_FLAG = "LAYOUT_NEW_MESSAGES_STATE"
        private const val KEY_EXPANDED_PARTICIPANT_PANEL_VISIBLE = "KEY_EXPANDED_PARTICIPANT_PANEL_VISIBLE"
    }

    /**
     * -1 means no message is selected; goToMessage sets it and a positioned list update resets it.
     */
    private var selectedMessageId: Long = -1
    private var menuItemClickEnabled = true
    /**
     * -1 means no message has been long-clicked; the id is saved under LAST_LONG_CLICKED_ID.
     */
    private var lastLongClickedItemId: Long = -1

    private lateinit var composeView: ComposeMessageView

    private lateinit var dividerItemDecoration: DividerItemDecoration

    /**
     * Holds saved layout state until the first unfiltered list update applies it, after which it
     * is set to null.
     */
    private var lastListState: Bundle? = null

    private var mScreenHolder: ConstraintLayout? = null

    private lateinit var multiSelectCopy: ImageView

    private lateinit var multiSelectForward: ImageView

    private lateinit var adapter: ConvAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private var chatRoomMentionsAdapter: ChatRoomMentionsAdapter? = null

    private var subtitle: TextView? = null

    private var mSendButton: ImageView? = null

    private var mListContainer: FrameLayout? = null

    private var mProgressBar: ProgressBar? = null

    private var mSelectToolbar: LinearLayout? = null

    private var multiSelectDelete: ImageView? = null

    private var multiSelectBack: ImageView? = null

    private var mSelectNumber: TextView? = null

    private lateinit var swipeRefresh: SwipeRefreshLayout

    internal lateinit var mTitleView: TextView

    private lateinit var moreMessagesContainer: LinearLayout

    private var privateChatRoomIcon: ImageView? = null

    private var presenceOrConversationTypeIcon: ImageView? = null

    private lateinit var recyclerList: RecyclerView

    private var typingContainer: TypingIndicator? = null

    private var condensedParticipantsContainer: ViewGroup? = null

    private var expandedParticipantsButtonHide: TextView? = null

    private var expandedParticipantsContainer: ViewGroup? = null

    private var participantsPanel: ViewGroup? = null

    protected lateinit var mSearchView: CustomSearchView

    private var filterableNoResults: TextView? = null

    private lateinit var condensedParticipantsText: TextView

    private lateinit var condensedParticipantsButtonShow: TextView

    private lateinit var expandedParticipantsText: TextView

    private val menuListener: MenuItem.OnMenuItemClickListener =
        MenuItem.OnMenuItemClickListener {
            when (it.itemId) {
                CONTEXT_DELETE -> {
                    showDialog(DIALOG_DELETE_IM)
                }

                // Switches to multi-select starting from the long-clicked message; nothing happens
                // if that id has no position in the data provider.
                CONTEXT_SELECT -> {
                    lastLongClickedItemId?.let {
                        presenter.dataProvider.getMessagePosition(it)
                            ?.toInt()
                            ?.let { it1 ->
                                onItemLongClicked(it1)
                            } }
                }

                CONTEXT_FORWARD -> openForwardMessageToDialog()
                CONTEXT_COPY_TEXT -> {
                    presenter.copySelectedMessages(lastLongClickedItemId)
                }
                CONTEXT_VIEW_DETAILS -> {
                    showDialog(DIALOG_VIEW_DETAILS)
                }
                CONTEXT_RESEND -> {
                    presenter.resendMessage(presenter.dataProvider.getMessageWithId(lastLongClickedItemId))
                }
                CONTEXT_RESEND_ALL -> {
                    presenter.resendAllMessages()
                }
                else ->{}
            }
            // Every item id, including unknown ones, is reported as handled so the menu does not
            // pass the click on.
            return@OnMenuItemClickListener true
        }

    private val mRunnableImSyncLoadComplete =
        Runnable { fetchSyncedMsgsEnd() }

    private val mMessageTextWatcher =
        object : TextWatcher {
            // Guards against the re-entrant afterTextChanged call caused by changing spans inside
            // it.
            private var inAssignSpansIfMentionWithDisplayName = false
            override fun beforeTextChanged(
                text: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                text: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Warns at 1000 characters, the same cap that afterTextChanged truncates to, so
                // the toast fires when input reaches or would exceed the limit.
                if (text.length >= 1000) {
                    toastLong(R.string.tMaximumLengthOfMessageReached)
                }
            }

            override fun afterTextChanged(text: Editable) {
                presenter.sendTypingNotification(!TextUtils.isEmpty(text))
                // Truncation runs after the typing notification, so the notification reflects
                // whether the text was non-empty, and the cap of 1000 matches the warning in
                // onTextChanged.
                SdkStringCutter.truncate(text, 1000)
                // Assigning spans edits the Editable, which re-enters this watcher; the flag stops
                // that nested call from assigning spans again and recursing.
                if (!inAssignSpansIfMentionWithDisplayName) {
                    inAssignSpansIfMentionWithDisplayName = true
                    try {
                        assignSpansIfMentionWithDisplayName(
                            text,
                            ConvScreenMMessageTextWatcherAfterTextChangedClosure1x1(presenter),
                            ConvScreenMMessageTextWatcherAfterTextChangedClosure1x2(presenter),
                            activity.resources.getColor(ConvAdapter.linkColor, null)
                        )
                    } finally {
                        inAssignSpansIfMentionWithDisplayName = false
                    }
                }
                // Runs on every change, including the nested re-entrant call, so spans left
                // invalid by an edit are removed even when mention assignment is skipped.
                stripInvalidSpans(text)
            }
        }

    private val callback =
        object : ConvAdapter.IInstantMessageListAdapterCallback {
            override fun joinRoom(roomInviteJid: String) {
                presenter.joinRoom(roomInviteJid)
            }

            override fun goToMessage(id: Long) {
                // Remembering the id before closing search lets the following list update show and
                // scroll to this message; -1 means no message is selected.
                selectedMessageId = id
                mSearchView.close()
                updateRecyclerViewVisibility()
                // Leaving search removes the filter dividers, which only apply to filtered
                // results.
                recyclerList.removeItemDecoration(dividerItemDecoration)
            }

            override fun canSendMessage(): Boolean {
                // True is passed through to the screen's own check for whether a message can be
                // sent.
                return this@ConvScreen.canSendMessage(true)
            }

            override fun openFile(info: FileInfo?) {
                if (info != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    if (info is FileInfo.FilePath) {
                        val fileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                activity,
                                FileInfo.getFileProviderAuthority(activity), info.file
                            )
                        } else {
                            Uri.fromFile(info.file)
                        }
                        when (info.extension) {
                            "apk" -> {
                                toastLong(R.string.tNoHandlerForFile)
                                return
                            }
                            else -> intent.setData(fileUri)
                        }
                    } else if (info is FileInfo.ContentUri) {
                        intent.setData(info.uri)
                    }
                    // The receiving app needs read permission on the content URI; NEW_TASK lets
                    // the activity start from this context.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // No installed app may handle the type, so the failure is turned into a toast
                    // rather than a crash.
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        toastLong(R.string.tNoHandlerForFile)
                    }
                } else {
                    toastLong(R.string.tNotFound)
                }
            }

            // A null position means a general refresh, such as a filter change; a non-null
            // position comes from a jump, so any pending selection is cleared.
            override fun listUpdated(desiredPosition: Int?) {
                if (desiredPosition == null) {
                    updateRecyclerViewVisibility()
                    // Dividers appear only while a filter is active; the count check keeps the
                    // same decoration from being added twice.
                    if (!adapter.filter.isBlank() && recyclerList.getItemDecorationCount() == 0) {
                        recyclerList.addItemDecoration(dividerItemDecoration)
                    } else {
                        recyclerList.removeItemDecoration(dividerItemDecoration)
                    }
                } else {
                    // -1 is the marker for no selected message, as tested in isMessageSelected.
                    if (selectedMessageId != -1L) {
                        selectedMessageId = -1
                    }
                }
                adapter.notifyDataSetChanged()
                swipeRefresh.isRefreshing = false
                // Saved list state is restored only once, on the first update with no filter, and
                // then discarded so later updates scroll normally.
                if (lastListState != null && adapter.filter.isBlank()) {
                    Log.d("ConvScreen", "Loading previous screen state")
                    val messageListState = lastListState?.getParcelable<Parcelable>(KEY_LAYOUT_STATE_LIST)
                    val convId = lastListState?.getLong(KEY_LAYOUT_STATE_SAVED_CONVERSATION_ID, -1)
                    val currentConvId = presenter.id
                    // The saved layout is applied only if it was saved for this same conversation;
                    // state from another conversation would restore a wrong scroll position.
                    if (convId != null && convId == currentConvId) {
                        Log.d("ConvScreen", "Confirmed same Id")
                        recyclerList.layoutManager?.let { layoutManager ->
                            layoutManager.onRestoreInstanceState(messageListState)
                        }
                        Log.d("ConvScreen","scroll to last visible item: " + presenter.lastVisibleItemPosition)
                        recyclerList.scrollToPosition(presenter.lastVisibleItemPosition)
                    }
                    lastListState = null
                } else{
                    Log.d("ConvScreen","scroll to: " + desiredPosition)
                    desiredPosition?.let { position -> layoutManager.scrollToPositionWithOffset(position, 0) }
                }
            }

            override fun setMoreMessagesVisibility(visible: Boolean) {
                moreMessagesContainer.visibility =
                    if (visible) View.VISIBLE else View.GONE
            }

            override fun acceptIncomingFileClicked(messageListItemData: MessageListItemData) {
                presenter.acceptIncomingFileClicked(messageListItemData)
            }

            override fun retryFileTransfer(item: MessageListItemData) {
                presenter.retryFileTransfer(item)
            }

            override fun rejectFileTransfer(item: MessageListItemData) {
                presenter.rejectFileTransfer(item)
            }

            override fun cancelFileUpload(upload: FileUpload.Upload) {
                presenter.cancelFileUpload(upload)
            }

            override fun handleBuddyClicked(buddy: XmppBuddy) {
                val dataBundle = Bundle()
                dataBundle.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", buddy.buddyKey)
                coordinator.flow(dataBundle).goTo(EMainScreenList.XMPP_BUDDY_DISPLAY)
            }

            override fun handleSelfClicked(buddy: XmppBuddy) {
                toastShort(getString(R.string.tChatRoomTappedSelf))
            }

            override fun isMessageSelected(): Boolean {
                return selectedMessageId != -1L
            }

            override fun getMessageSelectedId(): Long {
                return selectedMessageId
            }

            override fun getConversationTitle(): String {
                return presenter.title
            }

            override fun handleClickOnEmailAddress(view: View, address: String) {
                this@ConvScreen.handleClickOnEmailAddress(view, address)
            }

            override fun resendMessage(item: MessageListItemData) {
                presenter.resendMessage(item)
            }

            override fun toggleSelection(id: Long) {
                // The selection is toggled by position in the adapter, so the id is first mapped
                // to its current index.
                val index = adapter.getMessagePositionById(id)
                adapter.toggleSelectionByIndex(index)
            }
        }
}
