/*
 * Static access to the LoginPrefs preferences file. init must run with a Context before any read
 * or write, because every accessor uses the static instance that init sets. Reads return the
 * caller's default when a key is absent, and writes use commit, which saves synchronously.
 */
package com.peltario.mobilesecurity.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Set once by init; later init calls keep the first instance whatever Context they pass.
     */
    private static SharedPreferences mSharedPref;

    public static final String MY_PREFERENCE = "LoginPrefs";

    public static String POINTS = "points";

    public static String MY_REDEEM_LIST = "my_redeem_list";

    public static String REFERRAL_CODE = "referral_code";

    private SharedPref() {

    }

    public static void init(Context context) {
        if (mSharedPref == null){
            mSharedPref = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        }
    }

    /**
     * The second argument is the value returned when the key is absent.
     */
    public static Integer read(String key, int value) {
        return mSharedPref.getInt(key, value);
    }

    public static String read(String key, String value) {
        return mSharedPref.getString(key, value);
    }

    public static boolean read(String key, boolean value) {
        return mSharedPref.getBoolean(key, value);
    }

    public static void write(String key, Integer value) {
        // commit blocks until the value is written to disk, so callers on the main thread wait for
        // the write.
        mSharedPref.edit().putInt(key, value).commit();
    }

    public static void write(String key, String value) {
        mSharedPref.edit() .putString(key, value).commit();
    }

    public static void write(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).commit();
    }


}
