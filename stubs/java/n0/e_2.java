/*
 * Stub of the work library's (WorkManager's) network request holder of constraints; b is its
 * default.
 */
package n0;

public final class e_2 {
    public static final Object b = null;
    public e_2(Object request) {
    }
}
