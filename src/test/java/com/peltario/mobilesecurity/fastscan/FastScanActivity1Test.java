/*
 * Runs the fast scan end to end over files written to Robolectric's external storage and checks
 * what it records. Each test grants all files access through ScanDevice and plants files holding
 * the detector's test string: plain, zipped, zip inside zip, or inside a multi-entry zip. It then
 * starts FastScanActivity1 with the dashboard intent and pumps the main looper until the activity
 * finishes. Results are read back from SQLiteDb, SharedPref and the activity's views. The first
 * test also opens the report the scan started and deletes a found file from it.
 */
package com.peltario.mobilesecurity.fastscan;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.database.SQLiteDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FastScanActivity1Test {

    @Test
    public void fastScanFindsThePlantedFilesAndTheReportDeletesThem() throws Exception {
        // Must run before any file is written: it installs the key store provider, adds the
        // external dir and allows MANAGE_EXTERNAL_STORAGE.
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File planted = ScanDevice.writeTestVirusFile(new File(storage, "Download/readme.txt"));
        // A clean file is scanned but not recorded, which is why exactly two threats are expected
        // below.
        new FileWriter(new File(storage, "Download/clean.txt")).append("nothing here\n").close();
        // The infected file under tmp is only a source for the zip entry and is deleted right
        // after, so the archive is the only place it remains.
        File inner = ScanDevice.writeTestVirusFile(new File(storage, "tmp/inside.txt"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "Download/archive.zip")))) {
            zip.putNextEntry(new ZipEntry("inside.txt"));
            zip.write(Files.readAllBytes(inner.toPath()));
        }
        inner.delete();

        FastScanActivity1 activity = Robolectric.buildActivity(FastScanActivity1.class, fromDashboard("Fast Scan", FastScanActivity1.class)).setup().get();
        // The scan runs in the background; waitFor sleeps 50 ms and idles the main looper up to
        // 400 times, about 20 s, and the assertions below fail if the activity never finishes.
        ScanDevice.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedScanReportActivity.class.getName(), next.getComponent().getClassName());

        SQLiteDb database = new SQLiteDb(activity);
        // The plain file comes first and the archive second. The plain hit's path is read from
        // getZipFilePath, while the archive hit's path is read from getMalTypeName.
        assertEquals(2, database.getViruses().size());
        assertEquals(planted.getPath(), database.getViruses().get(0).getZipFilePath());
        assertEquals(storage + "/Download/archive.zip", database.getViruses().get(1).getMalTypeName());
        // Two hits, so the count stored under AppConstants.countMalFile is 2.
        assertEquals(2, SharedPref.read(AppConstants.countMalFile, 0));
        // The file count is stored as text, equal to the size of the activity's filesToScan list.
        assertEquals(String.valueOf(activity.filesToScan.size()), SharedPref.read("fileCount", ""));

        // The report is opened with the very intent the scan started, as the app would open it.
        DetailedScanReportActivity report = Robolectric.buildActivity(DetailedScanReportActivity.class, next).setup().get();
        assertEquals("2 Threats Detected", ((TextView) report.findViewById(R.id.txt_threat_count)).getText().toString());
        RecyclerView list = report.findViewById(R.id.rv_scan_report);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is the plain file, so deleting it removes the file from storage, drops its
        // database row and lowers the shown count from 2 to 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_delete).performClick();
        assertFalse(planted.exists());
        assertEquals(1, database.getViruses().size());
        assertEquals("1 Threats Detected", ((TextView) report.findViewById(R.id.txt_threat_count)).getText().toString());
    }

    @Test
    public void theFirstFileIsShownWithTheCount() throws Exception {
        ScanDevice.grantAllFilesAccess();
        File note = new File(Environment.getExternalStorageDirectory(), "Download/note.txt");
        note.getParentFile().mkdirs();
        new FileWriter(note).append("nothing here\n").close();

        FastScanActivity1 activity = Robolectric.buildActivity(FastScanActivity1.class, fromDashboard("Fast Scan", FastScanActivity1.class)).setup().get();
        ScanDevice.waitFor(activity::isFinishing);
        // Only note.txt exists, so it is both the first file shown and the whole count, giving "1
        // files scanned out of 1"; trim drops any padding around the text.
        assertEquals(note.getPath(), ((TextView) activity.findViewById(R.id.txt_appname)).getText().toString().trim());
        assertEquals("1 files scanned out of 1", ((TextView) activity.findViewById(R.id.txt_scan_count)).getText().toString().trim());
    }

    @Test
    public void anArchiveInsideAnArchiveIsCheckedByItsEntry() throws Exception {
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File text = ScanDevice.writeTestVirusFile(new File(storage, "tmp/readme.doc"));
        // The inner zip is built in memory, so only outer.zip exists on storage and the infected
        // bytes sit two archive levels deep.
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(inner)) {
            zip.putNextEntry(new ZipEntry("readme.doc"));
            zip.write(Files.readAllBytes(text.toPath()));
        }
        text.delete();
        new File(storage, "Download").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "Download/outer.zip")))) {
            zip.putNextEntry(new ZipEntry("inner.zip"));
            zip.write(inner.toByteArray());
        }

        FastScanActivity1 activity = Robolectric.buildActivity(FastScanActivity1.class, fromDashboard("Fast Scan", FastScanActivity1.class)).setup().get();
        ScanDevice.waitFor(activity::isFinishing);
        assertEquals(1, new SQLiteDb(activity).getViruses().size());
        // The hit is recorded at extract_zip/inner.zip under storage, so the outer archive was
        // extracted there and the inner zip was judged by its entry.
        assertEquals(storage + "/extract_zip/inner.zip", new SQLiteDb(activity).getViruses().get(0).getZipFilePath());
    }

    @Test
    public void anArchiveTooLargeToExtractIsCheckedByItsFirstEntry() throws Exception {
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File text = ScanDevice.writeTestVirusFile(new File(storage, "tmp/readme.txt"));
        // Random bytes hardly compress, so this entry keeps the archive above 20000 bytes; seed 1
        // makes the content the same on every run.
        byte[] photo = new byte[20000];
        new Random(1).nextBytes(photo);
        File archive = new File(storage, "Download/holiday.zip");
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write(Files.readAllBytes(text.toPath()));
            zip.putNextEntry(new ZipEntry("photo.jpg"));
            zip.write(photo);
        }
        text.delete();

        FastScanActivity1 activity = Robolectric.buildActivity(FastScanActivity1.class, fromDashboard("Fast Scan", FastScanActivity1.class)).setup().get();
        ScanDevice.waitFor(activity::isFinishing);
        assertEquals(1, new SQLiteDb(activity).getViruses().size());
        // Here the hit is recorded against the archive's own path, not an extracted copy.
        assertEquals(archive.getPath(), new SQLiteDb(activity).getViruses().get(0).getZipFilePath());
    }
}
