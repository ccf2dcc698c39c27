package com.lanvino.voip.ui.main.im

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.controller.im.articles.ArticleExtractor
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.lists.recycler.ScrollLinearLayoutManager
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.databinding.ConversationScreenMergeBinding
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsAdapter
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

open class ConvScreen<Presenter : ConvPresenter> : AbstractScreen<Presenter, ConversationScreenBinding>(), View.OnKeyListener,
    ComposeMessageView.ActionsController {

    // UI refs
    private lateinit var mScreenHolder: ConstraintLayout

    private lateinit var mListContainer: FrameLayout

    private lateinit var swipeRefresh: SwipeRefreshLayout

    private lateinit var recyclerList: RecyclerView

    private lateinit var filterableNoResults: TextView

    private lateinit var participantsPanel: ViewGroup
    private lateinit var condensedParticipantsText: TextView
    private lateinit var condensedParticipantsButtonShow: TextView
    private lateinit var condensedParticipantsContainer: ViewGroup
    private lateinit var expandedParticipantsText: TextView
    private lateinit var expandedParticipantsButtonHide: TextView
    private lateinit var expandedParticipantsContainer: ViewGroup

    private lateinit var privateChatRoomIcon: ImageView
    internal lateinit var mTitleView: TextView
    private lateinit var subtitle: TextView

    protected lateinit var mSearchView: CustomSearchView

    private lateinit var typingContainer: TypingIndicator
    private lateinit var presenceOrConversationTypeIcon: ImageView
    private lateinit var moreMessagesContainer: LinearLayout

    private lateinit var composeView: ComposeMessageView
    private lateinit var mSendButton: ImageView
    private lateinit var mProgressBar: ProgressBar

    private lateinit var mSelectToolbar: LinearLayout
    private lateinit var multiSelectBack: ImageView
    private lateinit var mSelectNumber: TextView
    private lateinit var multiSelectDelete: ImageView
    private lateinit var multiSelectCopy: ImageView
    private lateinit var multiSelectForward: ImageView

    // recycler list adapter
    private lateinit var adapter: ConvAdapter

    private lateinit var chatRoomMentionsAdapter: ChatRoomMentionsAdapter

    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var dividerItemDecoration: DividerItemDecoration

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

                // The holder comes from the outer screen binding, not the merge binding, because
                // it is the root container and not part of the merged layout.
                mScreenHolder = this@ConvScreen.binding.conversationScreenHolder
                multiSelectBack = conversationScreenMultiselectBack
                mSelectNumber = conversationScreenMselNumber
                multiSelectDelete = conversationScreenMultiselectDelete
                multiSelectCopy = conversationScreenMultiselectCopy
                multiSelectForward = conversationScreenMultiselectForward

                mSearchView = conversationScreenSearchView
                composeView = conversationScreenComposeContainer
            }

            // The send button belongs to the compose view, so it can only be fetched after
            // composeView is bound just above.
            mSendButton = composeView.getSend()

            // Clearing the selection is what takes the list out of multi-select mode, so the back
            // arrow needs no separate toolbar handling.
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
                // Jumps straight to the newest message, the last adapter position, instead of
                // smoothly scrolling across what may be a long gap.
                recyclerList.scrollToPosition(adapter.itemCount - 1)
            }

            val resources = activity.resources
            val imgSizeDim = resources.getDimensionPixelSize(com.lanvino.voip.R.dimen.article_thumbnail_width)
            // Thumbnails are decoded at a fixed square size and kept only in the disk cache, never
            // the memory cache, so a long scroll through articles doesn't hold many bitmaps in
            // RAM. A failed load falls back to the placeholder drawable.
            val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .override(imgSizeDim, imgSizeDim)
                .skipMemoryCache(true)
                .error(com.lanvino.voip.R.drawable.article_photo_placeholder)

            val requestManager = Glide.with(activity)
            val requestBuilder = requestManager.asBitmap()

            // The extractor receives the app cache directory as its working path, so whatever it
            // writes there can be cleared with the rest of the cache.
            val articleExtractor = ArticleExtractor(50, BriaGraph.application.cacheDir.absolutePath)

            adapter = ConvAdapter(
                activity,
                requestBuilder,
                requestOptions,
                this@ConvScreen::onItemClicked,
                this@ConvScreen::onItemLongClicked,
                this@ConvScreen::onCreateContextMenu,
                presenter.getDataProvider(),
                callback as ConvAdapter.IInstantMessageListAdapterCallback,
                articleExtractor,
                ConvScreenOnCreateClosure11(BriaGraph),
                presenter.getCollaborationController()
            )

            layoutManager = ScrollLinearLayoutManager(activity, RecyclerView.VERTICAL, false).apply {
                // Content stacks from the bottom, so a short conversation sits against the compose
                // area and newly appended messages are laid out at the end.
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

                    // Messages are reported as actually seen only while the screen is resumed and
                    // visible, so scrolling a backgrounded or hidden screen never marks anything
                    // on it as read.
                    adapter.setCurrentVisibleMessages(
                        firstPosition, lastPosition,
                        state == AbstractScreen.EScreenState.RESUMED && isVisible
                    )

                    // The presenter keeps the last visible position on every scroll so it can
                    // decide whether new messages should show the banner or scroll into view.
                    presenter.setLastVisibleItemPosition(lastPosition)

                    // Hides the "more messages" banner once the last visible row is within one of
                    // the final item, so a single half-hidden message at the bottom still counts
                    // as caught up. With 10 items the banner hides when position 8 or 9 is the
                    // last visible.
                    if (layoutManager.itemCount - 2 <= layoutManager.findLastVisibleItemPosition()) {
                        moreMessagesContainer.visibility = View.GONE
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // Glide loads are held back during drag and fling so thumbnail decoding
                        // doesn't compete with scrolling, and resume once the list settles to
                        // idle.
                        RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING ->                                 // Pause the Glide when scrolling through the recyclerview
                            requestManager.pauseRequests()

                        RecyclerView.SCROLL_STATE_IDLE ->                                 // Resume the Glide
                            requestManager.resumeRequests()
                    }
                }
            })

            // Inside a call screen on a phone, the holder gets a minimum height so the
            // conversation stays usable in the reduced space. Screens under 2000 px tall use the
            // smaller collaboration height, and taller ones use the default popup height.
            if (isInsideCallScreen() && !isInTabletMode()) {
                if (AndroidUtils.Screen.getScreenSize(activity).y < 2000) {
                    mScreenHolder.minHeight = this@ConvScreen.resources.getDimensionPixelSize(com.lanvino.voip.R.dimen.collab_conversation_screen_minheight)
                } else {
                    mScreenHolder.minHeight = this@ConvScreen.resources.getDimensionPixelSize(com.lanvino.voip.R.dimen.popup_window_default_height)
                }
            }

            // The adapter and layout manager are attached only after the scroll listener and
            // decoration setup, and both must be in place before the list is shown.
            recyclerList.adapter = adapter
            recyclerList.layoutManager = layoutManager
            swipeRefresh.visibility = View.VISIBLE
            recyclerList.visibility = View.VISIBLE
            (recyclerList.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            // The icon starts cleared and hidden, and a presence or conversation-type icon is only
            // shown once one is set for this conversation.
            presenceOrConversationTypeIcon.setImageDrawable(null)
            presenceOrConversationTypeIcon.visibility = View.GONE

            // The banner starts hidden and is shown again only for messages that arrive while the
            // list is scrolled away from the bottom.
            moreMessagesContainer.visibility = View.GONE

            chatRoomMentionsAdapter =
                BriaSipGraph.chatRoomMentionsAdapter(resources.getColor(ConvAdapter.linkColor, null))

            TooltipCompat.setTooltipText(multiSelectForward, getString(com.lanvino.voip.R.string.tForward))
            TooltipCompat.setTooltipText(multiSelectCopy, getString(com.lanvino.voip.R.string.tCopy))
            TooltipCompat.setTooltipText(multiSelectDelete, getString(com.lanvino.voip.R.string.tDelete))

            mSearchView.setEventHandler(object : CustomSearchView.EventHandler {
                override fun searchFor(searchString: String?) {
                    // A null search string is treated as empty, and empty restores the full
                    // unfiltered list. Closing the search view likewise clears the filter so no
                    // hidden messages remain.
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
            // With a zero delay, each change to the query filters immediately, with no debounce.
            mSearchView.setDelayedSearchInterval(0)

            composeView.setClickListener(this@ConvScreen)
            composeView.setActionCtrl(this@ConvScreen)

            composeView.getCompose().setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the IME send action is consumed. Other editor actions return false so
                    // the default handling, such as inserting a newline, still applies.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        sendMessage()
                        return true
                    }
                    return false
                }
            })
        }
    }
}
