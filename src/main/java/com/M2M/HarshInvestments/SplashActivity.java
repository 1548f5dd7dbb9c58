/*
 * Shows a splash screen and starts the app's launch flow. On each launch it saves some flags and
 * the package name to default SharedPreferences, and it starts GetDistributorList while the
 * distributor-branding flag is still unset. It styles the screen with the stored color and company
 * name. A background thread waits about two seconds, then starts CheckVersion with the stored
 * Client_ID, or shows Config's alert if there is no network. The static text and window fields let
 * GetDistributorList recolor the title after its download finishes.
 */
package com.M2M.HarshInvestments;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.M2M.HarshInvestments.Webservice.GetDistributorList;
import com.facebook.drawee.backends.pipeline.Fresco;

import moneymanger.myproject.Custom.CheckNetworkConnection;
import moneymanger.myproject.Custom.Config;
import moneymanger.myproject.Webservice.CheckVersion;

public class SplashActivity extends AppCompatActivity {

    RelativeLayout ll;
    LinearLayout BackLayout;
    ImageView img;
    /**
     * Static so that GetDistributorList.onPostExecute can recolor it. This is set in onCreate
     * before the task's result can reach the main thread.
     */
    public static TextView text;
    public static Window window;
    private TextView version;
    private PackageInfo pInfo;
    SharedPreferences pref;
    private String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized first, before any layout is inflated.
        Fresco.initialize(this);

        pref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
        // Set to true again on every launch.
        pref.edit().putBoolean("api_call", true).apply();
        // Distributor branding is fetched only until it has been stored once
        if (pref.getBoolean("api_call_HarshInvestments", true)) {

            new GetDistributorList(SplashActivity.this).execute();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Before the distributor list has been stored, BackColor is missing, so the status bar
            // falls back to black.
            window.setStatusBarColor(Color.parseColor(pref.getString("BackColor", "#000000")));
        }

        setContentView(R.layout.activity_splash);

        version = findViewById(R.id.version);
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setText("v " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stores the running package name under PackageName on every launch.
        pref.edit().putString("PackageName", getApplicationContext().getPackageName()).apply();

        ll = findViewById(R.id.ll);

        BackLayout = findViewById(R.id.BackLayout);

        BackLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        img = findViewById(R.id.img);

        text = findViewById(R.id.text);

        // The same stored BackColor is used as the title's text color, with white as the fallback
        // here.
        text.setTextColor(Color.parseColor(pref.getString("BackColor", "#FFFFFF")));

        // An empty or missing CompanyName shows the app_name string instead.
        if (pref.getString("CompanyName", "").length() > 0) {

            text.setText(pref.getString("CompanyName", ""));

        } else {
            text.setText(getString(R.string.app_name));

        }

        img.setImageResource(R.drawable.splash_logo);

        displayFirebaseRegId();

        // Runs off the main thread so the splash stays visible while it waits.
        Thread splashThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Four 500 ms sleeps; only the last pass, i == 3, acts, so the check runs about 2
                // seconds after start.
                for (int i = 0; i < 4; i++) {
                    try {
                        Thread.sleep(500);    //1000 =1 second
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (i == 3) {
                        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
                            // Client_ID is "" until GetDistributorList has stored a matching
                            // entry.
                            new CheckVersion(SplashActivity.this).execute(pref.getString("Client_ID", ""));

                        } else {
                            Config.showAlertDialog(SplashActivity.this);
                        }

                    }
                }


            }
        });
        splashThread.start(); //start thread

    }

    private void displayFirebaseRegId() {
        regId = PreferenceManager.getDefaultSharedPreferences(this).getString("regId", null);

        // When no token is stored, string concatenation prints "null".
        System.err.println("Firebase reg id: " + regId);

    }
}
