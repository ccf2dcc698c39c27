/*
 * Click callback for the favorite toggle that forwards to the view model given at construction.
 */
package com.lanvino.voip.ui.main.contacts

/**
 * Runs the view model's favorite toggle each time it is invoked, so calling it twice undoes the
 * first call.
 */
internal class ContactDisplayScreenToggleFavoriteClickHandler(private val vm: ContactDisplayPresenter.ViewModel) : () -> Unit {

    override fun invoke() {
        vm.toggleFavoriteAction()
    }
}
