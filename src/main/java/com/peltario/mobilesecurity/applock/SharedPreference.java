package com.peltario.mobilesecurity.applock;

import android.content.Context;
import android.content.SharedPreferences;

/** The PINs of the photo vault and of apps usage. */
public class SharedPreference {

    private static final String PREFS_NAME = "AppLockPrefs";
    private static final String PASSWORD = "password";
    private static final String PASSWORD_APPS_USAGE = "password_apps_usage";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setPass(Context context, String password) {
        prefs(context).edit().putString(PASSWORD, password).apply();
    }

    public String getPass(Context context) {
        return prefs(context).getString(PASSWORD, null);
    }

    public void setPassAppsUsage(Context context, String password) {
        prefs(context).edit().putString(PASSWORD_APPS_USAGE, password).apply();
    }

    public String getPassAppsUsage(Context context) {
        // the PIN MDMainActivity keeps, so the first start is not locked out
        return prefs(context).getString(PASSWORD_APPS_USAGE, "1234");
    }
}
