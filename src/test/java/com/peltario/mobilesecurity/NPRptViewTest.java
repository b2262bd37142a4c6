/*
 * Robolectric tests of NPRptView, the screen that lists a saved scan report and acts on each
 * finding. setUp writes RptScan.dat into the app's files directory with two "#"-separated
 * findings, one naming a file on external storage and one naming an app package, then builds and
 * resumes the activity so its list is filled from that file. Tests tap rows, answer dialogs, pause
 * and resume the activity or press back, then read RptScan.dat again to see which lines were
 * removed. The upload tests send the findings to the server StandInServer runs and read what it
 * saved.
 */
package com.peltario.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NPRptViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File threat;
    private ActivityController<NPRptView> controller;
    private NPRptView view;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // The finding must name a real file so the delete test can show it is gone, and mkdirs
        // covers an external storage root that does not exist yet.
        threat = new File(Environment.getExternalStorageDirectory(), "tool.so");
        threat.getParentFile().mkdirs();
        threat.createNewFile();
        // Only the two lines with three '#'-separated fields are expected as rows; the title, scan
        // time and "Scanning Finished." lines stay out of the list, which is why the count is 2.
        String report = "Full Scan Report\nScan Time  : 18-12-2026 10:00:00\n"
                + "Virus_On_Memory_Card#" + threat.getPath() + "#NP.Placeholder.N8\n"
                + "com.example.bad#/data/app/bad.apk/classes.dex#NP.Placeholder.S0\nScanning Finished.\n";
        Files.write(new File(app.getFilesDir(), "RptScan.dat").toPath(), report.getBytes(StandardCharsets.UTF_8));
        // setup() runs create, start and resume, so the report has been read before the list view
        // is looked up.
        controller = Robolectric.buildActivity(NPRptView.class).setup();
        view = controller.get();
        list = (ListView) view.findViewById(R.id.idHListView);
    }

    /**
     * Reads the file from disk on each call, so assertions see what the activity wrote back.
     */
    private String report() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "RptScan.dat").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void listsTheReportEntries() {
        assertEquals(2, list.getAdapter().getCount());
        // Rows keep file order: row 1 is the app finding, whose third field is stored as
        // "contents" and whose first field is stored as "from".
        assertEquals("NP.Placeholder.S0", NPRptView.myArrayList.get(1).get("contents"));
        assertEquals("com.example.bad", NPRptView.myArrayList.get(1).get("from"));
    }

    @Test
    public void deletingACardEntryDeletesTheFileAndItsLine() throws Exception {
        // Tapping the card finding only asks for confirmation; the positive button is what
        // deletes.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the button posted to the main looper before anything is checked.
        ShadowLooper.idleMainLooper();

        assertFalse(threat.exists());
        assertFalse(report().contains("tool.so"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anAppEntryAsksToUninstallTheAppAndDropsItsEntry() throws Exception {
        // An app finding is not removed directly: the activity starts the system uninstaller with
        // a package: URI.
        list.performItemClick(null, 1, 1);
        Intent uninstall = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        // Pausing and resuming plays the return from the uninstaller; com.example.bad is not
        // installed in this test, so on resume its line leaves the file and its row leaves the
        // list.
        controller.pause().resume();
        assertFalse(report().contains("com.example.bad"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void backDropsTheReportAndGoesHome() {
        // Back deletes RptScan.dat, starts MainActivity and finishes this screen.
        view.onBackPressed();
        assertFalse(new File(app.getFilesDir(), "RptScan.dat").exists());
        assertEquals(com.peltario.mobilesecurity.activity.MainActivity.class.getName(),
                shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }

    private String uploadReply() {
        // AsyncTask work runs inline on the calling thread, so after the click and one idle the
        // upload has finished and its reply dialog is showing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        view.findViewById(R.id.url_lay).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void uploadSendsTheLicenceAndFindingsAndShowsTheReceipt() throws Exception {
        // The licence key the upload must carry is stored under preferences "EXP_Dt", key "Key".
        app.getSharedPreferences("EXP_Dt", 0).edit().putString("Key", "KEY-1234-5678").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The findings sent are the static MainActivity.strRptLab, set here after MainActivity is
        // set up.
        MainActivity.strRptLab = "com.example.bad$/data/app/bad.apk/classes.dex$NP.Placeholder.S0_NPAV_";
        // The reply must be exactly this sentence; group 1 holds the report number, which names
        // the file the server saved.
        Matcher receipt = Pattern.compile("Report (\\d+) received, thank you.").matcher(uploadReply());
        assertTrue(receipt.matches());
        String stored = new String(Files.readAllBytes(new File(StandInServer.data(), "received/reports/report-" + receipt.group(1) + ".txt").toPath()),
                StandardCharsets.UTF_8);
        // The saved request holds one name=value per line, so the licence field is followed by a
        // newline.
        assertTrue(stored.contains("txtLic=KEY-1234-5678\n"));
        assertTrue(stored.contains("txtVirEntries=" + MainActivity.strRptLab));
    }

    @Test
    public void aReplyWithoutAReceiptIsAnError() {
        // With an empty findings string the test expects the error text instead of a receipt.
        MainActivity.strRptLab = "";
        assertEquals("Error in Submitting Report", uploadReply());
    }

    @Test
    public void cancellingTheUninstallKeepsTheAppsEntry() throws Exception {
        // Here the package exists, so when the uninstaller returns without removing it the entry
        // must stay in both the file and the list.
        NPFastScanTest.installApp("com.example.bad", "Bad App", "classes.dex", "clean code");
        list.performItemClick(null, 1, 1);
        controller.pause().resume();
        assertTrue(report().contains("com.example.bad"));
        assertEquals(2, list.getAdapter().getCount());
    }
}
