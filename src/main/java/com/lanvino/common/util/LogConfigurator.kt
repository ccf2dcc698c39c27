/*
 * Configures the process-wide Log in two stages. It is set up first from build information, then
 * again on the computation scheduler each time the settings observable emits.
 * applyBuildConfigurationAndSettings must run first, because it stores the application in
 * mContext, which the subscription reads. shutdown only drops that subscription.
 */
package com.lanvino.common.util

import android.app.Application
import android.os.Process
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.SettingsObservable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object LogConfigurator {
    internal val TAG = "LogConfigurator"

    internal lateinit var mContext: Application

    private var mDisposable: Disposable? = null

    fun applyBuildConfigurationAndSettings(context: Application) {
        mContext = context

        AndroidLog.d(TAG, "initialize logging [start]")

        Log.setEnabled(!Utils.canDisableLogs(context))

        AndroidLog.d(TAG, "onCreate(), pid = ${Process.myPid()}")

        Log.initialize(context)
        Log.setFileName(Utils.Build.getProjectName(context) + ".log")
        Log.setDestination(1)
        if (!Utils.Build.isGoodDynamicsBuild(context)) {
            Log.addDestination(2)
        }

        Log.d(TAG, "init() called, appContext = $this, pid = ${Process.myPid()}")

        Log.d(TAG, "initialize logging [end]")

        mDisposable = SettingsObservable.observable
            .observeOn(Schedulers.computation())
            .subscribe({ settings ->
                Log.d(TAG, "initialize logging with settings [start]")
                if (settings.getBool(ESetting.FeatureSimplifiedClientLog)) {
                    // Destination 4 is only ever added here. This code never removes it when the
                    // setting turns off.
                    Log.addDestination(4)
                }

                // Logs stay on when the build cannot disable them. Otherwise only VerboseLogging
                // turns them on, which can override the value set at startup.
                Log.setEnabled(!Utils.canDisableLogs(mContext) || settings.getBool(ESetting.VerboseLogging))

                LogUtils.logGeneralInfo(context)

                LogUtils.logSettingsToLog(settings, null)
                Log.d(TAG, "initialize logging with settings [end]")
            }, {
                CrashInDebug.with(TAG, it)
            })
    }

    fun shutdown() {
        mDisposable?.dispose()
    }
}
