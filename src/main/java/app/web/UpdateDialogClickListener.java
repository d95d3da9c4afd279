/*
 * Dialog button handler that resets AppUpdater.installRequested, then passes the captured activity
 * and update to AppUpdater.startDownload; the flag is cleared before that call runs.
 */
package app.web;

import android.app.Activity;
import android.content.DialogInterface;

import app.query.UpdateInfo;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final UpdateInfo update;

    public UpdateDialogClickListener(Activity activity, UpdateInfo update) {
        this.activity = activity;
        this.update = update;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUpdater.installRequested = false;
        AppUpdater.startDownload(this.activity, this.update);
    }
}
