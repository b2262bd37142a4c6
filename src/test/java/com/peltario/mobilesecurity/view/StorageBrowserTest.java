/*
 * Robolectric tests for the folder browsers of shared storage and of the SD card, shown as an
 * activity or as a fragment in a plain host. Each test builds a fresh 16 GB storage through Phone,
 * writes files and starts a browser. It drives the browser only through the list and the back
 * button, reading the path label and the rows after settling the main looper. Tasks run inline
 * unless a test swaps in a queue to catch the screen mid-scan.
 */
package com.peltario.mobilesecurity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Volumes.class)
public class StorageBrowserTest {

    File root;

    @Before
    public void setUpPhone() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Phone.storage(16, 4);
    }

    private static void settle() {
        // Lets posted and delayed main-thread work up to 100 ms ahead run, so the list reflects
        // the latest scan and taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows' names from top to bottom, and the size shown on the first. */
    private static String rows(Activity activity, int list, int name, int size) {
        // Only laid-out rows are read, and child i is treated as adapter position i, which holds
        // while the list sits at its top.
        RecyclerView recycler = activity.findViewById(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getLayoutManager().findViewByPosition(i);
            names.append(((TextView) row.findViewById(name)).getText()).append(i == 0
                    ? " " + ((TextView) row.findViewById(size)).getText() : "").append(",");
        }
        return names.toString();
    }

    private static void tap(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        View row = recycler.getLayoutManager().findViewByPosition(position);
        // Touches 4 px inside the row's top-left corner, in the list's coordinates.
        float x = row.getX() + 4, y = row.getY() + 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart go to the list itself, so whatever listens to the list's
        // touch events sees a tap; the looper is then settled.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static String path(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void internalBrowserGoesDownAndBackUpToTheStorageRoot() {
        Phone.file(root, "Big/movie.mp4", 4096);
        Phone.file(root, "Big/Sub/clip.mp4", 1024);
        Phone.file(root, "top.txt", 2048);
        Phone.file(root, "Small/a.jpg", 1024);
        Activity activity = Robolectric.buildActivity(KBInternalActivity.class).setup().get();
        settle();
        View back = activity.findViewById(R.id.backImageButton);

        assertEquals(root.getPath(), path(activity, R.id.textinternalpath));
        // Rows come largest first: Big holds 4 KB + 1 KB = 5 KB, top.txt 2 KB, Small 1 KB; only
        // the first row's size is checked, in this browser's two-decimal format.
        assertEquals("Big 5.00 KB,top.txt,Small,",
                rows(activity, R.id.recyclerInternal, R.id.intfolder_name, R.id.intfolder_size));

        tap(activity, R.id.recyclerInternal, 0);
        assertEquals(root.getPath() + "/Big", path(activity, R.id.textinternalpath));
        // Inside Big the 4 KB movie comes before the 1 KB Sub folder, so position 1 below is Sub.
        assertEquals("movie.mp4 4.00 KB,Sub,", rows(activity, R.id.recyclerInternal, R.id.intfolder_name, R.id.intfolder_size));
        tap(activity, R.id.recyclerInternal, 1);
        assertEquals(root.getPath() + "/Big/Sub", path(activity, R.id.textinternalpath));
        // The back button shows once the browser is below its root.
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        settle();
        assertEquals(root.getPath() + "/Big", path(activity, R.id.textinternalpath));
        back.performClick();
        settle();
        assertEquals(root.getPath(), path(activity, R.id.textinternalpath));
        assertEquals("Big 5.00 KB,top.txt,Small,",
                rows(activity, R.id.recyclerInternal, R.id.intfolder_name, R.id.intfolder_size));
        // At the root the back button is hidden again and the top listing is unchanged.
        assertEquals(View.INVISIBLE, back.getVisibility());
    }

    @Test
    public void internalBrowserShowsItsViewAgainAfterAFolderWasOpened() {
        Phone.file(root, "Big/movie.mp4", 4096);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment browser = new KBInternalFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        settle();
        tap(activity, R.id.recyclerInternal, 0);

        // Detaching and attaching destroys and recreates the fragment's view; the check is that
        // the new view still has its list after a folder was opened.
        activity.getSupportFragmentManager().beginTransaction().detach(browser).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(browser).commitNow();
        assertNotNull(browser.getView().findViewById(R.id.recyclerInternal));
    }

    @Test
    public void internalBrowserListsAnOpenedFolderOffTheMainThread() {
        Phone.file(root, "Big/movie.mp4", 4096);
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Activity activity = Robolectric.buildActivity(KBInternalActivity.class).setup().get();
        // The first queued scan is the start-up listing of the root; it must run before there is a
        // row to tap.
        scans.remove(0).run();
        settle();

        tap(activity, R.id.recyclerInternal, 0);
        // Opening a folder shows the wait dialog until its scan runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        scans.remove(0).run();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("movie.mp4 4.00 KB,", rows(activity, R.id.recyclerInternal, R.id.intfolder_name, R.id.intfolder_size));
    }

    @Test
    public void internalBrowserClosesItsWaitDialogWhenTheScreenGoesDuringTheScan() {
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<KBInternalActivity> screen = Robolectric.buildActivity(KBInternalActivity.class).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // The screen is torn down while its scan is still queued: its dialog must close at once,
        // and running the scan late then settling must not throw.
        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
        scans.remove(0).run();
        settle();
    }

    @Test
    public void cardBrowserListsTheSdCardAndGoesDownAndBack() {
        File sd = Phone.sdCard(8, 2);
        Phone.file(sd, "Photos/a.jpg", 3072);
        Phone.file(sd, "b.pdf", 2048);
        // .thumbs is the largest entry but is hidden and never listed.
        Phone.file(sd, ".thumbs/x", 9000);
        Activity activity = Robolectric.buildActivity(KBExternalActivity.class).setup().get();
        settle();
        View back = activity.findViewById(R.id.backImageButton);

        assertEquals(sd.getPath(), path(activity, R.id.textexternalpath));
        // The card browser writes sizes as whole KB with no space; Android is the app files folder
        // that the getExternalFilesDirs call in Phone.sdCard made on the card.
        assertEquals("Photos 3KB,b.pdf,Android,", rows(activity, R.id.recyclerExternal, R.id.extfolder_name, R.id.extfolder_size));

        tap(activity, R.id.recyclerExternal, 0);
        assertEquals(sd.getPath() + "/Photos", path(activity, R.id.textexternalpath));
        assertEquals("a.jpg 3KB,", rows(activity, R.id.recyclerExternal, R.id.extfolder_name, R.id.extfolder_size));

        back.performClick();
        settle();
        assertEquals(sd.getPath(), path(activity, R.id.textexternalpath));
        assertEquals(View.INVISIBLE, back.getVisibility());
    }
}
