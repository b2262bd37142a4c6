/*
 * The service's lifetime bounds a receiver registered at runtime. onCreate registers an
 * InstalledAppListenerReceiver for package-added broadcasts and sets the static isServiceRunning
 * flag. onDestroy unregisters it and clears the flag. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.peltario.mobilesecurity.installappscan;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Watches for newly installed apps while it runs: each ACTION_PACKAGE_ADDED goes to
 * InstalledAppListenerReceiver. NotifyInstalledAppWorker starts it when it is not running.
 */
public class MyService extends Service {

    public static boolean isServiceRunning = false;
    private InstalledAppListenerReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new InstalledAppListenerReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
        isServiceRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate must be released here, or the system reports it as
        // leaked.
        unregisterReceiver(receiver);
        isServiceRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
