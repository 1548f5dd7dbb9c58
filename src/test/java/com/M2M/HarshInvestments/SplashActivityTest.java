/*
 * Runs SplashActivity under Robolectric against the local distributor service, which is started
 * before each test from the JSON in stubs/distributors.json and stopped after it. The tests cover
 * a first launch that fetches and stores branding, a later launch that uses stored values, a newer
 * version that offers a market update, and a missing network. Each test seeds or inspects the
 * default shared preferences and may edit the distributor array before launching. Background work
 * is awaited by polling while the main looper is drained.
 */
package com.M2M.HarshInvestments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import distributor.DistributorService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private HttpServer service;
    /**
     * The tests seed and inspect the app's settings through the application's default preferences.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private JSONArray distributors;

    @Before
    public void startService() throws Exception {
        // The path is resolved against the test's working directory. The same array object goes to
        // the service, so a test's edits made before launch are what the service serves.
        distributors = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/distributors.json"))));
        service = DistributorService.start(distributors);
    }

    @After
    public void stopService() {
        // A delay of 0 stops the server at once, so each test can bind port 80 again.
        service.stop(0);
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 seconds). Each round idles the main looper so
     * that posted callbacks such as onPostExecute can run. The method fails if the condition never
     * holds, and it returns the latest dialog, which may be null.
     */
    private static AlertDialog waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Completion is either a dialog or any log message starting with "CheckVersion". That covers
     * CheckVersion's up-to-date, parse-error and request-failure paths.
     */
    private static AlertDialog waitForVersionCheck() throws Exception {
        return waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("CheckVersion")));
    }

    private static void clickButton(AlertDialog dialog) {
        // Idling afterwards runs any main-thread work the click posted before the caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsSplashAndStoresD4Branding() throws Exception {
        SplashActivity activity = launch();
        assertEquals("v 4.2.2", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("Harsh Investments", SplashActivity.text.getText().toString());
        assertEquals("com.M2M.HarshInvestments", pref.getString("PackageName", null));

        // The default of true keeps the wait going until the app writes false, which the
        // assertions below take as the point where the fetched branding is stored.
        waitFor(() -> !pref.getBoolean("api_call_HarshInvestments", true));
        assertEquals("D4", pref.getString("Client_ID", null));
        assertEquals("Sunrise Wealth", pref.getString("CompanyName", null));
        assertEquals("#1565C0", pref.getString("TitleBarColor", null));
        assertEquals(Color.parseColor("#0D47A1"), SplashActivity.text.getCurrentTextColor());
        // With the unedited data, the D4 version is not newer, so the check must end without a
        // dialog.
        assertNull(waitForVersionCheck());
    }

    @Test
    public void laterLaunchShowsStoredNameAndFetchesNothing() throws Exception {
        // Clearing the flag beforehand makes the app skip the distributor fetch, which the null
        // Client_ID at the end confirms.
        pref.edit().putBoolean("api_call_HarshInvestments", false).putString("CompanyName", "Stored").apply();
        launch();
        assertEquals("Stored", SplashActivity.text.getText().toString());
        assertNull(waitForVersionCheck());
        assertNull(pref.getString("Client_ID", null));
    }

    @Test
    public void newerVersionOffersUpdateThatOpensTheMarket() throws Exception {
        pref.edit().putBoolean("api_call_HarshInvestments", false).putString("Client_ID", "D4").apply();
        // This relies on index 1 being the D4 entry. Its VersionCode of 423 must exceed the
        // installed version code for the update dialog to appear.
        distributors.getJSONObject(1).put("VersionCode", 423).put("VersionName", "4.2.3");
        SplashActivity activity = launch();

        AlertDialog dialog = waitForVersionCheck();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("4.2.3"));
        clickButton(dialog);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.M2M.HarshInvestments", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noConnectionShowsAlertWhoseOkFinishes() throws Exception {
        // A null active network makes the app's connectivity check report offline at launch.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity activity = launch();

        AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        clickButton(dialog);
        assertTrue(activity.isFinishing());
    }
}
