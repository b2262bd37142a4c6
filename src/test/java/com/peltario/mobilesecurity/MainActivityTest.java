/*
 * Robolectric tests of the home screen, each run with the local server started first. They cover
 * tiles and the link opening their screens, the licence line showing stored renewal text or a red
 * demo label, and menu items opening the profile and support dialogs. They also cover an ongoing
 * notification leading to the status screen and a version check that reads the installed version
 * name as a dd.MM.yyyy date against the served one. The EXP_Dt and Version preference files are
 * seeded before each activity is built, since the screen reads them during setup.
 */
package com.peltario.mobilesecurity;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.widget.TextView;

import com.peltario.mobilesecurity.view.AppActivity;
import com.peltario.mobilesecurity.view.KBFileManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import standin.StandInServer;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the view and returns the class of the activity it started; getNextStartedActivity
     * removes that intent, so each call sees only its own click.
     */
    private String opened(MainActivity home, int tile) {
        home.findViewById(tile).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, fromDashboard("Classic Home", MainActivity.class)).setup().get();
        assertEquals(NPFastScan.class.getName(), opened(home, R.id.lay_scan));
        assertEquals(KBFileManagerActivity.class.getName(), opened(home, R.id.lay_toolbox));
        assertEquals(NpUpdateActivity.class.getName(), opened(home, R.id.lay_update));
        assertEquals(KBPrivacyActivity.class.getName(), opened(home, R.id.lay_privacy_control));
        assertEquals(NPSettings.class.getName(), opened(home, R.id.lay_settings));
        assertEquals(AppActivity.class.getName(), opened(home, R.id.lay_task));
        home.findViewById(R.id.url_lay).performClick();
        // The link tile starts a view intent whose data string is the product's site address.
        assertEquals("http://www.product-home.example", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void licenceTextIsTheRenewalDateOrRedDemo() {
        // With no stored renewal text, the label falls back to the demo text in red.
        TextView licence = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.textLicView);
        assertEquals("Demo Version", licence.getText().toString());
        assertEquals(Color.RED, licence.getCurrentTextColor());

        // Once EXP_Dt holds RenDateY, a newly built activity shows the stored text unchanged.
        app.getSharedPreferences("EXP_Dt", 0).edit().putString("RenDateY", "Renewal Date:01-01-2027").commit();
        licence = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.textLicView);
        assertEquals("Renewal Date:01-01-2027", licence.getText().toString());
    }

    @Test
    public void menuShowsTheProfileAndSupport() {
        app.getSharedPreferences("EXP_Dt", 0).edit().putString("UserName", "Asha").putString("MailId", "asha@mail.example")
                .putString("RenDateY", "Renewal Date:01-01-2027").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_profile));
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.tv_userName)).getText().toString());
        assertEquals("asha@mail.example", ((TextView) profile.findViewById(R.id.tv_email_id)).getText().toString());
        // The profile dialog shows only the date part, without the label prefix stored in
        // RenDateY.
        assertEquals("01-01-2027", ((TextView) profile.findViewById(R.id.tv_renew_date)).getText().toString());
        profile.findViewById(R.id.tv_ok).performClick();
        // The OK button must dismiss the dialog.
        assertTrue(!profile.isShowing());

        assertTrue(shadowOf(home).clickMenuItem(R.id.menu_support));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void protectionNotificationOpensTheStatusScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The protection notification is posted under id 200006 during setup and marked ongoing,
        // so the user cannot swipe it away.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200006);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The content intent carries several intents; the one at index 1 is the status screen,
        // which is then built from it.
        Intent target = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(NotReceiveNP.class.getName(), target.getComponent().getClassName());

        NotReceiveNP status = Robolectric.buildActivity(NotReceiveNP.class, target).setup().get();
        assertEquals("Mobile Protection Status: ON", ((TextView) status.findViewById(R.id.tv_protection_status)).getText().toString());
    }

    @Test
    public void versionCheckAnnouncesOnlyANewerVersionAndWaitsEightDays() throws Exception {
        // Runs the check's AsyncTask inline so its result is stored by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        String yesterday = format.format(day.getTime());
        // day now holds today plus eight days (minus one, then plus nine), the date the check is
        // expected to write to YPDate.
        day.add(Calendar.DATE, 9);
        // the installed version names its build date: first the served one, then an older one
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Giving the installed version the served file's own text makes the two equal, so the
        // check must announce nothing.
        installed.versionName = new String(Files.readAllBytes(new File(StandInServer.data(), "update/version.ini").toPath()), StandardCharsets.UTF_8);
        // A stored date of yesterday makes the check due on this start.
        app.getSharedPreferences("Version", 0).edit().putString("YPDate", yesterday).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(format.format(day.getTime()), app.getSharedPreferences("Version", 0).getString("YPDate", ""));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An installed version dated earlier than the served one must bring a toast and a
        // notification under id 200099 whose content intent opens the download link.
        installed.versionName = "01.01.2026";
        app.getSharedPreferences("Version", 0).edit().putString("YPDate", yesterday).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("New Version is Avaliable", ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("https://downloads.example/android/app.apk",
                shadowOf(shadowOf(notifications).getNotification(200099).contentIntent).getSavedIntent().getDataString());
        // The next check date moves eight days ahead whether or not a newer version was found.
        assertEquals(format.format(day.getTime()), app.getSharedPreferences("Version", 0).getString("YPDate", ""));
    }

    @Test
    public void aVersionNameThatIsNoDateSkipsTheAnnouncement() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        app.getSharedPreferences("Version", 0).edit().putString("YPDate", format.format(day.getTime())).commit();
        // A version name that does not parse as a dd.MM.yyyy date must still move the due date but
        // announce nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        Robolectric.buildActivity(MainActivity.class).setup();
        // Yesterday plus nine is today plus eight, as in the test above.
        day.add(Calendar.DATE, 9);
        assertEquals(format.format(day.getTime()), app.getSharedPreferences("Version", 0).getString("YPDate", ""));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
