/*
 * Static helper that asks PackageManager whether any activity resolves the given intent under
 * MATCH_DEFAULT_ONLY, so callers can check before starting it.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Util {

    /** Whether some installed app answers the intent. */
    public static boolean detectIntent(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
