package com.lanvino.voip.ui.main.im

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ConversationScreenBinding
import com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView
import com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit.MILLISECONDS

open class ConvScreen<Presenter : ConvPresenter> : AbstractScreen<Presenter, ConversationScreenBinding>(),
    View.OnKeyListener,
    ComposeMessageView.ActionsController {

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerList: RecyclerView
    private lateinit var adapter: ConvAdapter

    private lateinit var typingContainer: TypingIndicator

    private lateinit var filterableNoResults: TextView
    private lateinit var composeView: ComposeMessageView

    protected lateinit var mSearchView: CustomSearchView

    // Shows the "no results" text instead of the list when an active filter matches nothing
    fun updateRecyclerViewVisibility() {
        // Besides an empty adapter, a list holding only the "no more messages" row also counts as
        // no results, so a filter matching nothing never shows that lone row.
        if (adapter.filter.isNotBlank() && (adapter.isEmpty() || adapter.hasOnlyNoMoreMessage())) {
            filterableNoResults.visibility = View.VISIBLE
            recyclerList.visibility = View.GONE
            swipeRefresh.visibility = View.GONE
        } else {
            recyclerList.visibility = View.VISIBLE
            swipeRefresh.visibility = View.VISIBLE
            filterableNoResults.visibility = View.GONE
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.subscribe(this)

        // Only a non-null state without a saved list layout makes the presenter rebuild the
        // conversation from the bundle; a null bundle or one holding a list layout restores the
        // compose and typing views instead.
        if (savedInstanceState != null && savedInstanceState.getParcelable<Parcelable>("LAYOUT_CONVERSATION_STATE") == null) {
            presenter.initConversation(savedInstanceState)
        } else {
            // The keys are the fully qualified class names plus ".STATE", so each view's saved
            // state is read back under the key its class owns.
            restore("com.lanvino.voip.ui.main.im.compoundviews.ComposeMessageView.STATE")?.let { composeView.restoreInstanceState(it as Parcelable) }
            restore("com.lanvino.voip.ui.main.im.compoundviews.TypingIndicator.STATE")?.let { typingContainer.restoreInstanceState(it as Parcelable) }
        }

        // The key listener and text watcher are attached after any restore, so restoring the
        // compose view's saved state runs before they are set.
        composeView.compose.setOnKeyListener(this)
        composeView.setTextWatcher(mMessageTextWatcher)

        updateSwipeRefresh()
        updateLastUnsentMessage()

        // Debouncing by 100 ms on the computation scheduler collapses bursts of selection changes
        // into one toolbar update, which then runs on the main thread.
        adapter
            .selectedMessageCountObservable
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .observeOn(mainThread())
            .subscribe({ updateSelectionToolbar(it) }, ConvScreenOnStartClosure4).addTo(mStartStopDisposables)

        mSearchView.isOpenObservable
            .map(ConvScreenOnStartClosure5)
            .subscribe({ composeView.setVisible(it) }, ConvScreenOnStartClosure7).addTo(mStartStopDisposables)

        presenter
            .copySelectedVisibleObservable
            .subscribeOn(Schedulers.computation())
            .observeOn(mainThread())
            .subscribe({ multiSelectCopy.setVisible(it) }, ConvScreenOnStartClosure9).addTo(mStartStopDisposables)

        presenter
            .forwardSelectedVisibleObservable
            .subscribeOn(Schedulers.computation())
            .observeOn(mainThread())
            .subscribe({ multiSelectForward.setVisible(it && !isInsideCallScreen()) }, ConvScreenOnStartClosure11).addTo(mStartStopDisposables)

        presenter.isTypingVisible
            .observeOn(mainThread())
            .subscribe({ animateTyping(it) }, ConvScreenOnStartClosure13).addTo(mStartStopDisposables)

        // The title is polled rather than observed: the first refresh comes after 500 ms, then
        // every 2000 ms until the start/stop disposables are cleared.
        Observable
            .interval(500, 2000, MILLISECONDS, Schedulers.computation())
            .observeOn(mainThread())
            .subscribe(
                { mTitleView.text = presenter.title },
                ConvScreenOnStartClosure15
            ).addTo(mStartStopDisposables)

        presenter.privateChatRoomIconIsVisible
            .subscribeOnStart(mStartStopDisposables) { privateChatRoomIcon.setVisible(it) }

        presenter.isParticipantsContainerVisible
            .subscribeOnStart(mStartStopDisposables) { participantsPanel.setVisible(it) }

        presenter.participantNamesFlowable
            .subscribeOnStart(mStartStopDisposables) { condensedParticipantsText.text = it }

        presenter.participantsTextFlowable
            .subscribeOnStart(mStartStopDisposables) { expandedParticipantsText.text = it }

        // combineLatest emits only after both menuUpdateFlowable and the visibility flowable have
        // emitted, so the item is not touched before the menu signal arrives; the 100 ms debounce
        // merges rapid changes from either source.
        Flowables
            .combineLatest(menuUpdateFlowable, presenter.membersMenuItemVisible)
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .map(ConvScreenOnStartClosure20)
            .subscribeOnStart(mStartStopDisposables) { toolbar!!.menu.findItem(R.id.mi_chat_room_members)?.setVisible(it) }


        Flowables
            .combineLatest(menuUpdateFlowable, presenter.roomSetttingsMenuItemVisible)
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .map(ConvScreenOnStartClosure22)
            .subscribeOnStart(mStartStopDisposables, ConvScreenOnStartClosure23(this))

        Flowables
            .combineLatest(menuUpdateFlowable, presenter.searchMenuItemVisible)
            .debounce(100, MILLISECONDS, Schedulers.computation())
            .map(ConvScreenOnStartClosure24)
            .subscribeOnStart(mStartStopDisposables) { toolbar!!.menu.findItem(R.id.mi_chat_search)?.setVisible(it) }

        presenter.smsCharacterCounterVisible
            .subscribeOnStart(mStartStopDisposables) { composeView.setUseSMSCharacterCounter(it) }
    }
}
