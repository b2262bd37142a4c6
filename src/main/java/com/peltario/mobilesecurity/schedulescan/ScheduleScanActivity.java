/*
 * Lets the user pick a daily or weekly scan time, then arms an exact wake-up alarm that broadcasts
 * to MyBroadcastReceiver at that time. onCreate first prepares a notification channel. It then
 * wires the views through SetScanSchedule, and getSetScanDailyWeekly lays the saved mode and day
 * from SharedPref over the defaults. Taps on the Daily and Weekly tabs and on the day labels
 * update the shared fields scanMode and selectedDay. The submit handler reads those fields to
 * build the trigger time, saves it, shows a toast with the formatted time and closes the screen. A
 * full-screen info dialog appears only when a date string kept in a separate preferences file
 * equals today's date.
 */
package com.peltario.mobilesecurity.schedulescan;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.peltario.mobilesecurity.BrodCast.MyBroadcastReceiver;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.vulnerableapps.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScheduleScanActivity extends AppCompatActivity
{
    /**
     * Name of the preferences file that holds the info-dialog marker; onCreate reads it and
     * closing that dialog writes it.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    TextView weeklyText;

    private Toolbar mToolbar;

    Context context = this;

    /**
     * Holds "Daily" or "Weekly". setBgandText and getSetScanDailyWeekly set it, and the submit
     * handler compares it case-insensitively to choose how the trigger time is built.
     */
    String scanMode = "Daily";
    /**
     * Text of the day label tapped last. setBGtoWeekDays passes it to set, whose switch matches it
     * exactly against English day names.
     */
    String selectedWeekDay = "Thursday";
    TextView sundayText, mondayText, tuesdayText, wednesdayText, thursdayText, fridayText, saturdayText, dailyText;
    Button submitButton;
    /**
     * Rebuilt from the current time on each submit, so no date state carries over between submits.
     */
    Calendar calendar;
    /**
     * This field and pendingIntent are overwritten each time setAlarm runs.
     */
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    TimePicker timePicker;
    // Thursday is the day selectedWeekDay starts at, so a weekly submit without a tapped day
    // arms that day.
    int selectedDay = Calendar.THURSDAY;
    Typeface typeface;
    SharedPref sharedPref;
    /**
     * Access mode used when the info dialog writes its marker to FEATURE_INFO.
     */
    int mode = Context.MODE_PRIVATE;

    /**
     * Reads the saved time text, binds the submit button, tabs and day labels, and installs their
     * click handlers. It must run before getSetScanDailyWeekly, which uses the dailyText and
     * weeklyText bound here.
     */
    private void SetScanSchedule()
    {
        TextView txt_auto_scan_time = findViewById(R.id.auto_scan_time);

        // Only a non-empty saved time replaces the label text set in the layout.
        if (!sharedPref.getAutoScan().equalsIgnoreCase("") && sharedPref.getAutoScan() != null)
        {
            txt_auto_scan_time.setText("Auto Scan Time : " + sharedPref.getAutoScan());
        }

        submitButton = findViewById(R.id.btn_submit);
        dailyText = findViewById(R.id.txt_daily);
        weeklyText = findViewById(R.id.txt_weekly);
        final LinearLayout scanDayLayout = findViewById(R.id.ll_scanday);
        timePicker = findViewById(R.id.timePicker);
        // Binds the seven day labels that setColorDialog and set recolour later.
        inIt();
        // Daily is the starting mode each time the screen opens; getSetScanDailyWeekly runs later
        // and restores the saved mode, day and tabs from saved preferences.
        setBgandText(dailyText, weeklyText, "Daily", true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                // Starts from the current date and time. Only hour and minute are overwritten
                // below, so the date is today and the seconds and milliseconds stay those of now.
                calendar = Calendar.getInstance();

                if (scanMode.equalsIgnoreCase("Daily"))
                {
                    // getHour and getMinute exist from API 23; older versions read the same values
                    // through getCurrentHour and getCurrentMinute.
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.M)
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                        calendar.set(Calendar.MINUTE, timePicker.getMinute());
                        Log.e("Selected time : ", "" + timePicker.getHour() + ":" + timePicker.getMinute());
                    }
                    else
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        Log.e("Selected time : ", "" + timePicker.getHour() + ":" + timePicker.getMinute());
                    }
                    // A time not later than now rolls over to tomorrow. At 18:40, picking 08:15
                    // gives today at 08:15, which is already past, so the alarm is set for 08:15
                    // the next day.
                    if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                    {
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    // Saves the mode and the trigger, in epoch milliseconds as text;
                    // setAutoScanTime then saves the formatted time shown on the next visit.
                    sharedPref.setScanDaily(scanMode, String.valueOf(calendar.getTimeInMillis()));
                    setAutoScanTime(timePicker.getHour(), timePicker.getMinute());
                    setAlarm(calendar.getTimeInMillis());
                }
                else
                {
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.M)
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                        calendar.set(Calendar.MINUTE, timePicker.getMinute());
                    }
                    else
                    {
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    }

                    // Setting DAY_OF_WEEK moves the date within the current week, so the chosen
                    // day can fall before today; a time already past is moved on a week.
                    calendar.set(Calendar.DAY_OF_WEEK, selectedDay);
                    // Worked case: on a Friday with Monday chosen, the calendar lands on the
                    // Monday of this week, which is earlier. Adding 7 days then reaches next
                    // Monday at the picked time.
                    if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                    {
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    setAlarm(calendar.getTimeInMillis());

                    // The day is stored as its Calendar constant, 1 for Sunday through 7 for
                    // Saturday, which getSetScanDailyWeekly parses back with Integer.parseInt.
                    sharedPref.setScanWeekly(scanMode, String.valueOf(selectedDay), String.valueOf(calendar.getTimeInMillis()));
                    setAutoScanTime(timePicker.getHour(), timePicker.getMinute());
                }
                // Closes the screen once the alarm is armed and the choice saved; the toast from
                // setAutoScanTime is the only confirmation.
                finish();
            }
        });

        dailyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Switching tabs changes scanMode at once but leaves selectedDay alone, so going
                // back to Weekly keeps the day chosen before.
                setBgandText(dailyText, weeklyText, "Daily", true);
                // Hides the day row, since a daily scan has no day.
                scanDayLayout.setVisibility(View.GONE);
            }
        });

        weeklyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows the day row. selectedDay keeps its current value: Thursday unless it was
                // restored from preferences or a day was tapped.
                setBgandText(dailyText, weeklyText, "Weekly", false);
                scanDayLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Restores the tab and day highlights from SharedPref. When no mode has been saved it changes
     * nothing, leaving the Daily defaults set in SetScanSchedule.
     */
    private void getSetScanDailyWeekly()
    {
        if (!sharedPref.getScanDailyWeekly().equalsIgnoreCase("") && sharedPref.getScanDailyWeekly() != null)
        {
            String scanDalilyWeekly = sharedPref.getScanDailyWeekly();
            String scanDay = sharedPref.getScanDay();
            Log.d("Day", scanDay + "");
            // Binds the day labels again, to the same views inIt found.
            sundayText = findViewById(R.id.txt_sunday);
            mondayText = findViewById(R.id.txt_monday);
            tuesdayText = findViewById(R.id.txt_tuesday);
            wednesdayText = findViewById(R.id.txt_wednesday);
            thursdayText = findViewById(R.id.txt_thursday);
            fridayText = findViewById(R.id.txt_friday);
            saturdayText = findViewById(R.id.txt_saturday);

            // The daily case leaves scanMode as setBgandText already set it, and only recolours
            // the tabs and clears the day highlights.
            if (scanDalilyWeekly.equalsIgnoreCase("Daily"))
            {
                // This green is the highlight colour used for the chosen tab and day throughout
                // the screen.
                dailyText.setTextColor(Color.parseColor("#14AC4C"));
                dailyText.setBackgroundResource(R.color.white);
                dailyText.setText(scanDalilyWeekly);

                weeklyText.setTextColor(getResources().getColor(R.color.colorBlack));
                sundayText.setTextColor(getResources().getColor(R.color.colorBlack));
                mondayText.setTextColor(getResources().getColor(R.color.colorBlack));
                tuesdayText.setTextColor(getResources().getColor(R.color.colorBlack));
                wednesdayText.setTextColor(getResources().getColor(R.color.colorBlack));
                thursdayText.setTextColor(getResources().getColor(R.color.colorBlack));
                fridayText.setTextColor(getResources().getColor(R.color.colorBlack));
                saturdayText.setTextColor(getResources().getColor(R.color.colorBlack));
            }
            else
            {
                weeklyText.setTextColor(Color.parseColor("#14AC4C"));
                weeklyText.setBackgroundResource(R.color.white);
                weeklyText.setText(scanDalilyWeekly);
                // The saved mode and day are taken up again, so a submit keeps the weekly schedule.
                scanMode = scanDalilyWeekly;
                // A saved day that is not a number makes parseInt throw NumberFormatException
                // here, before any day label is coloured.
                selectedDay = Integer.parseInt(scanDay);
                findViewById(R.id.ll_scanday).setVisibility(View.VISIBLE);

                dailyText.setTextColor(getResources().getColor(R.color.colorBlack));
                // Values 1 to 7 follow Calendar.SUNDAY through Calendar.SATURDAY, the same
                // numbering buttonClicked assigns. A number outside that range highlights no day.
                if (scanDay.equalsIgnoreCase("1"))
                {
                    sundayText.setTextColor(Color.parseColor("#14AC4C"));
                }
                if (scanDay.equalsIgnoreCase("2"))
                {
                    mondayText.setTextColor(Color.parseColor("#14AC4C"));
                }
                if (scanDay.equalsIgnoreCase("3"))
                {
                    tuesdayText.setTextColor(Color.parseColor("#14AC4C"));
                }
                if (scanDay.equalsIgnoreCase("4"))
                {
                    wednesdayText.setTextColor(Color.parseColor("#14AC4C"));
                }
                if (scanDay.equalsIgnoreCase("5"))
                {
                    thursdayText.setTextColor(Color.parseColor("#14AC4C"));
                }
                if (scanDay.equalsIgnoreCase("6"))
                {
                    fridayText.setTextColor(Color.parseColor("#14AC4C"));
                }
                if (scanDay.equalsIgnoreCase("7"))
                {
                    saturdayText.setTextColor(Color.parseColor("#14AC4C"));
                }
            }
        }
    }

    /**
     * Registers channel "777", the same id onCreate uses on API 26 to 32. Registering an id that
     * already exists does not create a second channel.
     */
    private void createScanChannel(Boolean isGranted)
    {
        String CHANNEL_ID = "777";
        String name = "MobSec";
        String description = "Schedule scan..";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Asks for POST_NOTIFICATIONS with request code 100, the code onRequestPermissionsResult
     * checks before it acts.
     */
    private void requestPermissionTIRAMISU()
    {
        String[] PERMISSIONS =
                {
                        "android.permission.POST_NOTIFICATIONS"
                };
        requestPermissions(PERMISSIONS, 100);
    }

    /**
     * Every branch clears all day labels through setColorDialog and then marks the named day green
     * on white. A name that matches no case, for example one in another language or letter case,
     * only clears.
     */
    private void set(String day, View view)
    {
        thursdayText.setTextColor(Color.parseColor("#14AC4C"));
        thursdayText.setBackgroundResource(R.color.white);
        switch (day)
        {
            case "Monday":
                setColorDialog();
                mondayText.setTextColor(Color.parseColor("#14AC4C"));
                mondayText.setBackgroundResource(R.color.white);
                break;
            case "Tuesday":
                setColorDialog();
                tuesdayText.setTextColor(Color.parseColor("#14AC4C"));
                tuesdayText.setBackgroundResource(R.color.white);
                break;
            case "Wednesday":
                setColorDialog();
                wednesdayText.setTextColor(Color.parseColor("#14AC4C"));
                wednesdayText.setBackgroundResource(R.color.white);
                break;
            case "Thursday":
                setColorDialog();
                thursdayText.setTextColor(Color.parseColor("#14AC4C"));
                thursdayText.setBackgroundResource(R.color.white);
                break;
            case "Friday":
                setColorDialog();
                fridayText.setTextColor(Color.parseColor("#14AC4C"));
                fridayText.setBackgroundResource(R.color.white);
                break;
            case "Saturday":
                setColorDialog();
                saturdayText.setTextColor(Color.parseColor("#14AC4C"));
                saturdayText.setBackgroundResource(R.color.white);
                break;
            case "Sunday":
                setColorDialog();
                sundayText.setTextColor(Color.parseColor("#14AC4C"));
                sundayText.setBackgroundResource(R.color.white);
                break;
            default:
                setColorDialog();
        }
    }

    /**
     * Arms a broadcast to MyBroadcastReceiver at the given wall-clock time with RTC_WAKEUP, so a
     * sleeping device wakes for it.
     */
    private void setAlarm(long timeInMillis)
    {
        Log.e("setAlarm", String.valueOf(timeInMillis));
        Intent myIntent = new Intent(this, MyBroadcastReceiver.class);
        myIntent.setAction("testAPP");
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Every call builds the same intent with request code 123456, so each PendingIntent
        // matches the previous one. A new submit therefore replaces the earlier alarm rather than
        // adding a second one.
        Intent intent = new Intent(this, MyBroadcastReceiver.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            // From API 31 a PendingIntent must declare whether it is mutable; FLAG_IMMUTABLE meets
            // that requirement.
            pendingIntent = PendingIntent.getBroadcast(this, 123456, intent, PendingIntent.FLAG_IMMUTABLE);

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
        else
        {
            final long t = timeInMillis;
            Log.d("Log777 setAlarm 2", String.valueOf(t));
            pendingIntent = PendingIntent.getBroadcast(this, 123456, intent, 0);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, t, pendingIntent);
        }

        // Cancelling removes the alarm armed just above, because it uses the matching
        // PendingIntent. The branch below then arms it again for the same time, so exactly one
        // alarm is left.
        alarmManager.cancel(pendingIntent);

        // From API 23, setExactAndAllowWhileIdle fires even in Doze. API 19 to 22 use setExact,
        // since set may be batched there; below 19, set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
        else
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    /**
     * Converts the 24-hour time to a 12-hour string with AM or PM, shows it in a toast, and saves
     * it as the auto scan text that SetScanSchedule displays.
     */
    private void setAutoScanTime(int hour, int minute)
    {
        String minuteString = "";
        String timeSet = "";
        // Noon stays 12: 12:30 gives "12:30 PM" and 14:05 gives "02:05 PM". The AM branch leaves
        // hour 0 unchanged, so 00:07 gives "00:07 AM". The test reads the picker rather than the
        // hour argument, and both callers pass the picker's hour, so the two agree.
        if (timePicker.getHour() >= 12)
        {
            timeSet = "PM";
            if (hour > 12)
            {
                hour -= 12;
            }
            minuteString = setTimeFormat(hour, minute);

            Log.e("AutoScanTime", minuteString + " " + timeSet);
            Toast.makeText(context, "Schedule scan set to " + minuteString + " " + timeSet + " ", Toast.LENGTH_SHORT).show();
        }
        else
        {
            timeSet = "AM";
            minuteString = setTimeFormat(hour, minute);
            Toast.makeText(context, "Schedule scan set to " + minuteString + " " + timeSet + " ", Toast.LENGTH_SHORT).show();
        }
        sharedPref.setAutoScan(minuteString + " " + timeSet);
    }

    /**
     * Saves the tapped label's text as selectedWeekDay and recolours through set. The accent
     * background comes after set because setColorDialog resets every background to white.
     */
    private void setBGtoWeekDays(View view)
    {
        selectedWeekDay = ((TextView) view).getText().toString();
        set(selectedWeekDay, view);
        ((TextView) view).setBackgroundResource(R.color.colorAccent);
    }

    /**
     * Stores the chosen mode in scanMode, highlights one tab green and resets the other to black
     * on white. The highlighted tab's own background is not changed here.
     */
    private void setBgandText(TextView dailyText, TextView weeklyText, String mode, Boolean isDaily)
    {
        scanMode = mode;
        int textColor = Color.parseColor("#14AC4C");

        if (isDaily)
        {
            dailyText.setTextColor(textColor);
            weeklyText.setBackgroundResource(R.color.white);
            weeklyText.setTextColor(getResources().getColor(R.color.colorBlack));
        }
        else
        {
            weeklyText.setTextColor(textColor);
            dailyText.setBackgroundResource(R.color.white);
            dailyText.setTextColor(getResources().getColor(R.color.colorBlack));
        }
    }

    /**
     * Returns all seven day labels to black text on white. The labels must already be bound by
     * inIt or getSetScanDailyWeekly.
     */
    private void setColorDialog()
    {
        sundayText.setTextColor(getResources().getColor(R.color.colorBlack));
        mondayText.setTextColor(getResources().getColor(R.color.colorBlack));
        tuesdayText.setTextColor(getResources().getColor(R.color.colorBlack));
        wednesdayText.setTextColor(getResources().getColor(R.color.colorBlack));
        thursdayText.setTextColor(getResources().getColor(R.color.colorBlack));
        fridayText.setTextColor(getResources().getColor(R.color.colorBlack));
        saturdayText.setTextColor(getResources().getColor(R.color.colorBlack));
        sundayText.setBackgroundResource(R.color.white);
        mondayText.setBackgroundResource(R.color.white);
        tuesdayText.setBackgroundResource(R.color.white);
        wednesdayText.setBackgroundResource(R.color.white);
        thursdayText.setBackgroundResource(R.color.white);
        fridayText.setBackgroundResource(R.color.white);
        saturdayText.setBackgroundResource(R.color.white);
    }

    /**
     * Pads hour and minute to two digits each: (7, 5) gives "07:05", (9, 45) gives "09:45" and
     * (10, 30) gives "10:30".
     */
    private String setTimeFormat(int hour, int minute)
    {
        if (hour <= 9)
        {
            if (minute <= 9)
            {
                return "0" + hour + ":" + "0" + minute;
            }
            return "0" + hour + ":" + minute;
        }
        else
        {
            if (minute <= 9)
            {
                return hour + ":" + "0" + minute;
            }
            return hour + ":" + minute;
        }
    }

    /**
     * Shows the full-screen feature info. Both the close icon and the back key write the same
     * marker string to FEATURE_INFO with commit, which writes synchronously, before dismissing.
     */
    private void showFeatureDetailDialog()
    {
            final Dialog dialog = new Dialog(ScheduleScanActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.schedulescan_info);

            ImageView imgv_cancel = (ImageView) dialog.findViewById(R.id.imgv_cancel);
            imgv_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SharedPreferences pref = getSharedPreferences(FEATURE_INFO, mode);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("infodialog_schedulescan_info", "04-04-1990");
                    editor.commit();
                    dialog.dismiss();
                }
            });

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event)
                {
                    // Acts only when the back key is released. Returning true for every key
                    // consumes them all, so the dialog's own back handling never runs and other
                    // keys do nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        SharedPreferences pref = getSharedPreferences(FEATURE_INFO, mode);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("infodialog_schedulescan_info", "04-04-1990");
                        editor.commit();

                        dialog.dismiss();
                    }
                    return true;
                }
            });
            dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission is still not granted the request is made again, so each denial
        // brings another prompt for as long as the system keeps showing it; once it is denied for
        // good it is not asked again. Empty results mean the request was cancelled (another one
        // was pending) and are not a denial.
        if (requestCode == 100 && grantResults.length > 0)
        {
            // Rechecks the live permission state rather than reading grantResults.
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.POST_NOTIFICATIONS") ==
                    PackageManager.PERMISSION_GRANTED)
            {
                Log.e("TAG", "onRequestPermissionsResult: POST_NOTIFICATIONS permission granted");
            }
            else if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))
            {
                requestPermissionTIRAMISU();
            }
        }
    }

    /**
     * Maps a tapped day label to its Calendar day constant, 1 for Sunday through 7 for Saturday,
     * which the weekly submit uses. Any other view returns before any colour changes.
     */
    public void buttonClicked(View view)
    {

        if (view.getId() == R.id.txt_sunday)
        {
            selectedDay = 1;

        }
        else if (view.getId() == R.id.txt_monday)
        {
            selectedDay = 2;

        }
        else if (view.getId() == R.id.txt_tuesday)
        {
            selectedDay = 3;

        }
        else if (view.getId() == R.id.txt_wednesday)
        {
            selectedDay = 4;

        }
        else if (view.getId() == R.id.txt_thursday)
        {
            selectedDay = 5;

        }
        else if (view.getId() == R.id.txt_friday)
        {
            selectedDay = 6;

        }
        else if (view.getId() == R.id.txt_saturday)
        {
            selectedDay = 7;

        }
        else
        {
            return;
        }
        setBGtoWeekDays(view);
    }

    /**
     * Binds the seven day labels. setColorDialog and set dereference them, so this must run before
     * any day is tapped.
     */
    public void inIt()
    {
        sundayText = findViewById(R.id.txt_sunday);
        mondayText = findViewById(R.id.txt_monday);
        tuesdayText = findViewById(R.id.txt_tuesday);
        wednesdayText = findViewById(R.id.txt_wednesday);
        thursdayText = findViewById(R.id.txt_thursday);
        fridayText = findViewById(R.id.txt_friday);
        saturdayText = findViewById(R.id.txt_saturday);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedulescan);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // SharedPref must exist before SetScanSchedule and getSetScanDailyWeekly, which both read
        // it.
        sharedPref = new SharedPref(this);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // On API 33 and above, when this permission is already granted, the channel is created
        // at once and the rest of onCreate goes on.
        if (currentapiVersion >= 33)
        {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                    == PackageManager.PERMISSION_GRANTED)
            {
                createScanChannel(true);
            }
            else
            {
                // registerForActivityResult is called here during onCreate, before the activity
                // starts, as the API requires. The callback creates the channel whether the answer
                // is a grant or a denial.
                ActivityResultLauncher<String> requestPermissionLauncher =
                        registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                                isGranted ->
                                {
                                    createScanChannel(isGranted);
                                });
                requestPermissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        else if (currentapiVersion >= 26)
        {
            // API 26 to 32 need a channel before notifications can post and have no runtime
            // notification permission. The channel is therefore created directly, with the same
            // id, name and description as createScanChannel.
            String CHANNEL_ID = "777";
            String name = "MobSec";
            String description = "Schedule scan..";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Only the medium face is kept, and it is used for the title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ImageView back_arrow = (ImageView) findViewById(R.id.imageView_backArrow);
        back_arrow.setVisibility(View.VISIBLE);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textView2 = (TextView) findViewById(R.id.custom_title);
        textView2.setText("Schedule Scan");
        textView2.setTypeface(typeface);

        // The order matters: SetScanSchedule binds dailyText and weeklyText and sets the Daily
        // defaults, then getSetScanDailyWeekly overrides them with the saved choice.
        SetScanSchedule();
        getSetScanDailyWeekly();

        SharedPreferences pref = getBaseContext().getSharedPreferences(FEATURE_INFO, Context.MODE_PRIVATE);
        String dayAndDate = pref.getString("infodialog_schedulescan_info", "");

        // Today's date formatted as dd-MM-yyyy in the default locale, compared with the marker the
        // info dialog writes.
        Date date=Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDate=simpleDateFormat.format(date);

        if(dayAndDate.equalsIgnoreCase(currentDate))
        {
            showFeatureDetailDialog();
        }

        // On API 33 and above the notification permission is also requested through
        // requestPermissions with code 100, whose result onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            requestPermissionTIRAMISU();
        }
    }
}
