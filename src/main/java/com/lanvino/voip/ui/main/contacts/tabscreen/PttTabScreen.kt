/*
 * Shows the push-to-talk tab by building a ContactListPtt in onCreate and wiring it to this
 * screen's popup menu, toast helper, presenter and the shared graph services. onStart subscribes
 * the presenter and starts the list, and onStop unsubscribes the presenter, so onCreate must run
 * before onStart. The menu handlers either act directly or open a dialog id, which createDialog
 * turns into a hosted screen. The invalidationTrigger reports every change to the mute state so
 * the contact root screen can rebuild its menu.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttMute
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PttChannelsBinding
import com.lanvino.voip.ui.main.contacts.ContactListPtt
import com.lanvino.voip.ui.main.misc.EMainScreenList

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class PttTabScreen : AbstractScreen<PttTabPresenter, PttChannelsBinding>(), IWantToInvalidateMenuInContactRootScreen {

    /**
     * Read from BriaGraph on every access rather than cached in a field.
     */
    private val pttMute: PttMute get() = BriaGraph.pttMute
    /**
     * Set in onCreate, so calling onStart before onCreate would throw an uninitialized-property
     * error.
     */
    private lateinit var contactListPtt: ContactListPtt

    override fun getPresenterClass() = PttTabPresenter::class.java

    override fun getTitle(): String {
        return getString(R.string.tPtt);
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = PttChannelsBinding.inflate(inflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The function reference is adapted to the (Int) -> String shape that ContactListPtt
        // takes.
        val stringProvider: (Int) -> String = BriaGraph::getString
        contactListPtt = ContactListPtt(
            stringProvider, activity,
            ::showPopupMenu, presenter::openPttChannel,
            ::toastLong,
            BriaGraph.permissionChecker, BriaGraph.pushToTalk, BriaGraph.pttService,
            BriaGraph.pttChannels, BriaGraph.pttChannelsUi,
            BriaGraph.ainaAdapter, BriaGraph.pttMute
        )
        contactListPtt.onCreate(mLayout)
    }

    override fun onStart(prevScreenResults: Bundle?) {
        super.onStart(prevScreenResults)
        presenter.subscribe(this);

        // The list adds its subscriptions to the screen's start/stop container, so their lifetime
        // follows that container.
        contactListPtt.onStart(mStartStopDisposables)
    }

    override fun onSaveState(out: Bundle) {
        super.onSaveState(out)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this);
    }

    /**
     * Muting goes through an options dialog, while unmuting below acts at once with no dialog.
     */
    fun onMuteMenuItemClicked() {
        showDialog(DIALOG_PTT_MUTE)
    }

    fun onUnmuteMenuItemClicked() {
        pttMute.unmute();
    }

    fun onAudioDeviceMenuItemClicked() {
        showDialog(DIALOG_PTT_AUDIO_DEVICE)
    }

    fun isMuteAllowed() = pttMute.isAllowed()

    fun isPttMuted() = pttMute.isMuted()

    /**
     * Both custom ids host a screen inside a ScreenHolderDialog and pass args through unchanged.
     * Any other id goes to the base class.
     */
    override fun createDialog(dialog: Int, args: Bundle?): Dialog {
        var retDialog: Dialog

        when (dialog) {
            DIALOG_PTT_MUTE -> {
                retDialog = ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.PTT_MUTE_OPTIONS)
                    .style(8)
                    .bundle(args)
                    .build()
            }

            DIALOG_PTT_AUDIO_DEVICE -> {
                retDialog = ScreenHolderDialog.builder(activity)
                    .screen(EMainScreenList.PTT_AUDIO_DEVICE_CHOICE)
                    .style(8)
                    .bundle(args)
                    .build()
            }

            else -> {
                retDialog = super.createDialog(dialog, args)
            }
        }

        return retDialog
    }

    override fun onPresenterEvent(event: PresenterEvent) {
    }

    /**
     * Each mute-state emission, muted or not, becomes one GenericSignal. LATEST keeps only the
     * newest signal when the consumer lags. The getter builds a new chain on every read.
     */
    override val invalidationTrigger: Flowable<GenericSignal>
        get() = pttMute.isMutedObservable()
            .map { GenericSignal }
            .toFlowable(BackpressureStrategy.LATEST)

    companion object {
        const val DIALOG_PTT_MUTE = 17
        const val DIALOG_PTT_AUDIO_DEVICE = 18
    }
}
