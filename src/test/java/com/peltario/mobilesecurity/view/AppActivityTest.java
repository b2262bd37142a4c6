/*
 * Exercises AppActivity, the app manager opened from the dashboard, against apps installed through
 * Phone.app. Three of those apps get fixed install dates from their source files' modification
 * times. Most tests run the list's AsyncTask inline so the list is filled during setup, read rows
 * back through the layout manager, and pick items from popup menus taken from the topmost window.
 * Other tests replace the executor to hold or drop the load, checking sorting during a load and
 * the wait dialog on leaving. Further tests cover search, row taps and uninstall results.
 */
package com.peltario.mobilesecurity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AppActivityTest {

    AppActivity activity;

    @Before
    public void installApps() throws Exception {
        // AsyncTask work runs on the calling thread, so the app list is loaded before setup
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        new File(Phone.app("com.example.camera", "Camera", 3 * 1024 * 1024, true, false).sourceDir)
                .setLastModified(day.parse("2024-03-01").getTime());
        new File(Phone.app("com.example.notes", "Notes", 10 * 1024, true, false).sourceDir)
                .setLastModified(day.parse("2023-05-10").getTime());
        new File(Phone.app("com.example.calc", "Calculator", 512 * 1024, true, false).sourceDir)
                .setLastModified(day.parse("2025-01-20").getTime());
        // The last argument is true only for this entry, and the screen is expected to list only
        // the other three apps.
        Phone.app("com.android.settings", "Settings", 4096, true, true);
        activity = Robolectric.buildActivity(AppActivity.class,
                MainActivitySecurePayTest.fromDashboard("App Manager", AppActivity.class)).setup().get();
        settle();
    }

    private static void settle() {
        // Advances the main looper by 100 ms, running posted tasks and delayed ones due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int position) {
        RecyclerView recycler = activity.findViewById(R.id.my_recycler_view);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private String names() {
        RecyclerView recycler = activity.findViewById(R.id.my_recycler_view);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.append(((TextView) row(i).findViewById(R.id.textViewAppName)).getText()).append(",");
        }
        return names.toString();
    }

    /**
     * Scans from position zero with no upper bound; if no row has the name, row() soon returns
     * null and the lookup fails with a NullPointerException.
     */
    private View rowOf(String name) {
        for (int i = 0; ; i++) {
            if (((TextView) row(i).findViewById(R.id.textViewAppName)).getText().toString().equals(name)) return row(i);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Picks an item of the popup menu on screen. */
    private void choose(int position) {
        // The popup is the window added last, so the last view in the window manager's list is
        // taken.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(WindowManager.class))).getViews();
        View popup = windows.get(windows.size() - 1);
        // The popup window's root may be the ListView itself or a container holding it, so the
        // nested case is searched depth first.
        ListView items = popup instanceof ListView ? (ListView) popup : findList(popup);
        items.performItemClick(null, position, 0);
        settle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsUserAppsWithSizeAndDate() {
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        View camera = rowOf("Camera");
        assertEquals("com.example.camera", text(camera, R.id.textViewAppPackage));
        // 3 * 1024 * 1024 bytes shows as "3 MB", 512 * 1024 as "512 KB" and 10 * 1024 as "10 KB";
        // in these cases the size is given in the largest unit that yields a whole number.
        assertEquals("3 MB", text(camera, R.id.textViewAppSize));
        // The date comes from the 2024-03-01 modification time set in installApps.
        assertEquals("Mar 01, 2024", text(camera, R.id.textViewInstallDate));
        assertEquals("512 KB", text(rowOf("Calculator"), R.id.textViewAppSize));
        assertEquals("10 KB", text(rowOf("Notes"), R.id.textViewAppSize));
    }

    private void search(String query) throws InterruptedException {
        activity.findViewById(R.id.imageView_app_manager_search).performClick();
        EditText search = activity.findViewById(R.id.edit_search_view_appManager);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText(query);
        RecyclerView recycler = activity.findViewById(R.id.my_recycler_view);
        // The filtered list may arrive after setText returns, so this polls with real sleeps and
        // looper runs for up to about 2 s until the count moves off 3. A query that keeps all
        // three rows waits the full time.
        for (int i = 0; i < 100 && recycler.getAdapter().getItemCount() == 3; i++) {
            Thread.sleep(20);
            settle();
        }
        settle();
    }

    @Test
    public void searchKeepsAppsWhoseNameStartsWithTheQuery() throws InterruptedException {
        search("ca");
        String names = names();
        // Both names begin with "ca" without regard to case; their order is not fixed, so either
        // order is accepted.
        assertTrue(names, names.equals("Camera,Calculator,") || names.equals("Calculator,Camera,"));
    }

    @Test
    public void uninstallingFromASearchRemovesThatApp() throws InterruptedException {
        search("calc");
        assertEquals("Calculator,", names());
        rowOf("Calculator").findViewById(R.id.imageViewDeleteapp).performClick();
        // Item 2 of the row menu is the uninstall entry, which is started for a result.
        choose(2);
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("package:com.example.calc"), uninstall.getData());
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        settle();
        String names = names();
        // After an OK result, the list shows the two remaining apps rather than the search result,
        // so the search filter does not survive the removal.
        assertTrue(names, names.equals("Camera,Notes,") || names.equals("Notes,Camera,"));
    }

    @Test
    public void sortsByNameSizeAndInstallDate() {
        View filter = activity.findViewById(R.id.imageView_filter_app_manager);
        filter.performClick();
        // Item 0 sorts by name, and picking it again reverses the order: the first pick gives
        // Notes, Camera, Calculator (Z to A), the second gives A to Z.
        choose(0);
        assertEquals("Notes,Camera,Calculator,", names());
        filter.performClick();
        choose(0);
        assertEquals("Calculator,Camera,Notes,", names());

        filter.performClick();
        // Item 1 sorts by size, first from largest (Camera 3 MB, Calculator 512 KB, Notes 10 KB)
        // and then from smallest.
        choose(1);
        assertEquals("Camera,Calculator,Notes,", names());
        filter.performClick();
        choose(1);
        assertEquals("Notes,Calculator,Camera,", names());

        filter.performClick();
        // Item 2 sorts by install date, first newest (Calculator 2025, Camera 2024, Notes 2023)
        // and then oldest.
        choose(2);
        assertEquals("Calculator,Camera,Notes,", names());
        filter.performClick();
        choose(2);
        assertEquals("Notes,Camera,Calculator,", names());
    }

    @Test
    @Config(shadows = HeldPackageManager.class)
    public void sortingWhileTheListStillLoadsKeepsEveryApp() throws Exception {
        // Zebra is added only here, so its lookup is the one HeldPackageManager stalls.
        Phone.app("com.example.zebra", "Zebra", 4096, true, false);
        Thread[] fetch = new Thread[1];
        // The load runs on its own thread, kept in fetch[0] so the test can wait for it to finish.
        ShadowPausedAsyncTask.overrideExecutor(r -> (fetch[0] = new Thread(r)).start());
        activity = Robolectric.buildActivity(AppActivity.class,
                MainActivitySecurePayTest.fromDashboard("App Manager", AppActivity.class)).setup().get();
        assertTrue(HeldPackageManager.reached.await(10, TimeUnit.SECONDS)); // the other three apps are fetched
        settle();
        // Closes the wait dialog while the load is still held, leaving the screen open to the
        // filter click.
        ShadowDialog.getLatestDialog().onBackPressed();

        PrintStream log = ShadowLog.stream;
        // The first time the date sort logs, the held lookup is released and the test thread waits
        // up to 10 s for the fetch thread. This way the fourth app is added in the middle of the
        // sort.
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) { // the install-date sort logs each date it compares
                if (line.contains("E/Date :") && HeldPackageManager.go.getCount() > 0) {
                    HeldPackageManager.go.countDown();
                    try { fetch[0].join(10000); } catch (InterruptedException e) { throw new RuntimeException(e); }
                }
            }
        };
        try {
            activity.findViewById(R.id.imageView_filter_app_manager).performClick();
            choose(2);
        } finally {
            // The original log stream is restored even if the click or pick throws, so later tests
            // log normally.
            ShadowLog.stream = log;
        }
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
    }

    /** Holds the app fetch when it looks up com.example.zebra until the test lets it go on. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class HeldPackageManager extends ShadowApplicationPackageManager {
        /**
         * Each latch opens once: reached when the held lookup begins, and go when the test lets it
         * continue. Neither latch is reset afterwards.
         */
        static final CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);

        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            if (packageName.equals("com.example.zebra")) {
                reached.countDown();
                try { go.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            return super.getPackageInfo(packageName, flags);
        }
    }

    @Test
    public void leavingWhileTheListLoadsClosesTheWaitDialog() {
        // The load is dropped, so the wait dialog stays up and only leaving the screen can close
        // it.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        ActivityController<AppActivity> screen = Robolectric.buildActivity(AppActivity.class,
                MainActivitySecurePayTest.fromDashboard("App Manager", AppActivity.class)).setup();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        screen.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }

    @Test
    public void tappingAnAppWithoutALauncherStartsNothing() {
        // The false fourth argument gives an app that the test treats as having no launcher, so
        // tapping its row has nothing to start.
        Phone.app("com.example.keyboard", "Keyboard", 4096, false, false);
        activity = Robolectric.buildActivity(AppActivity.class,
                MainActivitySecurePayTest.fromDashboard("App Manager", AppActivity.class)).setup().get();
        settle();
        rowOf("Keyboard").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowOpensTheAppAndItsMenuOpensSharesAndUninstalls() {
        rowOf("Notes").performClick();
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        rowOf("Notes").findViewById(R.id.imageViewDeleteapp).performClick();
        choose(0);
        // Item 0 opens the app's store page, addressed by its package id.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.notes"),
                shadowOf(activity).getNextStartedActivity().getData());

        rowOf("Notes").findViewById(R.id.imageViewDeleteapp).performClick();
        choose(1);
        // Item 1 starts a chooser whose wrapped ACTION_SEND intent carries the same store address
        // in its text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.example.notes"));

        rowOf("Notes").findViewById(R.id.imageViewDeleteapp).performClick();
        choose(2);
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());
        // Feeding back RESULT_OK for the uninstall request makes the screen drop Notes, leaving
        // two rows.
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        settle();
        String names = names();
        assertEquals(2, names.split(",").length);
        assertTrue(names, !names.contains("Notes"));
    }
}
