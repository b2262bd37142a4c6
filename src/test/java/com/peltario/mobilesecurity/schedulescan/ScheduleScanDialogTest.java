/*
 * Runs the ScheduleScanDialog scan screen against apps and files built on the fly and checks what
 * it writes. Fake apps are zip files whose entries hold the first signature from raw/n0.dat,
 * registered through the shadow package manager by install. The screen is then started either from
 * the dashboard tile or with MainActivity.strPackToScn set beforehand. Each scan test waits for
 * but_fix_virus to become visible before reading RptScan.dat from the files directory, where each
 * find is one line of owner#path#signature name. The static MainActivity fields strPackToScn and
 * strRptLab carry state between the test and the screens.
 */
package com.peltario.mobilesecurity.schedulescan;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peltario.mobilesecurity.MainActivity;
import com.peltario.mobilesecurity.NPRptView;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.fastscan.ScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScanDialogTest {

    /** The bytes of the first signature of raw/n0.dat, the data the scan's engine loads. */
    public static String signatureText() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication()
                .getResources().openRawResource(R.raw.n0)));
        String line;
        // Leading lines starting with "#" are skipped, and the first other line holds the
        // signature. If the resource ends before such a line, readLine returns null and the call
        // on it throws NullPointerException.
        while ((line = reader.readLine()).startsWith("#")) { }
        // The hex digits are whatever follows the first '=', with surrounding spaces trimmed.
        String hex = line.substring(line.indexOf('=') + 1).trim();
        StringBuilder text = new StringBuilder();
        // Each pair of hex digits becomes one char of that value; for example, the pair "41"
        // parses to 65. An odd digit count makes substring throw at the last pair.
        for (int i = 0; i < hex.length(); i += 2) text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return text.toString();
    }

    /**
     * Registers a package whose source and public source dirs both point at the given file, so
     * code that opens an app's sourceDir reads this zip. Unlike install in
     * MainActivitySecurePayTest, it adds no launcher, label or installer.
     */
    public static void install(String packageName, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.name = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void scanOfTheInstalledAppsReportsInfectedCodeToTheReportScreen() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File apk = new File(dir, "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : new String[]{"classes.dex", "lib/x86/libgame.so"}) {
                zip.putNextEntry(new ZipEntry(entry));
                // Both entries get the same bytes, a "dex\n035 " prefix followed by the signature
                // text, so either one can be reported.
                zip.write(("dex\n035 " + signatureText()).getBytes());
            }
        }
        install("com.example.game", apk);
        // The screen is opened through the Intent sent by the dashboard's "Scan Apps" tile.
        ScheduleScanDialog activity = Robolectric.buildActivity(ScheduleScanDialog.class,
                fromDashboard("Scan Apps", ScheduleScanDialog.class)).setup().get();
        View fix = activity.findViewById(R.id.but_fix_virus);
        // ScanDevice.waitFor is handed a check on the fix button's visibility, and nothing below
        // reads results until that check holds.
        ScanDevice.waitFor(() -> fix.getVisibility() == View.VISIBLE);
        assertEquals("Your device is infected.", ((TextView) activity.findViewById(R.id.tv_devicesecure)).getText().toString());
        String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "RptScan.dat").toPath()));
        // each find is a line of its own
        List<String> lines = Arrays.asList(report.split(System.lineSeparator()));
        // Each line joins, with #, the package name, the apk path with the entry name appended
        // after a slash, and the name under which the signature is reported.
        assertTrue(report, lines.contains("com.example.game#" + dir + "/game.apk/classes.dex#NP.Placeholder.N0"));
        assertTrue(report, lines.contains("com.example.game#" + dir + "/game.apk/lib/x86/libgame.so#NP.Placeholder.N0"));

        // The fix button opens NPRptView and leaves MainActivity.strRptLab holding the signature
        // name followed by "_NPAV_".
        fix.performClick();
        assertEquals(NPRptView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.strRptLab.contains("NP.Placeholder.N0_NPAV_"));
    }

    @Test
    public void onlyTheCodeOfAnAppWhosePathHoldsDotSoIsScanned() throws Exception {
        // The file name com.example.social.apk contains ".so" inside ".social", while no entry
        // name does.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.example.social.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // notes.txt carries exactly the same bytes as classes.dex, so its absence from the
            // report comes from which entries are read, not from their content.
            for (String entry : new String[]{"classes.dex", "assets/notes.txt"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(("dex\n035 " + signatureText()).getBytes());
            }
        }
        install("com.example.social", apk);
        ScheduleScanDialog activity = Robolectric.buildActivity(ScheduleScanDialog.class,
                fromDashboard("Scan Apps", ScheduleScanDialog.class)).setup().get();
        ScanDevice.waitFor(() -> activity.findViewById(R.id.but_fix_virus).getVisibility() == View.VISIBLE);
        String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "RptScan.dat").toPath()));
        // apk's toString is the full path, so the line must name this file's classes.dex entry.
        assertTrue(report, report.contains(apk + "/classes.dex#NP.Placeholder.N0"));
        assertFalse(report, report.contains("notes.txt"));
    }

    @Test
    public void scheduledFullScanSearchesTheDeviceStorage() throws Exception {
        // Two files go under Download on the external storage: one holds the signature after an
        // "ELF " prefix, the other does not.
        File storage = Environment.getExternalStorageDirectory();
        File library = new File(storage, "Download/libgame.so");
        library.getParentFile().mkdirs();
        Files.write(library.toPath(), ("ELF " + signatureText()).getBytes());
        Files.write(new File(storage, "Download/libplain.so").toPath(), "ELF plain".getBytes());
        // strPackToScn is set before the activity is built, so the screen sees this value at
        // startup.
        MainActivity.strPackToScn = "StartScheduleYP:";

        // No dashboard Intent is used here; the mode comes only from strPackToScn.
        ScheduleScanDialog activity = Robolectric.buildActivity(ScheduleScanDialog.class).setup().get();
        ScanDevice.waitFor(() -> activity.findViewById(R.id.but_fix_virus).getVisibility() == View.VISIBLE);
        String report = new String(Files.readAllBytes(new File(activity.getFilesDir(), "RptScan.dat").toPath()));
        // Finds on storage use Virus_On_Memory_Card in place of a package name, followed by the
        // file's absolute path.
        assertTrue(report, report.contains("Virus_On_Memory_Card#" + library + "#NP.Placeholder.N0"));
        assertFalse(report, report.contains("libplain"));

        // the abort dialog counts the infected file out of the clean ones
        activity.findViewById(R.id.button_abort).performClick();
        Dialog abort = ShadowDialog.getLatestDialog();
        // fileCount and virusCount are the screen's own tallies. For example, 6 files with 1
        // infected gives clean 5, shown as " 5" and as "5  Files Are Virus Free." with two spaces.
        int clean = activity.fileCount - activity.virusCount;
        assertTrue(activity.virusCount > 0);
        assertEquals(" " + clean, ((TextView) abort.findViewById(R.id.tv_virus_clean_cnt)).getText().toString());
        assertEquals(clean + "  Files Are Virus Free.", ((TextView) abort.findViewById(R.id.tv_scanprotect)).getText().toString());
    }

    @Test
    public void theScanWaitsForTheAnswerToTheStartPrompt() throws Exception {
        // strPackToScn "#" plus an empty updatedb.dat in the files directory set up the path on
        // which a start prompt appears before scanning.
        MainActivity.strPackToScn = "#";
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "updatedb.dat").toPath(), new byte[0]);
        ScheduleScanDialog activity = Robolectric.buildActivity(ScheduleScanDialog.class).setup().get();
        // Right after setup no backgroundTask exists yet, while the prompt is still unanswered.
        assertNull(activity.backgroundTask);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.backgroundTask);
    }

    @Test
    public void onAListedMakerTheAppsGoToPlayProtectInsteadOfTheEngine() throws Exception {
        // Sets the manufacturer reported by Build to one of the values the screen treats
        // specially.
        ShadowBuild.setManufacturer("vivo");
        ScheduleScanDialog activity = Robolectric.buildActivity(ScheduleScanDialog.class).setup().get();
        // Waits until the screen has logged under the tag checkMaliciousPackage1.
        ScanDevice.waitFor(() -> !ShadowLog.getLogsForTag("checkMaliciousPackage1").isEmpty());
        // Play services is a device service: its harmful-apps reply does not come on this host
        assertFalse(ShadowLog.getLogsForTag("checkMaliciousPackage1").isEmpty());
        // On this path lay_linear stays GONE and no RptScan.dat is written, showing that the
        // engine scan did not run.
        assertEquals(View.GONE, activity.findViewById(R.id.lay_linear).getVisibility());
        assertFalse(new File(activity.getFilesDir(), "RptScan.dat").exists());
    }
}
