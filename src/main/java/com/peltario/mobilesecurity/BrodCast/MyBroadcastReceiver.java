package com.peltario.mobilesecurity.BrodCast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltario.mobilesecurity.Service.ScanService;
import com.peltario.mobilesecurity.vulnerableapps.SharedPref;

/**
 * Receives the one-shot scan alarm that ScheduleScanActivity and NPSettings set (request code 123456).
 * ScanService reads the saved schedule and opens the full scan; the alarm is set again for the same time
 * on the next day, and ScanService decides on the weekly day.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String scanTime = context.getSharedPreferences(SharedPref.PREFS_NAME, Context.MODE_PRIVATE).getString(SharedPref.SCANTIME, "");
        if (!scanTime.isEmpty()) {
            long next = Long.parseLong(scanTime);
            while (next <= System.currentTimeMillis()) {
                next += AlarmManager.INTERVAL_DAY;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 123456, new Intent(context, MyBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pendingIntent);
        }
        context.startService(new Intent(context, ScanService.class));
    }
}
