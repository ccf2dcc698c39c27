package com.lanvino.voip.ui.main.im

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Patterns
import android.view.ContextMenu
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.adapter.ImListAdapterMentionsHelper
import com.lanvino.common.controller.im.articles.ArticleExtractor
import com.lanvino.common.controller.im.articles.ArticleResult
import com.lanvino.common.controller.im.articles.OnArticleExtractedListener
import com.lanvino.common.controller.im.dataprovider.InstantMessageDataProvider
import com.lanvino.common.controller.im.dataprovider.InstantMessageDiffUtils
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.isFileTransferUnread
import com.lanvino.common.controller.im.storiodb.entities.isOutgoingFT
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.Avatar
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.util.SearchQueryColorizer
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.EmoticonUtils
import com.lanvino.common.util.LinkifyUtils
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ConvAdapter(
    private val context: Context,
    private val glideBuilder: RequestBuilder<Bitmap>,
    private val glideOptions: RequestOptions,
    private val onItemClicked: (Int) -> Unit,
    private val onItemLongClicked: (Int) -> Unit,
    private val menuListener: (menu: ContextMenu, adapterPosition: Int) -> Unit,
    private val messageDataProvider: InstantMessageDataProvider,
    private val screenCallback: IInstantMessageListAdapterCallback,
    private val articleExtractor: ArticleExtractor,
    private val findContactByNumber: (jid: String) -> FindContactResult?,
    private val collaborationController: CollaborationController
) : RecyclerView.Adapter<IMViewHolder>(), OnArticleExtractedListener {
    var account: Account? = null

    companion object {
        val linkColor = R.color.link_color

        /**
         * Finds the first web URL in [messageText] that is not part of an e-mail address.
         */
        fun findUrlForArticleExtraction(messageText: String): String? {
            val urlMatcher = Patterns.WEB_URL.matcher(messageText)
            // no URL found, no action
            if (!urlMatcher.find()) return null

            // legit URL
            val urlStart = urlMatcher.start(0)
            val urlEnd = urlMatcher.end(0)
            val url: String = messageText.substring(urlStart, urlEnd)

            if (urlStart - 1 >= 0 && messageText[urlStart - 1] == '@') {
                return null // mailto link, no url
            }

            val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(messageText)
            if (emailMatcher.find()) {
                val emailStart = emailMatcher.start(0)
                val emailEnd = emailMatcher.end(0)

                // if URL was a part of an email, then this is a mailto link. Show article only for websites
                if (urlEnd >= emailStart && urlStart <= emailEnd) return null
            }

            return url
        }
    }

    private var sourceDisp: Disposable? = null
    private var visibleRange: Pair<Int, Int>? = null
    private var list = ArrayList<MessageListItemData>()

    var accountId: String = ""

    private val mContactsSearchQueryColorizer = SearchQueryColorizer(BriaGraph.branding.colorBrandTint.value)

    private var parseHyperlinks: Boolean = true

    init {
        articleExtractor.setListener(this)
        subscribeOnProvide()
    }

    private val lock = Any()
    private fun subscribeOnProvide() {
        sourceDisp?.dispose()
        // Debounce at 111 ms coalesces bursts of provider emissions so only the latest list is
        // diffed; the diff runs on the computation scheduler against the current list, then
        // results are applied on the main thread.
        messageDataProvider.sourceOfMessages().toObservable()
            .debounce(111, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(Schedulers.computation())
            .map { it.toList() }
            .map { it to DiffUtil.calculateDiff(InstantMessageDiffUtils(list, it)) }
            .observeOn(AndroidSchedulers.mainThread())
            .retry(3)
            .subscribe(object : Observer<Pair<List<MessageListItemData>, DiffUtil.DiffResult>> {
                override fun onSubscribe(d: Disposable) {
                    sourceDisp = d
                }

                override fun onNext(pair: Pair<List<MessageListItemData>, DiffUtil.DiffResult>) {
                    // The lock guards the list against getItemCount, getItemAt and
                    // onArticleExtracted, which read or change it from other call paths.
                    synchronized(lock) {
                        Log.d("ConvAdapter", "onNext: message list size ${pair.first.size}")
                        val newList = pair.first
                        // These flags must be computed before the list is replaced below, because
                        // each compares the old list with the new one.
                        val messageArrived = isMessageArrived(list, newList)
                        val indexOfFirstUnreadMessage = getIndexOfFirstUnreadMessageOrNull(newList)
                        val hasMoreUnreadMessagesBellow = indexOfFirstUnreadMessage?.let {
                            hasMoreUnreadMessagesBellow(newList)
                        } ?: false
                        val differentConversation = isDifferentConversation(list, newList)

                        // A new conversation ignores the old visible range, since it describes
                        // positions in a list that is being replaced.
                        val somewhereUp = if (differentConversation) false else isSomewhereUp()

                        // Scroll to the bottom when a conversation opens with nothing unread, or
                        // when a message arrives in the same conversation while the user is near
                        // the bottom or the newest message is outgoing.
                        var scrollDown = (differentConversation && indexOfFirstUnreadMessage == null
                                || !differentConversation && messageArrived
                                && (!somewhereUp || isLastMessageOutgoing(newList)))
                        // Scrolling up is only considered when not scrolling down: either unread
                        // messages remain below a view sitting near the bottom, or the -1000 item
                        // has just appeared.
                        val scrollUp = !scrollDown
                            && (hasMoreUnreadMessagesBellow && !somewhereUp
                                || shouldScrollUpOneMessage(list, newList))

                        Log.d(
                            "ConvAdapter",
                            "onNext: scrollDown - $scrollDown; scrollUp - $scrollUp; " +
                                    "differentConversation - $differentConversation; " +
                                    "somewhereUp - $somewhereUp; indexOfFirstUnreadMessage - " +
                                    "$indexOfFirstUnreadMessage"
                        )

                        // A new conversation always gets a scroll, falling back to the bottom when
                        // neither direction was chosen.
                        if (!scrollDown && !scrollUp) {
                            if (differentConversation) {
                                scrollDown = true
                            }
                        }

                        // The list is replaced in place rather than reassigned, so the diff built
                        // on the computation thread, which read this same list, stays consistent
                        // with the notifications dispatched below.
                        list.clear()
                        list.addAll(newList)

                        // Only items not yet checked are parsed, so each message triggers at most
                        // one article lookup per item instance.
                        if (parseHyperlinks) {
                            list.filter { !it.checkedForArticle }
                                .forEach { parseArticle(it) }
                        }

                        // A changed filter alters the view types (see BIG_ENOUGHT_TYPE_ID), so the
                        // whole list is rebound with notifyDataSetChanged instead of dispatching
                        // the diff.
                        val filteredByPhrase = previousFilter != getFilter().toString()
                        var hideMoreMessagesButton = false
                        var desirePosition: Int? = null
                        when {
                            // apply filter and scroll to the end (last message)
                            filteredByPhrase -> {
                                Log.d(
                                    "ConvAdapter",
                                    "Apply filter - old: ${ImpsUtils.privateStringToLogFormat(previousFilter)} new: ${
                                        ImpsUtils.privateStringToLogFormat(getFilter().toString() )}"
                                )
                                // True only when a non-blank filter has just been cleared, which
                                // is the case that scrolls back to the last message.
                                hideMoreMessagesButton = previousFilter.isNotBlank()
                                    && getFilter().toString().isBlank()
                                previousFilter = getFilter().toString()
                                notifyDataSetChanged()
                                if (screenCallback.isMessageSelected()) {
                                    // Setting markedIm makes onBindViewHolder highlight the
                                    // selected message once when it is next bound.
                                    markedIm = screenCallback.getMessageSelectedId()
                                    screenCallback.listUpdated(getMessagePositionById(screenCallback.getMessageSelectedId()))
                                } else {
                                    screenCallback.listUpdated(
                                        if (hideMoreMessagesButton && !differentConversation) {
                                            // scroll to the end, but only if we have no new
                                            // conversation (there is another behaviour in this case)
                                            list.size - 1
                                        } else {
                                            // do nothing, no need to scroll down
                                            null
                                        }
                                    )
                                }
                            } // !filteredByPhrase
                            else -> {
                                // Diff updates must be dispatched after the list holds the new
                                // items, since the notified positions index into it.
                                pair.second.dispatchUpdatesTo(updateCallBack)
                                when {
                                    scrollDown -> {
                                        desirePosition = list.size - 1
                                    }
                                    scrollUp -> {
                                        if (indexOfFirstUnreadMessage != null) {
                                            // Target the message just above the first unread one;
                                            // with the first unread at index 0 this gives -1,
                                            // which is passed to the callback as is.
                                            desirePosition = indexOfFirstUnreadMessage - 1
                                        } else {
                                            desirePosition = 0
                                        }
                                    }
                                }
                                // if we have visible range already -> it's not the first update
                                // of list. We should continue.
                                visibleRange?.let {
                                    // send visibility to callback, because we should decide
                                    // should we show of hide more messages button.
                                    screenCallback.setMoreMessagesVisibility(
                                        hasMoreUnreadMessagesBellow && !scrollDown)
                                }
                                Log.d("ConvAdapter", "List updated on position: $desirePosition")
                                // and just notify callback, that list updates
                                screenCallback.listUpdated(desirePosition)
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors are reported only; the subscription ends and later provider emissions
                    // are not received.
                    CrashInDebug.with("ConvAdapter", e)
                }

                override fun onComplete() {
                    Log.d("ConvAdapter", "onComplete:")
                }
            })
    }

    // if any message arrived. no matter incoming or outgoing
    private fun isMessageArrived(
        oldList: List<MessageListItemData>, newList: List<MessageListItemData>
    ): Boolean = (oldList.isEmpty() && newList.isNotEmpty() ||
            oldList.isNotEmpty() && newList.isNotEmpty()
            && oldList.last().time < newList.last().time)

    /**
     * An empty old or new list always counts as a different conversation, so the first load and a
     * cleared list both take that path.
     */
    private fun isDifferentConversation(
        oldList: List<MessageListItemData>, newList: List<MessageListItemData>
    ): Boolean {
        return oldList.isEmpty() || newList.isEmpty()
                || oldList.last().conversationId != newList.last().conversationId
    }

    /**
     * True when the last visible position is more than three items above the end; for 20 items, a
     * last visible position of 16 or less means somewhere up. A position of -1 means nothing is
     * visible and yields false.
     */
    private fun isSomewhereUp(): Boolean {
        return visibleRange?.let {
            it.second != -1 && it.second < list.size - 3
        } ?: false
    }

    // an item with the special id -1000 is present only in the new list
    private fun shouldScrollUpOneMessage(
        oldList: List<MessageListItemData>,
        newList: List<MessageListItemData>
    ): Boolean {
        // Id -1000 marks an item that triggers a one-message scroll up only on the update where it
        // first appears.
        return oldList.find { it.id == -1000L } == null
                && newList.find { it.id == -1000L } != null
    }

    /**
     * With no visible range yet this returns true, so a first load assumes unread messages may lie
     * below. The check starts at the last visible item itself.
     */
    private fun hasMoreUnreadMessagesBellow(newList: List<MessageListItemData>): Boolean {
        return visibleRange?.let {
            if (it.second != -1 && it.second < newList.size - 1) {
                newList.subList(it.second, newList.size).any { data ->
                    if (isTransfer(data)) isFileTransferUnread(data) else !data.isRead
                }
            } else false
        } ?: true
    }

    private fun getIndexOfFirstUnreadMessageOrNull(newList: List<MessageListItemData>): Int? {
        // File transfers use their own unread flag; all other items use isRead.
        return newList.indexOfFirst { data ->
            if (isTransfer(data)) isFileTransferUnread(data) else !data.isRead
        }.let { if (it == -1) null else it }
    }

    private fun isLastMessageOutgoing(newList: List<MessageListItemData>): Boolean {
        if (newList.isEmpty()) {
            return false
        }
        with(newList.last()) {
            return if (isTransfer(this)) isOutgoingFT(this) else this.isOutgoing()
        }
    }

    /**
     * Check if the list holds only the "no more messages" divider
     */
    fun hasOnlyNoMoreMessage(): Boolean {
        // A list holding only the divider means the conversation has no messages to show.
        return list.size == 1
            && list[0] is MessageListItemData.NoMoreMessagesDivider
    }

    fun isEmpty(): Boolean = list.isEmpty()

    // Offset added to the view type while a filter is applied
    private val BIG_ENOUGHT_TYPE_ID = 20

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IMViewHolder {
        val view: View
        val holder: IMViewHolder

        // While filtering, only the date-time divider (type 5 plus the offset) keeps its own
        // layout; every other item uses the search result layout.
        if (getFilter().isNotBlank()) {
            when (viewType) {
                BIG_ENOUGHT_TYPE_ID + 5 -> {
                    view = inflateForRecycler(parent, R.layout.im_message_item_date_time_divider)
                    holder = IMViewHolder.LocalMessage.DateTimeDivider(view)
                }

                else -> {
                    view = inflateForRecycler(parent, R.layout.im_message_item_search)
                    holder = IMViewHolder.FilteredMessage(view)
                }
            }
        } else {
            when (viewType) {
                0 -> { //MSG_TYPE_INCOMING_TEXT
                    view = inflateForRecycler(parent, R.layout.im_message_item_incoming_text)
                    holder = IMViewHolder.Text.Incoming(view)
                }

                1 -> { //MSG_TYPE_OUTGOING_TEXT:
                    view = inflateForRecycler(parent, R.layout.im_message_item_outgoing_text)
                    holder = IMViewHolder.Text.Outgoing(view)
                }

                3 -> { // MSG_TYPE_LOCAL_INFO_MESSAGE
                    view = inflateForRecycler(parent, R.layout.im_message_item_local_info)
                    holder = IMViewHolder.LocalMessage.InfoText(view)
                }

                5 -> { // MSG_TYPE_DATE_TIME_DIVIDER
                    view = inflateForRecycler(parent, R.layout.im_message_item_date_time_divider)
                    holder = IMViewHolder.LocalMessage.DateTimeDivider(view)
                }

                6 -> { // MSG_TYPE_INCOMING_FILE
                    view = inflateForRecycler(parent, R.layout.im_message_item_incoming_file)
                    holder = IMViewHolder.Media.IncomingFile(view)
                }

                7 -> { // MSG_TYPE_OUTGOING_FILE
                    view = inflateForRecycler(parent, R.layout.im_message_item_outgoing_file)
                    holder = IMViewHolder.Media.OutgoingFile(view)
                }

                8 -> { // MSG_TYPE_INCOMING_IMAGE
                    view = inflateForRecycler(parent, R.layout.im_message_item_incoming_image)
                    holder = IMViewHolder.Media.IncomingImage(view)
                }

                9 -> { // MSG_TYPE_OUTGOING_IMAGE
                    view = inflateForRecycler(parent, R.layout.im_message_item_outgoing_image)
                    holder = IMViewHolder.Media.OutgoingImage(view)
                }

                10 -> { // MSG_TYPE_OUTGOING_INVITE
                    view = inflateForRecycler(parent, R.layout.im_message_item_outgoing_invite)
                    holder = IMViewHolder.Invite.Room(view)
                }

                11 -> { // MSG_TYPE_INCOMING_INVITE
                    view = inflateForRecycler(parent, R.layout.im_message_item_incoming_invite)
                    holder = IMViewHolder.Invite.Room(view)
                }

                12 -> { //      MSG_TYPE_CHAT_ROOM_HEADER_MESSAGE
                    view = inflateForRecycler(parent, R.layout.im_message_item_local_info)
                    holder = IMViewHolder.LocalMessage.GroupChatHeader(view)
                }

                13 -> { // MSG_TYPE_UNREAD_BAR
                    view = inflateForRecycler(parent, R.layout.im_message_item_unread_bar)
                    holder = IMViewHolder.LocalMessage.UnreadBar(view)
                }

                15 -> { // MSG_TYPE_OUTGOING_FT_INVITE
                    view = inflateForRecycler(parent, R.layout.im_message_item_outgoing_invite)
                    holder = IMViewHolder.Invite.Conference(view)
                }

                16 -> { // MSG_TYPE_INCOMING_FT_INVITE
                    view = inflateForRecycler(parent, R.layout.im_message_item_incoming_invite)
                    holder = IMViewHolder.Invite.Conference(view)

                }
                17 -> { // MSG_TYPE_INCOMING_CP_FILE_SHARED
                    view = inflateForRecycler(parent, R.layout.im_message_item_incoming_file)
                    holder = IMViewHolder.CpFileShareViewHolder(view)
                }

                18 -> { // MSG_TYPE_OUTGOING_CP_FILE_SHARED
                    view = inflateForRecycler(parent, R.layout.im_message_item_outgoing_file)
                    holder = IMViewHolder.CpFileShareViewHolder(view)
                }

                else -> { // MSG_TYPE_LOCAL_INFO_MESSAGE
                    view = inflateForRecycler(parent, R.layout.im_message_item_local_info)
                    holder = IMViewHolder.LocalMessage.InfoText(view)
                }
            }
        }
        // Click and context-menu handlers are attached only for selectable items and only when no
        // filter is active at creation time.
        if (holder.isSelectable && getFilter().isBlank()) {
            view.onClick {
                // The adapter position is read at click time, because the holder may have moved or
                // been removed since it was created; NO_POSITION clicks are ignored.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClicked(position)
            }

            view.setOnCreateContextMenuListener { menu: ContextMenu, _: View?, _: ContextMenu.ContextMenuInfo? ->
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnCreateContextMenuListener
                menuListener(menu, position)
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: IMViewHolder, position: Int) {
        // Neighbours may be null at either end of the list; they decide bubble shape and whether
        // the sender's avatar and name repeat.
        val prev = getItemAtOrNull(position - 1)
        val item = getItemAt(position)
        val next = getItemAtOrNull(position + 1)

        val chatRoom = messageDataProvider.getChatRoom()

        val kind = chatRoom?.getKind()

        if (holder is IMViewHolder.Text) {
            holder.updateBubbleShape(prev, item, next)
            if (item.containsArticle() && parseHyperlinks) {
                holder.updateArticle(item, glideBuilder, glideOptions, isToSmallToShowPhoto())
            } else {
                holder.articleContainer.visibility = View.GONE
            }
            val text = EmoticonUtils.injectEmoticons(item.rawText)

            val isIncomingText = holder is IMViewHolder.Text.Incoming
            if (isIncomingText) {
                if (kind != null) {
                    // Consecutive incoming texts from the same jid hide the repeated avatar,
                    // keeping its space with INVISIBLE so bubbles stay aligned, and drop the name.
                    if (prev != null && prev.isIncomingText()
                        && TextUtils.equals(item.jid, prev.jid)
                    ) {
                        (holder as IMViewHolder.Text.Incoming).avatar.visibility =
                            View.INVISIBLE
                        holder.name.visibility = View.GONE
                    } else {
                        val buddy = holder.getXmppBuddy(account, item.jid)
                        val avatar =
                            buddy?.let { Avatar.of(it) } ?: Avatar.None
                        val name = buddy?.formattedNames?.nameForDisplay ?: item.jid
                        (holder as IMViewHolder.Text.Incoming).run { this.avatar.loadAndShowAvatar(avatar) }
                        holder.run { this.name.setAndShowText(name) }
                    }

                } else {
                    (holder as IMViewHolder.Text.Incoming).avatar.visibility =
                        View.GONE
                    (holder as IMViewHolder.Text.Incoming).name.visibility =
                        View.GONE
                }
            } else if (holder is IMViewHolder.Text.Outgoing) {
                holder.updateStatus(item, screenCallback)
            }

            holder.text.text = holder.processMentions(
                text,
                holder.context.getColor(linkColor),
                kind == ChatRoom.Kind.ChatRoom,
                screenCallback,
                isIncomingText
            )
            LinkifyUtils.addLinks(
                holder.text,
                ImListAdapterMentionsHelper.spanTypesUsed,
            ) { view, value -> handleClickOnLinkified(view, value) }
        } else if (holder is IMViewHolder.Media) {
            holder.update(
                item,
                screenCallback,
                getSelectedMessageCount() > 0
            )
            if (holder is IMViewHolder.Media.OutgoingImage) {
                // Outgoing image items are expected to carry fileInfo; a null value throws here.
                holder.loadImage(item.fileInfo!!)
            }
        } else if (holder is IMViewHolder.Invite) {
            var displayNameString: String? = null
            val avatar = holder.avatar
            if (avatar != null) {
                if (kind != null) {
                    val buddy = holder.getXmppBuddy(account, item.jid)
                    displayNameString = buddy?.formattedNames?.nameForDisplay ?: item.jid
                    holder.run { avatar.loadAndShowAvatar(buddy?.let { Avatar.of(it) } ?: Avatar.None) }
                } else {
                    avatar.visibility = View.GONE
                }
            }
            if (holder is IMViewHolder.Invite.Room) {
                holder.bind(item, screenCallback)
            } else if (holder is IMViewHolder.Invite.Conference) {
                holder.bind(item, displayNameString, screenCallback, collaborationController)
            }
            LinkifyUtils.addLinks(
                holder.description,
                ImListAdapterMentionsHelper.spanTypesUsed
            ) { view, value -> handleClickOnLinkified(view, value) }
        } else if (holder is IMViewHolder.LocalMessage) {
            if (holder is IMViewHolder.LocalMessage.InfoText) {
                holder.setText(item.rawText)
            } else if (holder is IMViewHolder.LocalMessage.DateTimeDivider) {
                holder.bind(item)
            } else if (holder is IMViewHolder.LocalMessage.UnreadBar) {
                // A holder of this type is only created for view type 13, so the item is assumed
                // to be the unread bar.
                holder.bind(item as MessageListItemData.UnreadMessagesBar)
            } else if (holder is IMViewHolder.LocalMessage.GroupChatHeader) {
                // nothing to bind for the group chat header
            }
        } else  if (holder is IMViewHolder.FilteredMessage) {
            holder.setView(item, messageDataProvider, screenCallback, mContactsSearchQueryColorizer, getFilter().toString())
        } else if (holder is IMViewHolder.CpFileShareViewHolder) {
            holder.bind(item as MessageListItemData.CpFileShareMessage)
        }

        if (holder.isSelectable) {
            holder.setSelection(item.selected)
        }
        // The mark is consumed on first bind so the highlight is shown only once.
        if (markedIm == item.id) {
            Log.d("ConvAdapter", "Marked: $markedIm")
            markedIm = -1L
            holder.markMessage()
        }
    }

    private var previousFilter: String = ""

    val updateCallBack = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            Log.d("ConvAdapter", "notifyItemRangeChanged(pos:$position, count $count, payload $payload)")
            notifyItemRangeChanged(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            Log.d("ConvAdapter", "notifyItemMoved(fromPosition:$fromPosition, toPosition $toPosition)")
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onInserted(position: Int, count: Int) {
            Log.d("ConvAdapter", "notifyItemRangeInserted(pos:$position, count $count)")
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            Log.d("ConvAdapter", "notifyItemRangeRemoved(pos:$position, count $count)")
            notifyItemRangeRemoved(position, count)
        }
    }

    fun filterData(filter: String) {
        messageDataProvider.filterData(filter)
    }

    fun getFilter(): CharSequence {
        return messageDataProvider.getFilter()
    }

    fun getSelectedMessageCount(): Int {
        return messageDataProvider.getSelectedMessagesCount()
    }

    fun getSelectedMessageCountObservable(): Observable<Int> {
        return messageDataProvider.getSelectedMessageCountObservable()
    }

    // device type 3 is too small to show article photos
    private fun isToSmallToShowPhoto(): Boolean {
        val deviceType = AndroidUtils.getDeviceType(context)
        return deviceType == 3
    }

    private fun handleClickOnLinkified(view: View, value: String): Boolean {
        if (value.startsWith("mailto:")) {
            val emailAddress = value.replace("mailto:", "")
            screenCallback.handleClickOnEmailAddress(view, emailAddress)
            return true
        }
        return false
    }

    interface IInstantMessageListAdapterCallback {
        fun handleClickOnEmailAddress(
            view: View?,
            everything: String?
        )

        fun listUpdated(desiredPosition: Int? = null)
        fun retryFileTransfer(item: MessageListItemData)
        fun goToMessage(id: Long)
        fun rejectFileTransfer(item: MessageListItemData)
        fun setMoreMessagesVisibility(visible: Boolean)
        fun canSendMessage(): Boolean
        fun resendMessage(item: MessageListItemData)
        fun joinRoom(roomInviteJid: String)
        fun acceptIncomingFileClicked(item: MessageListItemData)
        fun cancelFileUpload(uploadInfo: FileUpload.Upload?)
        fun openFile(fileInfo: FileInfo?)
        fun getConversationTitle(): String
        fun handleBuddyClicked(buddy: XmppBuddy)
        fun handleSelfClicked(buddy: XmppBuddy)
        fun getMessageSelectedId(): Long
        fun isMessageSelected(): Boolean
        fun toggleSelection(id: Long)
    }

    override fun getItemCount(): Int {
        return synchronized(lock) { list.size }
    }

    private fun getItemAt(position: Int): MessageListItemData {
        return synchronized(lock) { list[position] }
    }

    private fun getItemAtOrNull(position: Int): MessageListItemData? {
        // Out-of-range positions, including -1 and list.size, return null instead of throwing.
        return synchronized(lock) { if (list.isEmpty() || position < 0 || position >= list.size) null else list[position] }
    }


    override fun getItemViewType(position: Int): Int {
        val item = getItemAt(position)
        // Must agree with onCreateViewHolder: the offset is added whenever the filter is
        // non-blank.
        return item.msgType + if (getFilter().isNotBlank()) BIG_ENOUGHT_TYPE_ID else 0
    }

    override fun getItemId(position: Int): Long {
        return getItemAt(position).id
    }

    fun cleanup() {
        sourceDisp?.dispose()
        articleExtractor.setListener(null)
        articleExtractor.finish()
    }

    fun setCurrentVisibleMessages(
        firstVisibleItemPosition: Int,
        lastVisibleItemPosition: Int,
        isScreenActive: Boolean
    ) {
        // The stored range drives the scroll and more-messages decisions in onNext; the provider
        // is told only while the screen is active.
        visibleRange = Pair(firstVisibleItemPosition, lastVisibleItemPosition)
        if (isScreenActive) {
            messageDataProvider.setVisibleMessages(
                firstVisibleItemPosition,
                lastVisibleItemPosition
            )
        }
    }

    fun toggleSelectionByIndex(index: Int) {
        val item = getItemAt(index)
        // Only text, invite, shared-file and transfer items can be selected; the item is redrawn
        // either way.
        if (item.msgType in listOf(1, 0, 11, 10, 16, 15, 17, 18) || isTransfer(item)) {
            toggleSelection(item.id)
        }
        notifyItemChanged(index)
    }

    private var markedIm = -1L

    private fun toggleSelection(id: Long) {
        messageDataProvider.toggleSelection(id)
    }

    fun clearSelection() {
        messageDataProvider.clearSelection()
        notifyDataSetChanged()
    }

    fun loadMoreMessages() {
        messageDataProvider.loadMoreMessages()
    }

    fun reloadConversationMessages() {
        messageDataProvider.reloadConversationMessages()
    }

    private fun parseArticle(messageListItemData: MessageListItemData) {
        val message: String = messageListItemData.getMessage(context)
        // The key joins the id and text with '|'. onArticleExtracted reads the id back as the part
        // before the first '|', so the id itself must not contain '|'.
        val msgId = messageListItemData.id.toString() + "|" + message
        val result = articleExtractor.getArticleInfo(msgId)
        if (result != null) messageListItemData.addArticleResult(result)
        if (!messageListItemData.checkedForArticle) {
            messageListItemData.checkedForArticle = true
            var urlForArticle = findUrlForArticleExtraction(message)
            if (urlForArticle != null) {
                Log.d("ConvAdapter", "Article extraction: found URL " + urlForArticle)
                urlForArticle = LinkifyUtils.transformUrl(urlForArticle)
            }
            // Catches both no URL and an empty transformed URL, so the non-null assertion below
            // holds.
            if (!TextUtils.isEmpty(urlForArticle)) {
                articleExtractor.loadArticleData(urlForArticle!!, msgId)
            }
        }
    }

    override fun onArticleExtracted(result: ArticleResult) {
        if (result.isSuccess) {
            val messageId = result.messageId
            // Trailing empty tokens are dropped, so a key with an empty message text yields one
            // token and is ignored.
            val tokens = messageId.split("\\|".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            var msgId = ""
            if (tokens.size > 1) {
                msgId = tokens[0]
            }
            if (msgId.isEmpty()) {
                return
            }

            try {
                synchronized(lock) {
                    // A non-numeric id throws NumberFormatException, which is logged and the
                    // result discarded.
                    val id = msgId.toLong()
                    // The message may have left the list since the lookup began; then the result
                    // is dropped.
                    val position = list.indexOfFirst { it.id == id }
                    if (position != -1) {
                        list[position].addArticleResult(result)
                        notifyItemChanged(position)
                    }
                }
            } catch (ex: NumberFormatException) {
                Log.e("ConvAdapter", "MessageId, not Correct")
            }
        }
    }

    fun parseHyperlinks(shouldParseHyperlinks: Boolean) {
        this.parseHyperlinks = shouldParseHyperlinks
    }

    /**
     * Reads the list without the lock, unlike the other accessors.
     */
    fun getMessagePositionById(messageID: Long) : Int = list.indexOfFirst { it.id == messageID }

}

/**
 * Log tag for this file's messages.
 */
private const val TAG = "ConvAdapter"
