/*
 * Stub of the work library's (WorkManager's) periodic work request: run again every spec.h
 * milliseconds.
 */
package d0;

public final class c0_2 extends x_2 {
    public c0_2(m0.o_2 spec) {
        super(spec);
    }
}
