/*
 * Builds call-screen widgets, a chat room mentions adapter and two presence and account helpers,
 * reading every dependency from BriaGraph at the moment each object is built. The two lazy
 * properties are created on first access and the same instance is returned afterwards, while each
 * widget function and the adapter function create a new instance on every call. BriaGraph
 * therefore has to be set up before any member here is used, and settings or call APIs are
 * captured as they are at construction time.
 */
package com.lanvino.voip

import com.lanvino.common.controller.phone.CallQualityObservable
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.ui.call.presenters.AccountBarWidget
import com.lanvino.voip.ui.call.presenters.CallQualityWidget
import com.lanvino.voip.ui.call.presenters.CallStateWidget
import com.lanvino.voip.ui.call.presenters.EncryptionSymbolWidget
import com.lanvino.voip.ui.call.presenters.MergeCallsWidget
import com.lanvino.voip.ui.call.presenters.SwapCallsWidget
import com.lanvino.voip.ui.main.accounts.AccountIcons
import com.lanvino.voip.ui.main.im.PresenceChangePresenter
import com.lanvino.voip.ui.main.im.chatroom.mentions.ChatRoomMentionsAdapter

object BriaSipGraph {
    /**
     * Built on the first read through createImStatusChangePresenterEditabilityDecider and shared
     * by every later reader.
     */
    val imStatusChangePresenterEditabilityDecider: PresenceChangePresenter.EditabilityDecider by lazy {
        createImStatusChangePresenterEditabilityDecider()
    }

    val accountIcons: AccountIcons by lazy {
        createAccountIcons()
    }

    /**
     * A fully wired chat room mentions adapter
     */
    fun chatRoomMentionsAdapter(spanForeColor: Int): ChatRoomMentionsAdapter {
        // The adapter gets its text through chatRoomMentionsAdapterCallback rather than from the
        // application directly, and spanForeColor is passed through untouched as the last
        // argument.
        return ChatRoomMentionsAdapter(
            BriaGraph.application,
            BriaGraph.xmppBuddies,
            chatRoomMentionsAdapterCallback(BriaGraph),
            BriaGraph.CHAT_REPO,
            BriaGraph.chatRoomApi,
            spanForeColor
        )
    }

    /**
     * Every widget function returns a fresh widget, so two screens calling it never share state;
     * this one also gets the quality stream from CallQualityObservable.getFlowable().
     */
    fun callQualityWidget(): CallQualityWidget {
        return CallQualityWidget(
            BriaGraph.settings,
            CallQualityObservable.getFlowable(),
            BriaGraph.phoneCtrl.callsApi
        )
    }

    fun encryptionSymbolWidget(): EncryptionSymbolWidget {
        return EncryptionSymbolWidget(
            BriaGraph.phoneCtrl.callsApi,
            BriaGraph.accounts
        )
    }

    fun accountBarWidget(): AccountBarWidget {
        return AccountBarWidget(
            BriaGraph.settings,
            BriaGraph.accounts,
            BriaGraph.phoneCtrl.callsApi
        )
    }

    fun swapCallsWidget(): SwapCallsWidget {
        return SwapCallsWidget(
            BriaGraph.phoneCtrl.callsApi
        )
    }

    fun mergeCallsWidget(): MergeCallsWidget {
        return MergeCallsWidget(
            BriaGraph.settings,
            BriaGraph.coloring,
            BriaGraph.phoneCtrl.callsApi
        )
    }

    fun callStateWidget(): CallStateWidget {
        return CallStateWidget(
            BriaGraph.settings,
            BriaGraph.phoneCtrl.callsApi
        )
    }

    private fun createImStatusChangePresenterEditabilityDecider(): PresenceChangePresenter.EditabilityDecider =
        PresenceChangePresenter.EditabilityDecider(
            BriaGraph.settings,
            BriaGraph.presenceStatusChangeEnabledProvider,
            BriaGraph.ownPresenceManager
        )

    private fun createAccountIcons(): AccountIcons = AccountIcons(BriaGraph.settings)

    /**
     * The mentions adapter's string lookup: resource id to text through the graph.
     */
    private fun chatRoomMentionsAdapterCallback(graph: BriaGraph): (Int) -> String =
        { resId -> graph.getString(resId) }
}
