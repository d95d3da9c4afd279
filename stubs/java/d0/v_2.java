/*
 * Stub of the work library's (WorkManager's) logger: d() gives it, g(tag, message) logs a warning.
 */
package d0;

import android.util.Log;

public final class v_2 {
    private static final v_2 LOGGER = new v_2();

    public static v_2 d() {
        return LOGGER;
    }

    public void g(String tag, String message) {
        Log.w(tag, message);
    }
}
