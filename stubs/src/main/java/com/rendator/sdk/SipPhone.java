// Stands in for the SIP/XMPP SDK: the phone instance; holds its handlers and delivers every event on one thread, in order.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipPhoneHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

public class SipPhone {
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    private final int mHandle = newHandle();
    private final Map<Object, Object> mApis = new HashMap<>();
    private final ExecutorService mEvents = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sdk-events");
        t.setDaemon(true);
        return t;
    });

    static int newHandle() {
        return sNextHandle.getAndIncrement();
    }

    public int handle() {
        return mHandle;
    }

    public String getVersion() {
        return "stand-in";
    }

    public void addHandler(SipPhoneHandler handler) {
    }

    public void removeHandler(SipPhoneHandler handler) {
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public void setLogLevel(int level) {
    }

    /** Stops event delivery; events posted afterwards are dropped. */
    public void end() {
        mEvents.shutdown();
    }

    /** Runs an event delivery on the phone's event thread, after every earlier one. */
    public void post(Runnable event) {
        if (!mEvents.isShutdown()) {
            mEvents.execute(() -> {
                try {
                    event.run();
                } catch (RuntimeException e) {
                    // A failing handler must not stop the events queued after it.
                    android.util.Log.e("SipPhone", "event handler failed", e);
                }
            });
        }
    }

    /**
     * Delivers a server's answer to a request made on the calling thread: on the event thread, but
     * not before the caller's current task (its looper message) has finished, as no answer comes
     * back over a network before the request call has returned.
     */
    public void answer(Runnable event) {
        android.os.Looper caller = android.os.Looper.myLooper();
        if (caller != null) {
            new android.os.Handler(caller).post(() -> post(event));
        } else {
            post(event);
        }
    }

    /** Waits until every event queued so far has been delivered (for tests). */
    public void flushEvents() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        post(done::countDown);
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The one instance of an API object per phone (or per key), created on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T api(Object key, Supplier<T> create) {
        return (T) mApis.computeIfAbsent(key, k -> create.get());
    }
}
