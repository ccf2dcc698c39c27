package com.lanvino.voip.ui.main.im

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView

open class ConvScreen<Presenter : ConvPresenter> :
    AbstractScreen<Presenter, ConversationScreenBinding>(), View.OnKeyListener, ComposeMessageView.ActionsController {

    /**
     * Exposed as a plain field so Java callers in the package can reach it without a getter.
     */
    @JvmField
    internal var mTitleView: TextView? = null
    private lateinit var recyclerList: RecyclerView
    private var condensedParticipantsText: TextView? = null
    private var expandedParticipantsText: TextView? = null
    private lateinit var participantsPanel: ViewGroup

    private var composeView: ComposeMessageView? = null
    private var moreMessagesContainer: LinearLayout? = null
    private lateinit var privateChatRoomIcon: ImageView
    private lateinit var swipeRefresh: SwipeRefreshLayout

    private var multiSelectForward: ImageView? = null
    private var multiSelectCopy: ImageView? = null

    private var adapter: ConvAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    protected lateinit var mSearchView: CustomSearchView
    private var dividerItemDecoration: DividerItemDecoration? = null

    /**
     * -1 means no item has been long-clicked yet.
     */
    private var lastLongClickedItemId: Long = -1L

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ConversationScreenBinding {
        return ConversationScreenBinding.inflate(inflater)
    }

    /**
     * These getters read from BriaGraph on every access instead of caching, so each use sees
     * whatever instance the graph holds at that moment.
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
     * True when this screen's descriptor belongs to the in-call screen list, meaning the
     * conversation is shown inside a call rather than as a standalone screen.
     */
    private val isInsideCallScreen: Boolean
        get() = descriptor is ECallScreenList

    @Suppress("UNCHECKED_CAST")
    override fun getPresenterClass(): Class<Presenter> {
        // The class literal is always ConvPresenter's, even when a subclass binds Presenter to a
        // narrower type, so the unchecked cast only holds if that presenter type is ConvPresenter
        // itself or is resolved elsewhere.
        return ConvPresenter::class.java as Class<Presenter>
    }
}
