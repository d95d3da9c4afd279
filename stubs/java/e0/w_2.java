/*
 * Stub of the work library's (WorkManager's) task that enqueues a periodic request as unique work,
 * keeping work already there. The unique name is the part of the trace label after its first '_'.
 */
package e0;

import d0.c0_2;

public final class w_2 {
    public final t_2 manager;
    public final c0_2 request;

    public w_2(int kind, t_2 manager, c0_2 request) {
        this.manager = manager;
        this.request = request;
    }

    public void a(String label) {
        manager.enqueue(label.substring(label.indexOf('_') + 1), request, true);
    }
}
