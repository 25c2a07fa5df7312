/*
 * Runs work on one shared cached thread pool kept in a static field and created on first use.
 * execute wraps a plain Runnable in SafeRunnable. The two request methods build an HttpTask from a
 * request and its callbacks; the handler variant also attaches a Handler and returns the task.
 * Exceptions thrown while submitting are logged, not rethrown.
 */
package com.veltatra.client.http;

import android.os.Handler;

import com.veltatra.client.ads.internals.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {

    private static ExecutorService executor;

    /**
     * This method is not synchronized itself; the synchronized methods below hold the class lock
     * when they reach this null check.
     */
    public static void initExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }
    
    public static synchronized void execute(Runnable run) {
        try {
            initExecutor();
            executor.submit(new SafeRunnable(run));
        } catch (Exception e) {
            Logger.w(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
    }

    public static synchronized void executeRequest(HttpRequest request, ResultCallback resultCallback, ErrorCallback errorCallback) {
        initExecutor();
        HttpTask task = new HttpTask(request, resultCallback, errorCallback);
        try {
            executor.submit(task);
        } catch (Exception e) {
            Logger.w(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
    }

    public static synchronized HttpTask executeRequestWithHandler(HttpRequest request, ResultCallback resultCallback, ErrorCallback errorCallback, Handler handler) {
        initExecutor();
        HttpTask task = new HttpTask(request, resultCallback, errorCallback);
        task.setHandler(handler);
        try {
            executor.submit(task);
        } catch (Exception e) {
            Logger.w(String.format("HttpRequestRunnable execute  exception : %s", e.getMessage()));
        }
        // The task is returned whether or not submit succeeded.
        return task;
    }
}
