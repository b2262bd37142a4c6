/*
 * Single entry point of the usage feature: getAppLists wraps a view in a presenter and a
 * generator, and two static helpers check and request usage access. Both helpers use the context
 * stored by BotMonitor, so they depend on that provider having been created.
 */
package com.peltario.mobilesecurity.appsusage;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/** Entry of the usage monitor: usage lists for a view, and the usage-access permission. */
public class Monitor {
    private static Monitor mInstance;

    public static synchronized Monitor scan() {
        if (mInstance == null) {
            mInstance = new Monitor();
        }
        return mInstance;
    }

    /**
     * A view that does not implement UsageContracts.View gets a generator with a null presenter.
     */
    public UsageGenerator getAppLists(Object view) {
        return new UsageGenerator(view instanceof UsageContracts.View
                ? new UsagePresenter((UsageContracts.View) view) : null);
    }

    public static boolean hasUsagePermission() {
        Context context = BotMonitor.getMonitorContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a mode instead of throwing; only MODE_ALLOWED counts as granted,
        // so a default or ignored mode reads as denied.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsagePermission() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BotMonitor.getMonitorContext().startActivity(intent);
    }
}
