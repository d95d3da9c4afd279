/*
 * The portal's address. It defaults to the production site; the system property arman.portal
 * points a run at another server, such as the stub portal on this machine.
 */
package app.web;

import android.net.Uri;

public final class SiteConfig {
    public static final String PORTAL = System.getProperty("arman.portal", "https://portal.example").replaceAll("/+$", "");
    // The first entry is the portal's own host.
    public static final String[] HOSTS = {Uri.parse(PORTAL).getHost()};
}
