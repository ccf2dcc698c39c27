/*
 * Drives one chat conversation screen: it binds the message list, compose box, participants panel,
 * search view and multi-select toolbar, and turns the user's taps into ConvPresenter calls. The
 * presenter talks back through onPresenterEvent and Rx streams, which are subscribed in onStart
 * and tied to mStartStopDisposables, while ConvAdapter reports list changes through the callback
 * object. lastLongClickedItemId carries the message chosen in a context menu into later dialogs,
 * forward pickers and picker results. Drafts, scroll position, search state and panel state are
 * saved on stop or state save and restored on start or state restore.
 */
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
import android.view.LayoutInflater
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.TooltipCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lanvino.common.controller.im.articles.ArticleExtractor
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.lists.recycler.ScrollLinearLayoutManager
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.databinding.ConversationScreenMergeBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit.MILLISECONDS
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.dataprovider.InstantMessageDataProvider
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.toBundle
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.util.BriaError
import com.lanvino.voip.ui.main.MainActivity
import android.view.Menu
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.ui.isVisible
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.CrashInDebug
import android.content.Context
import android.view.ContextMenu
import android.widget.Toast
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.mdm.MdmUtils
import com.lanvino.common.rx.Optional
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsTokenizer
import android.app.Dialog
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFile
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.storage.ExternalStorage
import com.lanvino.voip.ui.main.im.filetransfer.FilePickerScreen
import com.lanvino.voip.ui.main.im.filetransfer.GalleryScreen
import com.lanvino.voip.ui.shared.pickers.BuddyPickerScreen
import com.lanvino.voip.ui.shared.pickers.ContactPickerScreen
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.pm.PackageManager
import androidx.appcompat.widget.PopupMenu
import com.lanvino.common.controller.im.chatroom.MentionsFinder
import com.lanvino.common.controller.im.chatroom.MentionsSpanner
import com.lanvino.common.controller.im.chatroom.WellKnowMention
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.ThreadExecutors

/**
 * Generic over the presenter type so subclasses can plug in a ConvPresenter subclass, though
 * getPresenterClass here always returns ConvPresenter. It is also the key listener for the compose
 * box and the ActionsController that tells ComposeMessageView which extra actions to show and what
 * panel each one opens.
 */
open class ConvScreen<Presenter : ConvPresenter> :
    AbstractScreen<Presenter, ConversationScreenBinding>() , View.OnKeyListener,
    ComposeMessageView.ActionsController {

    companion object {

        fun assignSpansIfMentionWithDisplayName(
            text: Editable,
            isChatRoom: () -> Boolean,
            getBuddyByDisplayName: (String) -> XmppBuddy?,
            spanForeColor: Int
        ) {
            // Check if isChatRoom and if there is '@' at proper position.
            //   '@' must appear at the beginning or right after delimiter
            //   after @ display name. We just need to get last name after @
            //   then look for that name inside buddy list, if found, create MentionSpan for it

            if (isChatRoom() && text.length >= 3 && MentionsFinder.isMentionDelimiter(text.last())) {
                // Only the last '@' is looked at, so earlier mentions are never re-examined here;
                // they keep whatever spans they already have.
                val indexOf = text.lastIndexOf("@")
                // The '@' must start the text or follow a delimiter, so an address such as
                // "user@host" typed mid-word never becomes a mention.
                if (indexOf >= 0 && (indexOf == 0 || MentionsFinder.isMentionDelimiter(text[indexOf - 1]))) {
                    val displayNameStart = indexOf + 1
                    val lastSection = text.subSequence(displayNameStart, text.length).toString()
                    // The looked-up name runs to the end of the text, so it includes the delimiter
                    // that triggered the check.
                    val buddy = getBuddyByDisplayName(lastSection)
                    if (buddy == null) {
                        // if this is a well known mention (e.g. notify all) set it anyway
                        val wellKnownMentions = WellKnowMention.values()
                        val wellKnowMention = wellKnownMentions.firstOrNull {
                            // Both sides are trimmed before the compare, so whitespace around the
                            // well-known mention text does not stop a match.
                            it.atText.trim().toString() == "@$lastSection".trim().toString()
                        }
                        if (wellKnowMention != null) {
                            MentionsSpanner.setSpans(text, spanForeColor, indexOf, text.length - 1, wellKnowMention.atText)
                        }

                        // no buddy with that display name, nothing more to set
                        return
                    }

                    // do not set over existing mention info object
                    val mentionInfo = text.getSpans(displayNameStart, indexOf + 2, MentionsSpanner.MentionInfo::class.java).toList()
                    // The check covers only the character right after '@'. If a mention span
                    // already sits there, a second delimiter typed later does not stack a
                    // duplicate span over it.
                    if (mentionInfo.isEmpty()) {
                        MentionsSpanner.setSpans(
                            text,
                            spanForeColor,
                            indexOf,
                            text.length - 1,
                            "@" + SipAddressUtils.getUser(buddy.key.jid.rawValue)
                        )
                    }
                }
            }
        }

        /**
         * Builds the text that actually gets sent: each mention span's visible display name is
         * replaced with its wireText, and everything else is kept as plain characters with no
         * spans.
         */
        fun replaceDisplayNamesWithMentions(text: Spanned): CharSequence {
            val spans = text.getSpans(0, text.length, MentionsSpanner.MentionInfo::class.java)
            var replaced = text.toString()
            // sort it descending to replace last first
            spans.sortedWith(ConvScreenMentionStartDescendingComparator<MentionsSpanner.MentionInfo>(text)).forEach {
                val spanStart = text.getSpanStart(it)
                val spanEnd = text.getSpanEnd(it)
                // Offsets come from the original spanned text but are applied to the growing plain
                // string. This only works because of the descending order above.
                replaced = replaced.replaceRange(spanStart, spanEnd, it.wireText)
            }

            return replaced
        }

        /**
         * Called after the mention pass on every edit. Any mention span whose current extent no
         * longer matches the length it was created with has been edited inside, so it is removed
         * together with its companion spans, and those characters become ordinary text again.
         */
        fun stripInvalidSpans(text: Editable) {
            val spans = text.getSpans(0, text.length, MentionsSpanner.MentionInfo::class.java)
            spans.forEach {
                val spanStart = text.getSpanStart(it)
                val spanEnd = text.getSpanEnd(it)
                val spanTrueLength = spanEnd - spanStart
                // this mentions bubble span is invalid, remove it and consider it normal text
                // this may also apply to technical spans
                if (spanTrueLength != it.length) {
                    (it.otherSpans + it).forEach { toBeRemoved ->
                        text.removeSpan(toBeRemoved)
                    }
                }

            }
        }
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
     * Id of the message jumped to from search results; -1 means none. Set by goToMessage and reset
     * to -1 by listUpdated once the adapter reports a target position.
     */
    private var selectedMessageId: Long = -1

    /**
     * Cleared on a menu click and set again by a post 500 ms later, so rapid repeated taps within
     * that window go straight to super.onMenuItemClick.
     */
    private var menuItemClickEnabled: Boolean = true
    /**
     * Message picked through the long-press context menu; -1 means none. It is saved and restored
     * with the screen state so delete, details, forward and resend still target the same message
     * after a restore.
     */
    private var lastLongClickedItemId: Long = -1

    private lateinit var composeView: ComposeMessageView

    private lateinit var dividerItemDecoration: DividerItemDecoration

    /**
     * Holds the scroll state from onRestoreState until the first unfiltered listUpdated applies
     * it; it is then set back to null so it is used only once.
     */
    private var lastListState: Bundle? = null

    // UI refs
    private lateinit var mScreenHolder: ConstraintLayout

    private lateinit var multiSelectCopy: ImageView

    private lateinit var multiSelectForward: ImageView

    // recycler list adapter
    private lateinit var adapter: ConvAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var chatRoomMentionsAdapter: ChatRoomMentionsAdapter
    private lateinit var subtitle: TextView
    private lateinit var mSendButton: ImageView

    private lateinit var mListContainer: FrameLayout
    private lateinit var mProgressBar: ProgressBar

    private lateinit var mSelectToolbar: LinearLayout
    private lateinit var multiSelectDelete: ImageView
    private lateinit var multiSelectBack: ImageView
    private lateinit var mSelectNumber: TextView

    private lateinit var swipeRefresh: SwipeRefreshLayout

    internal lateinit var mTitleView: TextView

    private lateinit var moreMessagesContainer: LinearLayout
    private lateinit var privateChatRoomIcon: ImageView
    private lateinit var presenceOrConversationTypeIcon: ImageView

    private lateinit var recyclerList: RecyclerView

    private lateinit var typingContainer: TypingIndicator
    private lateinit var condensedParticipantsContainer: ViewGroup
    private lateinit var expandedParticipantsButtonHide: TextView
    private lateinit var expandedParticipantsContainer: ViewGroup
    private lateinit var participantsPanel: ViewGroup

    protected lateinit var mSearchView: CustomSearchView

    private lateinit var filterableNoResults: TextView

    private lateinit var condensedParticipantsText: TextView

    private lateinit var condensedParticipantsButtonShow: TextView

    private lateinit var expandedParticipantsText: TextView

    /**
     * Shared handler for every context-menu entry added in onCreateContextMenu; it always returns
     * true, so the click counts as handled even for ids it does not know.
     */
    private val menuListener: MenuItem.OnMenuItemClickListener =
        MenuItem.OnMenuItemClickListener {
            when (it.itemId) {
                CONTEXT_DELETE -> {
                    showDialog(DIALOG_DELETE_IM)
                }

                CONTEXT_SELECT -> {
                    lastLongClickedItemId?.let {
                        // Turns the long-pressed message id back into an adapter position and
                        // treats it like a long click, which starts multi-select when nothing is
                        // selected yet.
                        presenter.dataProvider.getMessagePosition(it)
                            ?.toInt()
                            ?.let { it1 ->
                                onItemLongClicked(it1)
                            } }
                }

                CONTEXT_FORWARD -> openForwardMessageToDialog()
                CONTEXT_COPY_TEXT -> {
                    // Copies just the long-pressed message; the presenter answers with
                    // SEND_SINGLE_MESSAGE_TO_CLIPBOARD, handled in onPresenterEvent.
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
            return@OnMenuItemClickListener true
        }

    /**
     * Timeout for the remote-sync spinner: fetchSyncedMsgsStart posts it 5000 ms ahead, and
     * fetchSyncedMsgsEnd both cancels any pending copy and stops the spinner.
     */
    private val mRunnableImSyncLoadComplete = Runnable {
        fetchSyncedMsgsEnd()
    }

    private val mMessageTextWatcher =
        object : TextWatcher {
            // Re-entry guard: if the mention pass edits the text and so triggers afterTextChanged
            // again, the nested call skips the mention pass instead of recursing.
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
                // Only warns; the cut to the limit happens in afterTextChanged, which shares the
                // same 1000 figure.
                if (text.length >= 1000) {
                    toastLong(R.string.tMaximumLengthOfMessageReached)
                }
            }

            override fun afterTextChanged(text: Editable) {
                // A non-empty compose box reports typing and an empty one reports not typing. This
                // runs on every edit, before the text is cut down.
                presenter.sendTypingNotification(!TextUtils.isEmpty(text))
                // Cutting the text to 1000 before the mention pass means spans are never set on
                // characters that are about to be dropped.
                SdkStringCutter.truncate(text, 1000)
                if (!inAssignSpansIfMentionWithDisplayName) {
                    inAssignSpansIfMentionWithDisplayName = true
                    try {
                        assignSpansIfMentionWithDisplayName(
                            text,
                            ConvScreenIsChatRoomReference(presenter),
                            ConvScreenBuddyByDisplayNameReference(presenter),
                            activity.resources.getColor(ConvAdapter.linkColor, null)
                        )
                    } finally {
                        inAssignSpansIfMentionWithDisplayName = false
                    }
                }
                // Runs on every edit, even when the mention pass was skipped, so a span broken by
                // this edit is removed at once.
                stripInvalidSpans(text)
            }
        }

    /**
     * Hooks the adapter uses to reach the screen and presenter: list refreshes, file opening,
     * transfer actions, buddy taps and selection.
     */
    private val callback =
        object : ConvAdapter.IInstantMessageListAdapterCallback {
            override fun joinRoom(roomInviteJid: String) {
                presenter.joinRoom(roomInviteJid)
            }

            // Closing the search clears the filter through onClosed. The list is then rebuilt
            // around the chosen message, and the search-result divider is dropped.
            override fun goToMessage(id: Long) {
                selectedMessageId = id
                mSearchView.close()
                updateRecyclerViewVisibility()
                recyclerList.removeItemDecoration(dividerItemDecoration)
            }

            override fun canSendMessage(): Boolean {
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
                                // APK files are never handed to a viewer; the user sees the same
                                // no-handler message as when no app can open the file.
                                toastLong(R.string.tNoHandlerForFile)
                                return
                            }
                            else -> intent.setData(fileUri)
                        }
                    } else if (info is FileInfo.ContentUri) {
                        intent.setData(info.uri)
                    }
                    // Read permission lets the target app open the content URI. NEW_TASK is added
                    // to the intent as well before it is started.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        toastLong(R.string.tNoHandlerForFile)
                    }
                } else {
                    toastLong(R.string.tNotFound)
                }
            }

            // Called by the adapter after each data change. A null desiredPosition means a plain
            // refresh, so the no-results view and search divider are updated; a non-null one means
            // the adapter wants to scroll there, which also ends any go-to-message selection.
            override fun listUpdated(desiredPosition: Int?) {
                if (desiredPosition == null) {
                    updateRecyclerViewVisibility()
                    // The divider is only added when a filter is active and the list has no
                    // decoration yet; in every other case removeItemDecoration is called.
                    if (!adapter.getFilter().isBlank() && recyclerList.getItemDecorationCount() == 0) {
                        recyclerList.addItemDecoration(dividerItemDecoration)
                    } else {
                        recyclerList.removeItemDecoration(dividerItemDecoration)
                    }
                } else {
                    if (selectedMessageId != -1L) {
                        selectedMessageId = -1
                    }
                }
                adapter.notifyDataSetChanged()
                swipeRefresh.isRefreshing = false
                // The saved scroll state is only applied to the unfiltered list and is then
                // dropped, so filtered lists and later refreshes never restore it again.
                if (lastListState != null && adapter.getFilter().isBlank()) {
                    Log.d("ConvScreen", "Loading previous screen state")
                    val messageListState = lastListState?.getParcelable<Parcelable>(KEY_LAYOUT_STATE_LIST)
                    val convId = lastListState?.getLong(KEY_LAYOUT_STATE_SAVED_CONVERSATION_ID, -1)
                    val currentConvId = presenter.id
                    // The saved state is applied only when it belongs to the conversation now
                    // shown; after switching conversations it is discarded instead of scrolling an
                    // unrelated list.
                    if (convId != null && convId == currentConvId) {
                        Log.d("ConvScreen", "Confirmed same Id")
                        recyclerList.layoutManager?.let { layoutManager ->
                            layoutManager.onRestoreInstanceState(messageListState)
                        }
                        Log.d("ConvScreen","scroll to last visible item: " + presenter.lastVisibleItemPosition)
                        // The restored state is followed by a scroll to the last visible position,
                        // which the scroll listener keeps in the presenter as the user scrolls.
                        recyclerList.scrollToPosition(presenter.lastVisibleItemPosition)
                    }
                    lastListState = null
                } else{
                    Log.d("ConvScreen","scroll to: " + desiredPosition)
                    // The offset of 0 puts the target message at the top edge of the list.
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

            override fun cancelFileUpload(upload: FileUpload.Upload?) {
                upload?.let { presenter.cancelFileUpload(it) }
            }

            override fun handleBuddyClicked(buddy: XmppBuddy) {
                val dataBundle = Bundle()
                // The key is passed as a literal string, and the buddy display screen must read it
                // back under the same name.
                dataBundle.putString("XmppBuddyDisplayPresenter.KEY_BUDDY_ID", buddy.buddyKey)
                coordinator.flow(dataBundle).goTo(EMainScreenList.XMPP_BUDDY_DISPLAY)
            }

            override fun handleSelfClicked(buddy: XmppBuddy) {
                toastShort(getString(R.string.tChatRoomTappedSelf))
            }

            override fun isMessageSelected(): Boolean {
                // -1 is the "no message selected" marker used for selectedMessageId across the
                // screen.
                return selectedMessageId != -1L
            }

            override fun getMessageSelectedId(): Long {
                return selectedMessageId
            }

            override fun getConversationTitle(): String {
                return presenter.title
            }

            override fun handleClickOnEmailAddress(view: View?, address: String?) {
                if (view != null && address != null) this@ConvScreen.handleClickOnEmailAddress(view, address)
            }

            override fun resendMessage(item: MessageListItemData) {
                presenter.resendMessage(item)
            }

            override fun toggleSelection(id: Long) {
                // Converts the id to an adapter index, because the adapter's selection works by
                // position.
                val index = adapter.getMessagePositionById(id)
                adapter.toggleSelectionByIndex(index)
            }
        }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ConversationScreenBinding {
        return ConversationScreenBinding.inflate(inflater)
    }

    /**
     * Each of these getters reads BriaGraph again on every access rather than caching the object
     * in this screen.
     */
    private val settings: Settings
        get() = BriaGraph.settings
    private val branding: Branding
        get() = BriaGraph.branding
    private val accounts: IAccounts
        get() = BriaGraph.accounts
    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    /**
     * True when the screen is embedded in the call screen. The menu, forwarding, GO_UP and
     * conversation-list syncing all check this to cut back what the screen does there.
     */
    private val isInsideCallScreen: Boolean
        get() = descriptor is ECallScreenList

    @Suppress("UNCHECKED_CAST")
    override fun getPresenterClass(): Class<Presenter> {
        return ConvPresenter::class.java as Class<Presenter>
    }

    /**
     * Wires all views once: fields come from a merge binding over the same root, then the adapter,
     * layout manager, listeners, search and compose hooks are set up. Anything that subscribes to
     * the presenter waits until onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(binding) {
            val mergeBinding = ConversationScreenMergeBinding.bind(root)
            with(mergeBinding) {
                presenceOrConversationTypeIcon = screenToolbarLeft.conversationScreenPresenceOrConversationTypeIcon
                privateChatRoomIcon = screenToolbarLeft.conversationScreenPrivateChatRoom
                mTitleView = screenToolbarLeft.conversationScreenTvContactName
                subtitle = screenToolbarLeft.conversationScreenSubtitle

                mListContainer = conversationScreenMessagesContainer
                mProgressBar = conversationScreenProgress
                swipeRefresh = conversationScreenSwipeRefresh
                recyclerList = conversationScreenRecyclerView
                filterableNoResults = conversationScreenFilterableNoResults
                participantsPanel = conversationScreenParticipantsPanel
                condensedParticipantsContainer = conversationScreenParticipantsPanelCondensedParticipants
                condensedParticipantsText = conversationScreenParticipantsPanelCondensedParticipantsText
                condensedParticipantsButtonShow = conversationScreenParticipantsPanelCondensedParticipantsButtonShow
                expandedParticipantsContainer = conversationScreenParticipantsPanelExpandedParticipants
                expandedParticipantsText = conversationScreenParticipantsPanelExpandedParticipantsText
                expandedParticipantsButtonHide = conversationScreenParticipantsPanelExpandedParticipantsHideButton
                typingContainer = conversationScreenLlTypingContainer
                moreMessagesContainer = conversationScreenMoreMessagesContainer
                mSelectToolbar = conversationScreenMselToolbar

                // The holder is taken from the outer screen binding because it belongs to the main
                // layout rather than the merged part.
                mScreenHolder = this@ConvScreen.binding.conversationScreenHolder
                multiSelectBack = conversationScreenMultiselectBack
                mSelectNumber = conversationScreenMselNumber
                multiSelectDelete = conversationScreenMultiselectDelete
                multiSelectCopy = conversationScreenMultiselectCopy
                multiSelectForward = conversationScreenMultiselectForward

                mSearchView = conversationScreenSearchView
                composeView = conversationScreenComposeContainer
            }

            mSendButton = composeView.getSend()

            // Clearing the selection drives the selection count to 0, and updateSelectionToolbar
            // then swaps the normal toolbar back in.
            multiSelectBack.onClick {
                adapter.clearSelection()
            }
            multiSelectCopy.onClick {
                presenter.prepareSelectedMessagesForCopying()
            }
            multiSelectForward.onClick {
                openForwardToDialog()
            }
            multiSelectDelete.onClick {
                // confirmation dialog for deleting the selected messages
                showDialog(13631490)
            }
            condensedParticipantsButtonShow.onClick {
                setExpandedParticipantsPanelVisibility(true)
            }

            expandedParticipantsButtonHide.onClick {
                setExpandedParticipantsPanelVisibility(false)
            }
            moreMessagesContainer.onClick {
                // Jumps to the newest message, the last adapter position.
                recyclerList.scrollToPosition(adapter.itemCount - 1)
            }

            val resources = activity.resources
            val imgSizeDim = resources.getDimensionPixelSize(com.lanvino.voip.R.dimen.article_thumbnail_width)
            // Article thumbnails are cached on disk at thumbnail size only, skip the memory cache,
            // and show a placeholder if loading fails.
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(imgSizeDim, imgSizeDim)
                .skipMemoryCache(true)
                .error(com.lanvino.voip.R.drawable.article_photo_placeholder)

            val requestManager = Glide.with(activity)
            val requestBuilder = requestManager.asBitmap()

            // The extractor keeps its data under the app cache directory; what the 50 limits is
            // not shown here.
            val articleExtractor = ArticleExtractor(50, BriaGraph.application.cacheDir.absolutePath)

            adapter = ConvAdapter(
                activity,
                requestBuilder,
                requestOptions,
                this@ConvScreen::onItemClicked,
                this@ConvScreen::onItemLongClicked,
                this@ConvScreen::onCreateContextMenu,
                presenter.dataProvider,
                callback as ConvAdapter.IInstantMessageListAdapterCallback,
                articleExtractor,
                ConvScreenFindContactByNumberReference(BriaGraph),
                presenter.collaborationController
            )

            layoutManager = ScrollLinearLayoutManager(activity, RecyclerView.VERTICAL, false).apply {
                // stackFromEnd anchors the content to the bottom, so a short conversation sits
                // next to the compose box and new messages appear at the bottom.
                stackFromEnd = true
            }

            val orientation = layoutManager.orientation
            dividerItemDecoration = DividerItemDecoration(activity, orientation)
            layoutManager.supportsPredictiveItemAnimations()

            recyclerList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    val firstPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastPosition = layoutManager.findLastVisibleItemPosition()

                    // The adapter gets the visible range, with a flag that is true only while the
                    // screen is resumed and visible, so background scroll events are reported as
                    // not seen.
                    adapter.setCurrentVisibleMessages(
                        firstPosition, lastPosition,
                        state == AbstractScreen.EScreenState.RESUMED && isVisible
                    )

                    presenter.lastVisibleItemPosition = lastPosition

                    // The new-messages banner hides once the user is near the end: with 20 items,
                    // a last visible position of 18 or more hides it.
                    if (layoutManager.itemCount - 2 <= layoutManager.findLastVisibleItemPosition()) {
                        moreMessagesContainer.visibility = View.GONE
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // Glide requests pause during drag and fling and resume when idle, so
                        // thumbnails are not decoded while the list is moving fast.
                        RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING ->                                 // Pause the Glide when scrolling through the recyclerview
                            requestManager.pauseRequests()

                        RecyclerView.SCROLL_STATE_IDLE ->                                 // Resume the Glide
                            requestManager.resumeRequests()
                    }
                }
            })

            // Inside a phone-sized call screen the conversation gets a minimum height: screens
            // under 2000 px tall use the smaller collaboration height and taller ones the popup
            // default.
            if (isInsideCallScreen && !isInTabletMode()) {
                if (AndroidUtils.Screen.getScreenSize(activity).y < 2000) {
                    mScreenHolder.minHeight = this@ConvScreen.resources.getDimensionPixelSize(com.lanvino.voip.R.dimen.collab_conversation_screen_minheight)
                } else {
                    mScreenHolder.minHeight = this@ConvScreen.resources.getDimensionPixelSize(com.lanvino.voip.R.dimen.popup_window_default_height)
                }
            }

            recyclerList.adapter = adapter
            recyclerList.layoutManager = layoutManager
            swipeRefresh.visibility = View.VISIBLE
            recyclerList.visibility = View.VISIBLE
            (recyclerList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            presenceOrConversationTypeIcon.setImageDrawable(null)
            presenceOrConversationTypeIcon.visibility = View.GONE

            moreMessagesContainer.visibility = View.GONE

            chatRoomMentionsAdapter =
                BriaSipGraph.chatRoomMentionsAdapter(resources.getColor(ConvAdapter.linkColor, null))

            TooltipCompat.setTooltipText(multiSelectForward, getString(com.lanvino.voip.R.string.tForward))
            TooltipCompat.setTooltipText(multiSelectCopy, getString(com.lanvino.voip.R.string.tCopy))
            TooltipCompat.setTooltipText(multiSelectDelete, getString(com.lanvino.voip.R.string.tDelete))

            mSearchView.setEventHandler(object : CustomSearchView.EventHandler {
                override fun searchFor(searchString: String?) {
                    // A null search string is treated as an empty filter, which shows every
                    // message.
                    adapter.filterData(searchString ?: "")
                }

                override fun onClear() {

                }

                override fun onClosed() {
                    adapter.filterData("")
                }

                override fun onOpened() {

                }
            })
            // A zero interval is set, so the search waits no extra time before it runs.
            mSearchView.setDelayedSearchInterval(0)

            composeView.clickListener = this@ConvScreen
            composeView.actionCtrl = this@ConvScreen

            // The keyboard's send action sends the message and consumes the event; every other IME
            // action is left to the system.
            composeView.getCompose().setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendMessage()
                        return true
                    }
                    return false
                }
            })
        }
    }

    // Shows the "no results" text instead of the list when an active filter matches nothing
    fun updateRecyclerViewVisibility() {
        // A list whose only row is the no-more-messages item counts as empty here, so the
        // no-results text still shows.
        if (adapter.getFilter().isNotBlank() && (adapter.isEmpty() || adapter.hasOnlyNoMoreMessage())) {
            filterableNoResults.visibility = View.VISIBLE
            recyclerList.visibility = View.GONE
            swipeRefresh.visibility = View.GONE
        } else {
            recyclerList.visibility = View.VISIBLE
            swipeRefresh.visibility = View.VISIBLE
            filterableNoResults.visibility = View.GONE
        }
    }

    /**
     * Runs each time the screen starts. The presenter is subscribed first, and every Rx
     * subscription below is added to mStartStopDisposables.
     */
    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)

        // When saved state exists but holds no list layout, the conversation is rebuilt from that
        // bundle. Otherwise, including a first start with no state, the compose and typing views
        // are restored from what onStop saved.
        if (savedInstanceState != null && savedInstanceState.getParcelable<Parcelable>("LAYOUT_CONVERSATION_STATE") == null) {
            presenter.initConversation(savedInstanceState)
        } else {
            restore("com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView.STATE")?.let { composeView.restoreInstanceState(it as Parcelable) }
            restore("com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator.STATE")?.let { typingContainer.restoreInstanceState(it as Parcelable) }
        }

        composeView.compose.setOnKeyListener(this)
        // The key listener and text watcher are attached here, and onStop sets the watcher back to
        // null, so edits made while stopped do not send typing notifications.
        composeView.textWatcher = mMessageTextWatcher

        updateSwipeRefresh()
        updateLastUnsentMessage()

        // Selection changes are debounced by 100 ms on the computation scheduler, so a burst of
        // toggles redraws the selection toolbar once.
        adapter
            .getSelectedMessageCountObservable()
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .observeOn(mainThread())
            .subscribe({ updateSelectionToolbar(it) }, ConvScreenSelectionCountErrorHandler).addTo(mStartStopDisposables)

        // While the search view is open the compose box is hidden, and it comes back when search
        // closes.
        mSearchView.isOpenObservable
            .map(ConvScreenSearchClosedMapper)
            .subscribe({ composeView.setVisible(it) }, ConvScreenComposeVisibilityErrorHandler).addTo(mStartStopDisposables)

        presenter
            .copySelectedVisibleObservable
            .subscribeOn(Schedulers.computation())
            .observeOn(mainThread())
            .subscribe({ multiSelectCopy.setVisible(it) }, ConvScreenCopyVisibilityErrorHandler).addTo(mStartStopDisposables)

        presenter
            .forwardSelectedVisibleObservable
            .subscribeOn(Schedulers.computation())
            .observeOn(mainThread())
            .subscribe({ multiSelectForward.setVisible(it && !isInsideCallScreen) }, ConvScreenForwardVisibilityErrorHandler).addTo(mStartStopDisposables)

        presenter.isTypingVisible
            .observeOn(mainThread())
            .subscribe({ animateTyping(it) }, ConvScreenTypingErrorHandler).addTo(mStartStopDisposables)

        // The title is refreshed every 2000 ms after a first 500 ms delay, so presenter-side title
        // changes show up without an event.
        Observable
            .interval(500, 2000, MILLISECONDS, Schedulers.computation())
            .observeOn(mainThread())
            .subscribe(
                { mTitleView.text = presenter.title },
                ConvScreenTitleRefreshErrorHandler
            ).addTo(mStartStopDisposables)

        presenter.privateChatRoomIconIsVisible
            .subscribeOnStart(mStartStopDisposables) { privateChatRoomIcon.setVisible(it) }

        presenter.isParticipantsContainerVisible()
            .subscribeOnStart(mStartStopDisposables) { participantsPanel.setVisible(it) }

        presenter.getParticipantNamesFlowable()
            .subscribeOnStart(mStartStopDisposables) { condensedParticipantsText.text = it }

        presenter.getParticipantsTextFlowable()
            .subscribeOnStart(mStartStopDisposables) { expandedParticipantsText.text = it }

        // Combining with menuUpdateFlowable makes the visibility apply again whenever the menu is
        // rebuilt, because removed or reset items would otherwise lose it; the 100 ms debounce
        // merges bursts. toolbar!! expects a toolbar to be present.
        Flowables
            .combineLatest(menuUpdateFlowable, presenter.getMembersMenuItemVisible())
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .map(ConvScreenMembersMenuVisibleMapper)
            .subscribeOnStart(mStartStopDisposables) { toolbar!!.menu.findItem(R.id.mi_chat_room_members)?.setVisible(it) }


        Flowables
            .combineLatest(menuUpdateFlowable, presenter.getRoomSetttingsMenuItemVisible())
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .map(ConvScreenRoomSettingsMenuVisibleMapper)
            .subscribeOnStart(mStartStopDisposables, ConvScreenRoomSettingsVisibilityHandler(this))

        Flowables
            .combineLatest(menuUpdateFlowable, presenter.getSearchMenuItemVisible())
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .map(ConvScreenSearchMenuVisibleMapper)
            .subscribeOnStart(mStartStopDisposables) { toolbar!!.menu.findItem(R.id.mi_chat_search)?.setVisible(it) }

        presenter.getSmsCharacterCounterVisible()
            .subscribeOnStart(mStartStopDisposables) { composeView.useSMSCharacterCounter = it }
    }

    /**
     * Event payload for SELECT_CONVERSATION_IN_LIST; selectConversationInList forwards it to the
     * conversation list in tablet mode.
     */
    class SelectConversation(val conversation: Conversation?)

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        branding.colorTextContrasted(mTitleView, ESetting.ColorNavBar)
        branding.colorTextContrasted(subtitle, ESetting.ColorNavBar)
        branding.colorTextContrasted(mSelectNumber, ESetting.ColorNavBar)
        branding.rippleOnTouchUnbounded(condensedParticipantsButtonShow, ESetting.ColorSelection)
        branding.rippleOnTouchUnbounded(expandedParticipantsButtonHide, ESetting.ColorSelection)
        branding.colorImageViewWithContrastTintBothForNormalAndClicked(
            multiSelectBack,
            ESetting.ColorNavBar,
            ESetting.ColorBrandDefault
        )
        branding.rippleOnTouchUnbounded(multiSelectBack, ESetting.ColorBrandDefault)
        branding.rippleOnTouchUnbounded(multiSelectDelete, ESetting.ColorBrandDefault)
        branding.rippleOnTouchUnbounded(multiSelectCopy, ESetting.ColorBrandDefault)
        branding.rippleOnTouchUnbounded(multiSelectForward, ESetting.ColorBrandDefault)
        branding.colorTextContrastedStateList(
            condensedParticipantsButtonShow,
            ESetting.ColorBrandTint,
            ESetting.ColorSelection
        )
        branding.colorTextContrastedStateList(
            expandedParticipantsButtonHide,
            ESetting.ColorBrandTint,
            ESetting.ColorSelection
        )
        branding.colorBackgroundSolid(mSelectToolbar, ESetting.ColorNavBar)
        branding.colorImageViewWithContrastTintBothForNormalAndClicked(
            multiSelectBack,
            ESetting.ColorNavBar,
            ESetting.ColorBrandDefault
        )
        branding.colorImageViewWithContrastTintBothForNormalAndClicked(
            multiSelectDelete,
            ESetting.ColorNavBar,
            ESetting.ColorBrandDefault
        )
        branding.colorImageViewWithContrastTintBothForNormalAndClicked(
            multiSelectCopy,
            ESetting.ColorNavBar,
            ESetting.ColorBrandDefault
        )
        branding.colorImageViewWithContrastTintBothForNormalAndClicked(
            multiSelectForward,
            ESetting.ColorNavBar,
            ESetting.ColorBrandDefault
        )
        branding.colorImageViewWithContrastTintWhenClicked(
            mSendButton,
            ESetting.ColorBrandTint,
            ESetting.ColorAboutText
        )
    }

    /**
     * A new config can mean another conversation. Typing is stopped and the draft is handed to the
     * presenter before initConversation switches it. When the id differs, the participants panel
     * is collapsed and the compose view is collapsed too.
     */
    override fun onNewConfig(config: Bundle?) {
        super.onNewConfig(config)

        presenter.sendTypingNotification(false)
        if (config != null && !presenter.isSameId(config)) {
            setExpandedParticipantsPanelVisibility(false)
            composeView.collapse()
        }
        hideKeyboard()

        //stash current message if we get config update (different conversation etc)
        if (composeView.compose.isEnabled) {
            // The draft is only stashed while input is enabled, so a disabled box cannot overwrite
            // a saved draft with its empty text.
            presenter.setLastUnsentMessage(composeView.compose.getText())
        }

        config?.let {
            presenter.initConversation(config)
        }
    }

    override fun onBackPressed(willGoToParent: Boolean): Boolean {
        // The compose view gets the first chance to consume back, before the screen's normal back
        // handling.
        if (composeView.onBackPressed()) {
            return true
        }
        return super.onBackPressed(willGoToParent)
    }

    override fun onPresenterEvent(state: PresenterEvent) {
        Log.d("ConvScreen", "OnPresenterEvent " + state.type)
        val type = state.type
        if (type is ConvPresenter.Events) {
            when (type) {
                ConvPresenter.Events.GO_UP -> {
                    presenter.sendTypingNotification(false)
                    // Leaving is posted 500 ms later and skipped when the screen is hidden or
                    // embedded in the call screen, so the call screen never navigates away on its
                    // own.
                    if (isVisible && !isInsideCallScreen) {
                        post({ coordinator.flow().goUp() }, 500)
                    }
                }

                ConvPresenter.Events.SELECT_CONVERSATION_IN_LIST -> {
                    val selectedConv = state.data as SelectConversation
                    selectConversationInList(selectedConv)
                }

                ConvPresenter.Events.CONVERSATION_UPDATED -> {
                    updateScreen()
                }

                ConvPresenter.Events.SET_INPUT_TEXT -> {
                    val text = state.data as Editable?
                    setInputText(text)
                }

                ConvPresenter.Events.TITLE_UPDATED -> {
                    val title = if (state.data != null) state.data as String else presenter.title
                    mTitleView.text = title
                    invalidateMenu()
                }

                ConvPresenter.Events.INVALIDATE_MENU ->
                    invalidateMenu()

                ConvPresenter.Events.GO_TO_CONTACT_EDIT_SCREEN -> {
                    val arg = state.data
                    if (arg != null) {
                        val bundle = arg as Bundle
                        // On tablets the contact editor opens as a dialog that createDialog builds
                        // around CONTACT_EDIT; on phones it opens as a full screen.
                        if (isInTabletMode)
                            showDialog(851969, bundle)
                        else
                            coordinator.flow(bundle).goTo(EMainScreenList.CONTACT_EDIT)
                    }
                }

                ConvPresenter.Events.GO_TO_ADD_XMPP_BUDDY_SCREEN -> {
                    val arg = state.data
                    if (arg != null) {
                        coordinator.flow(arg as Bundle).goTo(EMainScreenList.XMPP_BUDDY_ADD)
                    }
                }

                ConvPresenter.Events.ON_IM_ERROR ->
                    toastLong((state.data as BriaError).description)

                ConvPresenter.Events.SHOW_XMPP_NUMBER_CHOOSER -> {
                    val buddy = state.data as XmppBuddy
                    val config = Bundle()
                    config.putBundle(
                        "IN_BUDDY_KEY",
                        buddy.key.toBundle()
                    )

                    showScreenForResult(EMainScreenList.CHOOSE_NUMBER_OF_BUDDY, config)
                }

                ConvPresenter.Events.SHOW_TOAST -> {
                    // A toast payload may be a string resource id or literal text; any other type
                    // shows nothing.
                    if (state.data is Int)
                        toastShort(state.data as Int)
                    if (state.data is String)
                        toastShort(state.data as String)
                }

                ConvPresenter.Events.FORWARD_MESSAGES -> {
                    val arg = state.data
                    if (arg != null) {
                        (coordinator.flow().withBundle(arg as Bundle)).goTo(EMainScreenList.CONVERSATION)
                    }
                    // The selection is cleared even when no target bundle arrived.
                    adapter.clearSelection()
                }

                ConvPresenter.Events.START_CONVERSATION -> {
                    val arg = state.data
                    arg?.let {
                        coordinator.flow().withBundle(arg as Bundle).goTo(EMainScreenList.CONVERSATION)
                    }
                }

                ConvPresenter.Events.CHAT_STATE_CHANGED -> {
                    // False means the presenter returned a non-zero error, so the typing indicator
                    // is stopped and the compose box is disabled with a hint. No toast is shown
                    // for this state change.
                    val canSendMessage = canSendMessage(false)
                    if (!canSendMessage)
                        typingContainer.stop()

                    updateComposeTextView(canSendMessage)

                    // Group conversations refresh the whole action bar, while one-to-one chats
                    // only recheck the compose actions.
                    if (presenter.isChatRoom || presenter.isGroupChat)
                        setupActionBar()
                    else composeView.invalidateActions()

                    invalidateMenu()
                }

                ConvPresenter.Events.UPDATE_ACTION_BAR -> {
                    setupActionBar()
                }

                ConvPresenter.Events.ADD_MESSAGE_WORD -> {
                    // Appends a space and the word to the current text. Example: "hi" and "there"
                    // give "hi there"; an empty box gives " there".
                    composeView.compose.setText(
                        StringBuilder()
                            .append(composeView.compose.text.toString())
                            .append(" ")
                            .append(state.data)
                            .toString()
                    )
                }

                ConvPresenter.Events.CLEAR_SELECTION -> {
                    adapter.clearSelection()
                }

                ConvPresenter.Events.SEND_TO_CLIPBOARD -> {
                    // Clipboard copies obey the MDM copy rule, but the selection is cleared either
                    // way.
                    if (presenter.mdmAllowsCopying) {
                        val result =
                            state.data as InstantMessageDataProvider.GetSelectedMessagesAsStringResult
                        sendTextToClipboard(result.text)
                        if (result.someWereSkipped) {
                            toastShort(R.string.tSomeOfTheMessagesWereNotCopied)
                        } else {
                            toastShort(R.string.tMessagesCopiedToClipboard)
                        }
                    }
                    adapter.clearSelection()
                }

                ConvPresenter.Events.SEND_SINGLE_MESSAGE_TO_CLIPBOARD -> {
                    sendTextToClipboard(state.data as String)
                }

                ConvPresenter.Events.CLOSE_SEARCH_VIEW -> {
                    mSearchView.close()
                }

                else -> {
                }
            }
        } else if (type is ConvPresenter.TypedEvent) {
            when (type) {
                is ConvPresenter.TypedEvent.GoToChatRoom ->
                    goToChatRoom(type.chatRoom)
            }
        }
    }

    /**
     * Opens the room through MainActivity with an intent action, not through this screen's
     * coordinator.
     */
    private fun goToChatRoom(chatRoom: ChatRoom) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.action = "ACTION_SHOW_CHAT_ROOM"
        intent.putExtra("SHOW_CHAT_ROOM_EXTRA_ID", chatRoom.id)
        activity.startActivity(intent)
    }

    /**
     * The hint shown on a disabled box depends on the kind of conversation: an unavailable room, a
     * group chat with buddies that lack the capability, or empty for one-to-one chats.
     */
    private fun updateComposeTextView(canSendMessage: Boolean) {
        if (canSendMessage) {
            composeView.setInputEnabled(true, getString(R.string.tTypeToCompose))
        } else {
            composeView.setInputEnabled(
                false,
                if (presenter.isChatRoom) {
                    getString(R.string.tRoomNotAvailable)
                } else if (presenter.isGroupChat) {
                    getString(R.string.tBuddiesGroupChatNotCapable)
                } else {
                    ""
                }
            )
        }
    }

    //region VARIABLES
    private val TAG: String = ConvScreen::class.java.simpleName
    // endregion

    //region ANDROID LIFECYCLE
    override fun onResume() {
        // On every resume the conversation is validated and the screen refreshed, link parsing is
        // reapplied from current settings and the messages are reloaded.
        super.onResume()

        hideKeyboard();

        presenter.validateConversation()
        updateScreen()
        adapter.parseHyperlinks(presenter.shouldParseHyperlinks())
        adapter.reloadConversationMessages();
    }

    override fun onSaveState(stateBundle: Bundle) {
        super.onSaveState(stateBundle)

        // These literal keys must match the ones read in onRestoreState and onStart; the
        // conversation id lets listUpdated ignore a scroll state saved for another conversation.
        stateBundle.putParcelable("LAYOUT_CONVERSATION_STATE", layoutManager.onSaveInstanceState())
        stateBundle.putLong("LAYOUT_STATE_SAVED_CONVERSATION_ID", presenter.id)
        stateBundle.putBoolean("LAYOUT_NEW_MESSAGES_STATE", moreMessagesContainer.visibility == View.VISIBLE)
        stateBundle.putBoolean("KEY_EXPANDED_PARTICIPANT_PANEL_VISIBLE", expandedParticipantsContainer.isVisible)
        stateBundle.putBundle("CONV_SCREEN_SEARCH_STATE", mSearchView.saveState())
        stateBundle.putLong("LAST_LONG_CLICKED_ID", lastLongClickedItemId)
    }

    /**
     * Scroll state, the new-messages banner and the participants panel are only restored when a
     * scroll state was saved; search state and the long-pressed message id are always restored.
     */
    override fun onRestoreState(stateBundle: Bundle) {
        super.onRestoreState(stateBundle);

        val scrollState = stateBundle.getParcelable<Parcelable>("LAYOUT_CONVERSATION_STATE")
        // The scroll state is not applied here: it is parked in lastListState until listUpdated
        // has data to scroll.
        if (scrollState != null) {
            lastListState = Bundle()
            lastListState?.putParcelable("LAYOUT_CONVERSATION_STATE", scrollState)
            lastListState?.putLong("LAYOUT_STATE_SAVED_CONVERSATION_ID", stateBundle.getLong("LAYOUT_STATE_SAVED_CONVERSATION_ID", -1))

            val newMessagesVisibility = if (stateBundle.getBoolean("LAYOUT_NEW_MESSAGES_STATE", false)) View.VISIBLE else View.GONE
            moreMessagesContainer.visibility = newMessagesVisibility
            setExpandedParticipantsPanelVisibility(stateBundle.getBoolean("KEY_EXPANDED_PARTICIPANT_PANEL_VISIBLE", false))
        }
        mSearchView.restoreState(stateBundle.getBundle("CONV_SCREEN_SEARCH_STATE"))
        lastLongClickedItemId = stateBundle.getLong("LAST_LONG_CLICKED_ID", -1L)
    }


    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Prevent creation of multiple screens when menu item clicked multiple times
        if (menuItemClickEnabled) {
            menuItemClickEnabled = false
            // Clicks are enabled again 500 ms later, so one tap cannot open the same screen twice.
            post({
                menuItemClickEnabled = true
            }, 500)
            val bundle: Bundle?
            when (menuItem.getItemId()) {
                R.id.mi_chat_search -> {
                    // Opening search does not return, so the click also goes on to
                    // super.onMenuItemClick.
                    mSearchView.open(true)
                }

                R.id.mi_chat_delete,
                R.id.mi_chat_delete_room -> {
                    // Same confirmation for deleting a conversation or a room; createDialog picks
                    // the wording from the room kind.
                    showDialog(13631492)
                    return true
                }

                R.id.mi_chat_start_conf -> {
                    presenter.startHostWithParticipantInvite()
                    return true
                }

                R.id.mi_invite_to_conf -> {
                    presenter.inviteParticipantToJoinConf()
                    return true
                }

                R.id.mi_chat_call -> {
                    presenter.call()
                    return true
                }

                R.id.mi_chat_add_more -> {
                    // The draft is saved first, because the picker takes over the screen.
                    saveComposedText()
                    val participants = presenter.participantList
                    bundle = Bundle()
                    // Current participants are passed so the picker can show them as already
                    // present, and only XmppBuddy entries are offered.
                    bundle.putStringArrayList("present", participants)
                    bundle.putSerializable("BUDDY_TYPE", XmppBuddy::class.java)
                    showScreenForResult(EMainScreenList.BUDDY_PICKER, bundle)
                    return true
                }

                R.id.mi_chat_add_buddy -> {
                    startAddMemberFlow()
                    return true
                }

                R.id.mi_chat_add_to_existing -> {
                    // The request codes 134, 136 and 117 passed here are the ones
                    // onRequestPermissionsResult replays once the permission is granted.
                    if (checkOrRequestContactsPermission(134)) {
                        showScreenForResult(EMainScreenList.CONTACT_PICKER, null)
                    }
                    return true
                }

                R.id.mi_chat_add_contact -> {
                    if (checkOrRequestContactsPermission(136)) {
                        presenter.handleSaveContact()
                    }
                    return true
                }

                R.id.mi_chat_view_contact,
                R.id.mi_chat_view_buddy -> {
                    viewContact()
                    return true
                }

                R.id.mi_chat_leave_room -> {
                    presenter.handleDeleteConversation()
                    return true
                }

                R.id.mi_chat_room_configuration -> {
                    openChatRoomSettings()
                    return true
                }

                R.id.mi_chat_room_members -> {
                    bundle = Bundle(1)
                    // The members item is only shown for rooms, so chatRoom is expected to be
                    // non-null here; a null room throws.
                    bundle.putLong("KEY_CHAT_ROOM_ID", presenter.chatRoom?.id!!)
                    coordinator.flow()
                        .withBundle(bundle)
                        .goTo(EMainScreenList.CHAT_ROOM_MEMBERS_SCREEN_PARENT_CONV_SCREEN)
                    return true
                }
            }
        }

        return super.onMenuItemClick(menuItem)
    }

    /**
     * SIP conversations need contacts permission before saving a buddy; other types save at once.
     * When permission is requested, code 117 finishes the flow after the grant.
     */
    open fun startAddMemberFlow() {
        if (presenter.type == ChatType.SIP) {
            if (checkOrRequestContactsPermission(117)) {
                presenter.handleSaveBuddy()
            }
        } else {
            presenter.handleSaveBuddy()
        }
    }

    /**
     * Items are removed rather than hidden, based on presenter checks. Inside the call screen the
     * add-more, call, conference, delete and leave items are always removed.
     */
    override fun updateMenuItems(menu: Menu, updateKey: String?) {
        super.updateMenuItems(menu, updateKey)
        if (!presenter.canAddMoreParticipants() || isInsideCallScreen) {
            menu.removeItem(R.id.mi_chat_add_more)
        }
        if (!presenter.canCall() || isInsideCallScreen) {
            menu.removeItem(R.id.mi_chat_call)
        }

        if (!presenter.startConferenceMenuItemVisible || isInsideCallScreen) {
            menu.removeItem(R.id.mi_chat_start_conf)
        }

        if (!presenter.inviteToCurrentConferenceMenuItemVisible || isInsideCallScreen) {
            menu.removeItem(R.id.mi_invite_to_conf)
        }

        if (!presenter.isDeleteConversationMenuItemVisible() || isInsideCallScreen) {
            menu.removeItem(R.id.mi_chat_delete)
        }

        if (!presenter.isDeleteChatRoomMenuItemVisible() || isInsideCallScreen) {
            menu.removeItem(R.id.mi_chat_delete_room)
        }

        if (!presenter.isLeaveRoomMenuItemVisible() || isInsideCallScreen) {
            menu.removeItem(R.id.mi_chat_leave_room)
        }

        if (!presenter.canSaveBuddy()) {
            menu.removeItem(R.id.mi_chat_add_buddy)
        }

        if (!presenter.canSaveContact()) {
            menu.removeItem(R.id.mi_chat_add_contact)
        }

        if (!presenter.canViewContact()) {
            menu.removeItem(R.id.mi_chat_view_contact)
        }
        if (!presenter.canViewBuddy()) {
            menu.removeItem(R.id.mi_chat_view_buddy)
        }
        if (!presenter.canAddToExisting()) {
            menu.removeItem(R.id.mi_chat_add_to_existing)
        }
    }

    /**
     * Shows the contact through MainActivity. When the presenter has no bundle for it, a debug
     * crash report is filed with the conversation data and nothing opens.
     */
    internal fun viewContact() {
        val bundleData = presenter.getBundleForContactDisplay()
        if (bundleData == null) {
            CrashInDebug.with(TAG, "Clicked on 'view buddy' item, but no participant bundle available. " +
                    "Conversation data: ${presenter.imConversationData}, ${presenter.chatRoom}")
            return;
        }

        val intent = Intent(activity, MainActivity::class.java)
        intent.action = "INTENT_ACTION_SHOW_CONTACT"
        intent.putExtras(bundleData)
        Log.d(TAG, "Starting main activity, current activity: ${activity}")
        activity.startActivity(intent)
    }

    internal fun openChatRoomSettings() {
        // Room settings only open for an active room; otherwise the user is told the room service
        // is not ready.
        if (presenter.isActiveRoom()) {
            var bundle = Bundle(2)
            bundle.putLong("CHAT_ROOM", presenter.chatRoom?.id!!)
            coordinator.flow(bundle).goTo(EMainScreenList.CHAT_ROOM_DETAILS_SCREEN)
        } else {
            toastLong(getString(R.string.tChatRoomServiceNotReady))
        }
    }
    // endregion

    //region ADAPTER ITEM CLICKED
    private fun onItemClicked(position: Int) {
        // A short tap only matters in selection mode, where it toggles the tapped message.
        if (adapter.getSelectedMessageCount() > 0)
            adapter.toggleSelectionByIndex(position);
    }

    private fun onItemLongClicked(position: Int) {
        // A long press starts selection mode when nothing is selected, and acts like a short tap
        // once selection is active.
        if (adapter.getSelectedMessageCount() == 0)
            adapter.toggleSelectionByIndex(position);
        else
            onItemClicked(position);
    }

    // Shows the selection toolbar instead of the main toolbar while messages are selected
    private fun updateSelectionToolbar(selectedMessageCount: Int) {
        // Delete visibility is rechecked on each count change, because the presenter decides it
        // from the current selection.
        multiSelectDelete.isVisible = presenter.isDeleteSelectedMessagesVisible()
        mSelectNumber.text = selectedMessageCount.toString()
        if (selectedMessageCount == 0) {
            mSelectToolbar.visibility = View.GONE
            mToolbar.visibility = View.VISIBLE
        } else {
            mSelectToolbar.visibility = View.VISIBLE
            mToolbar.visibility = View.GONE
        }
    }

    /**
     * Chooses how each result screen is wrapped in a dialog: the number chooser with no title, the
     * pickers styled for tablet or phone, and the gallery and file picker alike.
     */
    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? {
        if (whichScreen == EMainScreenList.CHOOSE_NUMBER_OF_BUDDY)
        // start reuse dialog as choose number dialog
            return ScreenHolderDialog.builder(activity)
                .screen(EMainScreenList.CHOOSE_NUMBER_OF_BUDDY)
                .style(0)
                .showTitle(false)
                .bundle(data)
                .build()

        if (whichScreen == EMainScreenList.BUDDY_PICKER || whichScreen == EMainScreenList.SMS_PICKER || whichScreen == EMainScreenList.CONTACT_PICKER) {
            // On tablets the picker dialog takes the conversation's toolbar color as its
            // background.
            return if (isInTabletMode) {
                ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .style(9)
                    .backgroundColor(Coloring.decodeColor(presenter.getToolbarColor()))
                    .bundle(data)
                    .build()
            } else {
                ScreenHolderDialog.builder(activity)
                    .screen(whichScreen)
                    .style(4)
                    .bundle(data)
                    .build()
            }
        }

        if (whichScreen == EMainScreenList.GALLERY) {
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(4)
                .bundle(data)
                .build()
        }

        if (whichScreen == EMainScreenList.FILE_PICKER) {
            return ScreenHolderDialog.builder(activity)
                .screen(whichScreen)
                .style(4)
                .bundle(data)
                .build()
        }

        return super.createDialogForResult(whichScreen, data)
    }

    /**
     * Order matters: typing is stopped and the presenter unsubscribed, the draft saved and the
     * delete dialog dismissed before the watcher is detached. The compose and typing view states
     * are saved under the keys that onStart restores.
     */
    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.sendTypingNotification(false)
        presenter.unsubscribe(this)
        saveComposedText()
        dismissDialog(13631490)
        composeView.textWatcher = null
        // The search view is only closed and its handler detached when the screen is finishing, so
        // a plain stop keeps the active search.
        if (finishing) {
            mSearchView.close()
            mSearchView.setEventHandler(null)
        }

        save("com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView.STATE", composeView.saveInstanceState())
        save("com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator.STATE", typingContainer.saveInstanceState())
    }

    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        presenter.sendTypingNotification(false)
        hideKeyboard()
    }

    /**
     * Disabled input is never saved, so an unavailable room does not wipe a draft that was stored
     * earlier.
     */
    protected fun saveComposedText() {
        if (composeView.getCompose().isEnabled) {
            presenter.setLastUnsentMessage(composeView.getCompose().text);
        }
    }

    /**
     * The presence icon and subtitle are hidden when the presenter supplies none, so the title
     * fills the bar.
     */
    private fun setupActionBar() {
        mTitleView.text = presenter.title

        val presenceIconRes: Int? = presenter.getPresenceIcon()
        if (presenceIconRes != null) {
            presenceOrConversationTypeIcon.setImageResource(presenceIconRes)
            presenceOrConversationTypeIcon.setVisible(true)
        } else {
            presenceOrConversationTypeIcon.setVisible(false)
        }
        val subtitleStr = presenter.getSubtitleText()
        subtitle.text = subtitleStr
        subtitle.setVisible(!subtitleStr.isNullOrBlank())
    }

    /**
     * Full refresh for the current conversation: the adapter's account, the action bar, compose
     * state, mention suggestions, menu, pull-to-refresh and MDM copy rules.
     */
    private fun updateScreen() {
        mTitleView.text = presenter.title
        adapter.accountId = presenter.getAccountUserAtDomain()
        adapter.account = presenter.getAccount()
        setupActionBar()
        val canSend = canSendMessage(true)
        if (!canSend) {
            typingContainer.stop()
        }
        updateComposeTextView(canSend)
        if (presenter.isChatRoom) {
            val chatRoom = presenter.chatRoom
            chatRoomMentionsAdapter.setChatRoom(Optional.fromNullable(chatRoom))
            composeView.compose.setAdapter(chatRoomMentionsAdapter)
            // A threshold of 1 lets room mention suggestions appear after a single typed
            // character, with the tokenizer deciding where each mention token starts.
            composeView.compose.threshold = 1
            composeView.compose.setTokenizer(ChatRoomMentionsTokenizer())
        } else {
            composeView.compose.setAdapter(null)
        }
        invalidateMenu()
        updateSwipeRefresh()
        if (presenter.remoteSyncEnabled()) {
            // With remote sync on, the refresh spinner shows until the 5 s timeout or
            // fetchSyncedMsgsEnd stops it.
            fetchSyncedMsgsStart()
        }
        if (MdmUtils.isCopyPasteRestricted(activity)) {
            MdmUtils.blockCopyPasteOnEditText(composeView.compose)
        }
        composeView.invalidateActions()

        // Without a chat room the search view is always closed.
        if (presenter.chatRoom == null) {
            mSearchView.close()
        }
    }

    private fun updateLastUnsentMessage() {
        val lastUnsentMessage = presenter.getLastUnsentMessage()
        if (lastUnsentMessage != composeView.compose.text) {
            // A null or empty draft clears the compose box rather than keeping old text.
            if (!lastUnsentMessage.isNullOrEmpty()) {
                composeView.compose.setText(lastUnsentMessage)
            } else {
                composeView.compose.setText("")
            }
        }
    }

    private fun selectConversationInList(selectConversation: SelectConversation) {
        // Only tablet mode shows the conversation list next to this screen, and never inside the
        // call screen.
        if (isInTabletMode && !isInsideCallScreen) {
            sendMessageObject(selectConversation, EMainScreenList.CONVERSATION_LIST)
        }
    }

    private fun animateTyping(showAnimation: Boolean) {
        if (showAnimation) {
            // The typing indicator runs in group mode when a chat room is set.
            val isGroupChat = presenter.chatRoom != null
            typingContainer.start(isGroupChat)
        } else {
            typingContainer.stop()
        }
    }

    /**
     * Handles the file and image buttons from the attach panel built in onActionClicked, and the
     * send button, then passes the click on to super.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.compose_message_send_doc -> 
                showScreenForResult(EMainScreenList.FILE_PICKER)
            R.id.compose_message_send_image -> 
                showScreenForResult(EMainScreenList.GALLERY)
            R.id.send_message -> 
                sendMessage()
        }
        super.onClick(v)
    }

    /**
     * Null means the action id is unknown here; in debug builds that also files a crash report.
     */
    override fun onActionVisibilityCheck(actionId: Int): Boolean? {
        val status = when(actionId) {
            R.id.add_file -> presenter.getPaperClipButtonVisible()
            R.id.send_quick_response -> presenter.getQuickResponsesMenuItemVisible()
            else -> {
                CrashInDebug.with("ConvScreen", "Action with ID: $actionId not handled!")
                null
            }
        }
        return status
    }

    /**
     * Builds the panel the compose view shows for an action: the attach panel wires its two
     * buttons back to onClick, and quick responses fill a list.
     */
    override fun onActionClicked(actionId: Int): View? {
        var customView: View? = null

        when(actionId){
            R.id.add_file -> {
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                customView = inflater.inflate(R.layout.message_input_file_picker, null)

                customView.findViewById<ImageView>(R.id.compose_message_send_doc)
                    .setOnClickListener(this@ConvScreen)
                customView.findViewById<ImageView>(R.id.compose_message_send_image)
                    .setOnClickListener(this@ConvScreen)
            }
            R.id.send_quick_response -> {
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                customView = inflater.inflate(R.layout.message_input_quick_responses, null)
                val quickResponsesList = customView.findViewById<RecyclerView>(R.id.quick_responses_list)
                // Ten canned responses are offered, and any that resolve to an empty string are
                // left out of the list.
                val stringsList = listOf(R.string.tCannedIM1, R.string.tCannedIM2, R.string.tCannedIM3,
                    R.string.tCannedIM4, R.string.tCannedIM5, R.string.tCannedIM6, R.string.tCannedIM7,
                    R.string.tCannedIM8, R.string.tCannedIM9, R.string.tCannedIM10)
                    .map(::getString).filter { it.isNotEmpty() }
                val adapter = QuickResponseImAdapter(stringsList, branding){ selectedMessage ->
                    // Insert the chosen response at the cursor, replacing the current selection
                    val currentMessage = composeView.compose.text.toString()
                    val selectionStart = composeView.compose.selectionStart
                    val selectionEnd = composeView.compose.selectionEnd
                    val newMessage = StringBuilder()
                        .append(currentMessage.substring(0, selectionStart))
                        .append(selectedMessage)
                        .append(currentMessage.substring(selectionEnd))
                        .toString()
                    composeView.compose.setText(newMessage)
                    var restoredPosition = selectionStart + selectedMessage.length
                    // The cursor must not go past the maximum message length
                    if(restoredPosition > 1000) {
                        restoredPosition = 1000
                        Toast.makeText(activity, R.string.tMaximumLengthOfMessageReached, Toast.LENGTH_LONG).show()
                    }
                    composeView.compose.setSelection(restoredPosition)
                    composeView.compose.requestFocus()
                }
                quickResponsesList.adapter = adapter
                quickResponsesList.layoutManager = LinearLayoutManager(activity)
                BIAnalytics.get().reportUIClick("quick-responses-used-in-chat")
            }
            else -> { CrashInDebug.with("ConvScreen", "Action with ID: $actionId not handled!") }
        }
        return customView
    }

    override fun onActionShown() {
        hideKeyboard()
    }

    /**
     * Builds the long-press menu for one message and remembers its id for the menu actions. The
     * literal item ids match the CONTEXT_* values that menuListener switches on.
     */
    private fun onCreateContextMenu(menu: ContextMenu, position: Int) {
        val message = presenter.dataProvider.getMessageAtPositionOrNull(position)
        if(message == null) {
            Log.e("ConvScreen", "onCreateContextMenu: No message at position $position!")
            toastShort(R.string.tMessageNotFound)
            return
        }

        lastLongClickedItemId = message.id
        // Delete is only offered for XMPP, SIP, SMS and SMS API conversations.
        if (presenter.type == ChatType.XMPP || presenter.type == ChatType.SIP
                || presenter.type == ChatType.SMS || presenter.type == ChatType.SMS_API) {
            menu.add(0, 1, 0, R.string.tDelete).setOnMenuItemClickListener(menuListener)
        }
        if (presenter.mdmAllowsCopying) {
            val menuMessage = presenter.dataProvider.getMessageAtPositionOrNull(position)
            // Room invitations cannot be copied; other messages can when MDM allows copying.
            if (menuMessage == null || !menuMessage.isRoomInvite()) {
                menu.add(0, 4, 0, R.string.tCopyText).setOnMenuItemClickListener(menuListener)
            }
        }
        val transferNotForwardable = message.isTransfer &&
                !message.isTransferValidForForwarding()
        // Forward is hidden inside the call screen and for transfers the message reports as not
        // valid for forwarding.
        if(!isInsideCallScreen && !transferNotForwardable) {
            menu.add(0, 3, 0, R.string.tForward).setOnMenuItemClickListener(menuListener)
        }
        menu.add(0, 5, 0, R.string.tViewDetails).setOnMenuItemClickListener(menuListener)
        menu.add(0, 2, 0, R.string.tSelectMessage).setOnMenuItemClickListener(menuListener)
        // Resend and resend-all are only offered on a message that failed to send.
        if (message.failedToSend) {
            menu.add(0, 6, 0, R.string.tResend).setOnMenuItemClickListener(menuListener)
            menu.add(0, 7, 0, R.string.tResendAll).setOnMenuItemClickListener(menuListener)
        }
    }

    /**
     * @return true if the composed message was sent
     */
    private fun sendMessage(): Boolean {
        // Wi-Fi-only registration without Wi-Fi shows a warning and blocks sending before any
        // other check.
        if (getPresenter()!!.isWifiOnlyRegistration && getPresenter()!!
                .noWiFiConnectivity()
        ) {
            checkWiFiWarning()
            return false
        }
        if (!canSendMessage(true)) {
            return false
        }

        // Mention display names are swapped for their wire form before sending.
        val chatText = replaceDisplayNamesWithMentions(composeView.compose.text as Spanned)

        val result = getPresenter()!!.sendMessage(chatText.toString())
        // The compose box and stored draft are only cleared when the presenter accepts the
        // message, so a failed send keeps the text.
        if (result) {
            composeView.compose.setText("")
            getPresenter()!!.setLastUnsentMessage(null)
        }
        return result
    }

    /**
     * The presenter returns 0 when sending is allowed and otherwise a string resource id. The
     * toast shows only when asked for and the screen is visible.
     */
    private fun canSendMessage(showNotice: Boolean): Boolean {
        val errorRes = getPresenter()!!.canSendMessages()
        if (showNotice && errorRes != 0 && isVisible) {
            toastShort(errorRes)
        }
        return errorRes == 0
    }

    override fun onDestroy(finishing: Boolean) {
        super.onDestroy(finishing)
        // The adapter and mentions adapter are only released when the screen is destroyed, not
        // when it stops.
        adapter.cleanup()
        chatRoomMentionsAdapter.close()
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        // The number chosen in the buddy number chooser is called at once.
        if (sender == EMainScreenList.CHOOSE_NUMBER_OF_BUDDY) {
            val destAddressNumber = message.getString("RESULT_SELECTED_NUMBER")
            getPresenter()!!.callXmppNumber(destAddressNumber)
        } else if (sender == EMainScreenList.SMS_PICKER) {
            invalidateMenu()
            // SMS picker results carry an ACTION telling a forward of the selection apart from a
            // forward of the long-pressed message; results without ACTION only refresh the menu.
            if (message.containsKey("ACTION")) {
                when (message.getString("ACTION")) {
                    "FORWARD_MESSAGES" -> {
                        //ACTION add dest numbers to send multiple messages
                        val destPhones =
                            message.getParcelableArrayList<PhoneNumber>("selected_numbers")
                        if (destPhones != null) {
                            getPresenter()!!.forwardSelectedSMSMessagesTo(destPhones)
                        }
                    }

                    "FORWARD_MESSAGE" -> {
                        //ACTION add dest numbers to send single message
                        val destPhonesSingle =
                            message.getParcelableArrayList<PhoneNumber>("selected_numbers")
                        if (destPhonesSingle != null) {
                            getPresenter()!!.forwardSMSMessageTo(
                                destPhonesSingle,
                                lastLongClickedItemId
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onNewMessageObject(message: Any, sender: IScreenEnum) {
        if (sender == EMainScreenList.BUDDY_PICKER) {
            handleBuddyPickerMessageAction(message as BuddyPickerScreen.Result)
        } else if (sender == EMainScreenList.FILE_PICKER) {
            // Content URIs cannot be sent directly: each is copied into app storage and sent as a
            // file path. Null URIs are skipped, and failed copies are reported in debug and left
            // out.
            val result = message as FilePickerScreen.Result
            BIAnalytics.get().reportUIClick(" file-transfer-send")
            // An empty picker result only shows a toast; nothing is sent.
            if (result.files.isEmpty()) {
                toastShort(R.string.tNoFiles)
                return
            }
            val list = result.files.filterIsInstance<FileInfo.FilePath>().toMutableList()

            for (contentUri in result.files.filterIsInstance<FileInfo.ContentUri>()) {
                val uri = contentUri.uri
                if (uri != null) {
                    val file = ExternalStorage.copyFileFromUriToAppStorage(
                        uri,
                        activity.contentResolver,
                        activity
                    )
                    if (file != null) {
                        list.add(FileInfo.FilePath(file.absolutePath))
                    } else {
                        CrashInDebug.with("ConvScreen", "File not extracted")
                    }
                }
            }
            getPresenter()!!.sendFiles(list)
        } else if (sender == EMainScreenList.GALLERY) {
            val result = message as GalleryScreen.Result
            BIAnalytics.get().reportUIClick(" file-transfer-send")
            // An empty gallery result only shows a toast; nothing is sent.
            if (result.galleryItems.isEmpty()) {
                toastShort(R.string.tNoImages)
                return
            }
            getPresenter()!!.sendImages(result.galleryItems)
        } else if (sender == EMainScreenList.CONTACT_PICKER) {
            val result = message as ContactPickerScreen.Result
            getPresenter()!!.handleAddToExisting(result.androidContact.contactId)
        } else {
            super.onNewMessageObject(message, sender)
        }
    }

    /**
     * Buddy picker results with an ACTION forward messages, either the selection or the
     * long-pressed message. Without one, the picked buddies are added as participants, keeping
     * only XmppBuddy entries.
     */
    private fun handleBuddyPickerMessageAction(message: BuddyPickerScreen.Result) {
        invalidateMenu()
        if (message.originalBundle.containsKey("ACTION")) {
            when (message.originalBundle.getString("ACTION")) {
                "FORWARD_MESSAGES" -> {
                    getPresenter()!!.forwardSelectedMessages(message.buddies)
                }
            }

            when (message.originalBundle.getString("ACTION")) {
                "FORWARD_MESSAGE" -> {
                    getPresenter()!!
                        .forwardMessageAtPosition(message.buddies, lastLongClickedItemId)
                }
            }
        } else {
            getPresenter()!!.addParticipants(message.buddies.filterIsInstance<XmppBuddy>())
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        when (which) {
            // Tablet contact editor, shown from GO_TO_CONTACT_EDIT_SCREEN with the presenter's
            // bundle.
            851969 -> {
                return ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.CONTACT_EDIT)
                    .style(4)
                    .bundle(data).build()
            }

            // Conversation or room delete confirmation. It cannot be cancelled by tapping outside,
            // so the user must choose yes or no, and the wording depends on whether the room kind
            // is ChatRoom.
            13631492 -> {
                val resIdMessage: Int
                when (getPresenter()!!.chatRoom?.kind) {
                    ChatRoom.Kind.ChatRoom -> resIdMessage =
                        R.string.tChatRoomAreYouSureYouWantToDeleteThisRoom

                    else -> resIdMessage = R.string.tAreYouSureDialog
                }
                val dlgDelConvBuilder = AlertDialog.Builder(activity!!)
                dlgDelConvBuilder.setMessage(getString(resIdMessage))
                    .setCancelable(false)
                    .setPositiveButton(
                        getString(R.string.tYes)
                    ) { dialog, id ->
                        getPresenter()!!
                            .handleDeleteConversation()
                    }
                    .setNegativeButton(
                        getString(R.string.tNo),
                        ConvScreenDeleteConversationDismissListener
                    )
                return dlgDelConvBuilder.create()
            }

            // Confirmation for deleting only the long-pressed message.
            13631491 -> {
                val dlgDeleteMessageBuilder = AlertDialog.Builder(activity!!)
                dlgDeleteMessageBuilder.setTitle(R.string.tDelete)
                    .setMessage(getString(R.string.tDeleteMessage))
                    .setIcon(R.drawable.ic_delete)
                    .setCancelable(true)
                    .setPositiveButton(R.string.tYes) { dialog, which ->
                        getPresenter()!!
                            .deleteSelectedMessage(lastLongClickedItemId)
                    }
                    .setNegativeButton(R.string.tNo, ConvScreenDeleteMessageDismissListener)
                return dlgDeleteMessageBuilder.create()
            }

            // The count in the message is read once when the dialog is built, from the adapter's
            // current selection.
            13631490 -> {
                val dlgDeleteMessagesBuilder = AlertDialog.Builder(activity!!)
                dlgDeleteMessagesBuilder.setTitle(R.string.tDelete)
                    .setMessage(
                        String.format(
                            getString(R.string.tDeleteMessages),
                            adapter.getSelectedMessageCount()
                        )
                    )
                    .setIcon(R.drawable.ic_delete)
                    .setCancelable(true)
                    .setPositiveButton(R.string.tYes) { dialog, which ->
                        getPresenter()!!
                            .deleteSelectedMessages()
                    }
                    .setNegativeButton(R.string.tNo, ConvScreenDeleteSelectedMessagesDismissListener)
                return dlgDeleteMessagesBuilder.create()
            }

            // Details for the long-pressed message. Outgoing messages name all participants,
            // incoming ones name their sender, and if the message no longer exists no dialog is
            // built.
            851975 -> {
                val message = getPresenter()!!.dataProvider
                    .getMessageWithId(lastLongClickedItemId)
                if (message != null) {
                    val participantName =
                        if (message.isOutgoing() ||
                            message.isOutgoingFT
                        ) {
                            getPresenter()!!.getParticipantNames()
                        } else if (message.isIncoming() ||
                            message.isIncomingFile
                        ) {
                            getPresenter()!!.getParticipantName(message.participantName)
                        } else {
                            null
                        }
                    val messageDetails = message.getMessageDetails(
                        activity, getPresenter()!!
                            .chatRoom, participantName
                    )
                    return AlertDialog.Builder(
                        activity!!
                    )
                        .setMessage(messageDetails)
                        .setTitle(R.string.tViewDetailsDialogHeading)
                        .setPositiveButton(
                            R.string.tOk,
                            null
                        )
                        .setCancelable(true).create()
                }
                return null
            }

            else -> return super.createDialog(which, data)
        }
    }

    /**
     * Forward flow for the current selection; the picker result comes back with ACTION
     * FORWARD_MESSAGES. SMS conversations use the SMS picker, and others the buddy picker.
     */
    open fun openForwardToDialog() {
        saveComposedText()
        val args = Bundle()
        args.putString("ACTION", "FORWARD_MESSAGES")
        if (!getPresenter()!!.type.isSMS()) {
            // A selection containing transfers limits the picker to one recipient.
            if (getPresenter()!!.dataProvider.hasTransferMessagesInSelection()) {
                args.putInt("max_number_of_choices", 1)
            }

            if (getPresenter()!!.dataProvider
                    .selectedFileTransferMessages.isNotEmpty()
            ) {
                // Selected file transfers restrict the picker to XmppBuddy entries.
                args.putSerializable("BUDDY_TYPE", XmppBuddy::class.java)
            }
            showScreenForResult(EMainScreenList.BUDDY_PICKER, args)
        } else {
            showScreenForResult(EMainScreenList.SMS_PICKER, args)
        }
    }

    /**
     * Forward flow for the long-pressed message only. A transfer allows one XmppBuddy recipient,
     * and a message that no longer exists cancels the flow after the draft is saved.
     */
    open fun openForwardMessageToDialog() {
        saveComposedText()
        val args = Bundle()
        args.putString("ACTION", "FORWARD_MESSAGE")
        if (!getPresenter()!!.type.isSMS()) {
            val message = getPresenter()!!
                .dataProvider
                .getMessageWithId(lastLongClickedItemId)
            if (message == null) {
                return
            }
            if (message.isTransfer) {
                args.putInt("max_number_of_choices", 1)
                args.putSerializable("BUDDY_TYPE", XmppBuddy::class.java)
            }
            showScreenForResult(EMainScreenList.BUDDY_PICKER, args)
        } else {
            showScreenForResult(EMainScreenList.SMS_PICKER, args)
        }
    }

    private fun setInputText(editable: Editable?) {
        // The cursor moves to the end of the new text; empty or null text clears the box.
        if (!TextUtils.isEmpty(editable)) {
            composeView.compose.setText(editable)
            composeView.compose.setSelection(editable?.length ?: 0)
        } else {
            composeView.compose.setText("")
        }
    }

    /**
     * The expanded and condensed participant views are always shown one at a time, never together.
     */
    private fun setExpandedParticipantsPanelVisibility(visible: Boolean) {
        expandedParticipantsContainer.setVisible(visible)
        condensedParticipantsContainer.setVisible(!visible)
    }

    private fun updateSwipeRefresh() {
        // Pull-to-refresh asks the adapter for older messages, and listUpdated later stops the
        // spinner.
        swipeRefresh.setOnRefreshListener {
            Log.d("ConvScreen", "onRefresh: ")
            adapter.loadMoreMessages()
        }
        swipeRefresh.isRefreshing = false
    }

    private fun fetchSyncedMsgsStart() {
        // Posted to the view's queue, so the refreshing state is set after the view has been laid
        // out.
        swipeRefresh.post { swipeRefresh.isRefreshing = true }
        mHandler.postDelayed(mRunnableImSyncLoadComplete, 5000L)
    }

    private fun fetchSyncedMsgsEnd() {
        mHandler.removeCallbacks(mRunnableImSyncLoadComplete)
        swipeRefresh.isRefreshing = false
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        // Back while composing stops the typing animation; the key is not consumed, so normal back
        // handling still runs.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            animateTyping(false)
        }
        return false
    }

    /**
     * Both READ and WRITE contacts permissions are needed. If either was denied with never-ask,
     * the user is told and nothing is requested. Otherwise a request goes out and false is
     * returned until onRequestPermissionsResult replays the action.
     */
    private fun checkOrRequestContactsPermission(permissionCode: Int): Boolean {

        if (checkPermission(Manifest.permission.WRITE_CONTACTS) && checkPermission(Manifest.permission.READ_CONTACTS))
            return true
        else if (isPermissionNeverAskChecked(Manifest.permission.WRITE_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        } else if (isPermissionNeverAskChecked(Manifest.permission.READ_CONTACTS)) {
            toastLong(getString(R.string.tContactsNoPermission))
            return false
        } else
            requestMultiplePermissions(setOf(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS), permissionCode, getString(R.string.tPermissionContacts))
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, such as a cancelled request, does nothing; only the first grant result
        // is checked.
        if (grantResults.isEmpty())
            return
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                117 -> presenter.handleSaveBuddy()
                136 -> presenter.handleSaveContact()
                134 -> post { showScreenForResult(EMainScreenList.CONTACT_PICKER) }
                // A grant for code 131 redraws the whole message list.
                131 -> adapter.notifyDataSetChanged()
            }
        }
    }


    override fun onSoftKeyboardClosed() {
        super.onSoftKeyboardClosed()

//        When keyboard shows, it resizes the chat list.
//        In case when last items are visible, but keyboard resizes view and last item
//        is partially visible, we would like to scroll to have everything visible.
//        This code is nasty, because the slightest change in design may
//        make it not working or change weirdly.
        ThreadExecutors.scheduleForegroundWork(
            {
                // Example: 30 rows give itemsCount 29; when row 28 is the last fully visible and
                // row 29 is only partly visible, the list scrolls to 29. The check runs 10 ms
                // after the keyboard closes.
                val itemsCount = adapter.itemCount - 1
                val lastFullyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                Log.d("ConvScreen", "Last item in adapter is $itemsCount. Last fully visible: $lastFullyVisibleItem. Last partially visible: $lastVisibleItem")

                if (lastFullyVisibleItem == itemsCount-1 && lastVisibleItem == itemsCount) {
                    Log.d("ConvScreen", "Last is partially visible, should fix it.")
                    recyclerList.scrollToPosition(itemsCount)
                }
            }, 10)

        composeView.onSoftKeyboardClosed()

    }

    private fun sendTextToClipboard(text: String) {
        val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is copied as plain text with an empty label.
        val clip = ClipData.newPlainText("", text)
        cm.setPrimaryClip(clip)
    }

    /**
     * Offers audio call, chat, video call and e-mail for the tapped address, each item passing the
     * address to the matching action.
     */
    private fun handleClickOnEmailAddress(view: View, address: String) {

        val popup = PopupMenu(activity, view)
        val menu = popup.menu

        val labelCall = String.format(
            getString(R.string.tUrlOptionCall),
            address
        )
        menu.add(labelCall).onClick {
            presenter.userWantsToAudioCall(address)
        }

        val labelIM = String.format(
            getString(R.string.tUrlOptionIM),
            address
        )
        menu.add(labelIM).onClick {
            presenter.userWantsToChatWith(address)
        }

        val labelVideocall = String.format(
            getString(R.string.tUrlOptionVideo),
            address
        )
        menu.add(labelVideocall).onClick {
            presenter.userWantsToVideoCall(address)
        }

        val item = menu.add(
            String.format(
                getString(R.string.tUrlOptionEmail),
                address))
        item.onClick {
            trySendEmailTo(address)
        }
        showPopupMenu(popup)
    }

    private fun trySendEmailTo(emailAddress: String) {
        // A mailto SENDTO intent opens only e-mail apps; when none can handle it, the user gets
        // the invalid e-mail client message.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", emailAddress, null)
        }
        if (AndroidUtils.canHandleIntent(intent, activity)) {
            activity.startActivity(intent)
        } else {
            toastLong(R.string.tInvalidEmailClient)
        }
    }

    override fun getTitle(): String {
        // The title is drawn by mTitleView in the custom toolbar, so the base screen title stays
        // empty.
        return ""
    }

    override fun getMenuId(): Int {
        return R.menu.chat_menu
    }
}
