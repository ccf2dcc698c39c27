/*
 * Provides the GoodReviewDriver for BriaGraph. Each new instance is passed to registerForShutdown
 * together with BriaGraphGoodReviewDriverShutdown, and invoke returns whatever that call returns.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.license.LicenseUtil
import com.lanvino.common.controller.phone.GoodCallQualityProvenObservable
import com.lanvino.common.modules.store.GoodReviewDriver
import com.lanvino.common.util.Utils

/**
 * DI provider for [GoodReviewDriver].
 */
internal object BriaGraphGoodReviewDriverFactory : () -> GoodReviewDriver {
    /**
     * The arguments are read when invoke runs: the settings, the application's full version, the
     * shared call-quality observable, the debug flag and the base license type.
     */
    override fun invoke(): GoodReviewDriver = BriaGraph.registerForShutdown(
            GoodReviewDriver(
                    BriaGraph.settings,
                    Utils.Build.getFullVersion(BriaGraph.application),
                    GoodCallQualityProvenObservable.observable,
                    ClientConfig.get().isDebugMode,
                    LicenseUtil.getAppBaseLicenseType(BriaGraph.application)
            ),
            BriaGraphGoodReviewDriverShutdown
    )
}
