/*
 * Tests the secure payment screen: its grid of selected installed apps, a step-by-step check
 * sequence ending with a count of networks on a badge, the card leading to Wi-Fi and location
 * settings, and an info dialog shown on a stored day. setUp gives every test Wi-Fi on, fine
 * location granted and location enabled, and single tests take one of these away to reach other
 * branches. install builds an app the shadow package manager knows in full (file, launcher
 * activity, icon, label, flags and installer). scanResults feeds Wi-Fi scan results through the
 * same broadcast the system sends. fromDashboard is public and static so the schedule-scan tests
 * can start their screens from the dashboard tiles too.
 */
package com.peltario.mobilesecurity.securepayment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.notificationbadge.NotificationBadge;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySecurePayTest {

    /**
     * Shared by setUp, scanResults and the tests; both fields are assigned again before each test.
     */
    private Application app;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // This is the baseline state; the Wi-Fi card test turns Wi-Fi off and revokes location to
        // reach the prompts.
        wifiManager.setWifiEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    /** Installs an app with a launcher activity and the installer a phone records for it. */
    static void install(String packageName, String label, String installer, int flags) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // Setting the length to 5 * 1024 * 1024 = 5,242,880 bytes gives the apk a real size on
            // disk without writing any content.
            file.setLength(5 * 1024 * 1024);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // flags lets a caller mark the app, for example with FLAG_SYSTEM for a system app.
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter lets the package manager return a launch
        // Intent for the package; tappingAPaymentAppWithoutALauncherStartsNothing removes it
        // again.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        // The installer is recorded both in the older installer-name slot and in the install
        // source info, so getInstallerPackageName and getInstallSourceInfo both report it.
        pm.setInstallerPackageName(packageName, installer);
        shadowOf(pm).setInstallSourceInfo(packageName, installer, installer);
    }

    /** Clicks the dashboard's tile of that title and returns the Intent it starts for the screen. */
    public static Intent fromDashboard(String title, Class<?> screen) {
        // A fresh dashboard is built on every call. Its tiles are cast to TextView, so a child of
        // another type throws ClassCastException here.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tiles = dashboard.findViewById(R.id.ll_dashboard_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals(title)) {
                tiles.getChildAt(i).performClick();
                // The Intent started by the click is taken from the dashboard's shadow and checked
                // to target the expected screen before it is returned.
                Intent opened = shadowOf(dashboard).getNextStartedActivity();
                assertEquals(screen.getName(), opened.getComponent().getClassName());
                return opened;
            }
        }
        // If no tile has exactly that text, the calling test fails.
        throw new AssertionError("no tile " + title);
    }

    private void scanResults(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper lets the screen's receiver handle the broadcast before the caller
        // checks anything.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void playStorePaymentAppsFillTheGridAndATapLaunchesOne() throws Exception {
        // Only the first of these four ends up in the grid. The second is recorded as installed by
        // the package installer instead of com.android.vending, and the fourth carries
        // FLAG_SYSTEM. The third is store-installed and not a system app, yet it is left out too,
        // so passing the installer and flag checks alone does not list an app.
        install("com.phonepe.app", "PhonePe", "com.android.vending", 0);
        install("net.one97.paytm", "Paytm", "com.google.android.packageinstaller", 0);
        install("com.example.notes", "Notes", "com.android.vending", 0);
        install("com.sbi.upi", "SBI Pay", "com.android.vending", ApplicationInfo.FLAG_SYSTEM);

        MainActivitySecurePay activity = Robolectric.buildActivity(MainActivitySecurePay.class,
                fromDashboard("Secure Payment", MainActivitySecurePay.class)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(1, grid.getAdapter().getItemCount());
        // txt_nodata is hidden once the grid has an item.
        assertEquals(View.GONE, activity.findViewById(R.id.txt_nodata).getVisibility());

        // A tap on the only item must start the component registered as its launcher.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.phonepe.app", "com.phonepe.app.Launcher"), launched.getComponent());
    }

    @Test
    public void tappingAPaymentAppWithoutALauncherStartsNothing() throws Exception {
        install("com.phonepe.app", "PhonePe", "com.android.vending", 0);
        // Removing the launcher leaves the package installed, so it still fills position 0 but has
        // no launch target.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.phonepe.app", "com.phonepe.app.Launcher"));
        MainActivitySecurePay activity = Robolectric.buildActivity(MainActivitySecurePay.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // No activity is started at all, not even a replacement screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkingSequenceEndsWithTheCountOfUnsafeNetworksOnTheBadge() {
        ActivityController<MainActivitySecurePay> controller = Robolectric.buildActivity(MainActivitySecurePay.class).setup();
        MainActivitySecurePay activity = controller.get();
        NotificationBadge badge = activity.findViewById(R.id.badge);
        // No apps are installed in this test, so txt_nodata shows from the start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_nodata).getVisibility());

        // Two networks advertise WPA2 or SAE capabilities. The other two, one on WPA-PSK-TKIP and
        // one with only [ESS], match the badge count of 2 checked below.
        scanResults(ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:02", "[RSN-SAE-CCMP][WPA3-SAE][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Old", "00:00:00:00:00:03", "[WPA-PSK-TKIP][ESS]", -60, 2462),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:04", "[ESS]", -70, 5180));

        // Right after the scan results arrive the sequence has not moved on: the first loading
        // image is INVISIBLE and card_view is GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgv_firstloading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_view).getVisibility());

        // Ten seconds of main-looper time run the delayed steps of the check. By then all three
        // loading images and the card are visible and the shimmer is hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgv_firstloading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgv_secondloading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgv_thirdloading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getTextView().getText().toString());
    }

    @Test
    public void wifiCardAsksForWhatTheNetworkListNeeds() {
        MainActivitySecurePay activity = Robolectric.buildActivity(MainActivitySecurePay.class).setup().get();
        View card = activity.findViewById(R.id.rl_three);

        wifiManager.setWifiEnabled(false);
        card.performClick();
        // With Wi-Fi off, the card opens the system Wi-Fi panel for a result.
        assertEquals(Settings.Panel.ACTION_WIFI, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        wifiManager.setWifiEnabled(true);
        // With Wi-Fi on but fine location revoked, the card asks for it under request code 1, the
        // same code the permission-result test answers.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        card.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void locationAnswerIsFollowedUpAndAnInterruptedOneIsARefusal() {
        MainActivitySecurePay activity = Robolectric.buildActivity(MainActivitySecurePay.class).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        // A grant while location services are off leads to the location settings screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A denial under the same request code shows the toast that sends the user to settings.
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow Permission From Setting.", ShadowToast.getTextOfLatestToast());

        // an interrupted request answers with empty arrays
        ShadowToast.reset();
        // Empty arrays are handled like a denial and produce the same toast.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Please Allow Permission From Setting.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoDialogShowsOnItsDayAndClosingItRetiresIt() {
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
        // Storing today's date in dd-MM-yyyy under infodialog_securepay_info makes the info dialog
        // due at setup.
        app.getSharedPreferences("FeatureInfoPrefs", Context.MODE_PRIVATE).edit()
                .putString("infodialog_securepay_info", today).commit();

        Robolectric.buildActivity(MainActivitySecurePay.class).setup();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The cancel icon both dismisses the dialog and overwrites the stored date with a fixed
        // past value, which no longer matches today.
        dialog.findViewById(R.id.imgv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("04-04-1990", app.getSharedPreferences("FeatureInfoPrefs", Context.MODE_PRIVATE)
                .getString("infodialog_securepay_info", ""));
    }
}
