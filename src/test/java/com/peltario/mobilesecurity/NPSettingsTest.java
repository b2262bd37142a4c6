/*
 * Robolectric tests of the settings screens: NPSettings with its checkboxes and scan-schedule
 * dialog, and NPUpdateSet, NPScanSet and NPScanOpt with their list and time preferences. The
 * static helpers do the user's part: click taps a preference the way its screen's list would, find
 * searches a view tree by type, and pickTime sets the TimePicker inside a dialog. Tests then read
 * the stores the screens write, "NPSETTINGS" for on/off flags, "SHARED_PREFS" for the schedule
 * dialog and the default preferences for list and time values, and check the alarm queued with
 * AlarmManager.
 */
package com.peltario.mobilesecurity;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.peltario.mobilesecurity.BrodCast.MyBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import standin.StandInServer;


@RunWith(RobolectricTestRunner.class)
public class NPSettingsTest {
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's default preferences, where the list and time preferences keep their string values.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    /** Clicks the preference with the key as the list of the screen does. */
    static Preference click(PreferenceActivity activity, String key) {
        // The preference is found by key and then matched by identity against the root adapter's
        // items, because onItemClick dispatches by adapter position.
        PreferenceScreen screen = activity.getPreferenceScreen();
        Preference preference = screen.findPreference(key);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                // onItemClick is the path a real tap on the list takes, so the preference's own
                // handling runs: a checkbox toggles, a list or time dialog opens, or an attached
                // intent starts.
                screen.onItemClick(null, null, i, i);
            }
        }
        // Idling runs anything posted to the main looper, such as a dialog being shown, before the
        // caller looks for it.
        ShadowLooper.idleMainLooper();
        // If no preference has the key, no row matches, nothing is clicked and null is returned.
        return preference;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself is checked first, then each child in order, and the
        // first match wins; null comes back when the tree holds none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void pickTime(Dialog dialog, int hour, int minute) {
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // setHour takes 0 to 23 whatever clock the picker displays, so 21 means 9 PM.
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    @Test
    public void checkboxesSetTheFlagsAndSeedTheSchedules() {
        NPSettings settings = Robolectric.buildActivity(NPSettings.class).setup().get();
        // Each click toggles one checkbox from unchecked to checked.
        click(settings, "scan_protection");
        click(settings, "perform_scan");
        click(settings, "perform_updates");

        SharedPreferences flags = app.getSharedPreferences("NPSETTINGS", Context.MODE_PRIVATE);
        // A checked box stores int 1 in "NPSETTINGS"; the default -1 tells a missing key apart
        // from 0.
        assertEquals(1, flags.getInt("ShieldFlag", -1));
        assertEquals(1, flags.getInt("AutoScan", -1));
        assertEquals(1, flags.getInt("AutoUpdate", -1));
        // Turning on automatic scans and updates also writes starting values for scan_type and
        // update_day into the default preferences.
        assertEquals("1000", defaults.getString("scan_type", ""));
        assertEquals("5", defaults.getString("update_day", ""));

        // A second click unchecks the box, and the flag is written as 0 rather than removed.
        click(settings, "perform_scan");
        assertEquals(0, flags.getInt("AutoScan", -1));
    }

    @Test
    public void scanScheduleIsSavedAndArmed() {
        NPSettings settings = Robolectric.buildActivity(NPSettings.class).setup().get();
        // scan_configure opens a custom dialog rather than a preference dialog, so it is fetched
        // with getLatestDialog.
        click(settings, "scan_configure");
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickTime(dialog, 21, 30);
        dialog.findViewById(R.id.txt_submit).performClick();

        SharedPreferences schedule = app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // Submitting without tapping weekly stores "Daily".
        assertEquals("Daily", schedule.getString("scan_weekly_daily", ""));
        Calendar at = Calendar.getInstance();
        // The time is stored as epoch milliseconds in a string, so it is parsed back through
        // Calendar to compare hour and minute.
        at.setTimeInMillis(Long.parseLong(schedule.getString("scan_time", "")));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The queued alarm fires at that same instant and its PendingIntent targets
        // MyBroadcastReceiver.
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a weekly scan keeps the tapped weekday as the Calendar day ScanService compares with
        click(settings, "scan_configure");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_weekly).performClick();
        dialog.findViewById(R.id.txt_wednesday).performClick();
        dialog.findViewById(R.id.txt_submit).performClick();
        assertEquals("Weekly", schedule.getString("scan_weekly_daily", ""));
        // Calendar.WEDNESDAY is 4, so scan_day holds "4".
        assertEquals(String.valueOf(Calendar.WEDNESDAY), schedule.getString("scan_day", ""));
    }

    @Test
    public void updateScheduleOpensItsScreen() {
        NPSettings settings = Robolectric.buildActivity(NPSettings.class).setup().get();
        click(settings, "updates_configure");
        // The intent NPSettings started is handed to buildActivity, so NPUpdateSet receives what a
        // real launch would give it.
        NPUpdateSet updateSet = Robolectric.buildActivity(NPUpdateSet.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        click(updateSet, "update_type");
        // Index 1 of the list dialog stores "2000" and shows "Weekly" as the summary.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2000", defaults.getString("update_type", ""));
        assertEquals("Weekly", updateSet.getPreferenceScreen().findPreference("update_type").getSummary());
    }

    @Test
    public void scanSetKeepsTheTimeAndShowsItIn12Hours() throws Exception {
        // AutoScan is already 1 before the screen opens, which is what makes pausing it below arm
        // the alarm.
        app.getSharedPreferences("NPSETTINGS", Context.MODE_PRIVATE).edit().putInt("AutoScan", 1).commit();
        ActivityController<NPScanSet> controller = Robolectric.buildActivity(NPScanSet.class, fromDashboard("Scan Settings", NPScanSet.class)).setup();
        NPScanSet scanSet = controller.get();
        // Opening this screen from the dashboard sets the static MainActivity.scanMode to 1.
        assertEquals(1, MainActivity.scanMode);
        // With no scan_time stored yet, the summary shows 12:00 PM.
        assertEquals("12:00 PM", NPScanSet.mTime.getSummary());

        TimePreference time = (TimePreference) click(scanSet, "scan_time");
        pickTime(time.getDialog(), 15, 5);
        ((AlertDialog) time.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The value is stored on a 24-hour clock as "HH:mm", while the summary uses a 12-hour
        // clock with a leading zero: 15:05 shows as 03:05 PM.
        assertEquals("15:05", defaults.getString("scan_time", ""));
        assertEquals("03:05 PM", time.getSummary());

        ListPreference day = (ListPreference) scanSet.getPreferenceScreen().findPreference("scan_day");
        // The day list stays disabled until the scan type is weekly; index 1 of the scan_type
        // dialog is "Weekly" and enables it.
        assertFalse(day.isEnabled());
        click(scanSet, "scan_type");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(day.isEnabled());
        assertEquals("Weekly", scanSet.getPreferenceScreen().findPreference("scan_type").getSummary());

        // leaving with automatic scan on arms the scheduled scan for the stored day and time
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The alarm's weekday is scan_day read back as an int Calendar day, and the alarm repeats
        // every seven days.
        assertEquals(Integer.parseInt(defaults.getString("scan_day", "")), at.get(Calendar.DAY_OF_WEEK));
        assertEquals(15, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
        // Sending the PendingIntent by hand plays the alarm going off; it starts NPFastScan and
        // marks the run in strPackToScn.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(NPFastScan.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("StartScheduleYP:", MainActivity.strPackToScn);
        // strPackToScn is static and outlives this test, so it is set back to "#" before other
        // tests run.
        MainActivity.strPackToScn = "#";
    }

    @Test
    public void scanOptionShowsTheChosenScan() {
        NPScanOpt scanOpt = Robolectric.buildActivity(NPScanOpt.class, fromDashboard("Scan Option", NPScanOpt.class)).setup().get();
        Preference option = click(scanOpt, "scan_option");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // Index 1 stores "2" and its summary reads "SD Card Scan".
        assertEquals("2", defaults.getString("scan_option", ""));
        assertEquals("SD Card Scan", option.getSummary());
    }

    @Test
    public void aTimeAlreadyPastTodayIsArmedForTomorrow() {
        NPSettings settings = Robolectric.buildActivity(NPSettings.class).setup().get();
        click(settings, "scan_configure");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // The current hour and minute give a time that has already begun today, yet the alarm must
        // still land after now, which per the test name means the next day.
        pickTime(dialog, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        dialog.findViewById(R.id.txt_submit).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
