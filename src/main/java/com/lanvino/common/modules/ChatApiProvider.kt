package com.lanvino.common.modules

import com.lanvino.common.controller.im.ChatApi

internal object ChatApiProvider: () -> ChatApi {

    override fun invoke(): ChatApi {
        return BriaGraph.registerForShutdown(
                ChatApi(
                        BriaGraph.settings,
                        BriaGraph.accounts,
                        BriaGraph.imExecutorService,
                        BriaGraph.imData,
                        BriaGraph.buddies,
                        BriaGraph.groupChat,
                        { path -> BriaGraph.accountByPath(path) },
                        BriaGraph.networkStateReceiver,
                        BriaGraph.fileTransfer,
                        BriaGraph.fileUpload,
                        BriaGraph.sipChatApi,
                        { _, _, _ -> BriaGraph.imBroker },
                        BriaGraph.isComposingSource()
                ),
                ChatApiShutdown
        )
    }
}
