/*
 * A notification action that calls onBeforeLogout on each before-logout observer; being an object,
 * one shared instance serves every notification.
 */
package com.lanvino.common.controller.provisioning.core

import com.lanvino.common.util.INotificationAction

/**
 * Stateless single instance that tells each before-logout observer that logout is about to happen.
 */
internal object ProvisioningFireBeforeLogout : INotificationAction<Provisioning.IBeforeLogoutObserver> {
    override fun execute(observer: Provisioning.IBeforeLogoutObserver) {
        observer.onBeforeLogout()
    }
}
