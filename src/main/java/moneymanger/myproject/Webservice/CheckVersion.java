/*
 * Asks the distributor web service in the background for the latest app version of one client,
 * then offers an update on the UI thread if that version is newer than the installed one.
 * doInBackground posts the client ID as a form field and returns the raw response body, or null
 * when the request fails. onPostExecute reads the first object of the JSON array in that body for
 * VersionCode and VersionName. The update button opens the market page for the package name stored
 * in the default shared preferences, then finishes the activity.
 */
package moneymanger.myproject.Webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Collections;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVersion extends AsyncTask<String, Void, String> {

    private Activity activity;

    public CheckVersion(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... vals) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://www.distributor-service.example/MobileApp/mobileapp.asmx/CheckVersion");
        try {
            // The first argument of execute() is the client ID; with no arguments this throws, and
            // the catch below logs the error and leads to a null result.
            httppost.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("Client_ID", vals[0]))));
            return EntityUtils.toString(httpclient.execute(httppost).getEntity());
        } catch (Exception e) {
            Log.e("Fail", "CheckVersion " + e.toString());
        } finally {
            // Runs on success and on failure, so the one-off client's connections are released
            // either way.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            JSONObject latest = new JSONArray(result).getJSONObject(0);
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // Equal codes count as up to date. For example, latest 422 with installed 422 only
            // logs, while latest 423 shows the dialog.
            if (latest.getInt("VersionCode") <= installed) {
                Log.i("Up to date", "CheckVersion " + installed);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("Update")
                    .setMessage("Version " + latest.optString("VersionName") + " is available.")
                    .setCancelable(false)
                    .setPositiveButton("Update", (dialog, which) -> {
                        String packageName = PreferenceManager.getDefaultSharedPreferences(activity).getString("PackageName", "");
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        activity.finish();
                    })
                    .show();
        } catch (Exception e) {
            // A null result, an empty array or a missing VersionCode all end here without a
            // dialog. Like the other two log lines, this message starts with "CheckVersion".
            Log.e("Error parssing Result", "CheckVersion " + e.toString());
        }
    }
}
