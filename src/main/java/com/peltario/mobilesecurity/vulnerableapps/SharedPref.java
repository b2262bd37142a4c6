/*
 * Wraps one private SharedPreferences file named PREFS_NAME that stores user and licence details,
 * badge date and flags, and scan schedule settings. Every setter writes through the single editor
 * created in the constructor and then calls commit, which writes synchronously. String getters
 * return an empty string for a key never saved, and the two badge flag getters return true.
 */
package com.peltario.mobilesecurity.vulnerableapps;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static final String PREFS_NAME = "SHARED_PREFS";
    public static final String NAME = "name";
    public static final String EMAILID = "emailid";
    public static final String MOBILENO = "mobileno";
    public static final String DEALERCODE = "dealercode";
    public static final String LICENSECODE = "licensecode";
    public static final String ACTIVATIONCODE = "activationcode";
    public static final String INSTALLATIONCODE = "installationcode";
    public static final String BadgeDate = "badgedate";
    public static final String BadgeFlagCheck = "flagcheck";
    public static final String SCANDAY = "scan_day";
    public static final String AUTOSCANTIME = "auto_scan_time";
    public static final String SCANTIME = "scan_time";
    public static final String SCANWEEKLYDAILY = "scan_weekly_daily";
    public static final String BadgeFlagCheckPerDay = "BadgeFlagCheckPerDay";

    SharedPreferences prefs;
    Context context;
    /**
     * One editor serves every setter, so any put not yet committed is written by the next commit
     * from any method.
     */
    SharedPreferences.Editor editor;
    int unusedCounter = 0;


    public SharedPref(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    /**
     * All seven user fields are stored in a single commit.
     */
    public void saveUserDetail(String userName, String emailId, String mobileNo, String dealerCode, String licenseCode, String activationCode, String installationCode) {
        editor.putString(NAME, userName);
        editor.putString(EMAILID, emailId);
        editor.putString(MOBILENO, mobileNo);
        editor.putString(DEALERCODE, dealerCode);
        editor.putString(LICENSECODE, licenseCode);
        editor.putString(ACTIVATIONCODE, activationCode);
        editor.putString(INSTALLATIONCODE, installationCode);
        editor.commit();
    }



    public String getUserName() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(NAME, "");
    }

    public String getBadgeDate() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(BadgeDate, "");
    }

    /**
     * Saving a new badge date also resets BadgeFlagCheck to false; setBadgeValuePerDay later sets
     * it true and sets BadgeFlagCheckPerDay false.
     */
    public void saveBadgeDate(String badgeDate) {
        editor.putString(BadgeDate, badgeDate);
        editor.putBoolean(BadgeFlagCheck, false);
        editor.commit();
    }

    public void setBadgeValuePerDay() {
        editor.putBoolean(BadgeFlagCheckPerDay, false);
        editor.putBoolean(BadgeFlagCheck, true);
        editor.commit();
    }

    public Boolean getBadgeFlagPerDay() {
        // Reads true until setBadgeValuePerDay has stored false.
        return prefs.getBoolean(BadgeFlagCheckPerDay, true);
    }

    public Boolean getBadgeFlag() {
        // Reads true before any write, false after saveBadgeDate, and true again after
        // setBadgeValuePerDay.
        return prefs.getBoolean(BadgeFlagCheck, true);
    }

    /**
     * Stores the repeat mode and time but leaves any SCANDAY saved by an earlier weekly setting in
     * place.
     */
    public void setScanDaily(String RepeatModeDailyWeekly, String scanTime) {

        editor.putString(SCANWEEKLYDAILY,RepeatModeDailyWeekly);
        editor.putString(SCANTIME,scanTime);
        editor.commit();
    }

    /**
     * Stores the repeat mode, the day and the time in one commit.
     */
    public void setScanWeekly(String RepeatModeDailyWeekly, String date, String scanTime) {
        editor.putString(SCANWEEKLYDAILY,RepeatModeDailyWeekly);

        editor.putString(SCANDAY, date);
        editor.putString(SCANTIME, scanTime);
        editor.commit();
    }

    public String getScanDay() {
        // The getters below reopen the same file by name, so they see the values committed through
        // the shared editor.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SCANDAY, "");
    }

    public void setAutoScan(String autoScanTime) {
        editor.putString(AUTOSCANTIME, autoScanTime);
        editor.commit();
    }

    public String getAutoScan() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(AUTOSCANTIME, "");
    }

    public String getScanDailyWeekly() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SCANWEEKLYDAILY, "");
    }


}
