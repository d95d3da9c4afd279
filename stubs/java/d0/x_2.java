/*
 * Stub of the work library's (WorkManager's) one-time work request: the spec of the work to run.
 */
package d0;

public class x_2 {
    public final m0.o_2 spec;

    public x_2(m0.o_2 spec) {
        this.spec = spec;
    }
}
