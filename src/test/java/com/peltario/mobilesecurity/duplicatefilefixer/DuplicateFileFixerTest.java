/*
 * Tests the duplicate-file finder: the home screen's storage arc and tile launches, the
 * AnalyzeActivity scan for images, audio or everything, and its selection, sorting, bulk delete
 * and long-press comparison. setUp makes AsyncTask bodies run inline, registers
 * Phone.MediaProvider under the "media" authority and marks external storage mounted with a DCIM
 * folder. image() and song() write files there and list them in the media store through
 * Phone.media, which is where the scans find them. scan() builds the screen for one type and idles
 * the looper; rows() and text() read what it then shows.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.view.Phone;
import com.shinelw.library.ColorArcProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuplicateFileFixerTest {
    private Application app;
    private File dcim;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MediaStore queries from the scan resolve to this provider, so only files listed through
        // Phone.media are seen.
        Robolectric.setupContentProvider(Phone.MediaProvider.class, "media");
        // The mounted state and the registered external dir let the screens treat shared storage
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
    }

    /**
     * Content decides which files count as copies; the modified time decides which copy is kept,
     * the oldest one staying.
     */
    private File image(String name, String content, long modified) throws IOException {
        File f = new File(dcim, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes());
        }
        f.setLastModified(modified);
        // The row id is the file name's hash, so each distinct name gets its own row.
        Phone.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f, BaseColumns._ID, f.getName().hashCode());
        return f;
    }

    @Test
    public void theHomeScreenShowsUsedStorageAndStartsTheScanOfATile() {
        // Registers 1000 blocks in total with 250 free and 250 available; at ShadowStatFs's
        // 4096-byte block size the arc shows 750 * 4096 used of 1000 * 4096, each formatted by
        // getSize.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        DffMainActivity home = Robolectric.buildActivity(DffMainActivity.class,
                fromDashboard("Duplicate File Fixer", DffMainActivity.class)).setup().get();
        ColorArcProgressBar bar = home.findViewById(R.id.bar1);
        StringBuilder shown = new StringBuilder();
        // A canvas that only records drawText calls, so the arc's drawn text can be compared as
        // one string.
        bar.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                shown.append(text);
            }
        });
        assertEquals(UtilityMethods.getSize(750 * 4096) + " / " + UtilityMethods.getSize(1000 * 4096), shown.toString());

        // The image tile passes Constant.IMAGE as the scan type, while Scan All passes
        // Constant.SCANAll.
        home.findViewById(R.id.layoutImage).performClick();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(AnalyzeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(Constant.IMAGE, scan.getStringExtra(Constant.DIRECTORY_PATH));
        home.findViewById(R.id.txtScanAll).performClick();
        assertEquals(Constant.SCANAll, shadowOf(app).getNextStartedActivity().getStringExtra(Constant.DIRECTORY_PATH));
    }

    private AnalyzeActivity scan(String type) {
        Intent intent = new Intent(app, AnalyzeActivity.class).putExtra(Constant.DIRECTORY_PATH, type);
        AnalyzeActivity screen = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String text(AnalyzeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's selected-duplicates list, which after a scan holds every copy ticked for
     * deletion.
     */
    private static List<String> rows(AnalyzeActivity screen) {
        List<String> names = new ArrayList<>();
        for (MyFile f : ((DuplicateFilesAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter())
                .getSelectedDuplicateFilesList()) {
            names.add(f.getFileName());
        }
        return names;
    }

    @Test
    public void findsTheCopiesOfAFileKeepsTheOldestAndDeletesTheOthers() throws IOException {
        // Three files share the 12-byte text "same picture"; a.jpg is oldest and kept, so b.jpg
        // and c.jpg are listed, 2 * 12 = 24 bytes, while d.jpg is unique.
        File original = image("a.jpg", "same picture", 1_000_000);
        File copy1 = image("b.jpg", "same picture", 3_000_000);
        File copy2 = image("c.jpg", "same picture", 2_000_000);
        File unique = image("d.jpg", "another picture", 1_000_000);
        image("e.png", "", 1_000_000);   // empty files share a hash but are never copies
        image("f.png", "", 2_000_000);

        AnalyzeActivity screen = scan(Constant.IMAGE);
        assertEquals(2, rows(screen).size());
        assertTrue(rows(screen).containsAll(List.of("b.jpg", "c.jpg")));
        assertEquals("2", text(screen, R.id.txtSelectedCount));
        assertEquals("2", text(screen, R.id.txtTotalCount));
        assertEquals(UtilityMethods.getSize(24), text(screen, R.id.txtTotalSize));

        // Delete first asks for confirmation showing the count and total size; the positive button
        // deletes the selected copies.
        screen.findViewById(R.id.button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2 Files of size " + UtilityMethods.getSize(24),
                ((TextView) confirm.findViewById(dev.shreyaspatil.MaterialDialog.R.id.textView_title)).getText().toString());
        confirm.findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(copy1.exists());
        assertFalse(copy2.exists());
        assertTrue(original.exists() && unique.exists());
        // After deletion a dialog reports the 24 bytes freed, and the original and the unique file
        // remain.
        AlertDialog freed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(UtilityMethods.getSize(24), ((TextView) freed.findViewById(R.id.textViewDeleteSize)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_rel_duplicate).getVisibility());
    }

    /** A song of the same content each time, listed in the media store's audio table. */
    private void song(String name) throws IOException {
        File f = new File(dcim, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("same song".getBytes());
        }
        Phone.media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, f, BaseColumns._ID, name.hashCode());
    }

    @Test
    public void songsWithAnUpperCaseExtensionAreComparedToo() throws IOException {
        // Upper-case .MP3 names are still scanned as audio, and the two equal songs leave one
        // copy.
        song("SONG.MP3");
        song("SONG (1).MP3");
        assertEquals(1, rows(scan(Constant.AUDIO)).size());
    }

    @Test
    public void aSongRowWithoutAPathLeavesTheOtherSongsInTheScan() throws IOException {
        song("song.mp3");
        song("song (1).mp3");
        // An audio row with an id but no file path must be skipped without ending the scan, so the
        // two real songs still yield one copy.
        ContentValues noPath = new ContentValues();
        noPath.put(BaseColumns._ID, 7);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, noPath);
        assertEquals(1, rows(scan(Constant.AUDIO)).size());
    }

    @Test
    public void afterDeselectingAllDeleteAsksToSelectFirst() throws IOException {
        image("a.jpg", "same picture", 1_000_000);
        File copy = image("b.jpg", "same picture", 2_000_000);
        AnalyzeActivity screen = scan(Constant.IMAGE);

        // Deselecting all sets the count to 0; Delete then shows Constant.SELECT_FIRST instead of
        // deleting.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.deselectAll));
        assertEquals("0", text(screen, R.id.txtSelectedCount));
        screen.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Constant.SELECT_FIRST, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(copy.exists());
    }

    @Test
    public void sortsTheListAndTickingARowChangesTheSelectedCountAndSize() throws IOException {
        // "a larger picture" is 16 bytes and "small" 5; the older file of each pair is kept, so
        // the copies are y.jpg (16) and w.jpg (5), listed largest first.
        image("z.jpg", "a larger picture", 1_000_000);
        image("y.jpg", "a larger picture", 2_000_000);
        image("x.jpg", "small", 1_000_000);
        image("w.jpg", "small", 2_000_000);
        AnalyzeActivity screen = scan(Constant.SCANAll);
        assertEquals(List.of("y.jpg", "w.jpg"), rows(screen)); // largest first

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sortByName));
        assertEquals(List.of("w.jpg", "y.jpg"), rows(screen));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sortBySize));
        assertEquals(List.of("y.jpg", "w.jpg"), rows(screen));

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Unticking y.jpg at row 0 leaves only w.jpg selected: a count of 1 and 5 bytes.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_select).performClick();
        assertEquals("1", text(screen, R.id.txtSelectedCount));
        assertEquals(UtilityMethods.getSize(5), text(screen, R.id.txtTotalSize));
    }

    @Test
    public void aLongPressComparesTheCopyWithItsOriginalAndOpensItsPreview() throws IOException {
        File original = image("a.jpg", "same picture", 1_000_000);
        File copy = image("b.jpg", "same picture", 2_000_000);
        AnalyzeActivity screen = scan(Constant.IMAGE);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // A long press opens the comparison dialog, which first shows the original's path.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();

        AlertDialog compare = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(original.getPath(), ((TextView) compare.findViewById(R.id.textViewPath)).getText().toString());
        // The duplicate button switches the dialog to the copy, and tapping the full image opens
        // FullscreenActivity with that copy's path.
        compare.findViewById(R.id.buttonDuplicate).performClick();
        assertEquals(copy.getPath(), ((TextView) compare.findViewById(R.id.textViewPath)).getText().toString());
        compare.findViewById(R.id.imageViewFull).performClick();
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(copy.getPath(), preview.getStringExtra("imagePath"));

        // Delete in the comparison asks again; confirming deletes only the copy and closes the
        // comparison.
        compare.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.buttonDeleteDuplicate).performClick();
        assertFalse(copy.exists());
        assertTrue(original.exists());
        assertFalse(compare.isShowing());
    }

    @Test
    public void aSortAfterADeleteFromThePreviewReordersTheShownList() throws IOException {
        // z.jpg and b.jpg are the oldest of their groups and kept, leaving x.jpg and y.jpg (16
        // bytes) and a.jpg (5) as copies, so row 0 is a 16-byte copy.
        image("z.jpg", "a larger picture", 1_000_000);
        image("y.jpg", "a larger picture", 2_000_000);
        image("x.jpg", "a larger picture", 3_000_000);
        image("b.jpg", "small", 1_000_000);
        image("a.jpg", "small", 2_000_000);
        AnalyzeActivity screen = scan(Constant.SCANAll);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog compare = (AlertDialog) ShadowDialog.getLatestDialog();
        compare.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.buttonDeleteDuplicate).performClick();

        // Sorting after the preview delete must work on the shrunken list: two rows remain and
        // a.jpg sorts first by name.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.sortByName));
        // Laying out again after the sort rebinds the rows to the new order before they are
        // counted and read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        assertEquals("a.jpg", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_file_name)).getText().toString());
    }
}
