/*
 * Stub of the work library's (WorkManager's) work spec: the worker class, the interval h and flex
 * i in milliseconds, and the constraints j. y is the tag it logs under.
 */
package m0;

public final class o_2 {
    public static final String y = "WorkSpec";

    public final Class worker;
    public long h;
    public long i;
    public d0.d_2 j;

    public o_2(Class worker) {
        this.worker = worker;
    }
}
