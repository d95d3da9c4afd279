/*
 * One poll of the portal for the signed-in session's new notifications, run by the work manager
 * that NotificationHelper schedules it on. Each new notification is posted once; the highest id
 * seen is kept in the session's preferences and sent as "since" on the next poll. A deep link is
 * passed on only when its host is trusted.
 */
package ir.emamhassan.arman;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.web.AppUpdater;
import app.web.NotificationHelper;
import app.web.SiteConfig;

public final class NotificationPollWorker implements Runnable {
    public final Context context;

    public NotificationPollWorker(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        SharedPreferences prefs = context.getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE);
        String token = prefs.getString("session_token", "");
        if (token.isEmpty()) {
            return;
        }
        long seen = prefs.getLong("last_notification_id", 0L);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SiteConfig.PORTAL + "/api/android-notifications.php?since=" + seen
                    + "&session_kind=" + URLEncoder.encode(prefs.getString("session_kind", "user"), "UTF-8")).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (connection.getResponseCode() != 200) {
                return;
            }
            JSONArray list = new JSONObject(AppUpdater.readStream(connection.getInputStream())).optJSONArray("notifications");
            long newest = seen;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                long id = item.optLong("id");
                if (id <= seen) {
                    continue;
                }
                String link = item.optString("deep_link", "");
                String host = Uri.parse(link).getHost();
                if (host == null || !Arrays.asList(NotificationHelper.trustedHosts).contains(host.toLowerCase())) {
                    link = null;
                }
                NotificationHelper.showNotification(context, item.optString("title"), item.optString("message"), link, "arman-" + id);
                newest = Math.max(newest, id);
            }
            prefs.edit().putLong("last_notification_id", newest).apply();
        } catch (Exception e) {
            Log.w("NotificationPollWorker", "poll failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
