/*
 * Observer action without data whose effect matches the announcement-read action, so observers
 * cannot tell the two causes apart.
 */
package com.lanvino.common.controller.ssm

import com.lanvino.common.util.INotificationAction

/**
 * Notifies observers that SSM data was updated after resolving the current message id.
 */
internal object SsmControllerMessageIdResolvedNotification : INotificationAction<SsmController.IObserver> {
    /**
     * Stateless singleton, so one instance serves every notification pass over the observers.
     */
    override fun execute(observer: SsmController.IObserver) {
        observer.onSsmUpdated()
    }
}
