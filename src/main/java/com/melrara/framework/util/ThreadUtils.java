/*
 * Schedules work onto Android's main thread or a background executor. Both schedulers are shared
 * process-wide through static fields.
 */
package com.melrara.framework.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {
    public static Looper mainLooper = Looper.getMainLooper();
    public static Handler mainHandler = new Handler(mainLooper);
    private static ExecutorService backgroundExecutor = null;

    public static void runOnMainDelayed(Runnable runnable) {
        mainHandler.postDelayed(runnable, 100);
    }

    public static void runOnMain(Runnable runnable) {
        // Runs the task inline on the main thread, so it finishes before runOnMain returns. From
        // any other thread it is queued and runs later.
        if (Thread.currentThread() == mainLooper.getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @SuppressLint("NewApi")
    public static void runInBackground(Runnable task) {
        ExecutorService executor;
        // From API 11 the shared AsyncTask pool is used.
        if (Build.VERSION.SDK_INT >= 11) {
            executor = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            if (backgroundExecutor == null) {
                // One core thread, one maximum thread and an unbounded queue. Below API 11,
                // background tasks therefore run one at a time, in submission order.
                backgroundExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
            }
            executor = backgroundExecutor;
        }
        executor.execute(task);
    }
}
