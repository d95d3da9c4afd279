/*
 * Runs notification polling end to end against the local portal that TestPortal starts. A session
 * token in the arman_notification_poll preferences lets NotificationHelper queue work, the work
 * manager runs NotificationPollWorker, and the worker fetches entries and posts them as
 * notifications. Further tests check that short or missing tokens queue nothing, and that
 * cancelling and clearing the session work. The last test checks how showNotification fills a
 * blank title and replaces by key.
 */
package ir.emamhassan.arman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.web.NotificationHelper;
import app.web.SiteConfig;
import app.web.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class NotificationPollWorkerTest {
    // The session of stubs/portal/notifications.json: ids 1 (deep link on the portal) and 2 (elsewhere).
    static final String TOKEN = "sample-session-token-0001";

    Context context;
    SharedPreferences prefs;
    NotificationManager manager;

    @Before
    public void start() throws Exception {
        TestPortal.start();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE);
        manager = context.getSystemService(NotificationManager.class);
    }

    /**
     * Returns the intent that the content PendingIntent of the first notification with this title
     * would send, and fails with AssertionError if none is posted.
     */
    Intent tapOf(String title) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void sessionIsPolledAndNotificationsPostedOnce() throws Exception {
        // commit writes synchronously, so the worker, on the work manager's thread, can already
        // read the token.
        prefs.edit().putString("session_token", TOKEN).putString("session_kind", "user").commit();
        NotificationHelper.schedulePeriodic(context);
        NotificationHelper.enqueueImmediate(context);
        // await tries up to 100 times at 50 ms, about 5 s, and idles the main looper between
        // checks. It gives up without failing, so the asserts below do the checking.
        TestPortal.await(() -> prefs.getLong("last_notification_id", 0) == 2 && shadowOf(manager).size() == 2);
        assertEquals(2, shadowOf(manager).size());
        Intent tap = tapOf("کلاس جدید");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SiteConfig.PORTAL + "/classes.php?id=7", tap.getStringExtra("deep_link"));
        // Entry 2 points off the portal, so its tap intent carries no deep_link extra.
        assertNull(tapOf("پیام").getStringExtra("deep_link"));

        manager.cancelAll();
        // With last_notification_id already at 2, a second run is expected to post nothing more.
        new NotificationPollWorker(context).run();
        assertEquals(0, shadowOf(manager).size());
        // This stops the periodic work scheduled above.
        NotificationHelper.cancelPolling(context);
    }

    @Test
    public void shortOrMissingTokenSchedulesNothing() throws Exception {
        // Neither the call without a token nor the token padded with spaces may count as a session
        // and queue work.
        NotificationHelper.enqueueImmediate(context);
        prefs.edit().putString("session_token", "   short-token   ").commit();
        NotificationHelper.schedulePeriodic(context);
        NotificationHelper.enqueueImmediate(context);
        assertTrue(TestPortal.settledWork(context).work.isEmpty());
    }

    @Test
    public void cancelPollingStopsPeriodicWork() throws Exception {
        // Scheduling needs only a long enough token; the portal never sees this one here.
        prefs.edit().putString("session_token", "unknown-session-token").commit();
        NotificationHelper.schedulePeriodic(context);
        // The Future is kept so its cancellation can be checked after cancelPolling removes the
        // map entry.
        Future<?> periodic = TestPortal.settledWork(context).work.get("arman-notification-poll-periodic");
        assertFalse(periodic.isCancelled());
        NotificationHelper.cancelPolling(context);
        assertTrue(TestPortal.settledWork(context).work.isEmpty());
        assertTrue(periodic.isCancelled());
    }

    @Test
    public void clearSessionRemovesTokenAndKind() {
        prefs.edit().putString("session_token", TOKEN).putString("session_kind", "user").commit();
        NotificationHelper.clearSession(context);
        assertFalse(prefs.contains("session_token"));
        assertFalse(prefs.contains("session_kind"));
    }

    @Test
    public void sameKeyReplacesAndBlankTitleGetsAppName() {
        // Both calls use key "k", so the second replaces the first. A blank or null title becomes
        // the app name, and a blank or null deep link adds no extra.
        NotificationHelper.showNotification(context, " ", "a", "  ", "k");
        NotificationHelper.showNotification(context, null, "b", null, "k");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("آرمان", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("b", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertFalse(shadowOf(posted.get(0).contentIntent).getSavedIntent().hasExtra("deep_link"));
    }
}
