/*
 * Creates the CallLogRepository over the call log database and remote call log storage. It also
 * uses settings, the rx settings owner, the application context and the graph's BroadWorks module.
 * The repository is then registered so CallLogRepositoryCleanup runs at shutdown.
 */
package com.lanvino.common.modules

import android.app.Application
import com.lanvino.common.controller.calllog.repository.CallLogRepository

internal object CallLogRepositoryProvider : () -> CallLogRepository {
    override fun invoke(): CallLogRepository {
        return BriaGraph.registerForShutdown(
            CallLogRepository(
                settings = BriaGraph.settings,
                db = BriaGraph.callLogDatabase,
                broadWorksModule = BriaGraph.broadWorksModule,
                rxSettingsOwner = BriaGraph.rxSettingsOwner,
                remote = BriaGraph.remoteCallLogStorage,
                context = BriaGraph.application as Application,
            ),
            CallLogRepositoryCleanup
        )
    }
}
