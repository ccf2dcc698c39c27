/*
 * A shutdown action whose only step is calling destroy on the cloud services manager it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager

/**
 * Shutdown action of [CloudServicesManager]: destroys the cloud services manager.
 */
internal object CloudServicesManagerShutdown : (CloudServicesManager) -> Unit {
    override fun invoke(value: CloudServicesManager) {
        value.destroy()
    }
}
