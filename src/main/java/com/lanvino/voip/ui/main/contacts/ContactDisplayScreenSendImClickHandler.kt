/*
 * Click callback that forwards to the view model's send-IM action and keeps no state of its own.
 */
package com.lanvino.voip.ui.main.contacts

/**
 * Runs the view model's send-IM action each time it is invoked, so the action of the latest model
 * bound is the one run.
 */
internal class ContactDisplayScreenSendImClickHandler(private val vm: ContactDisplayPresenter.ViewModel) : () -> Unit {

    override fun invoke() {
        vm.sendIMAction()
    }
}
