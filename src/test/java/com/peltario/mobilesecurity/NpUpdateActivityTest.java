/*
 * Robolectric tests of NpUpdateActivity, which fetches signature files from the server
 * StandInServer runs. update() starts a fresh activity, presses start, lets the inline AsyncTask
 * work and the main looper finish, checks the success status and returns the activity's
 * bytesDownloaded. Repeated runs show that a file is fetched again only when it differs from the
 * served copy.
 */
package com.peltario.mobilesecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NpUpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs the update from the start button; returns the bytes it downloaded. */
    private int update() {
        // A new activity each run, so bytesDownloaded counts that run alone.
        NpUpdateActivity update = Robolectric.buildActivity(NpUpdateActivity.class).setup().get();
        update.findViewById(R.id.startBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Each run must end on the success text; a failed run stops the test here.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_status)).getText().toString()
                .startsWith("Updated successfully on :"));
        return update.bytesDownloaded;
    }

    @Test
    public void downloadsTheSignatureFilesWhoseChecksumOrSizeDiffer() throws Exception {
        byte[] served = Files.readAllBytes(new File(StandInServer.data(), "update/m1.db.bin").toPath());
        File local = new File(app.getFilesDir(), "m1.db");

        update();
        assertArrayEquals(served, Files.readAllBytes(local.toPath()));

        byte[] damaged = served.clone();
        // Flipping the lowest bit of the first byte keeps the file size, so only the checksum
        // shows the change, and the next update must still replace the file.
        damaged[0] ^= 1;
        Files.write(local.toPath(), damaged);
        update();
        assertArrayEquals(served, Files.readAllBytes(local.toPath()));

        // in step: only the index is fetched
        assertEquals(new File(app.getFilesDir(), "malupd.ini").length(), update());
        // The status text after the prefix and its newline is the date stored as UPD_DATE in
        // "UPDPREF".
        assertEquals(app.getSharedPreferences("UPDPREF", 0).getString("UPD_DATE", "x"), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_update_status)).getText().toString().substring("Updated successfully on :\n".length()));
    }

    @Test
    public void showsTheStoredLastUpdateDate() {
        app.getSharedPreferences("UPDPREF", 0).edit().putString("UPD_DATE", "18-Dec-2026").commit();
        NpUpdateActivity update = Robolectric.buildActivity(NpUpdateActivity.class).setup().get();
        // On start the screen shows the stored UPD_DATE after "Last update date : ".
        assertEquals("Last update date : 18-Dec-2026", ((TextView) update.findViewById(R.id.tvUpdateDate)).getText().toString());
    }
}
