/*
 * Stub of the work library's (WorkManager's) tracer, held by its configuration; it keeps no trace.
 */
package d0;

public final class h_2 {
}
