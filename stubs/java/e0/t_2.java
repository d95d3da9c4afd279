/*
 * Stub of the work library's (WorkManager's) work manager. Unique work runs on the serial
 * executor d.a: a one-time request at once, a periodic one at once and then every interval of its
 * spec. B(name) cancels the work under a name, in turn on the same executor. A worker is built
 * with the app's context and run as a Runnable.
 */
package e0;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import d0.c0_2;
import d0.x_2;

public final class t_2 {
    public static final class Configuration {
        public final d0.h_2 m = new d0.h_2();
    }

    public static final class TaskExecutor {
        public final Executor a = new n0.h_2();
    }

    public final Context context;
    public final Configuration b = new Configuration();
    public final TaskExecutor d = new TaskExecutor();
    public final Map<String, Future<?>> work = new HashMap<>();

    public t_2(Context context) {
        this.context = context;
    }

    // With keep, work still pending under the name stays and the new request is dropped.
    public synchronized void enqueue(String name, x_2 request, boolean keep) {
        Future<?> old = work.get(name);
        if (old != null && !old.isDone()) {
            if (keep) {
                return;
            }
            old.cancel(false);
        }
        ScheduledExecutorService service = ((n0.h_2) d.a).service;
        Runnable job = () -> runWorker(request.spec.worker);
        long interval = request.spec.h;
        work.put(name, request instanceof c0_2
                ? service.scheduleAtFixedRate(job, 0L, interval, TimeUnit.MILLISECONDS)
                : service.submit(job));
    }

    public void B(String name) {
        d.a.execute(() -> cancel(name));
    }

    private synchronized void cancel(String name) {
        Future<?> old = work.remove(name);
        if (old != null) {
            old.cancel(false);
        }
    }

    private void runWorker(Class worker) {
        try {
            ((Runnable) worker.getConstructor(Context.class).newInstance(context)).run();
        } catch (Exception e) {
            Log.w("WorkManager", "worker " + worker.getName() + " failed", e);
        }
    }
}
