/*
 * Checks that tapping delete on an app threat in the scan report asks the system to uninstall that
 * package and leaves the report row in place. The test installs a package, stores one malware
 * report row for it through SQLiteDb, and opens DetailedScanReportActivity. It then lays out the
 * list so the first row has a view holder, clicks that row's delete icon, and inspects the intent
 * that was started and the threat count text.
 */
package com.peltario.mobilesecurity.fastscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.schedulescan.ScheduleScanDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailedScanReportActivityTest {

    @Test
    public void deletingAnAppThreatAsksToUninstallIt() {
        ScheduleScanDialogTest.install("com.example.game", new File("/data/app/game.apk"));
        // The row's package and path match the installed package, so the report treats it as an
        // app threat rather than a file.
        new SQLiteDb(RuntimeEnvironment.getApplication()).addMalwareScanReport("18-12-2026 10:00:00",
                "Game", "com.example.game", "App", "/data/app/game.apk");

        DetailedScanReportActivity report = Robolectric.buildActivity(DetailedScanReportActivity.class).setup().get();
        RecyclerView list = report.findViewById(R.id.rv_scan_report);
        // Without measure and layout the RecyclerView has no attached rows, and
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgv_delete).performClick();

        // getNextStartedActivity removes and returns the intent the click queued, so this is the
        // uninstall request itself.
        Intent uninstall = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // The data string is the package URI, "package:" followed by the installed package name.
        assertEquals("package:com.example.game", uninstall.getDataString());
        // the app is still installed until the user confirms: its row stays
        assertEquals("1 Threats Detected", ((TextView) report.findViewById(R.id.txt_threat_count)).getText().toString());
    }
}
