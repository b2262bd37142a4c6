/*
 * Drives the task killer screens with processes supplied through Robolectric's ActivityManager and
 * PackageManager shadows. TKMain is opened from the dashboard and starts TKList, which lists the
 * running non-system processes, kills the checked ones, records the others in the TKIgnore
 * preferences, can also show system apps, and kills a tapped process at a chosen time.
 * ProcessMemory makes every process report the same memory, which keeps the row text predictable.
 * The static TKRunApp.iShowSystemApps is shared between tests and goes back to 0 once TKMain
 * receives TKList's result.
 */
package com.peltario.mobilesecurity;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TKMainTest.ProcessMemory.class)
public class TKMainTest {
    /** The phone's memory figures of its processes: 2 MB each. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * dalvikPss is in kilobytes, which is why 2048 appears as "2MB" in the row text. One entry
         * is returned per pid, in the order the pids were given.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] memory = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                memory[i] = new Debug.MemoryInfo();
                memory[i].dalvikPss = 2048;
            }
            return memory;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Installs a package with the label and system flag the list reads, then returns a matching
     * process record. The package name serves as both the process name and its only package. The
     * importance is set to service, which the row text shows as "service".
     */
    private ActivityManager.RunningAppProcessInfo run(String packageName, String label, int pid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[] { packageName });
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        return process;
    }

    @Test
    public void killsTheCheckedProcessesAndKeepsTheIgnoredOnes() throws Exception {
        // Only the phone process carries FLAG_SYSTEM, so the list starts with two rows and shows
        // three once system apps are shown.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(Arrays.asList(run("com.example.game", "Game", 101, false),
                run("com.example.music", "Music", 102, false), run("com.android.phone", "Phone", 103, true)));
        shadowOf(activityManager).setProcesses(processes);

        // TKMain starts TKList as soon as it is set up. Robolectric does not launch started
        // activities, so the captured intent is built by hand.
        Activity main = Robolectric.buildActivity(TKMain.class, fromDashboard("Task Killer", TKMain.class)).setup().get();
        Intent list = shadowOf(main).getNextStartedActivity();
        ActivityController<TKList> controller = Robolectric.buildActivity(TKList.class, list).setup();
        TKList killer = controller.get();
        ListView rows = killer.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewWithTag("text")).getText().toString().startsWith("Game\n2MB, 0%, service"));

        ((CheckBox) rows.getAdapter().getView(1, null, rows).findViewWithTag("check")).performClick();
        // Row 1's box was toggled before the kill. Afterwards Music is stored as "false" in
        // TKIgnore, and Game is the package killed in the background.
        killer.findViewById(R.id.btn_kill).performClick();
        assertEquals("false", app.getSharedPreferences("TKIgnore", 0).getString("com.example.music", ""));
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());

        // Showing system apps sets the static flag to 1 and adds the phone process as a third row.
        killer.findViewById(R.id.btn_system_apps).performClick();
        assertEquals(1, TKRunApp.iShowSystemApps);
        assertEquals(3, rows.getAdapter().getCount());
        // the "Processing" dialog closes itself from its own thread after 3 s
        Dialog processing = ShadowDialog.getLatestDialog();
        // Each pass sleeps and then idles the main looper, so the dismiss posted from the dialog's
        // thread can run. The cap of 100 × 50 ms gives about 5 s, which leaves room for the 3 s
        // delay.
        for (int i = 0; i < 100 && processing.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(!processing.isShowing());

        // Destroying TKList and handing its intent back to TKMain as RESULT_CANCELED finishes
        // TKMain and resets the flag to 0. Later tests therefore start with system apps hidden.
        controller.pause().stop().destroy();
        shadowOf(main).receiveResult(list, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertEquals(0, TKRunApp.iShowSystemApps);
    }

    @Test
    public void aTappedProcessIsKilledAtTheTimeSet() throws Exception {
        shadowOf(activityManager).setProcesses(new ArrayList<>(Arrays.asList(run("com.example.game", "Game", 101, false))));
        ListView rows = Robolectric.buildActivity(TKList.class).setup().get().getListView();
        // The item click opens a time picker. The list's click listener also implements
        // OnTimeSetListener, so the test calls it directly with 0 hours and 1 minute.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ((TimePickerDialog.OnTimeSetListener) rows.getOnItemClickListener()).onTimeSet(null, 0, 1);
        // After 59 s of looper time only the toast is expected. The loop below then advances one
        // second at a time, for up to 100 steps, sleeping so work from other threads can post,
        // until a package has been killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1minuteitem :GameItem2", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 100 && shadowOf(activityManager).getBackgroundPackage() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals("com.example.game", shadowOf(activityManager).getBackgroundPackage());
    }
}
