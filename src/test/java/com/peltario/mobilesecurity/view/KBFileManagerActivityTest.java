/*
 * Robolectric tests for the space analyser screen. Each test builds a fake phone through Phone: 16
 * GB of shared storage with 4 GB free, media rows, downloads, documents, two installed apps and
 * this app's own APK. It then starts the activity and reads the figures and the navigation it
 * produces. Background tasks run inline by default, so the screen is filled once start() returns.
 * Single tests swap the executor or the locale, or add a card or a second volume before starting.
 */
package com.peltario.mobilesecurity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;

import com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Volumes.class)
public class KBFileManagerActivityTest {

    File root;

    @Before
    public void setUpPhone() {
        // Runs each AsyncTask body at once on the calling thread, so results are ready when
        // setup() and the looper idle finish; the async test replaces this with a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Phone.storage(16, 4);
        // Sizes are in bytes: the two images come to 3 KB, which the first test expects as the
        // image total.
        Phone.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Phone.file(root, "DCIM/a.jpg", 2048));
        Phone.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Phone.file(root, "DCIM/b.jpg", 1024));
        Phone.media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Phone.file(root, "Music/song.mp3", 5120));
        Phone.media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Phone.file(root, "Movies/clip.mp4", 3072));
        Phone.file(root, "Download/report.pdf", 1024);
        Phone.file(root, "Download/notes.txt", 1024);
        Phone.file(root, "Documents/plan.doc", 3072);
        // The three APKs set up here (10 KB, 6 KB and 4 KB) add up to the 20 KB the first test
        // expects for apps.
        Phone.app("com.example.notes", "Notes", 10240, true, false);
        Phone.app("com.example.keyboard", "Keyboard", 6144, false, false);
        Phone.ownApk(4096);
    }

    /**
     * Starts the screen with the intent the dashboard would send, then advances the main looper by
     * 600 ms so delayed posts and task results delivered on it have run before any assertion.
     */
    private KBFileManagerActivity start() {
        KBFileManagerActivity activity = Robolectric.buildActivity(KBFileManagerActivity.class,
                MainActivitySecurePayTest.fromDashboard("Space Analyser", KBFileManagerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSpaceAndTheCountsAndSizesOfEachKind() {
        // The card is added before start() so the activity finds a second volume when it reads
        // storage.
        Phone.sdCard(8, 2);
        KBFileManagerActivity activity = start();

        assertEquals("Total Space: 16 GB", text(activity, R.id.textViewUsedSpacein));
        assertEquals("Free Space: 4 GB", text(activity, R.id.textViewFreeSpacein));
        // The bar is expected at 12, the 16 GB total minus the 4 GB free.
        assertEquals(12, ((ProgressBar) activity.findViewById(R.id.ProgressBar)).getProgress());
        assertEquals("Total Space: 8 GB", text(activity, R.id.textViewUsedSpacesd));
        assertEquals("Free Space: 2 GB", text(activity, R.id.textViewFreeSpacesd));
        // The card bar is expected at 600, which is the 6 GB used (8 total minus 2 free) times
        // 100; the later card tests follow the same pattern with 500 and 750.
        assertEquals(600, ((ProgressBar) activity.findViewById(R.id.ProgressBar1)).getProgress());

        assertEquals("2", text(activity, R.id.textViewImagecount));
        assertEquals("3 KB", text(activity, R.id.textimage_allsize));
        assertEquals("1", text(activity, R.id.textViewMusiccount));
        assertEquals("5 KB", text(activity, R.id.textmusic_allsize));
        assertEquals("1", text(activity, R.id.textViewVideoscount));
        assertEquals("3 KB", text(activity, R.id.textvideo_allsize));
        assertEquals("2", text(activity, R.id.textViewDownloadcount));
        assertEquals("2 KB", text(activity, R.id.textdownload_allsize));
        assertEquals("2", text(activity, R.id.textViewFavouritecount));
        assertEquals("4 KB", text(activity, R.id.textdocuments_allsize));
        assertEquals("2", text(activity, R.id.textViewAppscount));
        assertEquals("20 KB", text(activity, R.id.textapps_allsize));
    }

    @Test
    public void theAppFiguresAreWorkedOutOffTheMainThreadBehindTheWaitDialog() {
        List<Runnable> queued = new ArrayList<>();
        // Queues every task instead of running it, so the test can look at the screen while the
        // work is still pending.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        KBFileManagerActivity activity = start();
        // Before any task runs, the wait dialog is up and the app count is still blank.
        assertTrue(activity.progressDialog.isShowing());
        assertEquals("", text(activity, R.id.textViewAppscount));
        // Runs queued tasks one at a time, idling the main looper after each so its result is
        // posted back before the next runs; tasks queued meanwhile are drained too.
        while (!queued.isEmpty()) {
            queued.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("2", text(activity, R.id.textViewAppscount));
    }

    @Test
    public void aDocumentOver2GbIsCountedWithItsSize() {
        // Three GB of bytes is past the int range, so the size is built as a long; the count must
        // grow to 3 and the total read 3 GB beside the other 4 KB.
        Phone.file(root, "Documents/talk.ppt", 3L * 1024 * 1024 * 1024);
        KBFileManagerActivity activity = start();
        assertEquals("3", text(activity, R.id.textViewFavouritecount));
        assertEquals("3 GB", text(activity, R.id.textdocuments_allsize));
    }

    @Test
    public void infoDialogShowsOnTheDayItWasSetUntilClosed() {
        // Stores today's date in the day format the screen compares against, which makes the info
        // dialog due on this start.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("FeatureInfoPrefs", 0);
        info.edit().putString("infodialog_spaceanaly_info", today).commit();
        // Started without the dashboard intent and without idling; the dialog is looked for
        // straight after setup.
        Robolectric.buildActivity(KBFileManagerActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.imgv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Closing the dialog overwrites the stored day with a fixed value, so it no longer matches
        // today and the dialog stays away.
        assertEquals("04-04-1990", info.getString("infodialog_spaceanaly_info", ""));
    }

    @Test
    public void cardFiguresWithADecimalCommaStillFillTheBar() {
        Locale locale = Locale.getDefault();
        // A German default locale formats decimals with a comma; the old default is restored in
        // finally so later tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            File sd = Phone.sdCard(8, 2);
            // Registering again replaces the 8/2 GB stats from sdCard(): 15/2 and 5/2 GB in blocks
            // give a 7.5 GB card with 2.5 GB free, so 5 GB used and an expected bar of 500.
            ShadowStatFs.registerStats(sd, 15 * Phone.GB_BLOCKS / 2, 5 * Phone.GB_BLOCKS / 2, 5 * Phone.GB_BLOCKS / 2);
            KBFileManagerActivity activity = start();
            assertEquals("Total Space: 7,5 GB", text(activity, R.id.textViewUsedSpacesd));
            assertEquals(500, ((ProgressBar) activity.findViewById(R.id.ProgressBar1)).getProgress());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cardWithFreeSpaceInMbFillsTheBarWithItsUsedShare() {
        File sd = Phone.sdCard(8, 2);
        // An 8 GB card with half a GB free: the free figure reads 512 MB, and 7.5 GB used gives
        // 750.
        ShadowStatFs.registerStats(sd, 8 * Phone.GB_BLOCKS, Phone.GB_BLOCKS / 2, Phone.GB_BLOCKS / 2);
        KBFileManagerActivity activity = start();
        assertEquals("Free Space: 512 MB", text(activity, R.id.textViewFreeSpacesd));
        assertEquals(750, ((ProgressBar) activity.findViewById(R.id.ProgressBar1)).getProgress());
    }

    @Test
    public void aSecondVolumeThatIsNotRemovableShowsItsSpace() {
        // A second external folder that is never marked removable; the nano time keeps its path
        // new in each test.
        File second = ShadowEnvironment.addExternalDir(System.nanoTime() + "/usb");
        ShadowStatFs.registerStats(second, 8 * Phone.GB_BLOCKS, 2 * Phone.GB_BLOCKS, 2 * Phone.GB_BLOCKS);
        KBFileManagerActivity activity = start();
        assertEquals("Total Space: 8 GB", text(activity, R.id.textViewUsedSpacesd));
    }

    @Test
    public void tilesOpenTheirLists() {
        Phone.sdCard(8, 2);
        KBFileManagerActivity activity = start();
        // Tiles and the screens they should open are paired by index, so both arrays must keep the
        // same order and length.
        int[] tiles = {R.id.imageViewMusic, R.id.imageViewVideos, R.id.imageViewDownload, R.id.imageViewFavorite,
                R.id.imageViewApps, R.id.internalmemory, R.id.internalmemory1, R.id.externalmemory, R.id.externalmemory1};
        Class<?>[] screens = {KBMusicActivity.class, KBVideosActivity.class, KBDownloadActivity.class, KBFavoriesActivity.class,
                KBAppsActivity.class, KBInternalActivity.class, KBInternalActivity.class, KBExternalActivity.class, KBExternalActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // getNextStartedActivity hands back the oldest start not yet read, so each click is
            // checked against its own intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (tiles[i] == R.id.imageViewFavorite) {
                // The documents tile passes its count on as a string extra.
                assertEquals("2", started.getStringExtra("doc_count"));
            }
        }
        // The images tile opens an outside viewer for images rather than a screen of this app.
        activity.findViewById(R.id.imageViewImages).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());
    }
}
