/*
 * Opens MainActivity with StandInServer running and drives the fragments behind its tiles and
 * drawer. clickTile finds a tile by its exact text, clicks it and runs the main looper so the
 * fragment is in place before the test looks up its views. text reads a view from the dashboard,
 * which hosts the fragment views. The fields are rebuilt for each test in setUp.
 */
package com.peltario.mobilesecurity.activity;

import static com.peltario.mobilesecurity.activity.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;


import standin.StandInServer;

/** The fragments the dashboard shows: settings, about us (drawer) and refer and earn. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentsTest {

    private Application app;
    private MainActivity dashboard;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A missing title throws an AssertionError naming the tile, so a renamed tile fails clearly
     * instead of with a null view.
     */
    private void clickTile(String title) {
        ViewGroup tiles = dashboard.findViewById(R.id.ll_dashboard_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((TextView) tiles.getChildAt(i)).getText().toString().equals(title)) {
                tiles.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsOpensSystemInformationOnceThePermissionsAreGranted() {
        // With these permissions granted, the system information row opens SystemInfoActivity
        // directly. The next test grants none and sees a permission request instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.CAMERA);
        clickTile("Settings");
        dashboard.findViewById(R.id.lay_SysInfo).performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SystemInfoActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void settingsAsksForTheCameraPermission() {
        clickTile("Settings");
        // Nothing is granted here, so the app lock row asks for permissions, and CAMERA must be
        // among those requested.
        dashboard.findViewById(R.id.lay_applock).performClick();
        String[] asked = shadowOf(dashboard).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void aboutUsFromTheDrawerShowsTheVersion() {
        RecyclerView drawer = dashboard.findViewById(R.id.drawerList);
        // The RecyclerView creates no child rows until it is measured and laid out, so getChildAt
        // would return null without these calls. Child 2 is the drawer's about us row.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 800, 2000);
        drawer.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version Name : 18.12.2026", text(R.id.tv_ver));
    }

    @Test
    public void referAndEarnFetchesTheReferralCodeAndSharesIt() throws Exception {
        // A licence key must be present in LoginPrefs for refer and earn to fetch a code. The code
        // then lands in LoginPrefs under ReferralCode, which is what the test waits on.
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("LicKey", "U-1234567890").commit();
        clickTile("Refer and Earn");
        waitFor(() -> !app.getSharedPreferences("LoginPrefs", 0).getString("ReferralCode", "").isEmpty());
        String code = app.getSharedPreferences("LoginPrefs", 0).getString("ReferralCode", "");
        assertEquals("Referral Code: " + code, text(R.id.tv_my_referral_code));
        assertEquals("00", text(R.id.tv_referal_points));

        dashboard.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser. The real share intent is carried in its EXTRA_INTENT,
        // and that intent's text must contain the code between asterisks.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("*" + code + "*"));
    }
}
