package com.melrara.api.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs AsyncCallback work on a shared pool of background threads; each callback's result comes
 * back to onPostExecute on the main thread.
 */
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private static final ExecutorService runner = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static ExecutorService getRunner() {
        return runner;
    }

    public void execute(AsyncCallback callback) {
        runner.execute(callback);
    }

    public abstract static class AsyncCallback implements Runnable {

        /**
         * Runs on a background thread; its result goes to onPostExecute.
         */
        public abstract Object doInBackground();

        /**
         * Runs on the main thread.
         */
        public void onPostExecute(Object result) {
        }

        @Override
        public final void run() {
            final Object result = doInBackground();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }
}
