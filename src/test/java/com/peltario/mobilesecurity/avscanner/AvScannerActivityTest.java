package com.peltario.mobilesecurity.avscanner;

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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AvScannerActivityTest {

    /** An APK whose classes.dex is stored as is, so its bytes stand in the file. */
    static File writeApk(File file, String dexText) throws Exception {
        file.getParentFile().mkdirs();
        byte[] dex = dexText.getBytes(StandardCharsets.US_ASCII);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            ZipEntry entry = new ZipEntry("classes.dex");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(dex.length);
            CRC32 crc = new CRC32();
            crc.update(dex);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(dex);
        }
        return file;
    }

    @Test
    public void fullScanUpdatesItsSignaturesAndReportsTheInfectedApk() throws Exception {
        StandInServer.start();
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File infected = writeApk(new File(storage, "Download/game.apk"), "dex\n035 fake-dropper-payload code");
        writeApk(new File(storage, "Download/notes.apk"), "dex\n035 plain code");

        AvScannerActivity activity = Robolectric.buildActivity(AvScannerActivity.class).setup().get();
        ScanDevice.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertTrue(new File(activity.getFilesDir(), "m1.db").length() > 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedScanReportActivity.class.getName(), next.getComponent().getClassName());
        SQLiteDb database = new SQLiteDb(activity);
        assertEquals(1, database.getViruses().size());
        assertEquals(infected.getPath(), database.getViruses().get(0).getZipFilePath());
    }
}
