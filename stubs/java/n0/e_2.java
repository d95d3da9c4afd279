/*
 * Stub of the work library's (WorkManager's) network request holder of constraints.
 */
package n0;

public final class e_2 {
    public e_2(Object request) {
    }
}
