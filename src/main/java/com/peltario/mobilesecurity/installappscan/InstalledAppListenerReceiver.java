/*
 * Handles package-added broadcasts. It writes the new package name into the static
 * MainActivity.strPackToScn, then starts ScheduleScanDialog, so the field is already set when that
 * screen opens.
 */
package com.peltario.mobilesecurity.installappscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltario.mobilesecurity.MainActivity;
import com.peltario.mobilesecurity.schedulescan.ScheduleScanDialog;

/**
 * A newly installed app is scanned at once: ScheduleScanDialog scans the one app named by
 * "package:<name>".
 */
public class InstalledAppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            // For the data URI package:com.example.app, getSchemeSpecificPart gives
            // com.example.app, and the prefix is added back.
            MainActivity.strPackToScn = "package:" + intent.getData().getSchemeSpecificPart();
            Intent scanIntent = new Intent(context, ScheduleScanDialog.class);
            // NEW_TASK is needed because a receiver's Context is not an Activity.
            scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(scanIntent);
        }
    }
}
