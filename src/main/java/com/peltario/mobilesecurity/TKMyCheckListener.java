/*
 * Toggles the global show-system-apps flag on a click or a shake, each time showing a progress
 * dialog that a background thread dismisses after three seconds. Shake detection low-pass filters
 * accelerometer readings into values and compares successive squared magnitudes kept in oldSum0.
 */
package com.peltario.mobilesecurity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

import java.util.List;

public class TKMyCheckListener implements android.view.View.OnClickListener, SensorEventListener {
	private Context context;
	private Sensor accelerometer;
	private ProgressDialog progDailog;
	private float[] values;
	/**
	 * Weight of each new reading: starting from 0, a raw reading of 9.8 moves a component to 0.98.
	 */
	static private final float FILTERING = 0.1F;
	private double oldSum0;
	public TKMyCheckListener(Context context, ActivityManager activityManager, List<TKListItem> items, Sensor accelerometer) {
		super();
		this.context = context;
		this.accelerometer = accelerometer;
		values = new float[3];
		oldSum0 = 0.0;
	}
	private void SaveSettings() {	
		// Toggle the show system apps flag
		if (TKRunApp.iShowSystemApps == 0) 
			TKRunApp.iShowSystemApps = 1;
		else
			TKRunApp.iShowSystemApps = 0;
		progDailog = ProgressDialog.show(context,
	               "Krypton Mobile Security","Processing,\nplease wait....",
	               true);
	    new Thread() {
	        public void run() {
	        	try{
	        		Thread.sleep(3000);
	        	} catch (Exception e) { 
	        		
	        	}
	        	progDailog.dismiss();
	        }
	    }.start();
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}
	@Override
	public void onClick(View v) {
		SaveSettings();
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == accelerometer) {
			values[0] = event.values[0] * FILTERING + values[0] * (1.0F-FILTERING);
			values[1] = event.values[1] * FILTERING + values[1] * (1.0F-FILTERING);
			values[2] = event.values[2] * FILTERING + values[2] * (1.0F-FILTERING);
		}
		// The sum is recomputed on every event, even one from another sensor, using the last
		// filtered values.
		double sum = Math.pow(values[0],2) + Math.pow(values[1],2) + Math.pow(values[2],2);
		double delta = Math.abs(sum - oldSum0);
		oldSum0 = sum;
		// A jump of more than 15 between consecutive squared magnitudes counts as a shake; for
		// example, going from 0 to 20 toggles the flag.
		if (delta > 15)
			SaveSettings();
	}

}
