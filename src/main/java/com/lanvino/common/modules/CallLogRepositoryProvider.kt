package com.lanvino.common.modules

import android.app.Application
import com.lanvino.common.controller.calllog.repository.CallLogRepository

internal object CallLogRepositoryProvider : () -> CallLogRepository {
    override fun invoke(): CallLogRepository {
        // allowRemote gets the BroadWorks module, which its provider leaves null when
        // FeatureBroadWorks is off. Cleanup runs at shutdown.
        return BriaGraph.registerForShutdown(
            CallLogRepository(
                settingsReader = BriaGraph.settings,
                logDatabase = BriaGraph.callLogDatabase,
                allowRemote = BriaGraph.broadWorksModule,
                settingsRxBus = BriaGraph.rxSettingsOwner,
                remoteStorage = BriaGraph.remoteCallLogStorage,
                context = BriaGraph.application as Application,
            ),
            CallLogRepositoryCleanup
        )
    }
}
