/*
 * Test helper: the stub portal with the sample data of stubs/portal, started once on the address
 * of the arman.portal setting, a wait that runs the main looper while background work ends, and a
 * wait for the work manager's queued steps.
 */
package app.web;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import portal.StubPortal;

public final class TestPortal {
    private static StubPortal portal;

    public static synchronized StubPortal start() throws IOException {
        if (portal == null) {
            portal = new StubPortal(Uri.parse(SiteConfig.PORTAL).getPort(), "1.3.0",
                    new File("stubs/portal/app.apk"), new File("stubs/portal/notifications.json"));
        }
        portal.version = "1.3.0";
        portal.announce = true;
        return portal;
    }

    public static e0.t_2 settledWork(android.content.Context context) throws Exception {
        e0.t_2 manager = m0.f_2.k(context);
        ((n0.h_2) manager.d.a).service.submit(() -> { }).get();
        return manager;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
