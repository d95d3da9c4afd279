/*
 * Stub of the work library's (WorkManager's) request builder: b holds the spec, b() builds a
 * periodic or a one-time request from it.
 */
package d0;

public class d0_2 {
    public final m0.o_2 b;
    public final boolean periodic;

    public d0_2(Class worker, boolean periodic) {
        this.b = new m0.o_2(worker);
        this.periodic = periodic;
    }

    public x_2 b() {
        return periodic ? new c0_2(b) : new x_2(b);
    }
}
