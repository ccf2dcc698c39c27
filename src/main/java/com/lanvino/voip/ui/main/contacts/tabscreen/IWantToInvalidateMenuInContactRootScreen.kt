/*
 * Supplies a Flowable of signals asking the contact root screen to invalidate its menu.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.rx.GenericSignal

import io.reactivex.Flowable

interface IWantToInvalidateMenuInContactRootScreen {
    val invalidationTrigger: Flowable<GenericSignal>
}
