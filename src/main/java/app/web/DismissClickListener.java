/*
 * Dialog button handler that only resets AppUpdater.installRequested to false.
 */
package app.web;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUpdater.installRequested = false;
    }
}
