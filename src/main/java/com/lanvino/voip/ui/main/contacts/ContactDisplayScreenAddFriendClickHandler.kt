/*
 * Click callback that forwards to the view model given at construction and keeps no state of its
 * own.
 */
package com.lanvino.voip.ui.main.contacts

/**
 * Runs the view model's add-as-friend action each time it is invoked, so the action of the latest model
 * bound is the one run.
 */
internal class ContactDisplayScreenAddFriendClickHandler(private val vm: ContactDisplayPresenter.ViewModel) : () -> Unit {

    override fun invoke() {
        vm.addAsFriendAction()
    }
}
