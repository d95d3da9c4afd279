/*
 * Stub of the work library's (WorkManager's) constraints of a request. This machine's host counts
 * as always connected, so the stub work manager runs work without checking them.
 */
package d0;

public final class d_2 {
    public d_2(n0.e_2 networkRequest, int networkType, boolean requiresCharging, boolean requiresDeviceIdle,
               boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long contentTriggerUpdateDelay,
               long contentTriggerMaxDelay, java.util.Set contentUriTriggers) {
    }
}
