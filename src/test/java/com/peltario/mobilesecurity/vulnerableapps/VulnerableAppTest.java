/*
 * Robolectric tests for the screen that lists apps installed from outside a store. install() fakes
 * a package with an APK file, an icon and a recorded installer; the screen is then started and its
 * list, search box, uninstall button and info dialog are checked. The list comes from the package
 * manager at start-up. Uninstalling goes through an activity started for result, and the test
 * removes the package itself before delivering the result, as a phone's installer would.
 */
package com.peltario.mobilesecurity.vulnerableapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VulnerableAppTest {

    /**
     * JUnit makes a new instance for each test, so app and pm belong to that test's environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    /** Installs an app with its APK file, icon and the installer a phone records for it. */
    private void install(String packageName, CharSequence label, String installer, int flags, long apkBytes) throws Exception {
        // APKs are named after the package in the cache dir; setLength gives the exact byte size
        // the list shows.
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(apkBytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        // The installer is recorded both the older way and as install source info, so either
        // lookup sees it.
        pm.setInstallerPackageName(packageName, installer);
        shadowOf(pm).setInstallSourceInfo(packageName, installer, installer);
    }

    /** The system package installer, which answers uninstall requests on a phone. */
    private void installUninstaller() throws Exception {
        // The installer app itself is a system package with no installer.
        install("com.google.android.packageinstaller", "Package installer", null, ApplicationInfo.FLAG_SYSTEM, 1024);
        ComponentName uninstaller = new ComponentName("com.google.android.packageinstaller",
                "com.android.packageinstaller.UninstallerActivity");
        shadowOf(pm).addActivityIfNotPresent(uninstaller);
        // The filter matches the uninstall request: ACTION_UNINSTALL_PACKAGE, the default category
        // and a package: URI; without it the request finds no activity, as the second test shows.
        IntentFilter filter = new IntentFilter(Intent.ACTION_UNINSTALL_PACKAGE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(pm).addIntentFilterForActivity(uninstaller, filter);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Works only for positions whose view holders exist, that is rows already laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void sideLoadedAppsAreListedSearchedAndAnUninstalledOneLeavesTheList() throws Exception {
        installUninstaller();
        String installer = "com.google.android.packageinstaller";
        // Of the five apps, only the two that are not system, not from the store and not
        // com.npav.tms are expected in the list, sorted by label.
        install("com.example.torrentbox", "Torrent Box", installer, 0, 3670016);
        install("com.example.alpha", "Alpha Tool", installer, 0, 1048576);
        install("com.example.notes", "Notes", "com.android.vending", 0, 1048576);
        install("com.example.vendor", "Vendor Tool", installer, ApplicationInfo.FLAG_SYSTEM, 1048576);
        install("com.npav.tms", "Excluded", installer, 0, 1048576);

        // Starts with the intent the dashboard would send.
        VulnerableApp activity = Robolectric.buildActivity(VulnerableApp.class,
                MainActivitySecurePayTest.fromDashboard("Vulnerable Apps", VulnerableApp.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha Tool", text(list, 0, R.id.textView));
        assertEquals("Torrent Box", text(list, 1, R.id.textView));
        assertEquals("com.example.torrentbox", text(list, 1, R.id.txt_package));
        // 3670016 bytes is 3.5 × 1048576, shown as 03.50 MB with a two-digit whole part.
        assertEquals("03.50 MB", text(list, 1, R.id.txt_size));

        EditText search = activity.findViewById(R.id.edt_search);
        search.setText("Tor");
        // Idling lets the search result reach the list before it is counted.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_uninstall).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        assertEquals("package:com.example.torrentbox", request.intent.getDataString());
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        // 12 is the request code the result comes back with.
        assertEquals(12, request.requestCode);

        // The package is removed before RESULT_OK is delivered; once the search is cleared, only
        // Alpha Tool is left.
        shadowOf(pm).deletePackage("com.example.torrentbox");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        search.setText("");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alpha Tool", text(list, 0, R.id.textView));
    }

    @Test
    public void uninstallWithoutAnUninstallerOnlyTellsSo() throws Exception {
        install("com.example.alpha", "Alpha Tool", "com.google.android.packageinstaller", 0, 1048576);
        VulnerableApp activity = Robolectric.buildActivity(VulnerableApp.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_uninstall).performClick();
        // With no activity to answer the uninstall request, only a toast appears: nothing is
        // started and the list keeps its row.
        assertEquals("Application Not Found!!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aSideLoadedAppWithAStyledLabelIsListed() throws Exception {
        android.text.SpannableString label = new android.text.SpannableString("Alpha Tool");
        // The bold span covers the first five characters; the row must still read as the plain
        // label.
        label.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, 5, 0);
        install("com.example.alpha", label, "com.google.android.packageinstaller", 0, 1048576);
        VulnerableApp activity = Robolectric.buildActivity(VulnerableApp.class).setup().get();
        assertEquals("Alpha Tool", text(activity.findViewById(R.id.recyclerView), 0, R.id.textView));
    }

    @Test
    public void infoDialogShowsOnItsDayAndClosingItRetiresIt() {
        // Today's date under the vulnerable-apps key, in the day format the screen compares
        // against, makes the dialog due on this start.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        app.getSharedPreferences("FeatureInfoPrefs", Context.MODE_PRIVATE).edit()
                .putString("infodialog_vulapps_info", today).commit();

        Robolectric.buildActivity(VulnerableApp.class).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.imgv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Closing overwrites the stored day with a fixed value, so the dialog does not come back.
        assertEquals("04-04-1990", app.getSharedPreferences("FeatureInfoPrefs", Context.MODE_PRIVATE)
                .getString("infodialog_vulapps_info", ""));
    }
}
