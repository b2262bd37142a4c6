/*
 * Wraps one static SharedPreferences instance, opened from the AppConstants.MYPREFERENCES file,
 * with typed read and write helpers and two counters. Because all state is static, init must run
 * once before any other method.
 */
package com.peltario.mobilesecurity.fastscan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePref {

    /**
     * Stays null until init runs, and every other method dereferences it.
     */
    public static SharedPreferences mSharedPref;
    public static final String LOCKED_APP = "locked_app";

    /**
     * Only the first call opens the file; later calls with other contexts change nothing.
     */
    public static void init(Context context) {
        if (mSharedPref == null)
            mSharedPref = context.getSharedPreferences(AppConstants.MYPREFERENCES, Context.MODE_PRIVATE);
    }
    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void write(String key, String value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously, and its boolean result is ignored.
        prefsEditor.commit();
    }

    public static boolean readbool(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void writebool(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }
    /**
     * Overloads are chosen by the default's type. Reading a key stored as a String through the int
     * overload throws ClassCastException.
     */
    public static int read(String key, int defValue) {
        return mSharedPref.getInt(key, defValue);
    }

    public static void write(String key, int value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    /**
     * Performs a read-modify-write: an absent countMalFile reads as 0 and is stored as 1.
     */
    public static void increaseFileCountByOne() {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        int fileAccess = mSharedPref.getInt(AppConstants.countMalFile, 0);
        fileAccess +=1;
        prefsEditor.putInt(AppConstants.countMalFile, fileAccess );
        prefsEditor.commit();
    }

    /**
     * Same as the file counter but on countMalApp; for example, a stored 4 becomes 5.
     */
    public static void increaseAppCountByOne() {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        int fileAccess = mSharedPref.getInt(AppConstants.countMalApp, 0);
        fileAccess +=1;
        prefsEditor.putInt(AppConstants.countMalApp, fileAccess );
        prefsEditor.commit();
    }

}
