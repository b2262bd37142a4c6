/*
 * Edits the automatic scan schedule in the default shared preferences: scan_type ("1000" for
 * daily, "2000" for weekly), scan_day (a Calendar day number) and scan_time (an "H:mm" 24-hour
 * string). onCreate turns the stored values into summaries, converting the time to a 12-hour form
 * and enabling the day list only for weekly scans. onPreferenceChange keeps the summaries and that
 * enabled state current as the user edits. When AutoScan in the NPSETTINGS file is 1, onPause arms
 * a repeating wake-up alarm that broadcasts to NPOnChkDatabase at the next matching time.
 */
package com.peltario.mobilesecurity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Calendar;

public class NPScanSet extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    private static final String scanDay = "scan_day";
    private static final String scanTime = "scan_time";
    private static final String scanType = "scan_type";
    /**
     * Only read here, in onPreferenceChange, where it becomes the time summary after the user
     * changes the time.
     */
    public static String strTimeShare1 = "12:00 PM";
    SharedPreferences prefs;
    ListPreference scanDayPref,scanTypePref;    
    /**
     * Assigned anew by each onCreate from the scan_time preference.
     */
    public static TimePreference mTime;
    
    @Override
	public void onBackPressed() 
	{
		// Reads AutoScan and AutoUpdate from NPSETTINGS, which give -1 when absent, before the
		// default back handling runs.
		SharedPreferences LoginInfo = getSharedPreferences("NPSETTINGS", Context.MODE_PRIVATE);
		int nModeStart = LoginInfo.getInt("AutoScan", -1);
		int nModeUpd = LoginInfo.getInt("AutoUpdate", -1);

		super.onBackPressed();
	}  
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {    	
    	MainActivity.scanMode = 1;
        super.onCreate(savedInstanceState);

        getApplicationContext();
		addPreferencesFromResource(R.layout.npscanset);

        PreferenceScreen prefSet = getPreferenceScreen();       
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        prefs = sharedPrefs;
        
        scanDayPref = (ListPreference)prefSet.findPreference(scanDay);
        mTime = (TimePreference) prefSet.findPreference(scanTime);
        scanTypePref = (ListPreference)prefSet.findPreference(scanType);        
        
        String strCurTime = prefs.getString(scanTime, "12:00");
    	String[] sTime = strCurTime.split("[:]");
    	
    	String strSetTime = "",strHr = "",strMin = "";
    	int nMin = 0, nHr5 = 0;
    	
    	try
    	{
    		// A non-numeric part leaves the hour or minute at 0, so a bad hour falls through to
    		// the "12 ... AM" branch below.
    		nHr5 = Integer.parseInt(sTime[0]);
    		nMin = Integer.parseInt(sTime[1]);
    	}
    	catch (NumberFormatException e) 
    	{}
    	
    	// Converts the 24-hour time to 12-hour form. For example, "0:05" gives "12:05 AM", "9:00"
    	// gives "09:00 AM", "12:30" gives "12:30 PM" and "15:07" gives "03:07 PM". Hour 12 is not
    	// zero-padded, while hours 1 to 11 are.
    	if(nHr5 != 0)
    	{    			
    		if(nHr5 == 12)
    		{
    			strHr = String.valueOf(12);
    			strMin = nMin < 10 ? ("0" + nMin ) : String.valueOf(nMin) ;
    			strSetTime =  strHr + ":" + strMin +" PM";
    		}
    		else if(nHr5 > 12)
    		{
    			nHr5 = nHr5 - 12;
    			strHr = nHr5 < 10 ? ("0" + nHr5 ) : String.valueOf(nHr5) ;
    			strMin = nMin < 10 ? ("0" + nMin ) : String.valueOf(nMin);
    			strSetTime = strHr + ":" + strMin + " PM";
    		}
    		else
    		{
    			strHr = nHr5 < 10 ? ("0" + nHr5 ) : String.valueOf(nHr5);
    			strMin = nMin < 10 ? ("0" + nMin ) : String.valueOf(nMin);
    			strSetTime = strHr + ":" + strMin + " AM";
    		}    		
    	} 
    	else
    	{
    		strHr = String.valueOf(12);
    		strMin = nMin < 10 ? ("0" + nMin ) : String.valueOf(nMin);
    		strSetTime = strHr + ":" + strMin + " AM";
    	}
    	
    	mTime.setSummary(strSetTime);
       
        // The stored day is a Calendar constant written as text, from SUNDAY=1 to SATURDAY=7; for
        // example, "5" shows Thursday. Numbers outside 1 to 7 leave the summary unset.
        int nSetIdx = Integer.valueOf(prefs.getString(scanDay, "Thursday"));
        switch (nSetIdx) 
        {
        case Calendar.SUNDAY:scanDayPref.setSummary("Sunday");break;
        case Calendar.MONDAY:scanDayPref.setSummary("Monday"); break;
        case Calendar.TUESDAY:scanDayPref.setSummary("Tuesday"); break;
        case Calendar.WEDNESDAY:scanDayPref.setSummary("Wednesday");break;
        case Calendar.THURSDAY:scanDayPref.setSummary("Thursday");break;
        case Calendar.FRIDAY:scanDayPref.setSummary("Friday");break;
        case Calendar.SATURDAY:scanDayPref.setSummary("Saturday"); break;
        }
        
        // "1000" (daily) disables the day list because only weekly scans use it. Other values
        // change neither the summary nor the enabled state.
        nSetIdx = Integer.valueOf(prefs.getString(scanType, "1000"));
        switch (nSetIdx) 
        {
        case 1000:
        	scanTypePref.setSummary("Daily"); 
        	scanDayPref.setEnabled(false);
        	break;
        case 2000:
        	scanTypePref.setSummary("Weekly");
        	scanDayPref.setEnabled(true);
        	break;
        }        
        
        // Listeners are attached after the initial summaries are set, so that setup never passes
        // through onPreferenceChange.
        scanTypePref.setOnPreferenceChangeListener(this);        
        scanDayPref.setOnPreferenceChangeListener(this);
        mTime.setOnPreferenceChangeListener(this);
    }
    
    @Override
	protected void onPause() 
	{
    	SharedPreferences LoginInfo = getSharedPreferences("NPSETTINGS", Context.MODE_PRIVATE);
		int nModeStart = LoginInfo.getInt("AutoScan", -1);
		int nModeUpd = LoginInfo.getInt("AutoUpdate", -1);
		// With automatic scan on, NPOnChkDatabase is armed for the next stored time, repeating
		// daily, or weekly on the stored day.
		if(nModeStart == 1)
		{
			// Reads the stored values at pause time, so choices made on this screen are already
			// included.
			String[] sTime = prefs.getString(scanTime, "12:00").split("[:]");
			boolean weekly = prefs.getString(scanType, "1000").equals("2000");
			Calendar at = Calendar.getInstance();
			at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTime[0]));
			at.set(Calendar.MINUTE, Integer.parseInt(sTime[1]));
			at.set(Calendar.SECOND, 0);
			// Moving DAY_OF_WEEK stays within the current week, so the chosen day may fall in the
			// past; the check below handles that.
			if(weekly)
				at.set(Calendar.DAY_OF_WEEK, Integer.parseInt(prefs.getString(scanDay, "5")));
			// A time already past moves one period ahead. For example, at Thursday 14:00 a daily
			// "9:30" becomes Friday 9:30, and a weekly Monday 9:30 becomes next week's Monday.
			if(at.getTimeInMillis() <= System.currentTimeMillis())
				at.add(weekly ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_YEAR, 1);
			// The same request code and the same target produce a matching PendingIntent each
			// time, so this setRepeating replaces the alarm set on an earlier pause instead of
			// adding a second one.
			PendingIntent scanIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NPOnChkDatabase.class), PendingIntent.FLAG_IMMUTABLE);
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
					weekly ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY, scanIntent);
		}

		super.onPause();
	}

	/**
	 * Returning true lets each handled preference store its new value; false rejects changes from
	 * any other preference.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) 
	{
		if (preference == scanDayPref) 
		{
			int nSetIdx = Integer.valueOf((String) objValue);
			switch (nSetIdx) 
			{
			case Calendar.SUNDAY:scanDayPref.setSummary("Sunday"); break;
			case Calendar.MONDAY:scanDayPref.setSummary("Monday"); break;
			case Calendar.TUESDAY:scanDayPref.setSummary("Tuesday"); break;					
			case Calendar.WEDNESDAY:scanDayPref.setSummary("Wednesday"); break;
			case Calendar.THURSDAY:scanDayPref.setSummary("Thursday"); break;
			case Calendar.FRIDAY:scanDayPref.setSummary("Friday"); break;
			case Calendar.SATURDAY: scanDayPref.setSummary("Saturday"); break;
			default:break;
			}

			return true;
		}
		else if (preference == scanTypePref) 
		{
			int nSetIdx = Integer.valueOf((String) objValue);
			ListPreference lp = scanDayPref;
			// Only "2000" (weekly) enables the day list; any other value disables it.
			if(nSetIdx != 2000)
				lp.setEnabled(false);
			else
				lp.setEnabled(true);
			
			switch (nSetIdx) 
			{
			case 1000:scanTypePref.setSummary("Daily"); break;
			case 2000:scanTypePref.setSummary("Weekly");break;
			}

			return true;
		}
		else if (preference == mTime) 
		{
			String sHrMins = prefs.getString(scanTime, "Daily");
			// The summary comes from the static strTimeShare1, not from objValue.
			mTime.setSummary(strTimeShare1);

			return true;
		}

		return false;
	}    
}
