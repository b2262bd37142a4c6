/*
 * Robolectric tests of the quick scan screen and the receivers that start it. Apps are faked by
 * writing a one-entry zip to the cache directory and registering it as a package whose source
 * paths point there. Signatures are planted in those entries or in a file on external storage, and
 * results are read from the RptScan.dat report in the files directory and from the result dialog.
 * setUp runs AsyncTask work inline and resets the static MainActivity.strPackToScn, which the
 * screen and receivers share across tests.
 */
package com.peltario.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NPFastScanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Resets the shared static to "#" before each test; scheduled scans are expected to leave
        // it empty instead.
        MainActivity.strPackToScn = "#";
    }

    /** An APK holding entries with the given bytes, installed as a user app. */
    static File installApp(String packageName, String label, String entry, String content) throws Exception {
        // The zip is named after the package, so report paths read as cache directory, then
        // package.apk, then the entry name.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source path fields point at the zip, so the scanner opens it whichever field it
        // reads.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    private String report() throws Exception {
        // Reads the whole report as UTF-8 and throws if no scan has written it.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "RptScan.dat").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startScansInstalledAppsAndReportsTheThreat() throws Exception {
        installApp("com.example.bad", "Bad App", "classes.dex", "xxNP-PLACEHOLDER-S0xx");
        installApp("com.example.good", "Good App", "classes.dex", "clean code");
        NPFastScan scan = Robolectric.buildActivity(NPFastScan.class).setup().get();

        scan.findViewById(R.id.startprogress).performClick();
        // Drains the main looper so the scan's posted steps and the result dialog complete before
        // anything is checked.
        ShadowLooper.idleMainLooper();

        String report = report();
        // Each finding is written as package, then the zip path plus entry, then the signature
        // name, separated by #.
        assertTrue(report, report.contains("com.example.bad#" + app.getCacheDir() + "/com.example.bad.apk/classes.dex#NP.Placeholder.S0"));
        // Splitting on the signature prefix must give exactly two pieces, so the clean app adds no
        // finding.
        assertEquals(1, report.split("NP.Placeholder").length - 1);
        assertEquals("Virus Found   : 1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TxtVirusFound)).getText().toString());
        // The virus count is stored two digits wide, so one finding is saved as 01.
        assertEquals("01", app.getSharedPreferences("Scan_Time", 0).getString("VirCnt", ""));

        ShadowDialog.getLatestDialog().findViewById(R.id.BtnClose).performClick();
        // Closing the result dialog opens the report viewer and leaves a label for the bad
        // package, followed by $, in MainActivity.strRptLab.
        assertEquals(NPRptView.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.strRptLab.contains("com.example.bad$"));
    }

    @Test
    public void onlyTheCodeOfAnAppWhosePathHoldsDotSoIsScanned() throws Exception {
        // The signature sits in an assets text entry rather than in code, and the count is
        // expected to stay at 0.
        installApp("com.example.social", "Social", "assets/notes.txt", "xxNP-PLACEHOLDER-S0xx");
        NPFastScan scan = Robolectric.buildActivity(NPFastScan.class).setup().get();

        scan.findViewById(R.id.startprogress).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Virus Found   : 0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TxtVirusFound)).getText().toString());
    }

    @Test
    public void installedPackageIsScannedByTheReceiver() throws Exception {
        installApp("com.example.bad", "Bad App", "lib/x86/libbad.so", "NP-PLACEHOLDER-NC");
        // the manifest receiver for the broadcast, delivered as the system does (Robolectric drops its data scheme)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad"));
        String receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, added);

        // The receiver is expected to start the scan screen, and building that screen from the
        // started intent scans the new package's native library.
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(NPFastScan.class, started).setup();
        ShadowLooper.idleMainLooper();

        assertTrue(report().contains("com.example.bad#" + app.getCacheDir() + "/com.example.bad.apk/lib/x86/libbad.so#NP.Placeholder.NC"));
        // A single-package scan leaves the shared static at the value setUp gave it.
        assertEquals("#", MainActivity.strPackToScn);
    }

    /** A loose library on the card holding a signature of the screen's own database. */
    private static File plantOnCard() throws Exception {
        // Placed under Download on external storage, where a card scan reports it with the
        // Virus_On_Memory_Card label.
        File threat = new File(Environment.getExternalStorageDirectory(), "Download/tool.so");
        threat.getParentFile().mkdirs();
        Files.write(threat.toPath(), "..NP-PLACEHOLDER-N8..".getBytes(StandardCharsets.US_ASCII));
        return threat;
    }

    @Test
    public void sdCardScanOptionMakesStartScanTheCard() throws Exception {
        File threat = plantOnCard();
        // Scan option 2 in the default preferences makes the start button scan the card.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("scan_option", "2").commit();
        NPFastScan scan = Robolectric.buildActivity(NPFastScan.class).setup().get();
        scan.findViewById(R.id.startprogress).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(report().contains("Virus_On_Memory_Card#" + threat.getPath() + "#NP.Placeholder.N8"));
    }

    @Test
    public void scheduledScanCoversTheCard() throws Exception {
        File threat = plantOnCard();
        // The scheduled receiver gets an empty intent and is expected to start the scan screen,
        // whose intent is then used to build it.
        new NPOnChkDatabase().onReceive(app, new Intent());

        Robolectric.buildActivity(NPFastScan.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        assertTrue(report().contains("Virus_On_Memory_Card#" + threat.getPath() + "#NP.Placeholder.N8"));
        // A scheduled run is expected to clear the shared static.
        assertEquals("", MainActivity.strPackToScn);
    }

    @Test
    public void aMissingSignatureFileClosesTheScreen() throws Exception {
        // An empty s0.dat in the files directory must make the screen finish during setup and show
        // the loading toast.
        new File(app.getFilesDir(), "s0.dat").createNewFile();
        NPFastScan scan = Robolectric.buildActivity(NPFastScan.class).setup().get();
        assertTrue(scan.isFinishing());
        assertEquals("Loading Database.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScanNotificationOpensTheScanScreen() throws Exception {
        installApp("com.example.bad", "Bad App", "classes.dex", "clean code");
        new NPOnAccessReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // NOTIFICATION_ID is the receiver's own constant, so the lookup follows it if its value
        // changes.
        Notification shown = shadowOf(notifications).getNotification(NPOnAccessReceiver.NOTIFICATION_ID);
        assertEquals(NPFastScan.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Puts the static back to its setUp value so no change left by the receiver carries on.
        MainActivity.strPackToScn = "#";
    }

    @Test
    public void aFirstScanStoresTheCountItFound() throws Exception {
        installApp("com.example.good", "Good App", "classes.dex", "clean code");
        NPFastScan scan = Robolectric.buildActivity(NPFastScan.class).setup().get();
        scan.findViewById(R.id.startprogress).performClick();
        ShadowLooper.idleMainLooper();

        // A second screen, built after one full scan, must start with a progress bar maximum below
        // 200000.
        NPFastScan next = Robolectric.buildActivity(NPFastScan.class).setup().get();
        assertTrue(((ProgressBar) next.findViewById(R.id.progressbar_Horizontal)).getMax() < 200000);
    }
}
