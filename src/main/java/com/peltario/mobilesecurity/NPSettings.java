/*
 * Backs a settings screen of three checkboxes and two links, mirroring each checkbox into the
 * private "NPSETTINGS" store as 1 or 0 and restoring the boxes from it in onCreate. The
 * scan-configure entry opens a dialog where the user picks Daily or Weekly, a weekday and a time.
 * SetScanSchedule wires the dialog's handlers, inIt and set manage the weekday row, and
 * setBgandText records the mode in selectedDay. The submit handler saves the schedule through
 * SharedPref and hands the computed moment to setAlarm. setAlarm cancels any earlier alarm for
 * MyBroadcastReceiver and sets one exact wake-up at that moment.
 */
package com.peltario.mobilesecurity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peltario.mobilesecurity.BrodCast.MyBroadcastReceiver;
import com.peltario.mobilesecurity.vulnerableapps.SharedPref;

import java.util.Calendar;

public class NPSettings extends PreferenceActivity{

   /**
    * Each box is assigned both in onCreate and inside its own click listener, in both places to
    * the same preference found by key.
    */
   CheckBoxPreference shieldBox;
   CheckBoxPreference autoScanBox; 
   CheckBoxPreference autoUpdateBox;

   /**
    * Next scan moment built by the submit handler; its millisecond value is what gets stored and
    * passed to setAlarm.
    */
   Calendar  scanCalendar ;
   /**
    * Calendar day constant of the weekday last tapped, or 0 when none has been tapped since the
    * dialog opened; the weekly submit will not save while it is 0.
    */
   int weeklyDay ;
   /**
    * Both alarm fields are recreated on every setAlarm call rather than kept between calls.
    */
   PendingIntent  alarmIntent;
   AlarmManager alarmManager;
   /**
    * Bound by inIt to the most recently opened dialog, so set and setColorDialog always act on
    * that dialog's weekday row.
    */
   TextView sundayView,mondayView,tuesdayView,wednesdayView,thursdayView,fridayView,saturdayView;
   /**
    * Either "Daily" or "Weekly", written only by setBgandText; the submit handler treats any value
    * other than Daily (ignoring case) as weekly.
    */
   String  selectedDay="Daily";
   /**
    * Opens the scan-schedule dialog; only the dialog-local view lookups and the selectedDay and
    * weeklyDay fields carry state between its click handlers.
    */
   private void SetScanSchedule() {
       final Dialog settingsDialog = new Dialog(this);
       settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       settingsDialog.setCancelable(true);
       settingsDialog.setContentView(R.layout.npsettings_scandialog);
       // Created before the listeners so the submit handler can capture it as an effectively final
       // local.
       SharedPref pref = new SharedPref(this);

       TextView txt_submit = (TextView) settingsDialog.findViewById(R.id.txt_submit);
       final TextView txt_daily = (TextView) settingsDialog.findViewById(R.id.txt_daily);
       final TextView txt_weekly = (TextView) settingsDialog.findViewById(R.id.txt_weekly);
       final LinearLayout ll_scanday = (LinearLayout) settingsDialog.findViewById(R.id.ll_scanday);
       final TimePicker timePicker = (TimePicker) settingsDialog.findViewById(R.id.timePicker);


       // Must run before any weekday can be tapped, since it binds the seven view fields that set
       // and setColorDialog dereference.
       inIt(settingsDialog);
       // Reset on each opening so a weekly schedule needs a weekday tapped in this dialog; the
       // next line also resets selectedDay to Daily.
       weeklyDay = 0;
       setBgandText(txt_daily,txt_weekly,"Daily",true);
       txt_submit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // API 23 added getHour and getMinute; older versions only offer getCurrentHour and
               // getCurrentMinute, hence the two branches in each mode.
               int version = Build.VERSION.SDK_INT;
               // A fresh Calendar starts at the current moment; only hour and minute are
               // overwritten, and a time already past today is moved to the next day.
               scanCalendar = Calendar.getInstance();
               if(selectedDay.equalsIgnoreCase("Daily")) {
                   if(version >= 23){
                       scanCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                       scanCalendar.set(Calendar.MINUTE, timePicker.getMinute());
                   }
                   else{
                       scanCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                       scanCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                   }
                   // Example: at 14:30 a picked 09:15 is already past, so the scan lands on 09:15
                   // tomorrow; a picked 16:00 stays today. Seconds and milliseconds keep their
                   // current values.
                   if (scanCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
                       scanCalendar.add(Calendar.DAY_OF_MONTH, 1);
                   }
                   pref.setScanDaily(selectedDay,String.valueOf(scanCalendar.getTimeInMillis()));

               }else{
                   // Weekly with no weekday tapped: return before saving or scheduling, leaving
                   // the dialog open so the user can pick one.
                   if (weeklyDay == 0) {
                       return;
                   }
                   // The moment is the next occurrence of the picked clock time, computed exactly
                   // as for Daily; the chosen weekday is only stored next to it.
                   if(version >= 23){
                       scanCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                       scanCalendar.set(Calendar.MINUTE, timePicker.getMinute());
                   }
                   else{
                       scanCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                       scanCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                   }
                   if (scanCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
                       scanCalendar.add(Calendar.DAY_OF_MONTH, 1);
                   }
                   // weeklyDay is the Calendar day of the weekday last tapped (Calendar.SUNDAY 1 to
                   // Calendar.SATURDAY 7), the numbering ScanService compares with.
                   pref.setScanWeekly(selectedDay,String.valueOf(weeklyDay),String.valueOf(scanCalendar.getTimeInMillis()));
               }
               // Reached by both modes; because setAlarm cancels the previous scan alarm first,
               // saving again replaces the schedule rather than adding a second one.
               setAlarm(scanCalendar.getTimeInMillis());

               // Only a saved schedule closes the dialog; the weekly early return above skips
               // this.
               settingsDialog.dismiss();
           }
       });

       txt_daily.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Switching modes changes only selectedDay, the tab colours and the row's
               // visibility; weeklyDay keeps any day tapped earlier.
               setBgandText(txt_daily,txt_weekly,"Daily",true);
               ll_scanday.setVisibility(View.GONE);
           }
       });

       txt_weekly.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               setBgandText(txt_daily,txt_weekly,"Weekly",false);
               ll_scanday.setVisibility(View.VISIBLE);

           }
       });
       settingsDialog.show();

   }

    /**
     * Every branch calls setColorDialog first, which returns all seven days to the default colour
     * on white, and then paints the named day green; an unknown name leaves all days cleared.
     */
    private void set(String day,View view) {
        thursdayView.setTextColor(Color.parseColor("#14AC4C"));
        thursdayView.setBackgroundResource(R.color.white);
        switch (day) {
            case "Sunday":
                setColorDialog();
                sundayView.setTextColor(Color.parseColor("#14AC4C"));
                sundayView.setBackgroundResource(R.color.white);
                break;
            case "Monday":
                setColorDialog();
                mondayView.setTextColor(Color.parseColor("#14AC4C"));
                mondayView.setBackgroundResource(R.color.white);
                break;
            case "Tuesday":
                setColorDialog();
                tuesdayView.setTextColor(Color.parseColor("#14AC4C"));
                tuesdayView.setBackgroundResource(R.color.white);
                break;
            case "Wednesday":
                setColorDialog();
                wednesdayView.setTextColor(Color.parseColor("#14AC4C"));
                wednesdayView.setBackgroundResource(R.color.white);
                break;
            case "Thursday":
                setColorDialog();
                thursdayView.setTextColor(Color.parseColor("#14AC4C"));
                thursdayView.setBackgroundResource(R.color.white);
                break;
            case "Friday":
                setColorDialog();
                fridayView.setTextColor(Color.parseColor("#14AC4C"));
                fridayView.setBackgroundResource(R.color.white);
                break;
            case "Saturday":
                setColorDialog();
                saturdayView.setTextColor(Color.parseColor("#14AC4C"));
                saturdayView.setBackgroundResource(R.color.white);
                break;
            default:
                setColorDialog();
                break;
        }
    }

    /**
     * Schedules one broadcast to MyBroadcastReceiver at timeInMillis, wall-clock time. The
     * PendingIntent with request code 123456 identifies the alarm, so cancelling it and then
     * setting an equal one keeps at most one such alarm pending. FLAG_IMMUTABLE is required for
     * PendingIntents when targeting API 31 or later.
     */
    private void setAlarm(long timeInMillis) {
        Intent alarmIntent1 = new Intent(this, MyBroadcastReceiver.class);
        alarmIntent1.setAction("testAPP");

        alarmManager = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
        alarmIntent = PendingIntent.getBroadcast(this,123456, new Intent(this, MyBroadcastReceiver.class),PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(alarmIntent);
        int version = Build.VERSION.SDK_INT;
        if(version >= 23){
            // Type 0 is AlarmManager.RTC_WAKEUP: the time is in wall-clock milliseconds and the
            // device wakes to deliver it. From API 23 this variant also fires while the device is
            // idle in Doze.
            alarmManager.setExactAndAllowWhileIdle(0, timeInMillis, alarmIntent);
        } else if(version >= 19){
            // On API 19 to 22 plain set() may be batched and delayed, so setExact keeps the chosen
            // minute.
            alarmManager.setExact(0, timeInMillis, alarmIntent);
        } else {
            // Below API 19 set() delivers at the requested time.
            alarmManager.set(0, timeInMillis, alarmIntent);
        }


    }

    /**
     * Stores val as the current mode, colours the chosen tab green and resets the other to the
     * textcolor resource on white; flag true means Daily is the chosen tab. The chosen tab's
     * background is left as it is.
     */
    private void setBgandText(TextView txt_daily, TextView txt_weekly,String val,Boolean flag ) {
        selectedDay = val;
        int color  = Color.parseColor("#14AC4C");
        if(flag){
            txt_daily.setTextColor(color);
            txt_weekly.setBackgroundResource(R.color.white);
            txt_weekly.setTextColor(getResources().getColor(R.color.textcolor));
        }
        else{
            txt_weekly.setTextColor(color);
            txt_daily.setBackgroundResource(R.color.white);
            txt_daily.setTextColor(getResources().getColor(R.color.textcolor));

        }

    }

    /**
     * Resets every weekday view to the textcolor resource on white; set calls it before
     * highlighting one day.
     */
    private void setColorDialog(){

        sundayView.setTextColor(getResources().getColor(R.color.textcolor));
        mondayView.setTextColor(getResources().getColor(R.color.textcolor));
        tuesdayView.setTextColor(getResources().getColor(R.color.textcolor));
        wednesdayView.setTextColor(getResources().getColor(R.color.textcolor));
        thursdayView.setTextColor(getResources().getColor(R.color.textcolor));
        fridayView.setTextColor(getResources().getColor(R.color.textcolor));
        saturdayView.setTextColor(getResources().getColor(R.color.textcolor));

        //SetBackground to default color
        sundayView.setBackgroundResource(R.color.white);
        mondayView.setBackgroundResource(R.color.white);
        tuesdayView.setBackgroundResource(R.color.white);
        wednesdayView.setBackgroundResource(R.color.white);
        thursdayView.setBackgroundResource(R.color.white);
        fridayView.setBackgroundResource(R.color.white);
        saturdayView.setBackgroundResource(R.color.white);



    }
    /**
     * Binds the weekday fields to this dialog's views and gives each one a click listener. Both
     * arrays list the days in the same order, Sunday first, so index i maps to both the view and
     * its name.
     */
    public void inIt(Dialog settingsDialog){
        sundayView = (TextView) settingsDialog.findViewById(R.id.txt_sunday);
        mondayView = (TextView) settingsDialog.findViewById(R.id.txt_monday);
        tuesdayView = (TextView) settingsDialog.findViewById(R.id.txt_tuesday);
        wednesdayView = (TextView) settingsDialog.findViewById(R.id.txt_wednesday);
        thursdayView = (TextView) settingsDialog.findViewById(R.id.txt_thursday);
        fridayView = (TextView) settingsDialog.findViewById(R.id.txt_friday);
        saturdayView = (TextView) settingsDialog.findViewById(R.id.txt_saturday);
        final TextView[] dayViews = {sundayView, mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView};
        final String[] dayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        for (int i = 0; i < dayViews.length; i++) {
            final int day = i;
            dayViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar.SUNDAY is 1 and the day constants run consecutively, so Wednesday
                    // at index 3 gives 4, which is Calendar.WEDNESDAY.
                    weeklyDay = Calendar.SUNDAY + day;
                    set(dayNames[day], v);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        SharedPreferences getFlags = getSharedPreferences("NPSETTINGS",MODE_PRIVATE);
        getFlags.getInt("AutoScan",-1);
        getFlags.getInt("AutoUpdate",-1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The keys looked up below must exist in this hierarchy; findPreference returns null for
        // an unknown key.
        addPreferencesFromResource(R.layout.npsettings);

        // Private store holding ShieldFlag, AutoScan and AutoUpdate as 1 for on and 0 for off; a
        // missing key reads as -1.
        SharedPreferences  settingsFlag=getSharedPreferences("NPSETTINGS",MODE_PRIVATE);


        Preference scanProtectionPref = findPreference("scan_protection");
       scanProtectionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                shieldBox=(CheckBoxPreference)preference;
                // A CheckBoxPreference toggles itself before this listener runs, so isChecked
                // already reports the new state.
                if(shieldBox.isChecked()) {
                    SharedPreferences settingsFlag=getSharedPreferences("NPSETTINGS",MODE_PRIVATE);
                    SharedPreferences.Editor settingsEditor = settingsFlag.edit();
                    settingsEditor.putInt("ShieldFlag",1);
                    settingsEditor.commit();
                }
                else
                {
                    SharedPreferences settingsFlag=getSharedPreferences("NPSETTINGS",MODE_PRIVATE);
                    SharedPreferences.Editor settingsEditor = settingsFlag.edit();
                    settingsEditor.putInt("ShieldFlag",0);
                    settingsEditor.commit();
                }
                    // Returning true marks the click as handled.
                    return  true;
            }



        });

        int autoShieldFlag = settingsFlag.getInt("ShieldFlag",-1);
        // Missing (-1) or 0 shows the box unchecked; any other stored value shows it checked. This
        // runs on every creation, so the box follows NPSETTINGS.
        if(autoShieldFlag==-1 || autoShieldFlag==0){

            shieldBox=(CheckBoxPreference)scanProtectionPref;
            shieldBox.setChecked(false);
        }
        else
        {
            shieldBox=(CheckBoxPreference)scanProtectionPref;
            shieldBox.setChecked(true);
        }

        Preference performScanPref = findPreference("perform_scan");
        performScanPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                autoScanBox=(CheckBoxPreference)preference;
                if(autoScanBox.isChecked()) {
                    SharedPreferences settingsFlag=getSharedPreferences("NPSETTINGS",MODE_PRIVATE);
                    SharedPreferences.Editor settingsEditor = settingsFlag.edit();
                    settingsEditor.putInt("AutoScan",1);
                    settingsEditor.commit();

                    SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // When scan_type is absent it reads as "5000", and that value, absent or
                    // stored, makes the defaults below be written; any other value is left
                    // untouched. The stored string must parse as an integer or Integer.valueOf
                    // throws.
                    String autoScanType=sharedPref.getString("scan_type", "5000");
                    int flag=Integer.valueOf(autoScanType);

                    if(flag==5000) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("scan_time", "12:00");
                        editor.putString("scan_type", "1000");
                        editor.putString("scan_day", "5");
                        editor.commit();
                    }

                    return true;
                }
                else
                {
                    SharedPreferences settingsFlag=getSharedPreferences("NPSETTINGS",MODE_PRIVATE);
                    SharedPreferences.Editor settingsEditor = settingsFlag.edit();
                    settingsEditor.putInt("AutoScan",0);
                    settingsEditor.commit();
                }

                return true;
            }



        });

        // AutoScan is restored with the same rule as ShieldFlag.
        int autoScanFlag = settingsFlag.getInt("AutoScan",-1);
        if(autoScanFlag==-1 || autoScanFlag==0){
            autoScanBox=(CheckBoxPreference)performScanPref;
            autoScanBox.setChecked(false);
        }
        else
        {
            autoScanBox=(CheckBoxPreference)performScanPref;
            autoScanBox.setChecked(true);
        }

        Preference performUpdatesPref = findPreference("perform_updates");
        performUpdatesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            autoUpdateBox=(CheckBoxPreference)preference;
            if(autoUpdateBox.isChecked()) {
                SharedPreferences settingsFlag=getSharedPreferences("NPSETTINGS", MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settingsFlag.edit();
                settingsEditor.putInt("AutoUpdate",1);
                settingsEditor.commit();


                SharedPreferences sharedPref=PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Same seeding as for auto scan, applied to the update_time, update_type and
                // update_day keys.
                String autoUpdateType=sharedPref.getString("update_type", "5000");
                int flag=Integer.valueOf(autoUpdateType);

                if(flag==5000) {
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("update_time", "12:00");
                    editor.putString("update_type", "1000");
                    editor.putString("update_day", "5");
                    editor.commit();
                }
                return true;
            }
            else
            {
                SharedPreferences settingsFlag=getSharedPreferences("NPSETTINGS", MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settingsFlag.edit();
                settingsEditor.putInt("AutoUpdate",0);
                settingsEditor.commit();
            }
                return  true;
            }



        });

        // AutoUpdate is restored with the same rule as ShieldFlag.
        int autoUpdateFlag = settingsFlag.getInt("AutoUpdate",-1);
        if(autoUpdateFlag==-1 || autoUpdateFlag==0){
            autoUpdateBox=(CheckBoxPreference)performUpdatesPref;
            autoUpdateBox.setChecked(false);
        }
        else
        {
            autoUpdateBox=(CheckBoxPreference)performUpdatesPref;
            autoUpdateBox.setChecked(true);
        }

        Preference updatesConfigurePref = findPreference("updates_configure");
        updatesConfigurePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            // Update options live in NPUpdateSet; scan options use the in-place dialog further
            // down instead.
            Intent intent=new Intent(NPSettings.this, NPUpdateSet.class);
            startActivity(intent);
            return true;
            }



        });

        Preference scanConfigurePref = findPreference("scan_configure");
        scanConfigurePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A fresh dialog is built on each tap, which also resets selectedDay and
                // weeklyDay.
                SetScanSchedule();

                return true;
            }



        });




    }

}
