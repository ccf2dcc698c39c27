/*
 * Observer callbacks for provisioning: a state change carries no data, and an error carries its
 * ProvisioningError.
 */
package com.lanvino.common.controller.provisioning.core

/**
 * Told when the provisioning login state changed and when a provisioning request failed.
 */
interface IProvisioningObserver {

    fun onProvisioningStateChanged()

    fun onProvisioningError(error: ProvisioningError)
}
