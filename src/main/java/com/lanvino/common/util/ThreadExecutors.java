package com.lanvino.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanvino.common.metrics.PerfLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;

/**
 * Common executors for running tasks on an app-wide background worker pool, on the main thread,
 * or on a single background thread with a looper.
 */
public final class ThreadExecutors {
    private static final String TAG = "ThreadExecutors";

    /**
     * The pool size is fixed when the class loads.
     */
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static final HandlerThread handlerThread = new HandlerThread("ThreadExecutorsHandler");

    /**
     * Handler for foreground (main thread) tasks. Intended for infrequent, lightweight operations
     * only.
     */
    private static final Handler foregroundTasks;
    /**
     * Executor for short run-time, high-frequency tasks.
     */
    private static final Executor executor;
    private static final Handler handler;

    static {
        final BackgroundThreadFactory threadFactory = new BackgroundThreadFactory();

        // To do simple, in-memory tasks quickly on the main thread. See ThreadExecutors#scheduleForegroundWork
        foregroundTasks = new Handler(Looper.getMainLooper());

        // Pool sized by the number of cores, growing up to four times that
        executor = new ThreadPoolExecutorWithLogging(
                NUMBER_OF_CORES,  // Initial pool size
                NUMBER_OF_CORES * 4, // Max pool size
                30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory);

        // Start a single thread handler that can be used to schedule work off the main thread
        handlerThread.start();
        // getLooper() blocks until the thread has started and made its looper, so the start() call
        // above must come first.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Schedule tasks in the background on the app-wide worker thread pool.
     *
     * @param task task to run on the thread pool. The task must be a runnable, but implementors are
     *             encouraged to use Lambdas.
     * @return <code>false</code> if the pool rejected the task
     */
    public static boolean scheduleLightWork(Runnable task) {
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            // The task is dropped here; callers learn of it only from the false result.
            Log.fail(TAG, "Failed to execute task on light-weight background scheduler", e);
            return false;
        }
    }

    /**
     * Schedule a small, simple task on the main thread. This handler should only be used for
     * relatively small tasks that do not block the main thread noticeably.
     *
     * If there is any doubt on the simplicity of your task, you must schedule the work in the
     * background where the execution time does not stall/block the main thread.
     */
    public static boolean scheduleForegroundWork(Runnable task) {
        return foregroundTasks.post(() -> {
            // The trace is named after the task's runtime class, so lambdas show up under
            // generated class names.
            var trace = PerfLog.INSTANCE.startTrace(task.getClass().getName());
            task.run();
            // If the task throws, the trace is never stopped.
            trace.stop();
        });
    }

    /**
     * Schedule a small, simple task on the main thread after a some time delay. This handler should
     * only be used for relatively small tasks that do not block the main thread noticeably.
     *
     * If there is any doubt on the simplicity of your task, you must schedule the work in the
     * background where the execution time does not stall/block the main thread.
     */
    public static boolean scheduleForegroundWork(Runnable task, int delayMillis) {
        return foregroundTasks.postDelayed(() -> {
            var trace = PerfLog.INSTANCE.startTrace(task.getClass().getName());
            task.run();
            trace.stop();
        }, delayMillis);
    }

    /**
     * Places some work on the thread pool and reports through {@link CrashInDebug} if the pool
     * rejects the task.
     *
     * @param task task to run on the thread pool. The task must be a runnable, but implementors are
     *             encouraged to use Lambdas.
     */
    public static void scheduleWork(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            CrashInDebug.with(TAG, e);
        }
    }

    /**
     * Place some work on the background handler thread with a delay
     * @param delayMs Duration for which to wait before the processing starts
     * @param task task to run on the background handler thread. The task must be a runnable, but
     *             implementors are encouraged to use Lambdas.
     */
    public static void scheduleWorkWithDelay(Duration delayMs, Runnable task) {
        // A Duration is turned into whole milliseconds, so fractions of a millisecond are lost.
        scheduleWorkWithDelay(delayMs.toMillis(), task);
    }

    /**
     * Place some work on the background handler thread with a delay
     * @param delayMs Milliseconds for which to wait before the processing starts
     * @param task task to run on the background handler thread. The task must be a runnable, but
     *             implementors are encouraged to use Lambdas.
     */
    public static void scheduleWorkWithDelay(long delayMs, Runnable task) {
        // Exceptions are caught so that a failing task cannot kill the shared looper thread and
        // stop later tasks on it.
        boolean posted = handler.postDelayed(() ->  {
            try {
                task.run();
            } catch (Exception e) {
                CrashInDebug.with(TAG, e);
            }
        }, delayMs);

        // postDelayed returns false when the looper is quitting, for example after a quit sent
        // through getBackgroundHandlerThread().
        if (!posted) {
            CrashInDebug.with(TAG, "Could not place task on queue.");
        }
    }

    /**
     * Schedule tasks that need to run on a thread with a message queue
     * @param task Task to run on the background handler thread. The task must be a runnable, but
     *             implementors are encouraged to use lambdas.
     */
    public static void scheduleOnThreadWithLooper(Runnable task) {
        // Unlike the delayed version, an exception thrown by this task is not caught and goes to
        // the handler thread.
        boolean posted = handler.post(task);
        if (!posted) {
            CrashInDebug.with(TAG, "Could not place task on queue.");
        }
    }

    /**
     * Get a reference to the HandlerThread so callers can change the priority or send loop exit
     * commands.
     */
    public static HandlerThread getBackgroundHandlerThread() {
        return handlerThread;
    }

    /**
     * For long lived tasks that require a thread with a looper and handler.
     */
    public static Handler getBackgroundHandler() {
        return handler;
    }

    /**
     * Static utility class, not to be instantiated.
     */
    private ThreadExecutors() {

    }

    /**
     * Provides a central thread factory for pool threads
     */
    private static final class BackgroundThreadFactory implements ThreadFactory {
        private static final String TAG = "PriorityThreadFactory";
        /**
         * The counter is a plain static without synchronization; the pool makes threads under its
         * own lock, and the number only appears in thread names.
         */
        private static int threadCounter = 1;

        @Override
        public Thread newThread(Runnable r) {
            final Runnable backgroundTask = () -> {
                try {
                    // Priority is set inside the new thread, because setThreadPriority with no
                    // thread id changes the calling thread.
                    android.os.Process.setThreadPriority(
                            android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable throwable) {
                    CrashInDebug.with(TAG, throwable);
                }
                r.run();
            };

            Thread newThread = new Thread(backgroundTask, "ExecutorPriorityThread_" + threadCounter++);
            // Daemon threads do not keep the JVM alive.
            newThread.setDaemon(true);
            return newThread;
        }
    }

    /**
     * Customized ThreadPool executor that reports exceptions so they're not lost when the tasks
     * fail.
     */
    private static class ThreadPoolExecutorWithLogging extends ThreadPoolExecutor {
        public ThreadPoolExecutorWithLogging(
                final int corePoolSize,
                final int maximumPoolSize,
                final long keepAliveTime,
                final TimeUnit unit,
                final BlockingQueue<Runnable> workQueue,
                final ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable exception) {
            // For execute() this holds any exception the task threw; with submit() the error is
            // kept in the Future instead and arrives here as null.
            if (exception != null)
                CrashInDebug.with(TAG, exception);
        }
    }
}
