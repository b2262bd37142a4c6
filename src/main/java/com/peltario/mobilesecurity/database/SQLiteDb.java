/*
 * Stores the malware scanner's results in a local SQLite database through SQLiteOpenHelper, which
 * creates four tables on first open: scan reports, a single-row scan counter, lab malware entries
 * and a URL list. Scan code calls the add methods to record findings, and addMalwareScanReport
 * also raises counters in SharePref and posts a notification for each call that passes its package
 * filter. The get methods read rows back into Pojo_Malware_Types lists, counts or strings, and the
 * delete methods remove report rows by package, app name or zip path. The constructor must run
 * before any report is added, since it initializes SharePref.
 */
package com.peltario.mobilesecurity.database;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.util.SharePref;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class SQLiteDb extends SQLiteOpenHelper {

    private static final String TABLE_MALWARE_REPORT = "report";
    private static final String TABLE_MALWARE_SCANCOUNT = "scancounttable";
    private static final String TABLE_LAB_MALWARE = "lab_malware";
    public static final String URL_TABLE = "phishing_url";
    public static final String URL_NAME = "name";
    public static final String URL_ID = "id";
    public static final String URL_CAT = "category";
    /**
     * Kept from the constructor and used by showNotification to reach the notification service and
     * build the tap intent.
     */
    Context context;

    //file and app
    private static final String KEY_MAL_DATE_TIME = "timedate";
    /**
     * Same column name as KEY_MAL_DATE_TIME, but used in the scan-count table.
     */
    private static final String KEY_SCANCOUNTMAL_DATE_TIME = "timedate";
    private static final String KEY_MAL_APP_NAME = "appname";
    private static final String KEY_MAL_APP_PACKAGE = "apppackage";
    private static final String KEY_ZIP_PATH = "zipfilepath";

    private static final String KEY_MALFILE_TYPE = "filetype";
    /**
     * Same column name as KEY_MALFILE_TYPE, but used in the lab table.
     */
    private static final String KEY_FILE_TYPE = "filetype";

    private static final String KEY_SCACOUNT_ID = "id";
    private static final String KEY_SCANCOUNTMAL_COUNT = "scancount";

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_HASH = "hash";
    private static final String KEY_TYPE = "type";

    private static final String CREATE_TABLE_MALWARE_SCANCOUNT = "CREATE TABLE "
            + TABLE_MALWARE_SCANCOUNT + "("
            + KEY_SCACOUNT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_SCANCOUNTMAL_COUNT + " TEXT ,"
            + KEY_SCANCOUNTMAL_DATE_TIME + " TEXT "
            + ");";

    /**
     * Column order here fixes the positions getViruses reads: 0 timedate, 1 appname, 2 filetype, 3
     * zipfilepath, 4 apppackage. The UNIQUE zipfilepath lets addMalwareScanReport drop a repeat of
     * the same path.
     */
    private static final String CREATE_TABLE_MALWARE_REPORT = "CREATE TABLE "
            + TABLE_MALWARE_REPORT + "("
            + KEY_MAL_DATE_TIME + " TEXT ,"
            + KEY_MAL_APP_NAME + " TEXT ,"
            + KEY_MALFILE_TYPE + " TEXT ,"
            + KEY_ZIP_PATH + " TEXT CONSTRAINT zipfilepath UNIQUE" + ","
            + KEY_MAL_APP_PACKAGE + " TEXT"
            + ");";


    /**
     * Positions read by getLabViruses are 0 hash, 1 type, 2 filetype, 3 package. The UNIQUE
     * package makes addLabMalware replace an existing row for the same package.
     */
    private static final String CREATE_TABLE_LAB_MALWARE = "CREATE TABLE "
            + TABLE_LAB_MALWARE + "("
            + KEY_HASH + " TEXT ,"
            + KEY_TYPE + " TEXT ,"
            + KEY_FILE_TYPE + " TEXT ,"
            + KEY_PACKAGE + " TEXT CONSTRAINT package UNIQUE"
            + ");";

    private static final int DATABASE_VERSION = 1;

    public static String DATABASE_NAME = "malware_database";

    /**
     * The database file is opened lazily by getWritableDatabase or getReadableDatabase, which call
     * onCreate on first use.
     */
    public SQLiteDb(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // SharePref must be ready before addMalwareScanReport increases its counters.
        SharePref.init(context);
    }

    /**
     * Removes the whole extracted-zip directory tree through deleteRecursively.
     */
    private void deleteExtract_Zip_Folder() {
        Log.d("TAG654", "deleteExtract_Zip_Folder");
        File dir = new File("/sdcard/extract_zip");
        deleteRecursively(dir);
    }


    private void showNotification(String zipLocation) {

        Log.d("showNotification", "SQLiteDb.java class");

        NotificationManager mNotificationManager;
        String CHANNEL_ONE_ID = "my_channel_01";
        String CHANNEL_ONE_NAME = "my_channel";

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The same RemoteViews serves as both the collapsed and the expanded layout, showing only
        // the zip location text.
        RemoteViews mRemoteView = new RemoteViews("com.peltario.mobilesecurity", R.layout.notification_large);
        mRemoteView.setTextViewText(R.id.txt_desc, zipLocation);

        // Channels are required from Android 8.0 (API 26) onward; on older versions the builder's
        // priority sets how the notification is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ONE_ID)
                .setSmallIcon(R.drawable.basic_version_logo)
                .setPriority(Notification.PRIORITY_MAX)
                .setCustomContentView(mRemoteView)
                .setCustomBigContentView(mRemoteView)
                .setOngoing(false)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setAutoCancel(true);


        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("imFrom", "RFO");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);

        // The request code and the notification id are both 321321, so each new finding replaces
        // the notification still showing rather than stacking a new one.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                context,
                321321,
                intent,
                PendingIntent.FLAG_MUTABLE
        );
        mBuilder.setContentIntent(notifyPendingIntent);

        mNotificationManager.notify(321321, mBuilder.build());


    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file or on an I/O error, and then only the path itself is deleted.
     * The results of delete are ignored, so failures stay silent.
     */
    void deleteRecursively(File fileOrDirectory) {


        File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; changes to these statements reach
        // existing installs only through onUpgrade.
        db.execSQL(CREATE_TABLE_MALWARE_REPORT);
        db.execSQL(CREATE_TABLE_MALWARE_SCANCOUNT);
        db.execSQL(CREATE_TABLE_LAB_MALWARE);
        // The id column is an alias for the rowid, so insertContact must supply an integer-like
        // value.
        db.execSQL("create table " + URL_TABLE +
                " (id integer primary key , " +
                URL_NAME + " text  , " + URL_CAT + " text " + 
                ")");
    }

    /**
     * Drops all four tables and recreates them. With DATABASE_VERSION at 1 this runs only after
     * the version is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_MALWARE_REPORT + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_MALWARE_SCANCOUNT + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_LAB_MALWARE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + URL_TABLE + "'");
        onCreate(db);
    }

    public void addLabMalware(String malware_name
            , String package_name
            , String hash_md5
            , String file_type) {
        try {
            // Packages whose name contains any of these substrings are never recorded. Only
            // SQLiteException is caught, so other errors reach the caller.
            if (!package_name.contains("npav") && !package_name.contains("krypton") && !package_name.contains("newmobilesecurity") && !package_name.contains("edusafe") && !package_name.contains("newindiaantivirus") && !package_name.contains("indiaantivirus")) {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(KEY_TYPE, malware_name);
                values.put(KEY_PACKAGE, package_name);
                values.put(KEY_HASH, hash_md5);
                values.put(KEY_FILE_TYPE, file_type);

                // With CONFLICT_REPLACE, a second call for the same package overwrites the earlier
                // row, so the table keeps one entry per package.
                db.insertWithOnConflict(TABLE_LAB_MALWARE, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (SQLiteException se) {
            Log.d("Log", "" + se.getMessage());
        }
    }

    public void addMalwareScanCount(String scan_count, String datea) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            // The table is meant to hold a single row: the first call inserts it and every later
            // call updates it.
            Cursor c = db.rawQuery("select * from " + TABLE_MALWARE_SCANCOUNT, null);
            String where = "1";

            if (c.moveToNext()) {
                try {
                    // The scan_count argument is ignored here, and the stored count goes up by
                    // one. For example, a first call with "5" stores 5, and the next call turns it
                    // into 6 and replaces timedate with datea. The where value "1" relies on the
                    // first insert into the empty AUTOINCREMENT table receiving id 1.
                    db.execSQL("UPDATE " + TABLE_MALWARE_SCANCOUNT + " SET " + KEY_SCANCOUNTMAL_COUNT + "=" + KEY_SCANCOUNTMAL_COUNT + " + 1 , " + KEY_SCANCOUNTMAL_DATE_TIME + "=? WHERE " + KEY_SCACOUNT_ID + " = ?", new String[]{datea, where});
                } catch (SQLiteException e) {
                    Log.d("Log", e.getMessage());
                }
            } else {
                values.put(KEY_SCANCOUNTMAL_COUNT, scan_count);
                values.put(KEY_SCANCOUNTMAL_DATE_TIME, datea);
                // Runs on the first call only and stores scan_count as given, so the starting
                // count comes from the caller.
                db.insertWithOnConflict(TABLE_MALWARE_SCANCOUNT, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
            }
            if (c != null) {
                c.close();
            }
            // Closing the helper's database here means later calls reopen it through
            // getWritableDatabase.
            db.close();
        } catch (Exception ex) {
            Log.d("Log", "Ex1 : " + ex.getMessage());
        }
    }

    public void addMalwareScanReport(String timedate
            , String app_name
            , String app_package
            , String file_type
            , String zip_file_path) {

        // Uses the same package filter as addLabMalware.
        if (!app_package.contains("npav") && !app_package.contains("krypton") && !app_package.contains("newmobilesecurity") && !app_package.contains("edusafe") && !app_package.contains("newindiaantivirus") && !app_package.contains("indiaantivirus")) {
            // "File" in any letter case counts as a file finding; every other file_type counts as
            // an app.
            if (file_type.equalsIgnoreCase("File")) {
                // The counters rise before the insert, so they also count reports that are dropped
                // as duplicate zip paths or that fail to insert.
                SharePref.increaseFileCountByOne();
            } else {
                SharePref.increaseAppCountByOne();
            }
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(KEY_MAL_DATE_TIME, timedate);
                values.put(KEY_MAL_APP_NAME, app_name);
                values.put(KEY_MALFILE_TYPE, file_type);
                values.put(KEY_ZIP_PATH, zip_file_path);
                values.put(KEY_MAL_APP_PACKAGE, app_package);

                // CONFLICT_IGNORE keeps the first row for a zip path and silently skips later
                // ones; the notification below is shown either way.
                db.insertWithOnConflict(TABLE_MALWARE_REPORT, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE);
                showNotification(zip_file_path);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Log" + "sqlite", e.getMessage());
            }
        }

    }

    public void deleteAllMalwares() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears only the report table; the scan count and lab rows stay.
        db.execSQL("DELETE FROM " + TABLE_MALWARE_REPORT);
        db.close();
    }

    public boolean deleteSpecificFile(String filePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches the apppackage column, not a file path, and returns true only when no row was
        // removed.
        int count = db.delete(TABLE_MALWARE_REPORT, KEY_MAL_APP_PACKAGE + " = ?", new String[]{filePath});

        return count < 1;
    }

    public long deleteAppPackageRecord(String appPackage) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Returns 1 even when no row matched; 0 means an SQLiteException was thrown.
            db.delete(TABLE_MALWARE_REPORT, KEY_MAL_APP_PACKAGE + "=?", new String[]{appPackage});
            db.close();
        } catch (SQLiteException se) {
            Log.d("Log", "" + se.getMessage());
            return 0;
        }
        return 1;
    }


    public void deleteFileRecord(String app_name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches the appname column, so every report row with that name is removed.
            db.delete(TABLE_MALWARE_REPORT, KEY_MAL_APP_NAME + "=?", new String[]{app_name});
            db.close();
        } catch (SQLiteException se) {
            Log.d("Log", se.getMessage());
        }
    }

    public void deleteZipFileRecord(String zipPath) {
        try {
            // Opening the path as a ZipFile acts as a check: if it is missing or not a readable
            // zip, the IOException skips both the file deletion and the row removal.
            ZipFile zipFile = new ZipFile(zipPath);
            zipFile.close();
            File file = new File(zipPath);
            // The result of delete is not checked, so the row is removed even if the file stays on
            // disk.
            file.delete();
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_MALWARE_REPORT, KEY_ZIP_PATH + "=?", new String[]{zipPath});
            db.close();


        } catch (IOException e) {
            e.getMessage();
        }
    }


    public String getCountItem() {
        String appCount = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Reads the counter row written by addMalwareScanCount, and getInt turns the stored
            // text into a number. An empty string comes back when there is no row yet or the query
            // fails.
            Cursor cursor = db.rawQuery("select " + KEY_SCANCOUNTMAL_COUNT + " from " + TABLE_MALWARE_SCANCOUNT + " where " + KEY_SCACOUNT_ID + " = 1", null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        appCount = String.valueOf(cursor.getInt(0));
                    }
                } finally {

                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            Log.d("Log", "getCI EX : " + e.getMessage());
        }
        return appCount;
    }


    /**
     * Reads columns by position, so it depends on the order in CREATE_TABLE_MALWARE_REPORT; an
     * empty table gives an empty list.
     */
    public List<Pojo_Malware_Types> getViruses() {
        List<Pojo_Malware_Types> virusRepos = new ArrayList<Pojo_Malware_Types>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MALWARE_REPORT, null);

        if (cursor.moveToFirst()) {
            do {
                Pojo_Malware_Types repos = new Pojo_Malware_Types();
                repos.setMalFoundTime(cursor.getString(0));
                repos.setMalTypeName(cursor.getString(1));
                repos.setMalFile(cursor.getString(2));
                repos.setZipFilePath(cursor.getString(3));
                repos.setMalPackage(cursor.getString(4));
                virusRepos.add(repos);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return virusRepos;
    }

    public String getAppCount() {
        String countQuery = "SELECT  * FROM " + TABLE_MALWARE_REPORT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts every report row, file and app findings alike, and returns the count as text, "0"
        // when empty.
        String app = String.valueOf(cursor.getCount());
        cursor.close();
        return app;
    }

    public List<Pojo_Malware_Types> getLabViruses() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_LAB_MALWARE, null);
        List<Pojo_Malware_Types> labViruses = new ArrayList<Pojo_Malware_Types>();
        if (cursor.moveToFirst()) {
            do {
                Pojo_Malware_Types repos = new Pojo_Malware_Types();
                // Here position 0 is the hash and position 1 the malware type, so the hash lands
                // in the found-time field and the package in malPackage.
                repos.setMalFoundTime(cursor.getString(0));
                repos.setMalTypeName(cursor.getString(1));
                repos.setMalFile(cursor.getString(2));
                repos.setMalPackage(cursor.getString(3));
                labViruses.add(repos);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return labViruses;

    }


    /**
     * The phone value goes into id, the integer primary key, and email goes into category. Returns
     * false when the insert fails, for example on a duplicate id.
     */
    public boolean  insertContact  (String name,String phone, String email)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        // Because id is an INTEGER PRIMARY KEY, a phone value that is not integer text makes the
        // insert fail and return false.
        contentValues.put("id", phone);
        contentValues.put("category", email);
        return db.insert(URL_TABLE, null, contentValues) != -1;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Runs a COUNT query on the URL table instead of loading rows.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, URL_TABLE);
        return numRows;
    }

    /**
     * The Range lint is suppressed because getColumnIndex can return -1; URL_NAME is a column
     * created in onCreate.
     */
    @SuppressLint("Range")
    public ArrayList<String> getAllUrls()
    {
        ArrayList<String> array_list = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from "+URL_TABLE, null );
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        res.moveToFirst();

        while(res.isAfterLast() == false){
            array_list.add(res.getString(res.getColumnIndex(URL_NAME)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

}
