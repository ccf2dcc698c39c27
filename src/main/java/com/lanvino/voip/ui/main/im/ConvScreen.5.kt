package com.lanvino.voip.ui.main.im

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.dataprovider.InstantMessageDataProvider
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.toBundle
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.BriaError
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.MainActivity
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator
import com.lanvino.voip.ui.main.misc.EMainScreenList

open class ConvScreen<Presenter : ConvPresenter> : AbstractScreen<Presenter, ConversationScreenBinding>(), View.OnKeyListener, ComposeMessageView.ActionsController {

    private lateinit var adapter: ConvAdapter


    private lateinit var typingContainer: TypingIndicator
    lateinit var mTitleView: TextView

    protected lateinit var mSearchView: CustomSearchView
    private lateinit var subtitle: TextView
    private lateinit var expandedParticipantsButtonHide: TextView
    private lateinit var condensedParticipantsButtonShow: TextView
    private lateinit var multiSelectBack: ImageView
    private lateinit var multiSelectCopy: ImageView
    private lateinit var multiSelectForward: ImageView
    private lateinit var multiSelectDelete: ImageView
    private lateinit var composeView: ComposeMessageView
    private lateinit var mSelectNumber: TextView
    private lateinit var mSendButton: ImageView
    private lateinit var mSelectToolbar: LinearLayout


    class SelectConversation(
        val conversation: Conversation
    )

    /**
     * The multiSelectBack tint is set twice with the same values, so the later call decides its
     * look.
     */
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
     * Runs when the screen gets a new config bundle; a null config only stashes state and does not
     * load a conversation.
     */
    override fun onNewConfig(config: Bundle?) {
        super.onNewConfig(config)

        // Clears any pending "typing" state before the conversation may change, so the old peer is
        // not left seeing an indicator.
        presenter.sendTypingNotification(false)
        // The panel and compose area are reset only when switching to a different conversation;
        // the same id keeps the current layout.
        if (config != null && !presenter.isSameId(config)) {
            setExpandedParticipantsPanelVisibility(false)
            composeView.collapse()
        }
        // The keyboard is hidden on every config update, including a null or same-id one.
        hideKeyboard()

        //stash current message if we get config update (different conversation etc)
        if (composeView.compose.isEnabled) {
            // The draft is saved before initConversation below; doing it after would store the
            // text under the newly loaded conversation.
            presenter.setLastUnsentMessage(composeView.compose.getText())
        }

        // Without a config the presenter keeps its current conversation.
        config?.let {
            presenter.initConversation(config)
        }
    }

    override fun onBackPressed(willGoToParent: Boolean): Boolean {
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
                    // Navigation happens only when this screen is shown on its own; inside the
                    // call screen or when hidden, the event only stops the typing notification.
                    if (isVisible && !isInsideCallScreen()) {
                        // The 500 ms delay lets the current frame finish before the flow goes up.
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
                    // An event without data falls back to the presenter's own title; a non-String
                    // payload would throw here.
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
                        // On tablets the contact editor opens as a dialog over the conversation,
                        // elsewhere as a full screen in the flow.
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
                    // Int payloads are string resource ids, String payloads are shown as is; any
                    // other type shows nothing.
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
                    // The selection is cleared even when there is no target bundle, so
                    // multi-select mode always ends.
                    adapter.clearSelection()
                }

                ConvPresenter.Events.START_CONVERSATION -> {
                    val arg = state.data
                    arg?.let {
                        coordinator.flow().withBundle(arg as Bundle).goTo(EMainScreenList.CONVERSATION)
                    }
                }

                ConvPresenter.Events.CHAT_STATE_CHANGED -> {
                    // When sending is not possible, a running typing indicator is stopped so it
                    // does not stay on a closed chat.
                    val canSendMessage = canSendMessage(false)
                    if (!canSendMessage)
                        typingContainer.stop()

                    updateComposeTextView(canSendMessage)

                    // Rooms and group chats rebuild the whole action bar, since availability
                    // changes its state; one-to-one chats only refresh the compose actions.
                    if (presenter.isChatRoom || presenter.isGroupChat)
                        setupActionBar()
                    else composeView.invalidateActions()

                    invalidateMenu()
                }

                ConvPresenter.Events.UPDATE_ACTION_BAR -> {
                    setupActionBar()
                }

                ConvPresenter.Events.ADD_MESSAGE_WORD -> {
                    // Appends the word after a single space, for example "hi" plus "there" gives
                    // "hi there"; an empty field gives " there".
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
                    // When copying is not allowed, nothing is copied and no toast is shown, but
                    // the selection is still cleared.
                    if (presenter.mdmAllowsCopying) {
                        val result =
                            state.data as InstantMessageDataProvider.GetSelectedMessagesAsStringResult
                        sendTextToClipboard(result.text)
                        // Tells the user when only part of the selection could be copied as text.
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
     * Opens the room through MainActivity with an intent rather than the local flow; the action
     * string and extra key must match what MainActivity reads.
     */
    private fun goToChatRoom(chatRoom: ChatRoom) {
        val intent = Intent(activity, MainActivity::class.java)
        intent.action = "ACTION_SHOW_CHAT_ROOM"
        intent.putExtra("SHOW_CHAT_ROOM_EXTRA_ID", chatRoom.id)
        activity.startActivity(intent)
    }

    /**
     * Sets whether the compose field accepts input and picks the hint shown in it.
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
}
