/*
 * Android bound service that hands itself to binding clients and keeps a static weak reference to
 * the current instance, so other code can reach it through get() without keeping it alive.
 * onCreate and setInstance both overwrite that reference, and get returns null until one of them
 * has run or after the instance is collected.
 */
package com.lanvino.common.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
public class ControllersService extends Service {
    private static final String TAG = "ControllersService";

    private static WeakReference<ControllersService> instanceRef;

    private IBinder mBinder = new ServiceBinder();

    /**
     * onBind hands this object to every binding client, and getService returns the enclosing
     * service object directly, which a client can only use when it runs in the same process.
     */
    public class ServiceBinder extends Binder {
        public ControllersService getService() {
            return ControllersService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instanceRef = new WeakReference<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service bound");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Service unbound");
        return super.onUnbind(intent);
    }

    public static ControllersService get() {
        return instanceRef == null ? null : instanceRef.get();
    }

    public static void setInstance(ControllersService instance) {
        instanceRef = new WeakReference<>(instance);
    }
}
