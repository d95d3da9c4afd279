/*
 * Stub of the work library's (WorkManager's) unique work continuation: u() enqueues its one-time
 * requests under the name, on the manager's executor; policy 1 keeps work already pending there,
 * any other replaces it.
 */
package e0;

import java.util.List;

import d0.x_2;

public final class q_2 {
    public final t_2 manager;
    public final String name;
    public final int policy;
    public final List<x_2> requests;

    public q_2(t_2 manager, String name, int policy, List<x_2> requests, int unused) {
        this.manager = manager;
        this.name = name;
        this.policy = policy;
        this.requests = requests;
    }

    public void u() {
        manager.d.a.execute(() -> {
            for (x_2 request : requests) {
                manager.enqueue(name, request, policy == 1);
            }
        });
    }
}
