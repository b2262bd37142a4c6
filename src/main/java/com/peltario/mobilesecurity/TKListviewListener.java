/*
 * Stops a chosen process after a delay the user picks. onItemClick records the tapped item, and
 * onTimeSet turns the picked hours and minutes into milliseconds and posts killTask on the main
 * looper. killTask asks the system to stop each listed class of that process as a service, then
 * kills its background process on a separate thread. The item field is shared state, so
 * onItemClick must run before onTimeSet or the label lookup fails on null.
 */
package com.peltario.mobilesecurity;

import android.app.ActivityManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.List;

public class TKListviewListener implements AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener {
	private Context context;
	private ActivityManager activityManager;
	private TKListItem item;
	private int kind;
	private int msec;
	private List<TKListItem> items;
	public TKListviewListener(Context context, ActivityManager activityManager, List<TKListItem> items) {
		this.context = context;
		this.activityManager = activityManager;
		this.items = items;
	}
	private void killTask() {
		int time = 0;
			// With at least one service class, the kill thread first sleeps 1000 ms; with none,
			// the delay is 0.
			if (!item.classNames.isEmpty()) {
				time = 1000;
				for (TKClassListItem service : item.classNames) {
					Intent intent = new Intent();
					intent.setClassName(item.processName, service.className);
					try {
						context.stopService(intent);
					} catch (java.lang.SecurityException e) {
						makeToast(item.label + "my toast");
						continue;
					}
				}
			}
			makeToast(item.label + "labbel33");
			final int delay = time;
			new Thread () {
				public void run () {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// This call runs off the UI thread, after the sleep, and runs even if the
					// sleep was interrupted.
					activityManager.killBackgroundProcesses(item.processName);
				}
			}.start();
	}
	private void makeToast (String str) {
		if (kind != 2) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		item = items.get(position);
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		String showTimeValue;
		if (hourOfDay == 0)
			showTimeValue = "";
		else
			showTimeValue = String.valueOf(hourOfDay) + "day";
		showTimeValue += String.valueOf(minute) + "minute";
		// Minutes, then ms: 1 hour 30 minutes gives (60+30)*60*1000 = 5400000 ms.
		msec = (hourOfDay * 60 + minute) * 60 * 1000;
		Toast.makeText(context, showTimeValue + "item :" + item.label +"Item2",
				Toast.LENGTH_SHORT).show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				// killTask runs on the UI thread, where it shows its toasts.
				killTask();
			}
		}, msec);
	}

}
