/*
 * Dialog button handler that opens the system screen for allowing app installs from this package,
 * and shows a long toast if that screen cannot be started.
 */
package app.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

public final class UnknownSourcesClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public UnknownSourcesClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any exception from building the URI or starting the settings activity is caught and
        // reported by toast, so the click never crashes the activity.
        try {
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri));
        } catch (Exception e) {
            Toast.makeText(activity, "صفحه مجوز نصب باز نشد.", Toast.LENGTH_LONG).show();
        }
    }
}
