package com.lanvino.voip.ui.main.im

import android.content.Context
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.mdm.MdmUtils
import com.lanvino.common.rx.Optional
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsAdapter
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsTokenizer
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator
import com.lanvino.voip.ui.main.misc.EMainScreenList

open class ConvScreen<Presenter : ConvPresenter>
    : AbstractScreen<Presenter, ConversationScreenBinding>(),
    View.OnKeyListener, ComposeMessageView.ActionsController {

    protected lateinit var mSearchView: CustomSearchView
    lateinit var mTitleView: TextView
    private lateinit var adapter: ConvAdapter
    private lateinit var composeView: ComposeMessageView
    private lateinit var typingContainer: TypingIndicator
    private lateinit var subtitle: TextView
    private lateinit var presenceOrConversationTypeIcon: ImageView
    private lateinit var chatRoomMentionsAdapter: ChatRoomMentionsAdapter

    private var lastLongClickedItemId: Long = -1L

    class SelectConversation(val conversation: Conversation?)

    private fun setupActionBar() {
        mTitleView.text = presenter.title

        val presenceIconRes: Int? = presenter.presenceIcon
        if (presenceIconRes != null) {
            presenceOrConversationTypeIcon.setImageResource(presenceIconRes)
            presenceOrConversationTypeIcon.setVisible(true)
        } else {
            presenceOrConversationTypeIcon.setVisible(false)
        }
        val subtitleStr = presenter.subtitleText
        subtitle.text = subtitleStr
        /**
         * A null or blank subtitle hides the view instead of leaving an empty line.
         */
        subtitle.setVisible(!subtitleStr.isNullOrBlank())
    }

    private fun updateScreen() {
        mTitleView.text = presenter.title
        adapter.setAccountId(presenter.accountUserAtDomain)
        adapter.setAccount(presenter.account)
        setupActionBar()
        // Typing animation is stopped whenever sending is not possible, so the indicator cannot
        // keep running on a conversation that cannot be replied to.
        val canSend = canSendMessage(true)
        if (!canSend) {
            typingContainer.stop()
        }
        updateComposeTextView(canSend)
        if (presenter.isChatRoom) {
            val chatRoom = presenter.chatRoom
            chatRoomMentionsAdapter.setChatRoom(Optional.fromNullable(chatRoom))
            composeView.compose.setAdapter(chatRoomMentionsAdapter)
            // A threshold of 1 shows mention suggestions after a single typed character.
            composeView.compose.threshold = 1
            composeView.compose.setTokenizer(ChatRoomMentionsTokenizer())
        } else {
            // Outside chat rooms the adapter is cleared so mention suggestions from a previous
            // room do not carry over.
            composeView.compose.setAdapter(null)
        }
        invalidateMenu()
        updateSwipeRefresh()
        if (presenter.remoteSyncEnabled()) {
            fetchSyncedMsgsStart()
        }
        // The copy-paste block is applied on every update, so it stays in effect after the screen
        // is refreshed.
        if (MdmUtils.isCopyPasteRestricted(activity)) {
            MdmUtils.blockCopyPasteOnEditText(composeView.compose)
        }
        composeView.invalidateActions()

        // The search view is closed whenever no chat room is set.
        if (presenter.chatRoom == null) {
            mSearchView.close()
        }
    }

    private fun updateLastUnsentMessage() {
        val lastUnsentMessage = presenter.lastUnsentMessage
        // The stored draft is written back only when it differs from the current text, so an
        // unchanged draft does not reset the field or its cursor.
        if (lastUnsentMessage != composeView.compose.text) {
            if (!lastUnsentMessage.isNullOrEmpty()) {
                composeView.compose.setText(lastUnsentMessage)
            } else {
                composeView.compose.setText("")
            }
        }
    }

    private fun selectConversationInList(selectConversation: SelectConversation) {
        // Selection is passed to the conversation list only when both screens are visible side by
        // side in tablet mode and this is not the in-call screen.
        if (isInTabletMode && !isInsideCallScreen()) {
            sendMessageObject(selectConversation, EMainScreenList.CONVERSATION_LIST)
        }
    }

    private fun animateTyping(showAnimation: Boolean) {
        if (showAnimation) {
            // A non-null chat room is treated as a group chat for the typing animation.
            val isGroupChat = presenter.chatRoom != null
            typingContainer.start(isGroupChat)
        } else {
            typingContainer.stop()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.compose_message_send_doc -> 
                showScreenForResult(EMainScreenList.FILE_PICKER)
            R.id.compose_message_send_image -> 
                showScreenForResult(EMainScreenList.GALLERY)
            R.id.send_message -> 
                sendMessage()
        }
        // The base handler runs after every click, including the ones handled above.
        super.onClick(v)
    }

    override fun onActionVisibilityCheck(actionId: Int): Boolean? {
        val status = when(actionId) {
            R.id.add_file -> presenter.paperClipButtonVisible
            R.id.send_quick_response -> presenter.quickResponsesMenuItemVisible
            else -> {
                CrashInDebug.with("ConvScreen", "Action with ID: $actionId not handled!")
                null
            }
        }
        return status
    }

    override fun onActionClicked(actionId: Int): View? {
        var customView: View? = null

        when(actionId){
            R.id.add_file -> {
                // Each open of an action inflates a fresh view, with no parent, that the caller
                // shows.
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
                val stringsList = listOf(R.string.tCannedIM1, R.string.tCannedIM2, R.string.tCannedIM3,
                    R.string.tCannedIM4, R.string.tCannedIM5, R.string.tCannedIM6, R.string.tCannedIM7,
                    R.string.tCannedIM8, R.string.tCannedIM9, R.string.tCannedIM10)
                    .map(::getString).filter { it.isNotEmpty() }
                val adapter = QuickResponseImAdapter(stringsList, getBranding()){ selectedMessage ->
                    // Insert the chosen response at the cursor, replacing the current selection
                    val currentMessage = composeView.compose.text.toString()
                    val selectionStart = composeView.compose.selectionStart
                    val selectionEnd = composeView.compose.selectionEnd
                    // Text before selectionStart and after selectionEnd is kept, so with no
                    // selection the response is inserted at the cursor, and with a selection it
                    // replaces the selected span.
                    val newMessage = StringBuilder()
                        .append(currentMessage.substring(0, selectionStart))
                        .append(selectedMessage)
                        .append(currentMessage.substring(selectionEnd))
                        .toString()
                    composeView.compose.setText(newMessage)
                    // The cursor lands just after the inserted response, measured from
                    // selectionStart rather than from the end of the whole text.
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
        // The keyboard is hidden whenever an action view appears, so the two do not share the
        // screen.
        hideKeyboard()
    }

    private fun onCreateContextMenu(menu: ContextMenu, position: Int) {
        val message = presenter.dataProvider.getMessageAtPositionOrNull(position)
        // A position with no message shows a toast and builds an empty menu rather than failing.
        if(message == null) {
            Log.e("ConvScreen", "onCreateContextMenu: No message at position $position!")
            toastShort(R.string.tMessageNotFound)
            return
        }

        // The message id is stored here, before any menu item is added, so the shared menu
        // listener can act on the message that was long-clicked.
        lastLongClickedItemId = message.id
        // Delete is offered only for these four chat types; any other type gets no Delete item.
        if (presenter.type == ChatType.XMPP || presenter.type == ChatType.SIP
                || presenter.type == ChatType.SMS || presenter.type == ChatType.SMS_API) {
            menu.add(0, 1, 0, R.string.tDelete).setOnMenuItemClickListener(menuListener)
        }
        if (presenter.mdmAllowsCopying) {
            val menuMessage = presenter.dataProvider.getMessageAtPositionOrNull(position)
            // If the second lookup finds no message, Copy is still added; only room invites are
            // excluded.
            if (menuMessage == null || !menuMessage.isRoomInvite) {
                menu.add(0, 4, 0, R.string.tCopyText).setOnMenuItemClickListener(menuListener)
            }
        }
        // Only transfers that are not valid for forwarding lose the Forward item; ordinary
        // messages keep it unless the screen is inside a call.
        val transferNotForwardable = message.isTransfer &&
                !message.isTransferValidForForwarding
        if(!isInsideCallScreen() && !transferNotForwardable) {
            menu.add(0, 3, 0, R.string.tForward).setOnMenuItemClickListener(menuListener)
        }
        menu.add(0, 5, 0, R.string.tViewDetails).setOnMenuItemClickListener(menuListener)
        menu.add(0, 2, 0, R.string.tSelectMessage).setOnMenuItemClickListener(menuListener)
        // Both resend items appear together and only for a message whose send failed.
        if (message.failedToSend) {
            menu.add(0, 6, 0, R.string.tResend).setOnMenuItemClickListener(menuListener)
            menu.add(0, 7, 0, R.string.tResendAll).setOnMenuItemClickListener(menuListener)
        }
    }
}
