/*
 * Holds the shared string names used as preference keys and the preferences file name, so the
 * adapters and helpers read and write the same entries.
 */
package com.peltario.mobilesecurity.fastscan.util;

public class AppConstants {

    public static final String GETAPPAPIDONE = "getallapidone";
    public static final String FEATURESPLASHDONE = "FEATURESPLASHDONE";
    /**
     * Passed to getSharedPreferences by SharePref.init, so it names the preferences file.
     */
    public static final String MYPREFERENCES = "Krypton";

    public static final String AppCount ="appcount";
    public static final String LASTSCAN ="lastscan";
    public static final String FILECOUNT ="filecount";
    public static final String AppScanTime ="AppScanTime";

    /**
     * The adapter writes this key as the string "false" once its last threat is removed.
     */
    public static String ISMALWAREFOUND = "isMalwareFound";

    public static final String DB_UPDATED_IN_BG = "db_updated_in_bg";
    public static final String DB_UPDATED_IN_BG_DATE = "db_updated_in_bg_date";

    public static String  ScheduleType = "ScheduleType";
    public static String ScanDayWeekly = "ScanDayWeekly";
    public static String countMalApp = "countMalApp";
    public static String countMalFile = "countMalFile";

    public static String LookupApiKey = "YOUR_API_KEY" ;
    public static String ItemPosition = "itemposition" ;

}
