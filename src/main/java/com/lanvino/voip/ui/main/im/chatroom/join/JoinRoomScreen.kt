/*
 * Shows a searchable, pull-to-refresh list of chat rooms and, when the add menu item is tapped,
 * returns the selected rooms to the caller as a Result. onCreate connects the layout manager,
 * adapter and search view to the presenter; the adapter shares the presenter's settings, room
 * lookup, data stream and adapter state. onStart subscribes to the presenter and refreshes the
 * list. Until stop, it shows either the list or an info text depending on whether the data is
 * empty. Search and scroll state are saved to the bundle and read back on recreation.
 */
package com.lanvino.voip.ui.main.im.chatroom.join

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.databinding.JoinRoomScreenBinding
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.uireusable.CustomSearchView
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

class JoinRoomScreen : AbstractScreen<JoinRoomPresenter, JoinRoomScreenBinding>() {

    /**
     * Sent through dismissWithObjectResult with presenter.adapterState.selectedItems, and only
     * when that collection is not empty.
     */
    class Result(val rooms: Collection<LocalRoomInfo>)

    companion object {
        private const val TAG = "JoinRoomScreen"
        private const val SEARCH_STATE = "JOIN_ROOM_SCREEN_SEARCH_STATE"
        private const val KEY_LINEAR_LAYOUT_STATE = "LINEAR_LAYOUT_STATE"
    }

    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: JoinRoomAdapter

    override fun getPresenterClass() = JoinRoomPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = JoinRoomScreenBinding.inflate(inflater)

    override fun getTitle(): String = getString(R.string.tJoinRooms)

    private val mSearchView: CustomSearchView
        get() = binding.joinRoomScreenSearchView

    val swipeRefresh: SwipeRefreshLayout
        get() = binding.joinRoomScreenSwipeRefresh

    private val mList: RecyclerView
        get() = binding.joinRoomScreenRecyclerView

    private val mInfo: TextView
        get() = binding.joinRoomScreenInfo

    override fun getMenuId(): Int = R.menu.join_room_menu

    override fun onCreate(arg: Bundle?) {
        super.onCreate(arg)

        mToolbar = binding.toolbarLeft.screenToolbarLeft

        // initialize runs only when the bundle carries no saved search state, so it is skipped
        // when the screen is rebuilt from saved state.
        val isSearchActive = arg?.containsKey(SEARCH_STATE) == true
        if (!isSearchActive) {
            presenter.initialize()
        }

        mLinearLayoutManager = LinearLayoutManager(activity)
        mList.layoutManager = mLinearLayoutManager

        // Because the adapter and presenter share adapterState, selections made in the list are
        // what the add menu item reads.
        mAdapter = JoinRoomAdapter(
                presenter.settings, presenter::getRoomInfoFor, presenter.data, presenter.adapterState
        )
        mList.adapter = mAdapter

        // This must follow creation of mLinearLayoutManager, which restoreState writes into.
        restoreState(arg)

        mSearchView.setEventHandler(object : CustomSearchView.EventHandler {
            override fun onOpened() {}

            override fun onClosed() {}

            override fun onClear() {}

            override fun searchFor(searchString: String) {
                presenter.filterBy(searchString)
            }
        })
        // A zero interval means searchFor, and so filterBy, is not held back by any delay.
        mSearchView.setDelayedSearchInterval(0)

        swipeRefresh.setOnRefreshListener {
            Log.d(TAG, "onRefresh: ")
            presenter.updateList()
            // The spinner is cleared after 2000 ms whether or not updateList has finished.
            post(Runnable { swipeRefresh.isRefreshing = false }, 2000)
        }
        swipeRefresh.isRefreshing = false
    }

    override fun onStart(args: Bundle?) {
        super.onStart(args)
        presenter.subscribe(this)
        presenter.updateList()
        mAdapter.onStart(mStartStopDisposables)
        // On an empty list the info text replaces the list. It shows the empty-room message when
        // there is no search string, else the no-results message. The subscription goes into the
        // same mStartStopDisposables that the adapter receives.
        presenter.data.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mList.setVisible(it.isNotEmpty())
                    mInfo.setVisible(it.isEmpty())
                    mInfo.text = getString(if (presenter.searchString.isEmpty()) R.string.tEmptyRoomList else R.string.tNoResults)
                }, { e -> CrashInDebug.with(TAG, e) })
                .addTo(mStartStopDisposables)
    }

    override fun onStop(isApplicationClosing: Boolean) {
        presenter.unsubscribe(this)
        super.onStop(isApplicationClosing)
    }

    override fun onPresenterEvent(event: PresenterEvent) {}

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when(item?.itemId){
            // Search returns true at once. Add always falls through to the result of
            // super.onMenuItemClick, even after dismissing.
            R.id.join_room_mi_search -> {
                mSearchView.open(true)
                return true
            }
            R.id.join_room_mi_add -> {
                if(presenter.adapterState.selectedItems.isNotEmpty()) {
                    dismissWithObjectResult(Result(presenter.adapterState.selectedItems))
                } else {
                    toastLong(getString(R.string.tNoRoomSelected))
                }
            }
        }
        return super.onMenuItemClick(item)
    }

    fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            bundle.getBundle(SEARCH_STATE)?.let {
                mSearchView.restoreState(it)
            }
            // The parcelable may be null; it is passed on unchecked.
            bundle.getParcelable<Parcelable?>(KEY_LINEAR_LAYOUT_STATE).let {
                mLinearLayoutManager.onRestoreInstanceState(it)
            }
        }
    }

    /**
     * These keys match restoreState. The presence of SEARCH_STATE is also what onCreate checks to
     * skip initialize.
     */
    override fun onSaveState(bundle: Bundle) {
        super.onSaveState(bundle)
        bundle.putParcelable(KEY_LINEAR_LAYOUT_STATE, mLinearLayoutManager.onSaveInstanceState())
        bundle.putBundle(SEARCH_STATE, mSearchView.saveState())
    }
}
