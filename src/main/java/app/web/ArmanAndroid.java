/*
 * The ArmanAndroid JavaScript interface: the bridge script injected into portal pages posts JSON
 * messages to postMessage. Messages that are not JSON objects do nothing.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArmanAndroid {
    public final Activity activity;

    public ArmanAndroid(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        Context context = activity.getApplicationContext();
        switch (message.optString("action")) {
            case "notificationAuth":
                context.getSharedPreferences("arman_notification_poll", Context.MODE_PRIVATE).edit()
                        .putString("session_token", message.optString("token").trim())
                        .putString("session_kind", message.optString("session_kind", "user"))
                        .apply();
                NotificationHelper.schedulePeriodic(context);
                NotificationHelper.enqueueImmediate(context);
                break;
            case "notificationLogout":
                NotificationHelper.clearSession(context);
                NotificationHelper.cancelPolling(context);
                break;
            case "saveDataUrl":
                saveDataUrl(message.optString("dataUrl"), message.optString("fileName", "arman-download"));
                break;
            case "downloadFailed":
                tell("دانلود فایل ناموفق بود.");
                break;
        }
    }

    // Decodes a base64 data URL into the device's Downloads folder.
    private void saveDataUrl(String dataUrl, String fileName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(fileName).getName());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT));
            tell("فایل در پوشه دانلودها ذخیره شد: " + file.getName());
        } catch (Exception e) {
            tell("ذخیره فایل ناموفق بود.");
        }
    }

    private void tell(String text) {
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
    }
}
