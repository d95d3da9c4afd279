/*
 * Runnable whose behavior is chosen by mode. Mode 0 shows a fixed long toast on the activity. Any
 * other mode fetches update JSON over HTTP, builds an UpdateInfo and has AppUpdater validate it;
 * if the update is announced and compareVersions returns a positive value, a
 * PermissionRequestRunnable is posted to the UI thread. That branch performs blocking network I/O,
 * so it has to run off the main thread, while only the final step touches the UI.
 */
package app.web;

import android.app.Activity;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.query.UpdateInfo;
import app.ui.PermissionRequestRunnable;

public final class UpdateRunnable implements Runnable {
    public final int mode;
    public final Activity activity;

    public UpdateRunnable(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.activity, "بررسی امنیتی فایل به‌روزرسانی ناموفق بود؛ فایل حذف شد.", Toast.LENGTH_LONG).show();
                return;
            default:
                HttpURLConnection connection = null;
                UpdateInfo update = null;
                try {
                    // The timestamp parameter, setUseCaches(false) and the no-cache header keep
                    // each check from being answered from a cache.
                    connection = (HttpURLConnection) new URL(SiteConfig.PORTAL + "/api/android-update.php?t=" + System.currentTimeMillis()).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    // Any status other than 200 leaves update null, so nothing is shown.
                    if (connection.getResponseCode() == 200) {
                        JSONObject json = new JSONObject(AppUpdater.readStream(connection.getInputStream()));
                        // A missing or false "ok" field also leaves update null.
                        if (json.optBoolean("ok", false)) {
                            update = new UpdateInfo(json.optString("latest_version", ""), json.optString("apk_url", ""), json.optString("sha256", ""), json.optBoolean("announce_active", false));
                            // Missing string fields default to empty strings, and an update that
                            // fails isValidUpdateInfo is discarded.
                            if (!AppUpdater.isValidUpdateInfo(update)) {
                                update = null;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed update check is silently ignored
                } finally {
                    // The connection is closed whether the request succeeded or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (update != null && update.announceActive && AppUpdater.compareVersions(update.latestVersion) > 0) {
                    // The dialog work is moved to the UI thread because this runnable runs
                    // elsewhere.
                    this.activity.runOnUiThread(new PermissionRequestRunnable(7, this.activity, update));
                }
                return;
        }
    }
}
