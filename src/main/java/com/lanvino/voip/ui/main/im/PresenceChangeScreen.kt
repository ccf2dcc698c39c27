/*
 * Lets the user pick their own presence status from a list and edit a free-text note, with changes
 * published through PresenceChangePresenter. onCreate wires the status adapter and the note
 * watcher. onStart subscribes to the presenter and fills the UI from presenter.activePresence. It
 * also starts two Rx streams tied to mStartStopDisposables: one shows a toast at most once every 2
 * seconds while the note is too long, and one toggles the delete icon after a 200 ms debounce. A
 * status tap is published at once, while note edits are published only in onPause, and presenter
 * events refresh the list or the active status.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.presence.OwnPresence
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.ScrollLinearLayoutManager
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.im.SdkStringCutter
import com.lanvino.voip.R
import com.lanvino.voip.databinding.ImPersonalStatusBinding
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Limit handed to SdkStringCutter.truncate, and the length above which the over-length toast
 * fires.
 */
private const val IM_MAX_STATUS_LENGTH = 64

class PresenceChangeScreen : AbstractScreen<PresenceChangePresenter, ImPersonalStatusBinding>() {

    private val mCustomNoteTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(aText: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}
        // The Editable itself goes to the cutter, and empty text is skipped.
        override fun afterTextChanged(text: Editable) {
            if (text.isNotEmpty()) {
                SdkStringCutter.truncate(text, IM_MAX_STATUS_LENGTH)
            }
        }
    }

    private val branding
        get() = BriaGraph.branding


    private val mCustomNoteContainer: FrameLayout get() = binding.imPersonalStatusFlCustNoteContainer
    private val presenceStatusText: EditText get() = binding.imPersonalStatusEtStatusMessage
    private val deleteNote: ImageView get() = binding.imPersonalStatusDeleteNote
    private val mRecyclerList: RecyclerView get() = binding.imPersonalStatusRecyclerView
    private lateinit var mAdapter: PresenceChangeAdapter

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = ImPersonalStatusBinding.inflate(inflater)

    override fun getPresenterClass() = PresenceChangePresenter::class.java

    override fun getTitle() = getString(R.string.tMyPresenceNote)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar!! dereference throws if no toolbar exists in popup mode.
        if (isInsideOfPopup) toolbar!!.visibility = View.GONE

        mRecyclerList.layoutManager = ScrollLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Must run before onStart, because updateUI writes mAdapter.activeStatus and the lateinit
        // adapter would throw if it were unset.
        mAdapter = PresenceChangeAdapter(presenter.list, { onItemClicked(it) }, branding)
        mRecyclerList.adapter = mAdapter

        presenceStatusText.addTextChangedListener(mCustomNoteTextWatcher)
        // Clearing fires an after-text-change event, so the delete icon hides itself once the 200
        // ms debounce passes.
        deleteNote.onClick { presenceStatusText.text.clear() }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Subscribing before updateUI lets presenter events from this point on reach
        // onPresenterEvent.
        presenter.subscribe(this)
        // This only blocks clicks on the list itself, so onItemClicked checks canChangeStatus
        // again for row taps.
        mRecyclerList.isClickable = presenter.canChangeStatus()
        updateUI()
        mCustomNoteContainer.visibility = if (presenter.isCustomNoteVisible()) View.VISIBLE else View.GONE

        // Show toast if input string is longer than MAX
        RxTextView.textChangeEvents(presenceStatusText)
                .map { it.text().length }
                .map { currentLength -> currentLength > IM_MAX_STATUS_LENGTH }
                .filter { it }
                .throttleFirst(2, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { toastLong(R.string.tCustomStatusNoteMaxMeassage) },
                        { CrashInDebug.with(javaClass.simpleName, it) })
                .addTo(mStartStopDisposables)

        // Hide/show delete icon if there is something written in EditText
        RxTextView.afterTextChangeEvents(presenceStatusText)
                .debounce(200, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map { it.view().text }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { text -> deleteNote.setVisible(text.isNotEmpty()) },
                        { CrashInDebug.with(javaClass.simpleName, it) })
                .addTo(mStartStopDisposables)
    }

    override fun recolorViews(branding: Branding) {
        super.recolorViews(branding)
        // The delete icon gets an unbounded ripple in the selection colour.
        branding.rippleOnTouchUnbounded(deleteNote, ESetting.ColorSelection)
    }

    override fun onStop(finishing: Boolean) {
        // Mirrors the subscribe call in onStart; the Rx streams are disposed through
        // mStartStopDisposables.
        presenter.unsubscribe(this)
        super.onStop(finishing)
    }

    override fun onResume() {
        super.onResume()
        // When presence is off, the screen navigates up after a 500 ms delay.
        if (!presenter.isPresenceEnabled)
            post({
                coordinator.flow().goUp()
            }, 500)
    }

    override fun onPause(finishing: Boolean) {
        super.onPause(finishing)
        val activePresence = presenter.activePresence
        val newPresence = uiToPresence()
        // Only the note is compared, because status changes were already published in
        // onItemClicked. For example, if the active note is "Busy" and the field still reads
        // "Busy", nothing is sent; if the field is empty, the empty note is published together
        // with the adapter's marked status.
        if (!TextUtils.equals(activePresence.realPresenceNote, newPresence.realPresenceNote))
            presenter.publishPresence(newPresence)
    }

    override fun onPresenterEvent(pe: PresenterEvent) {
        when (pe.type as PresenceChangePresenter.Events) {
            PresenceChangePresenter.Events.PRESENCE_LIST_UPDATED -> {
                // updateUI then overwrites the note field even if it has focus, and clears that
                // focus.
                mAdapter.setData(presenter.list)
                mAdapter.notifyDataSetChanged()
                updateUI()
            }
            PresenceChangePresenter.Events.PRESENCE_UPDATED_IN_CONTROLLERS -> {
                val activePresence = presenter.activePresence
                mAdapter.activeStatus = activePresence.status
                // While the field is focused the user is typing, so the incoming note is not
                // written over their text.
                if (!presenceStatusText.hasFocus())
                    presenceStatusText.setText(activePresence.realPresenceNote)
            }
            PresenceChangePresenter.Events.TOAST -> toastLong(pe.data as String)
            else -> {
            }
        }
    }

    /**
     * Copies the active presence into the adapter's mark and the note field. Clearing focus lets
     * later PRESENCE_UPDATED_IN_CONTROLLERS events update the note again.
     */
    private fun updateUI() {
        val activePresence = presenter.activePresence
        mAdapter.activeStatus = activePresence.status
        presenceStatusText.setText(activePresence.realPresenceNote)
        presenceStatusText.clearFocus()
    }

    /**
     * The status comes from the adapter's mark rather than the presenter, so it reflects a click
     * that has not been published yet.
     */
    private fun uiToPresence(): OwnPresence {
        val status = mAdapter.activeStatus
        val note = presenceStatusText.text.toString()
        return OwnPresence(status, note)
    }

    private fun onItemClicked(clickedStatus: EPresenceStatus) {
        if (!presenter.canChangeStatus()) {
            // The row has already marked itself; put the mark back on the active status.
            mAdapter.activeStatus = presenter.activePresence.status
            return
        }
        // The current note text is published along with the new status, so unsaved note edits go
        // out at the same time.
        mAdapter.activeStatus = clickedStatus
        val presence = uiToPresence()
        presenter.publishPresence(presence)
    }
}
