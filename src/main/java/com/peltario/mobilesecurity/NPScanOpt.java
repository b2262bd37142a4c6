/*
 * Shows the scan-option preference screen loaded from R.layout.npscanopt and keeps the scan_option
 * list's summary in step with the chosen value. Values 1, 2 and 3 show "Memory Scan", "SD Card
 * Scan" and "Full Scan". The summary changes only through onPreferenceChange, so it is not set
 * from the stored value when the screen opens.
 */
package com.peltario.mobilesecurity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class NPScanOpt extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    private static final String scanType = "scan_option";
    ListPreference scanOptionPref;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getApplicationContext();
		addPreferencesFromResource(R.layout.npscanopt);

        PreferenceScreen prefSet = getPreferenceScreen();
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        scanOptionPref = (ListPreference)prefSet.findPreference(scanType);
        scanOptionPref.setOnPreferenceChangeListener(this);
    }
    
    @Override
	public boolean onPreferenceChange(Preference preference, Object objValue) 
	{
		if (preference == scanOptionPref) 
		{
			// The list supplies its value as a String; a non-numeric value makes Integer.valueOf
			// throw.
			int nSetIdx = Integer.valueOf((String) objValue);
			switch (nSetIdx) 
			{
			case 1:scanOptionPref.setSummary("Memory Scan");break;
			case 2:scanOptionPref.setSummary("SD Card Scan"); break;
			case 3:scanOptionPref.setSummary("Full Scan"); break;
			default:break;
			}

			// Returning true lets the preference store the value, including values outside 1 to 3,
			// which leave the summary as it was.
			return true;
		}

		return false;
	}
}
