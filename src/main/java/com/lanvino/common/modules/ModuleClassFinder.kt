/*
 * Holds the concrete Activity, BroadcastReceiver and Service classes used for this app's screens,
 * notification actions and service, so shared code can refer to them through one object; a single
 * finder is registered with init and read back through instance or getInstance.
 */
package com.lanvino.common.modules

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver

class ModuleClassFinder(
    val splashActivityClass: Class<out Activity>,
    val mainActivityClass: Class<out Activity>,
    val callActivityClass: Class<out Activity>,
    val loginActivityClass: Class<out Activity>,
    val wizardActivityClass: Class<out Activity>,
    val pttActivityClass: Class<out Activity>,
    val notificationActionReceiverClass: Class<out BroadcastReceiver>,
    val goodAuthActivityClass : Class<out Activity>,
    val serviceClass : Class<out Service>
) {

    companion object {
        /**
         * Reading this before init has run throws UninitializedPropertyAccessException, and a
         * second init call replaces the earlier finder.
         */
        lateinit var instance: ModuleClassFinder

        /** Function form of [instance], as Kotlin callers read it. */
        @JvmName("getInstanceFn")
        fun getInstance(): ModuleClassFinder = instance

        @JvmStatic
        fun init(moduleClassFinder: ModuleClassFinder) {
            instance = moduleClassFinder
        }

    }
}
