/*
 * Both pools and the main-thread handler are static, so every task in the process shares them. The
 * instance execute methods wrap doInBackground in a runnable that then posts onPostExecute with
 * its result. The static ones run a plain Runnable with no main-thread step. If doInBackground
 * throws, nothing is posted.
 */
package com.velravik.video.sdk.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * doInBackground runs on a worker pool and onPostExecute on the main thread. The "AllowingLoss"
 * variants use a small bounded pool that drops the oldest waiting task when it is full.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Two threads and a queue of 16: with both threads busy and 16 tasks waiting, a new task
     * evicts the oldest waiting one, which then never runs.
     */
    private static final ThreadPoolExecutor LOSSY_POOL = new ThreadPoolExecutor(2, 2, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(16),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeAllowingLoss(Runnable runnable) {
        LOSSY_POOL.execute(runnable);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOn(POOL, params);
    }

    public final AsyncTask<Params, Progress, Result> executeAllowingLoss(Params... params) {
        return executeOn(LOSSY_POOL, params);
    }

    /**
     * Returns this for chaining; params is passed on as the varargs array received.
     */
    private AsyncTask<Params, Progress, Result> executeOn(Executor executor, final Params[] params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
