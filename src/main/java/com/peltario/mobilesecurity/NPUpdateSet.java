package com.peltario.mobilesecurity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen for scheduled updates: repeat type, day of week and time, kept under the
 * update_type, update_day and update_time keys that NPSettings seeds.
 */
public class NPUpdateSet extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.npupdateset);
	}
}
