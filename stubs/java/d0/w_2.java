/*
 * Stub of the work library's (WorkManager's) builder for a worker class: kind 1 builds periodic
 * requests, kind 0 one-time ones.
 */
package d0;

public final class w_2 extends d0_2 {
    public w_2(Class worker, int kind) {
        super(worker, kind == 1);
    }
}
