/*
 * Opens the update screen from the dashboard tile and has StandInServer serve the update. The file
 * update/m1.db.bin under StandInServer.data() must land byte for byte as m1.db in the app's files.
 * The done dialog and UPD_DATE must both carry today's date in "MMM d, yyyy" form. Pressing OK
 * sets UpdateAlert to "0" and puts the date on the screen. The second test stores a last check two
 * days old and expects the update to reach a dialog.
 */
package com.peltario.mobilesecurity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MDUpdateActivityTest {

    @Test
    public void updateFetchesTheSignaturesFromTheUpdateServer() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();

        MDUpdateActivity update = ScreensTest.fromDashboard("Update", MDUpdateActivity.class);
        update.findViewById(R.id.btnUpdate).performClick();
        // Polls for up to 300 × 50 ms, about 15 s, idling the main looper so the download's result
        // can show its dialog.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog done = ShadowDialog.getLatestDialog();
        // The date is formatted in the default locale, the same way the screen shows it, so the
        // strings compare equal.
        String today = new SimpleDateFormat("MMM d, yyyy").format(new Date());
        assertEquals("Updated successfully on :\n" + today,
                ((TextView) done.findViewById(R.id.tvCurrentUpdateDateNew)).getText().toString());
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.data(), "update/m1.db.bin").toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "m1.db").toPath()));
        assertEquals(today, app.getSharedPreferences("UPDPREF", 0).getString("UPD_DATE", ""));

        done.findViewById(R.id.buttonOk).performClick();
        assertEquals("0", app.getSharedPreferences("LoginPrefs", 0).getString("UpdateAlert", ""));
        assertTrue(((TextView) update.findViewById(R.id.tvUpdateDateNew)).getText().toString().endsWith(today));
    }

    @Test
    public void aLastCheckTwoDaysAgoStartsTheUpdate() throws Exception {
        StandInServer.start();
        MDUpdateActivity update = ScreensTest.fromDashboard("Update", MDUpdateActivity.class);
        // COMPARE_DATE_TIME is written in "MM/dd/yyyy HH:mm:ss" form, 2 × 86400000 ms, or 48
        // hours, before now. It is stored after the screen opens and before the click.
        RuntimeEnvironment.getApplication().getSharedPreferences("UPDPREF", 0).edit().putString("COMPARE_DATE_TIME",
                new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 86400000L))).commit();
        update.findViewById(R.id.btnUpdate).performClick();
        // waitFor asserts at the end, so the test fails if no dialog appears within about 10 s.
        ScreensTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }
}
