/*
 * Publishes the grant state of the contacts, microphone, fine location and overlay permissions as
 * Flowables that emit only when a value changes. Each state is held in a serialized
 * BehaviorProcessor seeded with false. It is refreshed through PermissionChecker at construction,
 * whenever any activity starts, and when callers forward onRequestPermissionsResult or
 * onActivityResult. Callers should call shutdown to unregister the lifecycle callbacks registered
 * in init.
 */
package com.lanvino.common.permission

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_CONTACTS
import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

class PermissionsObservable(private val application: Application, private val permissionChecker: PermissionChecker) {

    /**
     * BehaviorProcessor replays its latest value to each new subscriber; toSerialized serializes
     * onNext calls that arrive from different threads.
     */
    private val readContactsProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val writeContactsProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val recordAudioProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val accessFineLocationProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()
    private val drawOverOtherAppsProcessor: FlowableProcessor<Boolean> = BehaviorProcessor.createDefault(false).toSerialized()

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        // Every state is checked again on each activity start, so grants changed elsewhere, such
        // as in system settings, are picked up.
        override fun onActivityStarted(activity: Activity) {
            checkAllDangerousPermissions()
            checkDrawOverOtherAppsPermission()
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * The checks run right after registering, so the false seeds are replaced with real values
     * before any activity starts.
     */
    init {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        checkAllDangerousPermissions()
        checkDrawOverOtherAppsPermission()
    }

    fun shutdown() {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * distinctUntilChanged drops repeated refreshes: a subscriber holding true that then sees
     * checks give true, true, false receives only the false.
     */
    val readContacts: Flowable<Boolean>
        get() = readContactsProcessor.distinctUntilChanged()

    val writeContacts: Flowable<Boolean>
        get() = writeContactsProcessor.distinctUntilChanged()

    val recordAudio: Flowable<Boolean>
        get() = recordAudioProcessor.distinctUntilChanged()

    val accessFineLocation: Flowable<Boolean>
        get() = accessFineLocationProcessor.distinctUntilChanged()

    val drawOverOtherApps: Flowable<Boolean>
        get() = drawOverOtherAppsProcessor.distinctUntilChanged()

    /**
     * Only the dangerous permissions are checked again here; the overlay state is refreshed by
     * onActivityResult instead.
     */
    fun onRequestPermissionsResult() {
        checkAllDangerousPermissions()
    }

    fun onActivityResult() {
        checkDrawOverOtherAppsPermission()
    }

    private fun checkAllDangerousPermissions() {
        readContactsProcessor.onNext(permissionChecker.isPermissionGranted(READ_CONTACTS))
        writeContactsProcessor.onNext(permissionChecker.isPermissionGranted(WRITE_CONTACTS))
        recordAudioProcessor.onNext(permissionChecker.isPermissionGranted(RECORD_AUDIO))
        accessFineLocationProcessor.onNext(permissionChecker.isPermissionGranted(Permission.AccessFineLocation))
    }

    private fun checkDrawOverOtherAppsPermission() {
        drawOverOtherAppsProcessor.onNext(permissionChecker.specialPermissions.canDrawOverlays())
    }
}
