/*
 * Supplies the graph's ImData by passing the application, the settings owner and the
 * messaging-related graph services to ImData.getInstance. The result is then registered with
 * BriaGraphImDataShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.ImData

/**
 * DI provider for [ImData].
 */
internal object BriaGraphImDataFactory : () -> ImData {
    /**
     * BriaGraph.settings is used twice here, once for its owner and once as the settings object
     * itself.
     */
    override fun invoke(): ImData = BriaGraph.registerForShutdown(
            ImData.getInstance(
                    BriaGraph.application,
                    BriaGraph.settings.owner,
                    BriaGraph.settings,
                    BriaGraph.accounts,
                    BriaGraph.imExecutorService,
                    BriaGraph.messagingAndPresence,
                    BriaGraph.sms,
                    BriaGraph.chatRooms,
                    BriaGraph.groupChat
            ),
            BriaGraphImDataShutdown
    )
}
