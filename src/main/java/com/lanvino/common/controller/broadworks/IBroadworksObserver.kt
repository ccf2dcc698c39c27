/*
 * The callbacks carry no data, so the observer fetches the new state itself.
 */
package com.lanvino.common.controller.broadworks

/**
 * Told when the BroadWorks data (services, contact list) changed or finished reloading.
 */
interface IBroadworksObserver {
    fun onDataChanged()

    fun onReloadDataFinished()

    fun onBWContactListUpdated()
}
