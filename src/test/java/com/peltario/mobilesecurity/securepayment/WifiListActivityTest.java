/*
 * Drives the nearby-network screen with Robolectric. Wi-Fi is switched on and fine-location
 * permission is granted before either screen starts. Scan results are placed on the shadow
 * WifiManager and announced with a SCAN_RESULTS_AVAILABLE_ACTION broadcast, and the looper is then
 * run so the screen can react. The first test reaches WifiListActivity from
 * MainActivitySecurePay's card and checks each row's name and security label; the second checks
 * that a scan arriving after an empty one still fills the list.
 */
package com.peltario.mobilesecurity.securepayment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiListActivityTest {

    @Test
    public void wifiCardOpensTheListOfNearbyNetworksMarkedByTheirSecurity() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivitySecurePay securePay = Robolectric.buildActivity(MainActivitySecurePay.class).setup().get();
        // Runs main-looper work posted up to ten seconds ahead, so anything the dashboard posts
        // with a delay has run before the card is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        securePay.findViewById(R.id.rl_three).performClick();
        Intent opened = shadowOf(securePay).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the very intent the card produced, so it receives whatever the
        // dashboard put into it.
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class, opened).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Right after setup, before any scan result exists, a progress dialog is expected on
        // screen.
        assertTrue(progress.isShowing());
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][RSN-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("Old", "00:00:00:00:00:02", "[WPA-PSK-TKIP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Shop", "00:00:00:00:00:03", "[WEP][ESS]", -60, 2462),
                ShadowScanResult.newInstance("", "00:00:00:00:00:04", "[ESS]", -70, 5180)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Four seconds of looper time let the broadcast be handled and the dialog be dismissed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(progress.isShowing());

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Expected labels in scan order: the WPA2 network becomes Secure, the WPA-with-TKIP and
        // WEP networks both become Unsecure, and the bare [ESS] network with an empty SSID is
        // shown as Unknown with Open - Unsecure.
        String[][] expected = {{"Home", "Secure"}, {"Old", "Unsecure"}, {"Shop", "Unsecure"}, {"Unknown", "Open - Unsecure"}};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // Rows are fetched by adapter position, so the four expected entries must keep the
            // order the scan delivered them in.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(expected[i][0], ((TextView) row.itemView.findViewById(R.id.txt_wifiname)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.itemView.findViewById(R.id.txt_type)).getText().toString());
        }
    }

    @Test
    public void aLaterScanFillsTheListThatAnEmptyFirstScanLeftEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        shadowOf(wifiManager).setScanResults(Arrays.asList());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The empty scan is delivered and handled first, so the second broadcast reaches a screen
        // that has already processed an empty result.
        shadowOf(getMainLooper()).idle();
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
