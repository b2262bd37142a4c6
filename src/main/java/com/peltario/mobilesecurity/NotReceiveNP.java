package com.peltario.mobilesecurity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from the ongoing protection notification: shows whether protection is on, as the
 * settings' ShieldFlag holds it.
 */
public class NotReceiveNP extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notreceivenp);

		SharedPreferences preferences = getSharedPreferences("NPSETTINGS", 0);
		TextView statusView = (TextView) findViewById(R.id.tv_protection_status);
		statusView.setText(preferences.getInt("ShieldFlag", -1) == 0 ? "Mobile Protection Status: OFF" : "Mobile Protection Status: ON");
	}
}
