/*
 * Runnable whose behavior is chosen by mode. Mode 7 shows the update dialog for an UpdateInfo on
 * the activity, unless an update already waits for the user. Mode 10 runs the blank-page check on
 * a WebView: a script counts the page's visible text and media, and ReloadCallback acts on the
 * count.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import app.query.UpdateInfo;
import app.web.AppUpdater;
import app.web.ArmanWebViewClient;
import app.web.DismissCancelListener;
import app.web.DismissClickListener;
import app.web.ReloadCallback;
import app.web.UpdateDialogClickListener;

public final class PermissionRequestRunnable implements Runnable {
    public static final String CONTENT_SCRIPT = "(()=>{const b=document.body;if(!b)return 0;"
        + "return (b.innerText||'').trim().length+b.querySelectorAll('img,video,canvas,svg,iframe,input,button').length;})()";

    public final int mode;
    public final Object first;
    public final Object second;

    public PermissionRequestRunnable(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 7:
                Activity activity = (Activity) this.first;
                UpdateInfo update = (UpdateInfo) this.second;
                if (activity.isFinishing() || AppUpdater.installRequested) {
                    return;
                }
                // The flag stays set while the dialog is up; each of its buttons clears it.
                AppUpdater.installRequested = true;
                new AlertDialog.Builder(activity)
                        .setTitle("نسخه جدید آرمان")
                        .setMessage("نسخه " + update.latestVersion + " آماده نصب است.")
                        .setPositiveButton("به‌روزرسانی", new UpdateDialogClickListener(activity, update))
                        .setNegativeButton("بعداً", new DismissClickListener())
                        .setOnCancelListener(new DismissCancelListener())
                        .show();
                return;
            default:
                WebView view = (WebView) this.second;
                view.evaluateJavascript(CONTENT_SCRIPT, new ReloadCallback((ArmanWebViewClient) this.first, view));
        }
    }
}
