/*
 * Stub of the work library's (WorkManager's) traced launch: m runs the task on the executor under
 * its trace label.
 */
package r1;

import java.util.concurrent.Executor;

public final class b_2 {
    public static void m(d0.h_2 tracer, String label, Executor executor, e0.w_2 task) {
        executor.execute(() -> task.a(label));
    }
}
