/*
 * Cancel handler that only resets AppUpdater.installRequested to false.
 */
package app.web;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        AppUpdater.installRequested = false;
    }
}
