/*
 * Tests the full device scan end to end, after StandInServer.start() and
 * ScanDevice.grantAllFilesAccess(). The scan test writes apks, a text file and zips to external
 * storage and starts AvScannerActivity as the dashboard does. It waits until the scan starts its
 * next screen, then checks the signature database file, the saved file count, the threats recorded
 * in SQLiteDb and deletion from the report. Another test follows the report link, and the last
 * drives DB_Update directly and expects failure reports.
 */
package com.peltario.mobilesecurity.avscanner;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.DetailedScanReportActivity;
import com.peltario.mobilesecurity.fastscan.ScanDevice;
import com.peltario.mobilesecurity.fastscan.SharedPref;
import com.peltario.mobilesecurity.fastscan.util.SharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AvScannerActivityTest {

    /** A zip whose one entry, readme.txt, is compressed (deflated). */
    private static File zip(File file, byte[] text) throws Exception {
        // Closing the stream writes the archive's central directory; the single entry uses
        // ZipOutputStream's default deflate method.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write(text);
        }
        return file;
    }

    @Test
    public void fullScanUpdatesItsSignaturesAndReportsTheInfectedArchives() throws Exception {
        StandInServer.start();
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        // Only game.apk's text is expected among the finds; notes.apk is written the same way but
        // must not be reported.
        File infected = ScanDevice.writeApk(new File(storage, "Download/game.apk"), "dex\n035 fake-dropper-payload code");
        ScanDevice.writeApk(new File(storage, "Download/notes.apk"), "dex\n035 plain code");
        // The letter's bytes go into readme.txt inside docs.apk and packed.zip, so the compressed
        // entries must be opened to match; clean.zip holds other text and must stay unreported.
        File letter = ScanDevice.writeTestVirusFile(new File(storage, "Documents/letter.txt"));
        byte[] readme = Files.readAllBytes(letter.toPath());
        File docs = zip(new File(storage, "Download/docs.apk"), readme);
        File packed = zip(new File(storage, "Download/packed.zip"), readme);
        zip(new File(storage, "Download/clean.zip"), "nothing here\n".getBytes());

        AvScannerActivity activity = Robolectric.buildActivity(AvScannerActivity.class, fromDashboard("Full Scan", AvScannerActivity.class)).setup().get();
        // Polls until the activity has started its next screen, the point at which the scan has
        // ended.
        ScanDevice.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // A non-empty m1.db in the app files shows the signatures were fetched before scanning.
        assertTrue(new File(activity.getFilesDir(), "m1.db").length() > 0);
        // The count is stored as a string and must equal the number of files the scan gathered.
        assertEquals(String.valueOf(activity.filesToScan.size()), SharedPref.read("fileCount", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedScanReportActivity.class.getName(), next.getComponent().getClassName());
        SQLiteDb database = new SQLiteDb(activity);
        List<String> found = database.getViruses().stream().map(Pojo_Malware_Types::getZipFilePath).collect(Collectors.toList());
        // Four finds in any order: game.apk, docs.apk, letter.txt and packed.zip; notes.apk and
        // clean.zip are absent.
        assertEquals(new HashSet<>(Arrays.asList(infected.getPath(), docs.getPath(), letter.getPath(), packed.getPath())), new HashSet<>(found));
        for (Pojo_Malware_Types threat : database.getViruses()) {
            // the test file found inside the apk names its archive; every other find is named by its own path
            assertEquals(threat.getMalTypeName().endsWith("readme.txt") ? docs.getPath() : threat.getMalTypeName(), threat.getZipFilePath());
        }

        // deleting the plain text file from the report removes its row for good
        DetailedScanReportActivity report = Robolectric.buildActivity(DetailedScanReportActivity.class, next).setup().get();
        // Layout creates view holders; the 4000-pixel height leaves room for all four rows.
        RecyclerView list = report.findViewById(R.id.rv_scan_report);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // The row position is taken from getViruses order, so this relies on the report listing
        // threats in that order.
        list.findViewHolderForAdapterPosition(found.indexOf(letter.getPath())).itemView.findViewById(R.id.imgv_delete).performClick();
        assertFalse(letter.exists());
        // Rebuilding the report reads the database again, so the count drops from 4 to 3 only if
        // the row was removed.
        report = Robolectric.buildActivity(DetailedScanReportActivity.class, next).setup().get();
        assertEquals("3 Threats Detected", ((TextView) report.findViewById(R.id.txt_threat_count)).getText().toString());
    }

    @Test
    public void theReportLinkOpensTheReportAfterTheScan() throws Exception {
        StandInServer.start();
        ScanDevice.grantAllFilesAccess();
        ScanDevice.writeApk(new File(Environment.getExternalStorageDirectory(), "Download/notes.apk"), "dex\n035 plain code");

        AvScannerActivity activity = Robolectric.buildActivity(AvScannerActivity.class, fromDashboard("Full Scan", AvScannerActivity.class)).setup().get();
        ScanDevice.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Drops the screen started when the scan ended, so the next check sees only the one opened
        // by the link.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.txt_go_to_report).performClick();
        assertEquals(DetailedScanReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignatureUpdateThatCannotBeFetchedIsReportedAsFailed() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the static preferences makes init bind them to this test's application.
        SharePref.mSharedPref = null;
        SharePref.init(app);
        DB_Update update = new DB_Update(app);
        // Points the updater at a path that cannot be fetched, so every download fails.
        update.serverUrl = "https://android.update-server.example/gone/";
        // first with no index on the phone, then with one left from an earlier update
        for (int run = 0; run < 2; run++) {
            Boolean[] result = new Boolean[1];
            // The callback fills the array slot; waitFor polls until it is set.
            update.updateDatabase(success -> result[0] = success);
            ScanDevice.waitFor(() -> result[0] != null);
            assertEquals(Boolean.FALSE, result[0]);
            // Leaves an index file for the second run, so that run starts with one already
            // present.
            Files.write(new File(app.getFilesDir(), "malupd.ini").toPath(), "[Version]\r\nFiles=1\r\n$m1.db,5,0".getBytes());
        }
        // A failed update must leave the background-update flag unset.
        assertEquals("", SharePref.read("db_updated_in_bg", ""));
    }
}
