/*
 * Base screen for the task killer lists, where subclasses supply the title, which also labels the
 * kill button. onResume rebuilds the items list from the running processes and starts listening
 * for shakes; onPause stops listening. The adapter, the item click listener and TKMyCheckListener
 * all hold this one items list. The TKIgnore preferences map a process name to "false" to keep
 * that process alive, and both loading and killing read them.
 */
package com.peltario.mobilesecurity;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Task killer list: the running processes with their memory and importance. A checked process is
 * killed by the kill button; unchecking one keeps it in the ignore list (TKCheckBoxListener). The
 * second button, or a shake, shows or hides system apps (TKMyCheckListener).
 */
public abstract class TKActivity extends ListActivity {
	private ActivityManager activityManager;
	private SharedPreferences pref;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private TKMyCheckListener checkListener;
	/**
	 * Filled only by loadProcesses, which clears it first each time; the adapter and listeners
	 * keep this same instance, so it is never replaced.
	 */
	private final List<TKListItem> items = new ArrayList<TKListItem>();

	protected abstract int getListType();

	protected abstract String getListTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tklist);
		setTitle(getListTitle());
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		pref = getSharedPreferences("TKIgnore", MODE_PRIVATE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Created before the listeners and buttons that use it, and shared by the shake sensor and
		// the system-apps button.
		checkListener = new TKMyCheckListener(this, activityManager, items, accelerometer);

		setListAdapter(new TKListArrayAdapter(this, items, pref));
		getListView().setOnItemClickListener(new TKListviewListener(this, activityManager, items));

		Button killButton = (Button) findViewById(R.id.btn_kill);
		killButton.setText(getListTitle());
		killButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (TKListItem item : items) {
					// A process is killed unless its TKIgnore entry is exactly "false"; a missing
					// entry reads as "" and so counts as selected.
					if (!pref.getString(item.processName, "").equals("false")) {
						activityManager.killBackgroundProcesses(item.processName);
					}
				}
				// Reloads the list so killed processes drop out of it.
				loadProcesses();
			}
		});
		findViewById(R.id.btn_system_apps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is passed to TKMyCheckListener, then the list is rebuilt so the current
				// TKRunApp.iShowSystemApps value is applied.
				checkListener.onClick(v);
				loadProcesses();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadProcesses();
		// Without an accelerometer no listener is registered, and shaking does nothing.
		if (accelerometer != null) {
			sensorManager.registerListener(checkListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		// Unregistered here so no sensor events arrive while the screen is not in front.
		sensorManager.unregisterListener(checkListener);
		super.onPause();
	}

	private void loadProcesses() {
		items.clear();
		PackageManager pm = getPackageManager();
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// At most 100 running services are fetched once per load, then matched to each process by
		// process name below.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The app's own process is left out of the list.
			if (process.processName.equals(getPackageName())) {
				continue;
			}
			TKListItem item = new TKListItem();
			item.processName = process.processName;
			item.label = process.processName;
			try {
				// The first package of the process names the app; without a package list the
				// process name itself is tried. An unknown name keeps the process name as the
				// label with the default icon, and the system-app filter is not applied to it.
				ApplicationInfo info = pm.getApplicationInfo(process.pkgList != null ? process.pkgList[0] : process.processName, 0);
				// With iShowSystemApps at 0, processes of apps flagged FLAG_SYSTEM are skipped
				// before they are added.
				if (TKRunApp.iShowSystemApps == 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					continue;
				}
				item.label = pm.getApplicationLabel(info).toString();
				item.icon = pm.getApplicationIcon(info);
			} catch (PackageManager.NameNotFoundException e) {
				item.icon = pm.getDefaultActivityIcon();
			}
			item.importance = process.importance;
			// Total PSS of this one pid in KB, which TKListItem.memory holds.
			item.memory = activityManager.getProcessMemoryInfo(new int[] { process.pid })[0].getTotalPss();
			// Uses the same rule as the kill button, so the checkbox state matches what a kill
			// would do.
			item.status = !pref.getString(item.processName, "").equals("false");
			for (ActivityManager.RunningServiceInfo service : services) {
				if (item.processName.equals(service.process)) {
					item.classNames.add(new TKClassListItem(service.service.getClassName()));
				}
			}
			items.add(item);
		}
		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
	}
}
