/*
 * Assembles NotificationFileUpload from graph services, a string getter bound to BriaGraph and a
 * cancel-intent creator, then registers BriaGraphNotificationFileUploadShutdown for it.
 */
package com.lanvino.common.modules

import com.lanvino.common.notification.NotificationFileUpload

import io.reactivex.BackpressureStrategy

/**
 * DI provider for [NotificationFileUpload].
 */
internal object BriaGraphNotificationFileUploadFactory : () -> NotificationFileUpload {
    /**
     * Unlike the other notification providers, this one turns the locale string observable into a
     * Flowable with BackpressureStrategy.LATEST, which keeps only the newest value when the
     * consumer falls behind.
     */
    override fun invoke(): NotificationFileUpload = BriaGraph.registerForShutdown(
            NotificationFileUpload(
                    BriaGraph.application,
                    BriaGraph.notificationManager,
                    BriaGraph.notificationChannelGroups,
                    BriaGraphNotificationFileUploadStringGetter(BriaGraph),
                    BriaGraph.localeChangedObservable.getStringObservable.toFlowable(BackpressureStrategy.LATEST),
                    BriaGraph.branding,
                    BriaGraph.xmppBuddies,
                    BriaGraph.useCaseFileUploadCanceledIntentCreator()
            ),
            BriaGraphNotificationFileUploadShutdown
    )
}
