/*
 * Builds a ChatApi from the shared BriaGraph dependencies each time it is invoked, and passes it
 * through registerForShutdown together with ChatApiShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.im.ChatApi

internal object ChatApiProvider: () -> ChatApi {

    override fun invoke(): ChatApi {
        // The string lookup is wrapped in a lambda, so getString runs only when ChatApi asks for
        // text, while isComposingSource() is called right away during construction.
        return BriaGraph.registerForShutdown(
                ChatApi(
                        BriaGraph.settings,
                        BriaGraph.accounts,
                        BriaGraph.imExecutorService,
                        BriaGraph.imData,
                        BriaGraph.buddies,
                        BriaGraph.groupChat,
                        { id -> BriaGraph.getString(id) },
                        BriaGraph.networkStateReceiver,
                        BriaGraph.fileTransfer,
                        BriaGraph.fileUpload,
                        BriaGraph.sipChatApi,
                        ChatApiResolveIncomingSipMessageType(BriaGraph),
                        BriaGraph.isComposingSource()
                ),
                ChatApiShutdown
        )
    }
}
