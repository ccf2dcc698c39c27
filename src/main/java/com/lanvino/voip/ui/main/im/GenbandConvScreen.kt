/*
 * Screen side of the Genband conversation, working with GenbandConvPresenter to open friend
 * editing and the friend picker used for forwarding. On tablets both appear as ScreenHolderDialog
 * overlays, while on phones friend editing is a normal navigation step. The picker is opened for a
 * result, and its reply comes back through onNewMessage, which hands it to presenter.forward.
 */
package com.lanvino.voip.ui.main.im

import android.app.Dialog
import android.os.Bundle
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.voip.ui.main.misc.EMainScreenList

class GenbandConvScreen : ConvScreen<GenbandConvPresenter>() {
    companion object {
        private const val FRIEND_EDIT_OVERLAY = 13500425
    }
    override fun getPresenterClass(): Class<GenbandConvPresenter> {
        return GenbandConvPresenter::class.java
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        // Every event of the presenter's own enum is treated as a friend-edit request carrying a
        // Bundle, since GO_TO_FRIEND_EDIT_SCREEN is that enum's only value.
        if (event.type is GenbandConvPresenter.Events) {
            goToFriendEdit(event.data as Bundle)
        } else {
            super.onPresenterEvent(event)
        }
    }

    override fun createDialog(which: Int, data: Bundle?): Dialog? {
        return if (which == FRIEND_EDIT_OVERLAY) {
            ScreenHolderDialog.builder(getActivity())
                .screen(EMainScreenList.FRIEND_EDIT_SCREEN)
                .style(4)
                .bundle(data)
                .build()
        } else super.createDialog(which, data)
    }

    override fun createDialogForResult(whichScreen: IScreenEnum, data: Bundle): ScreenHolderDialog? {
        // Only the friend picker is customized here, and on tablets it takes the presenter's
        // toolbar color as its background.
        return if (whichScreen === EMainScreenList.FRIEND_PICKER) {
            if (isInTabletMode) {
                val presenter = presenter
                val decodeColor = Coloring.decodeColor(presenter.toolbarColor)
                ScreenHolderDialog.builder(getActivity())
                    .screen(whichScreen)
                    .style(9)
                    .backgroundColor(decodeColor)
                    .bundle(data)
                    .build()
            } else {
                ScreenHolderDialog.builder(getActivity())
                    .screen(whichScreen)
                    .style(4)
                    .bundle(data)
                    .build()
            }
        } else super.createDialogForResult(whichScreen, data)
    }

    override fun openForwardToDialog() {
        openForwardDialogInternal("FORWARD_MESSAGES")
    }

    override fun openForwardMessageToDialog() {
        openForwardDialogInternal("FORWARD_MESSAGE")
    }

    /**
     * The composed text is saved before leaving for the picker. The picker opens only for IM
     * conversations or chat rooms, and for other types this call does nothing.
     */
    private fun openForwardDialogInternal(action: String) {
        saveComposedText()
        val args = Bundle()
        args.putString("ACTION", action)
        if (presenter.isImType || presenter.isChatRoom) showScreenForResult(EMainScreenList.FRIEND_PICKER, args)
    }

    private fun goToFriendEdit(bundle: Bundle) {
        // Tablets show the editor as an overlay dialog built by createDialog, while phones
        // navigate to it with the bundle as flow data.
        if (isInTabletMode) {
            showDialog(FRIEND_EDIT_OVERLAY, bundle)
        } else {
            coordinator.flow(bundle).goTo(EMainScreenList.FRIEND_EDIT_SCREEN)
        }
    }

    override fun startAddMemberFlow() {
        // Adding a member goes through the same offline and network checks as saving a buddy.
        presenter.handleSaveBuddy();
    }

    override fun onNewMessage(message: Bundle, sender: IScreenEnum) {
        super.onNewMessage(message, sender)
        // Only replies from the picker trigger forwarding, and the base class handles every
        // message first.
        if (sender === EMainScreenList.FRIEND_PICKER) presenter.forward(message)
    }
}
