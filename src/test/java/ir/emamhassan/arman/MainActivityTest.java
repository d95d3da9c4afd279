/*
 * Exercises MainActivity and its ArmanWebViewClient under Robolectric. The tests cover the first
 * load of the portal home with JavaScript, DOM storage, the ArmanAndroid bridge and a notification
 * permission request, and deep links from intents. They also cover how handleUrl keeps, blocks or
 * hands on URLs, page start and finish with injected scripts, the error screen for HTTP, load, SSL
 * and safe-browsing failures, the blank-page reload of ReloadCallback, and the error screen
 * buttons. Results are read back through shadows: the last loaded URL, the last evaluated script,
 * started activities and the error title text.
 */
package ir.emamhassan.arman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.PermissionRequestRunnable;
import app.web.ArmanWebViewClient;
import app.web.ReloadCallback;
import app.web.SiteConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Internal URLs in these tests are HOME plus a page, e.g. HOME + "classes.php?id=7".
     */
    static final String HOME = SiteConfig.PORTAL + "/";

    MainActivity activity;
    ArmanWebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        client = (ArmanWebViewClient) shadowOf(activity.webView).getWebViewClient();
        // This clears intents started during setup, so getNextStartedActivity later returns only
        // what a test itself starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Builds a second activity whose intent carries a "deep_link" extra; the activity from start()
     * is left as it was.
     */
    static MainActivity startWith(String deepLink) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("deep_link", deepLink)).setup().get();
    }

    /**
     * This is only meaningful after something has shown the error layout.
     */
    String title() {
        return ((TextView) activity.findViewById(R.id.error_title)).getText().toString();
    }

    @Test
    public void startLoadsHomePageWithBridgeAndAsksToNotify() {
        assertEquals(HOME, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("ArmanAndroid") instanceof app.web.ArmanAndroid);
        assertEquals(client.activity, activity);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deepLinkOpensOnlyInternalPages() {
        assertEquals(HOME + "classes.php?id=7", shadowOf(startWith(HOME + "classes.php?id=7").webView).getLastLoadedUrl());
        // A deep link to another host is expected to fall back to HOME rather than load.
        assertEquals(HOME, shadowOf(startWith("https://elsewhere.example/").webView).getLastLoadedUrl());
        activity.onNewIntent(new Intent().putExtra("deep_link", HOME + "messages.php"));
        assertEquals(HOME + "messages.php", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void installerAnswerStartsItsConfirmation() {
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // The nested EXTRA_INTENT is expected to be started as is, so its action comes back
        // unchanged.
        activity.onNewIntent(new Intent().putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void handleUrlKeepsBlocksAndHandsOn() {
        // False lets the WebView load the URL itself; true means the client took it. Portal pages,
        // portal blobs and about:blank stay in the WebView. A javascript: URL is taken without
        // starting any activity, and null also counts as taken.
        assertFalse(client.handleUrl(Uri.parse(HOME + "page.php")));
        assertFalse(client.handleUrl(Uri.parse("blob:" + HOME + "x")));
        assertFalse(client.handleUrl(Uri.parse("about:blank")));
        assertTrue(client.handleUrl(Uri.parse("javascript:alert(1)")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.handleUrl(null));

        // Plain http to the first listed host, even on port 1, is not loaded; the
        // insecure-connection error screen is shown instead.
        assertTrue(client.handleUrl(Uri.parse("http://" + SiteConfig.HOSTS[0] + ":1/login")));
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        assertEquals("اتصال ناامن مسدود شد", title());

        // Other schemes go to an outside app through an intent with the same data string.
        assertTrue(client.handleUrl(Uri.parse("tel:+98123")));
        assertEquals("tel:+98123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void linkNoAppOpensEndsInToast() {
        // With checkActivities(true), Robolectric refuses intents that no activity resolves, so
        // mailto: cannot open and the client must fall back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.handleUrl(Uri.parse("mailto:a@b.example")));
        assertEquals("امکان باز کردن این لینک وجود ندارد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLifecycleOfInternalPage() {
        // The message screen is shown first so the test can see onPageStarted hide it again.
        activity.showMessage("t", "m");
        client.onPageStarted(activity.webView, HOME, null);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(5, activity.progressBar.getProgress());

        // Resetting to "" makes the next assertion prove that onPageFinished sets the version to
        // 1.2.2 again.
        MainActivity.setNativeAppVersion("");
        client.onPageFinished(activity.webView, HOME);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("1.2.2", MainActivity.nativeAppVersion);
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("ArmanAndroid.postMessage"));
        // After 1200 ms of main-looper time, a second script, CONTENT_SCRIPT, must have been
        // evaluated with a ReloadCallback for its result. The delay posted by onPageFinished is
        // therefore at most 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(PermissionRequestRunnable.CONTENT_SCRIPT, shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascriptCallback() instanceof ReloadCallback);
    }

    @Test
    public void externalPageGetsNoBridge() {
        // For a page off the portal, only the progress bar is hidden, and no script is evaluated
        // at all.
        client.onPageFinished(activity.webView, "https://elsewhere.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    /**
     * This request always points at HOME; only isForMainFrame varies, which is all the error
     * handlers are tested on.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(HOME); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void httpErrorsOfMainFrameOnly() {
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(), null);
        // A subframe error leaves the screen alone; only the main-frame one shows the server-error
        // title with "HTTP 404" at the start of the message.
        client.onReceivedHttpError(activity.webView, request(false), notFound);
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        client.onReceivedHttpError(activity.webView, request(true), notFound);
        assertEquals("خطای سرور", title());
        assertTrue(((TextView) activity.findViewById(R.id.error_message)).getText().toString().startsWith("HTTP 404"));
    }

    @Test
    public void loadErrorShowsItsDescription() {
        client.onReceivedError(activity.webView, request(true), new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals("خطا در باز کردن سامانه", title());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void sslErrorCancelsLoad() {
        boolean[] cancelled = {false};
        // Only cancel is overridden, and the test expects it to be called along with the SSL error
        // screen.
        client.onReceivedSslError(activity.webView, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), HOME));
        assertTrue(cancelled[0]);
        assertEquals("خطای امنیتی SSL", title());
        assertTrue(((TextView) activity.findViewById(R.id.error_message)).getText().toString().startsWith("گواهی SSL سامانه"));
    }

    @Test
    public void safeBrowsingHitShowsWarning() {
        // Threat type 1 with a null callback must still show the warning title without throwing.
        client.onSafeBrowsingHit(activity.webView, request(true), 1, null);
        assertEquals("هشدار امنیتی", title());
    }

    @Test
    public void blankPageReloadsOnceThenShowsMessage() {
        // Results arrive as JSON-encoded script values. "120" and null cause no reload. Then
        // "\"3\"", a quoted 3, causes one reload and no error screen. A later "0" shows the
        // blank-page message without a second reload. So 3 and 0 count as blank while 120 does
        // not, and only one reload is made.
        ReloadCallback callback = new ReloadCallback(client, activity.webView);
        callback.onReceiveValue("120");
        callback.onReceiveValue(null);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
        callback.onReceiveValue("\"3\"");
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        callback.onReceiveValue("0");
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertEquals("صفحه سایت نمایش داده نشد", title());
    }

    @Test
    public void errorButtonsRetryAndOpenBrowser() {
        // Retry reloads once, and the browser button opens HOME with ACTION_VIEW.
        activity.findViewById(R.id.retry_button).performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        activity.findViewById(R.id.browser_button).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HOME, browser.getDataString());
    }
}
