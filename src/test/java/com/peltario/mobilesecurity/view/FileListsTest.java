/*
 * Checks the music, video, downloads, documents and apps list screens against files and apps
 * created through Phone before each screen starts. AsyncTask work runs inline, so each list is
 * filled during setup. Rows are built straight from each ListView's adapter rather than read from
 * the laid-out list. Their texts, icon resources and thumbnails are compared with sizes and times
 * taken from the same files. The last test drops the load instead, to check that leaving the
 * screen closes the apps wait dialog.
 */
package com.peltario.mobilesecurity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.peltario.mobilesecurity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FileListsTest {

    File root;

    @Before
    public void setUpPhone() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every test builds its files under this root.
        root = Phone.storage(16, 4);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs whatever the screen posted during setup, so the list is ready when the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // A null convert view makes the adapter inflate a new row, so the position need not be on
        // screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Reads back the drawable resource id the icon was created from, for comparison with the
        // R.drawable ids below.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String date(File file) {
        // Formats with the default-locale DateFormat instance, the form the rows are expected to
        // show.
        return DateFormat.getInstance().format(new Date(file.lastModified()));
    }

    @Test
    public void musicListShowsTitleDurationAndSize() {
        Phone.media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Phone.file(root, "Music/song.mp3", 5120),
                MediaStore.Audio.AudioColumns.TITLE, "Song", MediaStore.Audio.AudioColumns.DURATION, 125000);
        Activity activity = start(KBMusicActivity.class, null);

        assertEquals(1, ((ListView) activity.findViewById(R.id.listmusics)).getAdapter().getCount());
        View row = row(activity, R.id.listmusics, 0);
        assertEquals("Song", text(row, R.id.music_name));
        // 125000 ms is 2 minutes 5 seconds, and 5120 bytes is 5 KB.
        assertEquals("2 min, 5 sec", text(row, R.id.music_duration));
        assertEquals("5 KB", text(row, R.id.music_size));
    }

    @Test
    public void videoListShowsPathDurationSizeAndDate() {
        File clip = Phone.file(root, "Movies/clip.mp4", 3072);
        Phone.media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        // The duration is registered with the shadow MediaPlayer for a data source built from the
        // file path. The video screen is therefore expected to read it through MediaPlayer rather
        // than from the media row.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        Activity activity = start(KBVideosActivity.class, null);

        View row = row(activity, R.id.listvideos, 0);
        assertEquals(clip.getPath(), text(row, R.id.video_name));
        // 65000 ms shows as "1 min,05 sec": the seconds are padded to two digits and the separator
        // has no space, unlike the music screen.
        assertEquals("1 min,05 sec", text(row, R.id.video_duration));
        assertEquals("3 KB", text(row, R.id.video_size));
        assertEquals(date(clip), text(row, R.id.video_dateTime));
    }

    @Test
    public void emptyMediaShowsTheEmptyLayout() {
        // With no media rows created, both screens are expected to show their empty layouts.
        assertEquals(View.VISIBLE, start(KBMusicActivity.class, null).findViewById(R.id.layout_empty1).getVisibility());
        assertEquals(View.VISIBLE, start(KBVideosActivity.class, null).findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void downloadsListShowsEachEntryWithItsIconAndAThumbnailForImages() throws IOException {
        File report = Phone.file(root, "Download/report.pdf", 1536);
        File photo = new File(root, "Download/photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // An 8 by 6 PNG is written so the download screen has a real image to decode into a
            // rounded thumbnail.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = start(KBDownloadActivity.class, null);

        ListView list = activity.findViewById(R.id.listdownloads);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not assumed, so each row is matched by its name.
        for (int i = 0; i < 2; i++) {
            View row = row(activity, R.id.listdownloads, i);
            if (text(row, R.id.download_name).equals("report.pdf")) {
                assertEquals(date(report), text(row, R.id.download_date));
                // 1536 bytes is shown with one decimal as "1.5 KB".
                assertEquals("1.5 KB", text(row, R.id.download_size));
                assertEquals(R.drawable.pdf_icon, icon(row, R.id.download_icon));
            } else {
                assertEquals("photo.png", text(row, R.id.download_name));
                assertTrue(((ImageView) row.findViewById(R.id.download_icon)).getDrawable() instanceof RoundedBitmapDrawable);
            }
        }
    }

    @Test
    public void documentsListShowsDocumentsUnderTheStorage() {
        File plan = Phone.file(root, "Documents/work/plan.doc", 2048);
        // Only plan.doc, in a subfolder, is expected; notes.txt directly under Documents is left
        // out of the list.
        Phone.file(root, "Documents/notes.txt", 100);
        // The count extra is passed as a String.
        Activity activity = start(KBFavoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KBFavoriesActivity.class).putExtra("doc_count", "1"));

        assertEquals(1, ((ListView) activity.findViewById(R.id.listdocs)).getAdapter().getCount());
        View row = row(activity, R.id.listdocs, 0);
        assertEquals(plan.getPath(), text(row, R.id.doc_name));
        assertEquals(date(plan), text(row, R.id.doc_datetime));
        assertEquals("2 KB", text(row, R.id.doc_size));
        assertEquals(R.drawable.word_icon, icon(row, R.id.doc_icon));

        Activity none = start(KBFavoriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KBFavoriesActivity.class).putExtra("doc_count", "0"));
        // With the extra set to "0", the empty layout is shown even though documents exist on
        // storage.
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void appsListShowsLaunchableAppsWithTheirSize() {
        Phone.app("com.example.notes", "Notes", 10240, true, false);
        Phone.app("com.example.keyboard", "Keyboard", 6144, false, false);
        Activity activity = start(KBAppsActivity.class, null);

        ListView list = activity.findViewById(R.id.listapps);
        boolean notesShown = false;
        // Other apps may be listed, so the loop checks only two things: Keyboard, installed
        // without a launcher, is absent, and Notes is present with its 10240 bytes shown as "10
        // KB".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(activity, R.id.listapps, i);
            assertTrue(!text(row, R.id.app_paackage).equals("com.example.keyboard"));
            if (text(row, R.id.app_paackage).equals("com.example.notes")) {
                notesShown = true;
                assertEquals("Notes", text(row, R.id.app_name));
                assertEquals("10 KB", text(row, R.id.App_Size));
            }
        }
        assertTrue(notesShown);
    }

    @Test
    public void appsListClosesItsWaitDialogWhenTheScreenGoesWhileLoading() {
        // The load task is discarded, so the wait dialog is still up when the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        ActivityController<KBAppsActivity> screen = Robolectric.buildActivity(KBAppsActivity.class).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }
}
