/*
 * Tracks the app's living activities and feeds lifecycle events into
 * BackgroundOrForegroundObservable. track() registers one set of lifecycle callbacks. Creation
 * adds a weak reference to the list and destruction removes it, and each passes the whole list to
 * setActivities. Start and resume report Foreground, while stop asks the observable to recalc.
 * While isApplicationShuttingDown returns true, created, started and resumed activities are
 * ignored, but stop and destroy are still handled.
 */
package com.lanvino.common.modules.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.activities.ActivityLifecycleCallbacksAdapter
import com.lanvino.common.util.Log

import java.lang.ref.WeakReference

class LivingActivitiesTracker(private val application: Application,
                              private val backgroundOrForegroundObservable: BackgroundOrForegroundObservable,
                              private val isApplicationShuttingDown: () -> Boolean) {

    /**
     * The same list object is handed to setActivities on every change, and entries may point to
     * activities that have already been collected.
     */
    private val mLivingActivities = ArrayList<WeakReference<Activity>>()

    /**
     * Builds a new list on each read and skips cleared references, so callers get only live
     * activities and cannot change the tracked list.
     */
    val livingActivities: List<Activity>
        get() {
            val livingActivities = ArrayList<Activity>()
            for (weakActivity in mLivingActivities) {
                val activity = weakActivity.get()
                if (activity != null) {
                    livingActivities.add(activity)
                }
            }
            return livingActivities
        }

    /**
     * Each call registers another set of callbacks, so calling it twice would add every created
     * activity twice.
     */
    fun track() {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Log.d("LivingActivitiesTracker", "On activity created: $activity")

                if (isApplicationShuttingDown()) {
                    return
                }

                // This runs only after the shutdown check, so activities created during shutdown
                // never enter the list.
                mLivingActivities.add(WeakReference(activity))
                backgroundOrForegroundObservable.setActivities(mLivingActivities)
            }

            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
                Log.d("LivingActivitiesTracker", "onActivityStarted: $activity")
                if (isApplicationShuttingDown()) {
                    return
                }

                backgroundOrForegroundObservable.notify(BackgroundOrForegroundState.Foreground);
            }

            override fun onActivityResumed(activity: Activity) {
                Log.d("LivingActivitiesTracker", "On activity resumed: $activity")
                if (isApplicationShuttingDown()) {
                    return
                }

                // Only AbstractActivity instances are recorded as focused, but any activity still
                // reports Foreground.
                if (activity is AbstractActivity) {
                    AbstractActivity.setFocusedActivity(activity)
                }

                backgroundOrForegroundObservable.notify(BackgroundOrForegroundState.Foreground)
            }

            override fun onActivityStopped(activity: Activity) {
                Log.d("LivingActivitiesTracker", "onActivityStopped: $activity")
                // Unlike start and resume, stop reports no state itself and leaves recalc to work
                // out the current one.
                backgroundOrForegroundObservable.recalc()
                super.onActivityStopped(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Log.d("LivingActivitiesTracker", "onActivityDestroyed: $activity")

                // Only the first matching entry is removed. Entries whose activity was already
                // collected return null from get(), never match, and stay in the list.
                val firstOrNull = mLivingActivities.firstOrNull { it.get() == activity }
                if (firstOrNull != null) {
                    mLivingActivities.remove(firstOrNull)
                }

                backgroundOrForegroundObservable.setActivities(mLivingActivities)
            }

        })
    }
}
