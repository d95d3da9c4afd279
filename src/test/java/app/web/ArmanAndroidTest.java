/*
 * Drives the ArmanAndroid JavaScript bridge through postMessage with JSON strings, the way the
 * page would, and checks what each action leaves behind: session keys in the
 * arman_notification_poll preferences, named work entries in the work manager, a file in the
 * public Downloads folder, and the latest toast. Each test builds a fresh activity and takes the
 * bridge object back out of the WebView shadow, so the calls reach the same instance the activity
 * registered.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ir.emamhassan.arman.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ArmanAndroidTest {
    static final String TOKEN = "bridge-session-token-0001";

    MainActivity activity;
    ArmanAndroid bridge;
    SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getJavascriptInterface returns Object, so the cast fails here if something other than an
        // ArmanAndroid is registered under that name.
        bridge = (ArmanAndroid) org.robolectric.Shadows.shadowOf(activity.webView).getJavascriptInterface("ArmanAndroid");
        prefs = activity.getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE);
    }

    @Test
    public void authStoresSessionAndStartsPollingLogoutStopsIt() throws Exception {
        bridge.postMessage("{\"action\":\"notificationAuth\",\"token\":\"" + TOKEN + "\",\"session_kind\":\"staff\"}");
        assertEquals(TOKEN, prefs.getString("session_token", null));
        assertEquals("staff", prefs.getString("session_kind", null));
        // Enqueueing runs on the work manager's serial executor, so settledWork waits for an empty
        // task queued behind it before the map is read.
        assertTrue(TestPortal.settledWork(activity).work.keySet().containsAll(java.util.List.of(
                "arman-notification-poll-periodic", "arman-notification-poll-immediate")));

        // Logout is expected to remove the token and leave no work entry under either name.
        bridge.postMessage("{\"action\":\"notificationLogout\"}");
        assertNull(prefs.getString("session_token", null));
        assertTrue(TestPortal.settledWork(activity).work.isEmpty());
    }

    @Test
    public void saveDataUrlWritesDownload() throws Exception {
        String data = Base64.encodeToString("report".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The file name carries "../", yet the file is expected directly in Downloads as r.txt,
        // and the toast names only r.txt.
        bridge.postMessage("{\"action\":\"saveDataUrl\",\"dataUrl\":\"data:text/plain;base64," + data
                + "\",\"fileName\":\"../r.txt\",\"mimeType\":\"text/plain\"}");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "r.txt");
        assertArrayEquals("report".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
        assertEquals("فایل در پوشه دانلودها ذخیره شد: r.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unwritableFileTellsFailure() {
        // "data:,AA==" has no base64 marker, and the file name is empty; this must end in the
        // failure toast, not an exception.
        bridge.postMessage("{\"action\":\"saveDataUrl\",\"dataUrl\":\"data:,AA==\",\"fileName\":\"\"}");
        assertEquals("ذخیره فایل ناموفق بود.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFailedTellsUser() {
        bridge.postMessage("{\"action\":\"downloadFailed\"}");
        assertEquals("دانلود فایل ناموفق بود.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badJsonDoesNothing() {
        // Neither a bare word nor null is JSON; the bridge must not throw, store a token or show a
        // toast.
        bridge.postMessage("notificationAuth");
        bridge.postMessage(null);
        assertFalse(prefs.contains("session_token"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
