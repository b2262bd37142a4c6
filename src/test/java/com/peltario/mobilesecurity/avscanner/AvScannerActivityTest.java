package com.peltario.mobilesecurity.avscanner;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.DetailedScanReportActivity;
import com.peltario.mobilesecurity.fastscan.ScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AvScannerActivityTest {

    @Test
    public void fullScanUpdatesItsSignaturesAndReportsTheInfectedArchives() throws Exception {
        StandInServer.start();
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File infected = ScanDevice.writeApk(new File(storage, "Download/game.apk"), "dex\n035 fake-dropper-payload code");
        ScanDevice.writeApk(new File(storage, "Download/notes.apk"), "dex\n035 plain code");
        File readme = ScanDevice.writeTestVirusFile(new File(storage, "tmp/readme.txt"));
        File docs = new File(storage, "Download/docs.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docs))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write(Files.readAllBytes(readme.toPath()));
        }
        readme.delete();

        AvScannerActivity activity = Robolectric.buildActivity(AvScannerActivity.class, fromDashboard("Full Scan", AvScannerActivity.class)).setup().get();
        ScanDevice.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(new File(activity.getFilesDir(), "m1.db").length() > 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedScanReportActivity.class.getName(), next.getComponent().getClassName());
        SQLiteDb database = new SQLiteDb(activity);
        assertEquals(2, database.getViruses().size());
        for (Pojo_Malware_Types threat : database.getViruses()) {
            // the engine's find, and the test file found inside the other archive: each names its own archive
            assertEquals(threat.getMalTypeName().endsWith("readme.txt") ? docs.getPath() : infected.getPath(), threat.getZipFilePath());
        }
    }
}
