/*
 * Stub of the work library's (WorkManager's) serial executor: runs tasks one after another on a
 * single daemon thread, which also runs delayed and repeating work.
 */
package n0;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class h_2 implements Executor {
    public final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "work-manager");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable task) {
        service.execute(task);
    }
}
