/*
 * Chooses which crash-reporting implementation the graph uses.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.crashlytics.CrashlyticsImpl
import com.lanvino.common.crashlytics.CrashlyticsStub
import com.lanvino.common.crashlytics.ICrashlytics

internal object CrashlyticsProvider: () -> ICrashlytics {

    override fun invoke(): ICrashlytics {
        // The real implementation is chosen only when FeatureCrashlytics is on and the client is
        // not in debug mode, so a debug run with the feature on still gets CrashlyticsStub.
        return if (
                BriaGraph.settings.getBool(ESetting.FeatureCrashlytics) &&
                ClientConfig.get().isDebugMode.not()
        ) {
                CrashlyticsImpl(BriaGraph.application)
            } else {
                CrashlyticsStub()
            }
    }
}
