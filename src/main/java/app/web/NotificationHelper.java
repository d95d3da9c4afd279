/*
 * Static helpers for notification polling and display. Scheduling of NotificationPollWorker,
 * periodic or immediate, happens only when the stored session token trims to at least 16
 * characters, so clearSession, which removes that token, also stops later scheduling.
 * cancelPolling and the two schedulers share the same preferences file and the two unique work
 * names. showNotification makes sure its channel exists, then posts a notification whose tap opens
 * MainActivity, carrying an optional deep link.
 */
package app.web;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import d0.c0_2;
import d0.d0_2;
import d0.v_2;
import d0.w_2;
import d0.x_2;

import e0.q_2;
import e0.t_2;

import ir.emamhassan.arman.MainActivity;
import ir.emamhassan.arman.NotificationPollWorker;
import ir.emamhassan.arman.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import m0.o_2;

public abstract class NotificationHelper {
    public static final String[] trustedHosts = SiteConfig.HOSTS;

    public static void cancelPolling(Context context) {
        // A null context returns quietly instead of throwing.
        if (context == null) return;
        // Both unique work names, periodic and immediate, go to workManager.B on the
        // application-context manager.
        t_2 workManager = m0.f_2.k(context.getApplicationContext());
        workManager.B("arman-notification-poll-periodic");
        workManager.B("arman-notification-poll-immediate");
    }

    public static void clearSession(Context context) {
        if (context == null) return;
        // apply writes asynchronously; afterwards the token read in the schedulers returns the
        // empty default and fails their length check.
        context.getApplicationContext()
                .getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE)
                .edit()
                .remove("session_token")
                .remove("session_kind")
                .apply();
    }

    public static void createChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when missing, so repeated calls from showNotification leave
        // an existing channel untouched.
        if (notificationManager != null && notificationManager.getNotificationChannel("arman_events") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("arman_events", "رویدادهای آرمان", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("اعلان‌های سکه، اردو، کلاس، سینما، پیام‌ها، نمرات و رویدادهای سامانه آرمان");
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void schedulePeriodic(Context context) {
        String token = context.getApplicationContext()
                .getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE)
                .getString("session_token", "");
        // A missing token reads as the empty default and a token under 16 trimmed characters also
        // schedules nothing.
        if (token != null && token.trim().length() >= 16) {
            LinkedHashSet set = new LinkedHashSet<>();
            n0.e_2 networkRequest = new n0.e_2(null);
            Set triggers = t0.f_2.C(set);
            d0.d_2 constraints = new d0.d_2(networkRequest, 2, false, false, false, false, -1L, -1L, triggers);
            TimeUnit unit = TimeUnit.MINUTES;
            // Repeating request built from NotificationPollWorker; its spec is edited directly
            // below before build.
            d0_2 periodicBuilder = new w_2(NotificationPollWorker.class, 1);
            o_2 spec = periodicBuilder.b;
            // flexMillis first holds the requested 15-minute interval. Trace: 900000 is not below
            // 900000, so intervalMillis, spec.h and then spec.i all become 900000, no warning is
            // logged, and the range check cannot throw because spec.h is at least 900000.
            long flexMillis = unit.toMillis(15L);
            String tag = o_2.y;
            long minInterval = 900000L;
            // Interval is clamped to at least 15 minutes, flex to between 5 minutes and the interval
            if (flexMillis < 900000L) {
                v_2.d().g(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
            }
            long intervalMillis;
            if (flexMillis < 900000L) {
                intervalMillis = 900000L;
            } else {
                intervalMillis = flexMillis;
            }
            if (flexMillis < 900000L) {
                flexMillis = 900000L;
            }
            if (intervalMillis < 900000L) {
                v_2.d().g(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
            }
            spec.h = intervalMillis >= 900000L ? intervalMillis : minInterval;
            if (flexMillis < 300000L) {
                v_2.d().g(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
            }
            // The logged text names intervalMillis, while the clamp below uses spec.h.
            if (flexMillis > spec.h) {
                v_2.d().g(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
            }
            long interval = spec.h;
            if (300000L > interval) {
                String message = "Cannot coerce value to an empty range: maximum " + interval + " is less than minimum 300000.";
                throw new IllegalArgumentException(message);
            }
            // Flex is clamped into the range 300000 to spec.h, which leaves 900000 unchanged here.
            if (flexMillis < 300000L) {
                flexMillis = 300000L;
            } else if (flexMillis > interval) {
                flexMillis = interval;
            }
            spec.i = flexMillis;
            spec.j = constraints;
            c0_2 request = (c0_2) periodicBuilder.b();
            t_2 workManager = m0.f_2.k(context.getApplicationContext());
            d0.h_2 tracer = workManager.b.m;
            String label = "enqueueUniquePeriodic_".concat("arman-notification-poll-periodic");
            n0.h_2 executor = (n0.h_2) workManager.d.a;
            // The built request goes, wrapped with the manager in e0.w_2, to r1.b_2.m with a trace
            // label and the manager's executor, under the periodic unique name.
            r1.b_2.m(tracer, label, executor, new e0.w_2(0, workManager, request));
        }
    }

    public static void enqueueImmediate(Context context) {
        String token = context.getApplicationContext()
                .getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE)
                .getString("session_token", "");
        // Same token gate and same constraints as schedulePeriodic, but a one-off request under
        // the immediate unique name.
        if (token != null && token.trim().length() >= 16) {
            LinkedHashSet set = new LinkedHashSet<>();
            n0.e_2 networkRequest = new n0.e_2(null);
            Set triggers = t0.f_2.C(set);
            d0.d_2 constraints = new d0.d_2(networkRequest, 2, false, false, false, false, -1L, -1L, triggers);
            d0_2 builder = new w_2(NotificationPollWorker.class, 0);
            builder.b.j = constraints;
            x_2 request = (x_2) builder.b();
            t_2 workManager = m0.f_2.k(context.getApplicationContext());
            List requests = a.a_2.l(request);
            // The request list goes to q_2 with the immediate unique name, and u is called on it.
            new q_2(workManager, "arman-notification-poll-immediate", 1, requests, 0).u();
        }
    }

    public static void showNotification(Context context, String title, String message, String deepLink, String key) {
        // Run first so the channel exists before notify posts to it.
        createChannel(context);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A blank deep link adds no extra, and a non-blank one is trimmed.
        if (deepLink != null && !deepLink.trim().isEmpty()) {
            intent.putExtra("deep_link", deepLink.trim());
        }
        // Equal keys give equal ids, so a later notification with the same key replaces the
        // earlier one; without a key, title and message decide the id.
        int notificationId = (key != null && !key.trim().isEmpty() ? key : title + "|" + message).hashCode();
        // Negating Integer.MIN_VALUE overflows back to itself, so that hash maps to 1; other
        // negatives flip sign, for example -5 becomes 5.
        if (notificationId == Integer.MIN_VALUE) {
            notificationId = 1;
        } else if (notificationId < 0) {
            notificationId = -notificationId;
        }
        // The id also serves as the request code, so different notifications get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the deep-link extra when an id
        // repeats.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context, "arman_events");
        builder.setSmallIcon(R.drawable.ic_stat_arman)
                .setContentTitle(title == null || title.trim().isEmpty() ? "آرمان" : title)
                .setContentText(message == null ? "" : message)
                .setStyle(new Notification.BigTextStyle().bigText(message == null ? "" : message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager nothing is posted and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }
}
