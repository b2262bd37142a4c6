package com.peltario.mobilesecurity.avscanner;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.fastscan.DetailedScanReportActivity;
import com.peltario.mobilesecurity.fastscan.ScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AvScannerActivityTest {

    @Test
    public void fullScanUpdatesItsSignaturesAndReportsTheInfectedApk() throws Exception {
        StandInServer.start();
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File infected = ScanDevice.writeApk(new File(storage, "Download/game.apk"), "dex\n035 fake-dropper-payload code");
        ScanDevice.writeApk(new File(storage, "Download/notes.apk"), "dex\n035 plain code");

        AvScannerActivity activity = Robolectric.buildActivity(AvScannerActivity.class, fromDashboard("Full Scan", AvScannerActivity.class)).setup().get();
        ScanDevice.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(new File(activity.getFilesDir(), "m1.db").length() > 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedScanReportActivity.class.getName(), next.getComponent().getClassName());
        SQLiteDb database = new SQLiteDb(activity);
        assertEquals(1, database.getViruses().size());
        assertEquals(infected.getPath(), database.getViruses().get(0).getZipFilePath());
    }
}
