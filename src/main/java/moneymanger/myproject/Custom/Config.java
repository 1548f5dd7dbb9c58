/*
 * Shows a no-internet alert that the user cannot dismiss without pressing OK, and OK finishes the
 * given activity. The alert is posted to the activity's UI thread, so callers on other threads can
 * use it.
 */
package moneymanger.myproject.Custom;

import android.app.Activity;
import android.app.AlertDialog;

public class Config {

    public static void showAlertDialog(final Activity activity) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> activity.finish())
                .show());
    }
}
