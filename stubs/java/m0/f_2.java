/*
 * Stub of the work library's (WorkManager's) access point: k(context) gives the one work manager
 * of the app that the context belongs to.
 */
package m0;

import android.content.Context;

import e0.t_2;

public final class f_2 {
    private static t_2 manager;

    public static synchronized t_2 k(Context context) {
        Context app = context.getApplicationContext();
        if (manager == null || manager.context != app) {
            manager = new t_2(app);
        }
        return manager;
    }
}
