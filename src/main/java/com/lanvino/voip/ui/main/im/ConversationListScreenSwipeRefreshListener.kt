/*
 * Handles a swipe on the conversation list. It logs the swipe, schedules the spinner to stop after
 * 2000 ms whatever happens to the reload, and then asks the presenter to reload the conversations.
 */
package com.lanvino.voip.ui.main.im

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanvino.common.util.Log

class ConversationListScreenSwipeRefreshListener(private val screen: ConversationListScreen<*>) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        Log.d("ConversationListScreen", "Swipe to refresh.")
        // Hide the refresh indicator after a fixed delay
        screen.post(Runnable {
            screen.binding.conversationListScreenSwipeRefresh.isRefreshing = false
        }, 2000)
        screen.presenter.refreshConversations()
    }
}
