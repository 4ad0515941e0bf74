/*
 * Runs submitted Runnables on the IntentService worker thread. getExecutor returns a process-wide
 * Executor whose execute pushes the job onto a static queue and then starts the service. Each
 * onHandleIntent call pulls one job from that queue and runs it. The queue is shared by all
 * callers and guarded by its own monitor.
 */
package com.elnovex.utils.latest;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class AsyncService extends IntentService {

    private static final boolean DEBUG = false;

    private static final String TAG = "AsyncService";

    private static Executor sExecutor;

    /**
     * The executor is built on the first call and keeps that call's Context; later calls get the
     * same executor and their context argument is ignored.
     */
    public static Executor getExecutor(final Context context) {
        if (sExecutor == null) {
            sExecutor = new Executor() {
                public void execute(Runnable command) {
                    AsyncService.execute(context, command);
                }
            };
        }
        return sExecutor;
    }

    /**
     * Every execute offers to this queue and every onHandleIntent polls from it, both under this
     * object's lock.
     */
    private final static ArrayDeque<Runnable> sWorkQueue = new ArrayDeque<Runnable>();

    private static void execute(Context context, Runnable run) {
        synchronized (sWorkQueue) {
            sWorkQueue.offer(run);
            sWorkQueue.notify();
        }
        // Each queued job gets one start request, so the count of onHandleIntent calls matches the
        // count of jobs offered.
        context.startService(new Intent(context, AsyncService.class));
    }

    public AsyncService() {
        this("AsyncSaveService");
    }

    public AsyncService(String name) {
        super(name);
    }

    // Each start request runs a single queued job.
    @Override
    protected void onHandleIntent(Intent intent) {
        Runnable job = null;
        synchronized (sWorkQueue) {
            do {
                if (sWorkQueue.size() == 0) {
                    return;
                }
                job = sWorkQueue.poll();
            } while (job == null);
        }
        // Runs outside the lock, so execute can keep queueing jobs while this one works.
        job.run();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
