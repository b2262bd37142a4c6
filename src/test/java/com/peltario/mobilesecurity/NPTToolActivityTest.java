/*
 * Robolectric tests of the tool box grid NPTToolActivity and its detail page
 * NPTToolDetailActivity. Each grid item is an icon file name, and tap finds the item by that name
 * and clicks it as the grid would. What a tap does depends on whether the tool's package is
 * installed: a missing one opens a detail page whose install button downloads the package from the
 * server StandInServer runs and hands it to the installer, while an installed one gets a dialog
 * that either checks for an update or launches the app. AsyncTask work runs inline, so a download
 * finishes within its click.
 */
package com.peltario.mobilesecurity;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.peltario.mobilesecurity.view.Phone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NPTToolActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NPTToolActivity toolBox;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Phone.forgetFileProviderRoots();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        toolBox = Robolectric.buildActivity(NPTToolActivity.class, fromDashboard("Tool Box", NPTToolActivity.class)).setup().get();
        grid = toolBox.findViewById(R.id.grid_view);
    }

    private void tap(String icon) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Adapter items are icon file names such as "notes.png"; a freshly made item view is
            // passed as the clicked view.
            if (grid.getAdapter().getItem(i).equals(icon)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        // Idling lets posted work run, such as a dialog being shown or an activity started.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anAppNotInstalledOpensItsInstallPage() throws Exception {
        assertEquals(3, grid.getAdapter().getCount());
        // The item view is an ImageView laid out with a positive width.
        assertTrue(((ImageView) grid.getAdapter().getView(0, null, grid)).getLayoutParams().width > 0);
        tap("notes.png");
        Intent detail = shadowOf(toolBox).getNextStartedActivity();
        // The detail page learns which tool to show from the "PackageName" extra.
        assertEquals("com.example.notes", detail.getStringExtra("PackageName"));

        NPTToolDetailActivity page = Robolectric.buildActivity(NPTToolDetailActivity.class, detail).setup().get();
        assertEquals("Notes", ((TextView) page.findViewById(R.id.tv_tool_name)).getText().toString());
        assertEquals("Version : 2.0", ((TextView) page.findViewById(R.id.tv_tool_version)).getText().toString());

        // the package the server offers
        File served = new File(StandInServer.data(), "update/notes.apk");
        Files.write(served.toPath(), "notes package".getBytes());
        // The finally block deletes the file even if the click throws, so no other test finds a
        // notes package on the server.
        try {
            page.findViewById(R.id.btn_install).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            served.delete();
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // kept in the app's own storage, the installer reads it through the app's file provider
        assertEquals("content://com.peltario.mobilesecurity.provider/temp/temp.apk", install.getDataString());
        // The installer is granted read access to the content URI through this flag.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes saved under the cache directory are exactly the served file.
        assertEquals("notes package", new String(Files.readAllBytes(new File(app.getCacheDir(), "temp/temp.apk").toPath())));
    }

    @Test
    public void anInstalledAppAtTheListedVersionNeedsNoUpdate() {
        PackageInfo torch = new PackageInfo();
        torch.packageName = "com.example.torch";
        // Version 1.5 is taken to be the listed version for torch, so the update check finds
        // nothing newer.
        torch.versionName = "1.5";
        shadowOf(app.getPackageManager()).installPackage(torch);
        tap("torch.png");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application already Installed", shadowOf(dialog).getTitle().toString());
        // The positive button runs the update check, which ends in a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("New Updates are not Available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchingAnInstalledAppLeavesTheScreenFreeUntilItCloses() {
        PackageInfo torch = new PackageInfo();
        torch.packageName = "com.example.torch";
        torch.versionName = "1.5";
        shadowOf(app.getPackageManager()).installPackage(torch);
        ComponentName main = new ComponentName("com.example.torch", "com.example.torch.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER activity is registered so the installed package has an entry point to
        // start.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        tap("torch.png");
        // The negative button launches the installed app instead of checking for updates.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.torch.Main", shadowOf(toolBox).getNextStartedActivity().getComponent().getClassName());
        // The tool box stays open right after the launch and finishes only once the main looper
        // has run three seconds further.
        assertFalse(toolBox.isFinishing());
        shadowOf(toolBox.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(toolBox.isFinishing());
    }
}
