/*
 * Drives the schedule-scan screen under Robolectric. Each test builds the activity, taps the
 * weekly and day views, sets the TimePicker and clicks submit. It then checks what the screen left
 * in the SHARED_PREFS preferences, in the shadow AlarmManager and in its permission requests, and
 * fires the alarm's PendingIntent by hand to follow control on to MyBroadcastReceiver and
 * ScanService. The submitNow helper picks the current hour and minute, so the chosen time is
 * already past and the code must move the alarm forward. Preferences written by one activity are
 * read by the next one built in the same test, which is how a saved schedule is checked.
 */
package com.peltario.mobilesecurity.schedulescan;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peltario.mobilesecurity.BrodCast.MyBroadcastReceiver;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.Service.ScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScanActivityTest {

    @Test
    public void weeklyScheduleArmsTheAlarmWhoseReceiverStartsTheScanService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting POST_NOTIFICATIONS up front keeps the screen from raising the permission
        // request that opensWhileNotificationsAreNotYetAllowed shows it makes otherwise.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The screen is started with the exact Intent the dashboard's "Schedule Scan" tile sends,
        // so whatever that Intent carries reaches the activity.
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class,
                fromDashboard("Schedule Scan", ScheduleScanActivity.class)).setup().get();
        activity.findViewById(R.id.txt_weekly).performClick();
        activity.findViewById(R.id.txt_wednesday).performClick();
        TimePicker picker = activity.findViewById(R.id.timePicker);
        picker.setHour(9);
        picker.setMinute(30);
        // Submitting both saves the choice and arms the alarm; everything after this line reads
        // those two results.
        activity.findViewById(R.id.btn_submit).performClick();

        SharedPreferences schedule = app.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        assertEquals("Weekly", schedule.getString("scan_weekly_daily", ""));
        // Wednesday is stored as "4", which is Calendar.WEDNESDAY, so days are kept as Calendar
        // weekday numbers with Sunday as 1.
        assertEquals("4", schedule.getString("scan_day", ""));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar when = Calendar.getInstance();
        // Only the weekday and hour are checked, because the date itself depends on the day the
        // test runs.
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, when.get(Calendar.HOUR_OF_DAY));
        // The alarm's PendingIntent wraps a broadcast Intent aimed at MyBroadcastReceiver, and
        // shadowOf(alarm.operation) exposes that saved Intent.
        assertEquals(MyBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // send() delivers the same broadcast the AlarmManager would deliver at the trigger time.
        alarm.operation.send();
        // Broadcasts reach receivers through the main looper, so it must be idled before the
        // receiver has run and started anything.
        shadowOf(Looper.getMainLooper()).idle();
        // The first service start recorded on the application must be the receiver's start of
        // ScanService.
        assertEquals(ScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the one-shot alarm is set again, for the same time of a later day
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next > System.currentTimeMillis());
        // Worked case: a first trigger on Wednesday at 9:30 and a re-armed one on the Wednesday a
        // week on differ by 7 × INTERVAL_DAY, leaving remainder 0. Any other hour or minute would
        // leave a non-zero remainder.
        assertEquals(0, (next - alarm.getTriggerAtMs()) % AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void opensWhileNotificationsAreNotYetAllowed() {
        // No permission is granted here, so setup runs with POST_NOTIFICATIONS still denied.
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        // The title is checked to show that the screen still builds its layout on this path.
        assertEquals("Schedule Scan", ((TextView) activity.findViewById(R.id.custom_title)).getText().toString());
        // The first permission of the last recorded request must be POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void opensWhereNotificationPolicyAccessIsGranted() {
        // Only ACCESS_NOTIFICATION_POLICY is granted, not POST_NOTIFICATIONS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY);
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        assertEquals("Schedule Scan", ((TextView) activity.findViewById(R.id.custom_title)).getText().toString());
        // The notification channel with id "777" must exist once setup is done.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("777"));
        // A submit with the picker's default time ends the screen; isFinishing turns true once
        // finish() has been called.
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNotificationPermissionDeniedForGoodIsNotAskedForAgain() {
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        // The request object recorded during setup is kept, so that any later request would show
        // up as a different object.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A denial of POST_NOTIFICATIONS is delivered under request code 100, as the system does
        // after the user declines.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame passes only if no new request was recorded after the denial.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** Submits the current hour and minute, so the time is already past today, and gives the alarm set. */
    private static ShadowAlarmManager.ScheduledAlarm submitNow(ScheduleScanActivity activity) {
        Calendar now = Calendar.getInstance();
        TimePicker picker = activity.findViewById(R.id.timePicker);
        // Seconds are not set, so unless the code moves the time forward the trigger is at or
        // before now. For example, at 14:37:20 it would be 14:37 today, 20 seconds ago.
        picker.setHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(now.get(Calendar.MINUTE));
        activity.findViewById(R.id.btn_submit).performClick();
        // The alarm manager is read through the activity's own context, and the scheduled alarm is
        // returned for the caller to check.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void aDailyTimeAlreadyPastTodayIsArmedForTomorrow() {
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        // Without the weekly tap no weekday is involved, so a trigger after now means the time was
        // pushed to a later day.
        assertTrue(submitNow(activity).getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void aWeeklyTimeAlreadyPastIsArmedForNextWeek() {
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        activity.findViewById(R.id.txt_weekly).performClick();
        // The views are listed in Calendar order, so index DAY_OF_WEEK - 1 picks today's view.
        // Calendar.SUNDAY is 1 and maps to index 0; Calendar.TUESDAY is 3 and maps to txt_tuesday
        // at index 2.
        int[] days = {R.id.txt_sunday, R.id.txt_monday, R.id.txt_tuesday, R.id.txt_wednesday,
                R.id.txt_thursday, R.id.txt_friday, R.id.txt_saturday};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        activity.findViewById(days[today - 1]).performClick();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(submitNow(activity).getTriggerAtMs());
        assertTrue(when.getTimeInMillis() > System.currentTimeMillis());
        // The same weekday, later than now, means the alarm was moved a full week on rather than
        // set for today.
        assertEquals(today, when.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void aWeeklySubmitWithoutATappedDayArmsThursday() {
        ScheduleScanActivity activity = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        activity.findViewById(R.id.txt_weekly).performClick();
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(submitNow(activity).getTriggerAtMs());
        // With no day tapped, the weekly schedule falls back to Thursday, stored as "5", which is
        // Calendar.THURSDAY.
        assertEquals(Calendar.THURSDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals("5", activity.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString("scan_day", ""));
    }

    @Test
    public void aSavedWeeklyScheduleStaysWeeklyWhenTheScreenIsSubmittedAgain() {
        ScheduleScanActivity first = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        first.findViewById(R.id.txt_weekly).performClick();
        first.findViewById(R.id.txt_monday).performClick();
        // The first activity saves a weekly Monday schedule into SHARED_PREFS.
        submitNow(first);

        // A second activity in the same test reads the saved preferences at setup.
        ScheduleScanActivity again = Robolectric.buildActivity(ScheduleScanActivity.class).setup().get();
        // ll_scanday is visible again because the saved mode is weekly.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_scanday).getVisibility());
        Calendar when = Calendar.getInstance();
        // Submitting without tapping weekly or a day keeps Monday, stored as "2"
        // (Calendar.MONDAY), not the Thursday default seen in
        // aWeeklySubmitWithoutATappedDayArmsThursday.
        when.setTimeInMillis(submitNow(again).getTriggerAtMs());
        assertEquals(Calendar.MONDAY, when.get(Calendar.DAY_OF_WEEK));
        SharedPreferences schedule = again.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        assertEquals("Weekly", schedule.getString("scan_weekly_daily", ""));
        assertEquals("2", schedule.getString("scan_day", ""));
    }
}
