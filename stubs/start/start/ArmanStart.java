/*
 * The start: runs Arman on this machine. Robolectric is its host (there is no device here) and the
 * stub portal, started on the address of the arman.portal setting, is its server. This does the
 * host's part only: the launcher's intent (with -Ddeep_link=... the tap on a notification), the
 * activity's lifecycle, the WebView's page events, and the bridge message that the portal's page
 * script posts for a signed-in session. It prints what the app shows.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.web.ArmanAndroid;
import app.web.ArmanWebViewClient;
import app.web.SiteConfig;
import ir.emamhassan.arman.MainActivity;
import ir.emamhassan.arman.R;
import portal.StubPortal;

@RunWith(RobolectricTestRunner.class)
public class ArmanStart {
    // The signed-in session of stubs/portal/notifications.json.
    static final String TOKEN = "sample-session-token-0001";

    @Test
    public void run() throws Exception {
        StubPortal portal = new StubPortal(Uri.parse(SiteConfig.PORTAL).getPort(), System.getProperty("portal_version", "1.3.0"),
                new File("stubs/portal/app.apk"), new File("stubs/portal/notifications.json"));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            if (System.getProperty("deep_link") != null) {
                intent.putExtra("deep_link", System.getProperty("deep_link"));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            WebView view = activity.webView;
            String url = shadowOf(view).getLastLoadedUrl();
            ArmanWebViewClient client = (ArmanWebViewClient) shadowOf(view).getWebViewClient();
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
            ((ArmanAndroid) shadowOf(view).getJavascriptInterface("ArmanAndroid")).postMessage(new JSONObject()
                    .put("action", "notificationAuth").put("token", TOKEN).put("session_kind", "user").toString());
            NotificationManager notifications = activity.getSystemService(NotificationManager.class);
            for (int i = 0; i < 80 && (ShadowAlertDialog.getLatestAlertDialog() == null || shadowOf(notifications).size() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

            System.out.println("Arman on " + SiteConfig.PORTAL);
            System.out.println("page: " + url);
            if (activity.errorLayout.getVisibility() == View.VISIBLE) {
                System.out.println("message: " + ((TextView) activity.findViewById(R.id.error_title)).getText()
                        + " - " + ((TextView) activity.findViewById(R.id.error_message)).getText());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " (opens " + shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("deep_link") + ")");
            }
        } finally {
            portal.server.stop(0);
        }
    }
}
