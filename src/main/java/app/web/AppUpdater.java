/*
 * In-app update: validates what the portal announces, compares versions with the running app,
 * downloads the APK, checks its sha256 and hands it to the system package installer.
 * installRequested is set while an update waits for the user: its dialog is up, or the install
 * waits for the permission to install packages.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import app.query.UpdateInfo;
import ir.emamhassan.arman.MainActivity;

public final class AppUpdater {
    public static volatile boolean installRequested;

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    // A dotted version, an APK address on the portal and a sha256 of 64 hex digits.
    public static boolean isValidUpdateInfo(UpdateInfo update) {
        return update != null
                && update.latestVersion.matches("\\d+(\\.\\d+)*")
                && MainActivity.isInternalUrl(Uri.parse(update.apkUrl))
                && update.sha256.matches("[0-9a-fA-F]{64}");
    }

    // Positive when the given version is newer than the running app's; missing parts count as 0.
    public static int compareVersions(String version) {
        String[] given = version.split("\\.");
        String[] current = MainActivity.nativeAppVersion.split("\\.");
        for (int i = 0; i < Math.max(given.length, current.length); i++) {
            int difference = Integer.compare(part(given, i), part(current, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static void startDownload(Activity activity, UpdateInfo update) {
        new Thread(() -> {
            File apk = new File(activity.getCacheDir(), "arman-update.apk");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(update.apkUrl).openConnection();
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                try (InputStream in = new DigestInputStream(connection.getInputStream(), digest);
                     OutputStream out = new FileOutputStream(apk)) {
                    copy(in, out);
                }
                String sha256 = String.format("%064x", new BigInteger(1, digest.digest()));
                if (!sha256.equalsIgnoreCase(update.sha256)) {
                    apk.delete();
                    activity.runOnUiThread(new UpdateRunnable(activity, 0));
                    return;
                }
                activity.runOnUiThread(() -> install(activity, apk));
            } catch (Exception e) {
                // A failed download is dropped like a failed update check.
                apk.delete();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    static void install(Activity activity, File apk) {
        if (!activity.getPackageManager().canRequestPackageInstalls()) {
            installRequested = true;
            new AlertDialog.Builder(activity)
                    .setTitle("مجوز نصب")
                    .setMessage("برای نصب به‌روزرسانی، اجازه نصب برنامه را به آرمان بدهید.")
                    .setPositiveButton("تنظیمات", new UnknownSourcesClickListener(activity))
                    .setNegativeButton("بعداً", new DismissClickListener())
                    .setOnCancelListener(new DismissCancelListener())
                    .show();
            return;
        }
        try {
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("arman.apk", 0, apk.length())) {
                    copy(in, out);
                    session.fsync(out);
                }
                // The installer's answer comes back to MainActivity, which starts its confirmation.
                Intent result = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                session.commit(PendingIntent.getActivity(activity, sessionId, result, PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException e) {
            apk.delete();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }
}
