/*
 * Downloads the distributor list from a fixed web service and saves one distributor's branding.
 * The background step POSTs the request and keeps the raw body in a field. The main-thread step
 * parses that body as a JSON array, takes the entry with the fixed Client_ID, recolors
 * SplashActivity's title and writes the entry's fields to default SharedPreferences. It also
 * clears the flag that makes SplashActivity start this task.
 */
package com.M2M.HarshInvestments.Webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.M2M.HarshInvestments.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDistributorList extends AsyncTask<String, Void, String> {

    private JSONArray jsonArray;
    /**
     * Carries the body from doInBackground to onPostExecute. The task's result value is not used
     * for this.
     */
    private String response;
    private HttpResponse res;
    private InputStream in;
    private Context c;

    public GetDistributorList(Context c) {
        // Used only to reach the default SharedPreferences after the download.
        this.c = c;
    }

    @Override
    protected String doInBackground(String... vals) {

        /**************** Creates a new HttpClient for connection ********************/
        HttpClient httpclient = new DefaultHttpClient();
        /******************* Defines the type of connection **********************/
        HttpPost httppost = new HttpPost("http://www.distributor-service.example/MobileApp/mobileapp.asmx/GetDistributorList");
        /**************************** To get response ****************************/
        try {
            /** Executes the HTTP Post Request */
            res = httpclient.execute(httppost);
        } catch (Exception e) {

            // After a failure res keeps its earlier value, which is null on a new task. The next
            // block then fails, and its catch logs the error.
            Log.e("Fail", "GetDistributorList " + e.toString());
        }

        try {
            /** Gets the input stream */
            in = res.getEntity().getContent();
            /** Reader to read the response body */
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            response = sb.toString();
            System.err.println(response);
        } catch (Exception e) {
            Log.e("Error Converting Result", "GetDistributorList " + e.toString());
        } finally {
            // In the finally block, the client shuts down after either success or failure.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            // response is still null if the request or the read failed.
            jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {

                // optJSONObject gives null for an element that is not an object.
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Only the entry of this app's distributor is applied
                if (jsonObject.getString("Client_ID").equalsIgnoreCase("D4")) {

                    SplashActivity.text.setTextColor(Color.parseColor(jsonObject.optString("BackColor")));

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
                    editor.putString("Client_ID", jsonObject.optString("Client_ID"));
                    editor.putString("CompanyName", jsonObject.optString("CompanyName"));
                    editor.putString("BackColor", jsonObject.optString("BackColor"));
                    editor.putString("FontColor", jsonObject.optString("FontColor"));
                    // HeaderColor is stored as TitleBarColor, and NameColor as LabelColor.
                    editor.putString("TitleBarColor", jsonObject.optString("HeaderColor"));
                    editor.putString("LabelColor", jsonObject.optString("NameColor"));
                    editor.putString("CompanyLogo", jsonObject.optString("CompanyLogo"));
                    // Once this is false, SplashActivity no longer starts this task on later
                    // launches.
                    editor.putBoolean("api_call_HarshInvestments", false);
                    editor.apply();
                }
            }

        } catch (Exception e) {

            // A parse failure is only logged, so nothing is stored and the flag stays set for the
            // next launch.
            Log.e("Error parssing Result", "GetDistributorList " + e.toString());
        }

    }

}
