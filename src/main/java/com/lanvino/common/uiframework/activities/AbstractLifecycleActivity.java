/*
 * Base activity that runs subclass stop and destroy work exactly once per cycle, even when the
 * system skips onStop or onDestroy. It keeps a static reference to the last created instance. When
 * a new instance of the same class is created, it runs any stop work that instance still owes, and
 * its destroy work if it is finishing or already destroyed. Flags on each instance prevent a
 * second run, and onRestart resets them.
 */
package com.lanvino.common.uiframework.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.mdm.gd.GoodLibraryWrapper;
import com.lanvino.common.util.CrashInDebug;

public abstract class AbstractLifecycleActivity extends AppCompatActivity {
    private static final String TAG = AbstractLifecycleActivity.class.getSimpleName();
    /**
     * Set once the matching operation has run, whether from the normal callback or late from a
     * newer instance.
     */
    public boolean destroyInvoked, stopInvoked;
    
    /**
     * Strong static reference, kept until the next create of any subclass replaces it.
     */
    protected static AbstractLifecycleActivity lastInstance;
    
    public abstract void doOnDestroyOperation();
    
    public abstract void doOnStopOperation();

    private void invokeLifecycleOperations() {
        // Single-top activities are skipped
        try {
            // Single-top activities skip the catch-up work and do not become lastInstance.
            if (getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the activity info cannot be read, the error is reported and the catch-up still
            // runs.
            CrashInDebug.with(TAG, e);
        }

        // Run the stop/destroy operations that a previous instance of the same activity class has not run yet
        if (lastInstance != null && lastInstance != AbstractLifecycleActivity.this) {
            // Instances are matched by full class name, so only an older instance of the same
            // class is caught up.
            if (lastInstance.getClass().getName().equals(getClass().getName())) {
                if (!lastInstance.stopInvoked) {
                    Analytics.send("lifecycle_late_stop");
                    lastInstance.doOnStopOperation();
                    lastInstance.stopInvoked = true;
                }
                // Destroy work runs late only for an instance that is finishing or already
                // destroyed, never for one that may still return.
                if (!lastInstance.destroyInvoked && (lastInstance.isFinishing() || lastInstance.isDestroyed())) {
                    Analytics.send("lifecycle_late_destroy");
                    lastInstance.doOnDestroyOperation();
                    lastInstance.destroyInvoked = true;
                }
            }
        }
        lastInstance = AbstractLifecycleActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        invokeLifecycleOperations();
        super.onCreate(savedInstanceState, persistentState);
        GoodLibraryWrapper.startGdFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        invokeLifecycleOperations();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        // Resetting the flags lets the stop and destroy work run again after the activity comes
        // back.
        stopInvoked = false;
        destroyInvoked = false;
        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (!stopInvoked) {
            doOnStopOperation();
            stopInvoked = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (!destroyInvoked) {
            doOnDestroyOperation();
            destroyInvoked = true;
        }
        super.onDestroy();
    }
}
