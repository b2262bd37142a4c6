/*
 * Checks that ScanService, started with a schedule stored in the "SHARED_PREFS" preferences, posts
 * notification 0 only when that schedule applies, and that the notification opens
 * AvScannerActivity. A daily run also stores a list of three lab viruses in SQLiteDb. The helper
 * schedule writes the mode and day, then creates and starts a new service, so each call is one
 * complete start that reads the newest preferences.
 */
package com.peltario.mobilesecurity.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.peltario.mobilesecurity.avscanner.AvScannerActivity;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.fastscan.ScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * commit, unlike apply, writes before it returns, so the service created on the next statement
     * reads both values.
     */
    private void schedule(String mode, int day) {
        app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("scan_weekly_daily", mode).putString("scan_day", String.valueOf(day)).commit();
        Robolectric.buildService(ScanService.class).create().startCommand(0, 1);
    }

    @Test
    public void dailyScheduleOffersTheFullScanAndTheLabListIsStored() throws Exception {
        // Started before the service runs, since the lab list checked below arrives only after the
        // service has started.
        StandInServer.start();
        schedule("Daily", 0);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals(AvScannerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        SQLiteDb database = new SQLiteDb(app);
        // The list is filled off the test thread, so the test polls until it is non-empty and only
        // then counts exactly three entries.
        ScanDevice.waitFor(() -> !database.getLabViruses().isEmpty());
        assertEquals(3, database.getLabViruses().size());
        assertEquals("com.fake.flashlight.free", database.getLabViruses().get(0).getMalPackage());
    }

    @Test
    public void weeklyScheduleOffersTheScanOnlyOnItsDay() {
        // DAY_OF_WEEK runs from 1 to 7, so today % 7 + 1 is always another day: 7 gives 1 and 3
        // gives 4. The first start must therefore post nothing.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        schedule("Weekly", today % 7 + 1);
        assertNull(shadowOf(notifications).getNotification(0));
        // A second start, now with today's day, is what posts the notification.
        schedule("Weekly", today);
        assertEquals(AvScannerActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
