/*
 * Fans provisioning notifications out to weakly held observers, so being registered here does not
 * keep an observer alive. It implements the observer interface itself, so a caller reports once
 * and each live observer is called in registration order. Every method is synchronized on this
 * instance, so callbacks run while its lock is held.
 */
package com.lanvino.common.controller.provisioning.core

import java.lang.ref.WeakReference

internal class ProvisioningObservers : IProvisioningObserver {
    private val observers: MutableList<WeakReference<IProvisioningObserver>> = ArrayList()

    @Synchronized
    fun attachObserver(observer: IProvisioningObserver) {
        observers.add(WeakReference(observer))
    }

    @Synchronized
    fun detachObserver(observer: IProvisioningObserver) {
        var i = 0
        while (i < observers.size) {
            val obs = observers[i].get()
            if (obs == null || obs === observer) {
                observers.removeAt(i)
                // Step back so the element shifted into index i is checked after i++; this also
                // drops cleared references and every duplicate entry of the observer.
                i--
            }
            i++
        }
    }

    @Synchronized
    override fun onProvisioningStateChanged() {
        var i = 0
        while (i < observers.size) {
            val observer = observers[i].get()
            if (observer != null) {
                observer.onProvisioningStateChanged()
            } else {
                // remove empty weak ref
                observers.removeAt(i)
                i--
            }
            i++
        }
    }

    @Synchronized
    override fun onProvisioningError(error: ProvisioningError) {
        var i = 0
        while (i < observers.size) {
            val observer = observers[i].get()
            if (observer != null) {
                observer.onProvisioningError(error)
            } else {
                // remove empty weak ref
                observers.removeAt(i)
                i--
            }
            i++
        }
    }
}
