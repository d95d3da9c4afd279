package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.query.UpdateInfo;
import ir.emamhassan.arman.MainActivity;
import portal.StubPortal;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    static final String APK = SiteConfig.PORTAL + "/app.apk";
    static final String SHA = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    StubPortal portal;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        portal = TestPortal.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        MainActivity.setNativeAppVersion("1.2.2");
        AppUpdater.installRequested = false;
    }

    AlertDialog awaitDialog() throws InterruptedException {
        TestPortal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.checkForUpdate();
        AlertDialog dialog = awaitDialog();
        assertEquals("نسخه 1.3.0 آماده نصب است.", shadowOf(dialog).getMessage().toString());
        assertTrue(AppUpdater.installRequested);

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppUpdater.installRequested);
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        TestPortal.await(() -> !installer.getAllSessions().isEmpty());
        int session = installer.getAllSessions().get(0).getSessionId();
        // The session was committed: its answer reaches MainActivity.
        shadowOf(installer).setSessionSucceeds(session);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
    }

    @Test
    public void notAnnouncedOrNotNewerShowsNothing() {
        portal.announce = false;
        new UpdateRunnable(activity, 1).run();
        portal.announce = true;
        portal.version = "1.2.2";
        new UpdateRunnable(activity, 1).run();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void waitingUpdateGetsNoSecondDialogAndLaterClearsIt() {
        UpdateInfo update = new UpdateInfo("1.3.0", APK, SHA, true);
        new app.ui.PermissionRequestRunnable(7, activity, update).run();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        new app.ui.PermissionRequestRunnable(7, activity, update).run();
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
        click(first, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppUpdater.installRequested);
    }

    @Test
    public void updateInfoIsCheckedAndVersionsCompared() {
        assertTrue(AppUpdater.isValidUpdateInfo(new UpdateInfo("1.3.0", APK, SHA, true)));
        assertFalse(AppUpdater.isValidUpdateInfo(new UpdateInfo("", APK, SHA, true)));
        assertFalse(AppUpdater.isValidUpdateInfo(new UpdateInfo("1.3.0", "https://elsewhere.example/app.apk", SHA, true)));
        assertFalse(AppUpdater.isValidUpdateInfo(new UpdateInfo("1.3.0", APK, SHA.substring(1), true)));
        assertTrue(AppUpdater.compareVersions("1.10") > 0);
        assertTrue(AppUpdater.compareVersions("1.2.1") < 0);
        assertEquals(0, AppUpdater.compareVersions("1.2.2.0"));
    }

    @Test
    public void hashMismatchDeletesFileAndTells() throws Exception {
        AppUpdater.startDownload(activity, new UpdateInfo("1.3.0", APK, SHA, true));
        TestPortal.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("بررسی امنیتی فایل به‌روزرسانی ناموفق بود؛ فایل حذف شد.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getCacheDir(), "arman-update.apk").exists());
    }

    @Test
    public void missingInstallPermissionAsksForIt() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        new UpdateRunnable(activity, 1).run();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        TestPortal.await(() -> AppUpdater.installRequested);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("مجوز نصب", shadowOf(ask).getTitle().toString());
        assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        ask.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AppUpdater.installRequested);
    }
}
