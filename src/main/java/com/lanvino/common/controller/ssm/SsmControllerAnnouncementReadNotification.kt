/*
 * Observer action with no payload: applying it to an observer only calls onSsmUpdated, the same
 * callback the message-id action uses.
 */
package com.lanvino.common.controller.ssm

import com.lanvino.common.util.INotificationAction

/**
 * Notifies observers that SSM data was updated after an announcement was marked as read.
 */
internal object SsmControllerAnnouncementReadNotification : INotificationAction<SsmController.IObserver> {
    /**
     * Stateless singleton, so one instance serves every notification pass over the observers.
     */
    override fun execute(observer: SsmController.IObserver) {
        observer.onSsmUpdated()
    }
}
