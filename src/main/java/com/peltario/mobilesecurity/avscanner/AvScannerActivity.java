/*
 * Runs a device scan screen in stages. It first initialises the native signature database and, if
 * needed, runs a database update. It then walks external storage for candidate files, collects
 * launchable installed apps, steps a progress display through those apps, and finally checks each
 * collected file, recording hits as malware scan reports. Each stage is an AsyncTask whose
 * onPostExecute starts the next, so the stages run strictly one after another while their
 * doInBackground bodies run on background threads. The tasks share the activity's fields
 * (filesToScan, appList, appIndex, fileIndex, scannedFileCount and the stopRequested flag), and
 * setting that flag to 1 makes the scan loops skip their remaining items. Counts, elapsed time and
 * found flags go to shared preferences for the report screen that opens at the end.
 */
package com.peltario.mobilesecurity.avscanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.peltario.mobilesecurity.EicarDetector.EicarDetector;
import com.peltario.mobilesecurity.EicarDetector.FileUtils;
import com.peltario.mobilesecurity.EicarDetector.ZipExtractor;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.database.Util;
import com.peltario.mobilesecurity.database.models.AppInfo;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.AppConstants;
import com.peltario.mobilesecurity.fastscan.DetailedScanReportActivity;
import com.peltario.mobilesecurity.fastscan.SharedPref;
import com.peltario.mobilesecurity.fastscan.util.SharePref;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AvScannerActivity extends AppCompatActivity implements View.OnClickListener {
    EicarDetector eicarDetector;
    private Toolbar mToolbar;
    RelativeLayout backLayout;
    static {
        // The native library is loaded when the class is initialised, which is before any of the
        // native methods isApk, Scan or InitDatabase can be called.
        System.loadLibrary("scanwrap");
    }

    /**
     * Created in findViews with the fixed name fromScanFiles.apk, and used to unpack files that
     * the native scan does not report as a virus.
     */
    ZipExtractor zipExtractor;
    private Activity mainActivity;
    SwitchCompat storageSwitch;
    /**
     * Filled by DatabaseTask, or filled again by scanFilesTask if still empty; each fill replaces
     * the list rather than appending to it.
     */
    List<File> filesToScan;
    long startTime;
    long endTime;
    CircularProgressIndicator progressIndicator;
    TextView scanCountText, progressText, appNameText, fileCountText, appCountText, scanStatusText , goToReportText;
    /**
     * These are the cursors of the app and file loops. They are fields rather than locals so that
     * onProgressUpdate, on the main thread, can read which item is being handled.
     */
    int appIndex = 0;
    int fileIndex = 0;
    /**
     * Counts only the files the file loop actually handled, so after a stop it can be smaller than
     * filesToScan.size(); it is shown in the progress text and saved as fileCount.
     */
    int scannedFileCount = 0;
    Button stopButton;
    /**
     * Progress is expressed on a 0 to maxProgress scale, which is also the range of the percentage
     * text and of the indicator.
     */
    private int maxProgress = 100;
    List<AppInfo> appList;
    int maliciousCount = 0;
    Context context;
    /**
     * labViruses supplies the package names that ScanSinglePackageFile compares against.
     */
    List<Pojo_Malware_Types> labViruses, viruses;
    List<Pojo_Malware_Types> malwareTypes;
    SQLiteDb database;
    AsyncTask fileTask, appTask;
    /**
     * Gates the 200 ms pause per app in checkAppsTask; it is set in onCreate and cleared by the
     * abort dialog.
     */
    boolean scanActive;
    /**
     * This is 0 while scanning and becomes 1 when the user aborts, goes back, or when the file
     * scan finishes. The loops test it for every item, and the report link opens only when it is
     * 1.
     */
    int stopRequested = 0;
    /**
     * Files whose path ends with one of these suffixes get the EICAR text checks. The bare zip
     * entry has no dot, so it matches any path ending in zip.
     */
    String[] suspiciousExtensions = {".TXT", ".txt", "zip", ".COM", ".com"};
    /**
     * A path matched by this list skips the native APK check and falls through to the suffix-based
     * EICAR checks. Because .zip, .txt and .com are listed here as well, those files reach the zip
     * and text branches.
     */
    String[] skipExtensions = {"xml", "opus", "webp", "png", "webp", "wav", "PNG", "JPG", "jpg", "jpeg", "JPEG", "exo", "ogg", "ppt", "tmp", "Java", "JAVA", "java", "mp3", "mp4", "pdf", "nomedia", "thumb", ".thumbnails", ".bak", ".zip", ".rar", ".7z", ".tar", ".gz", ".bz2", ".tgz", ".tbz2", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".odt", ".ods", ".odp", ".csv", ".xml", ".json", ".yaml", ".yml", ".txt", ".rtf", ".md", ".exe", ".dll", ".com", ".sys", ".bat", ".cmd", ".scr", ".msi", ".app", ".dmg", ".pkg", ".ipa", ".deb", ".rpm", ".run", ".java", ".class", ".jar", ".war", ".ear", ".html", ".htm", ".php", ".jsp", ".asp", ".aspx", ".jsf", ".css", ".scss", ".less", ".ejs", ".jsx", ".tsx", ".sql", ".sqlite", ".db", ".dbf", ".mdb", ".accdb", ".ini", ".cfg", ".conf", ".properties", ".cfg", ".conf", ".properties", ".prefs", ".plist", ".settings", ".key", ".cert", ".pem", ".pfx", ".pkcs12", ".jks", ".keystore", ".bak", ".old", ".temp", ".temp", ".temp", ".swp", ".swo", ".~", ".url", ".lnk", ".desktop", ".bin", ".iso", ".img", ".nrg", ".mdf", ".toast", ".cue", ".torrent", ".magnet"};

    /**
     * Parallel to malwareTypeNames: index i pairs id i+1 with the name at i. Both arrays must keep
     * 21 entries in the same order, matching the loop bound in findViews.
     */
    int[] malwareTypeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    String[] malwareTypeNames = {"RANSOMWARE", "PHISHING", "TROJAN", "UNCOMMON", "FRAUDWARE", "TOLL_FRAUD", "WAP_FRAUD", "CALL_FRAUD", "BACKDOOR", "SPYWARE", "GENERIC_MALWARE", "HARMFUL_SITE", "WINDOWS_MALWARE", "HOSTILE_DOWNLOADER", "NON_ANDROID_THREAT", "ROOTING", "PRIVILEGE_ESCALATION", "TRACKING", "SPAM", "DENIAL_OF_SERVICE", "DATA_COLLECTION"};


    /**
     * Returns 1 when the native code accepts the path as an APK; only that value sends a file on
     * to Scan.
     */
    private native int isApk(String filePath);

    /**
     * Reads the package name from the archive at path and compares it, ignoring case, with each
     * lab virus package name, skipping entries that name this app's own package. On the first
     * match it bumps maliciousCount, marks malware as found, stamps the last scan time, refreshes
     * the file counter and adds a File report, then returns true; with no match it returns false.
     * path must name an archive the package manager can parse, because packageName is read
     * straight from the returned info. Each call also waits one second inside getPackageInfo.
     */
    private boolean ScanSinglePackageFile(String path) {
        String expectedMalwarePackageName = AvScannerActivity.getPackageInfo(AvScannerActivity.this, path).packageName;

        for (Pojo_Malware_Types virus : labViruses) {
            String mPkgName = virus.getMalPackage();

            if (!mPkgName.equalsIgnoreCase("com.peltario.mobilesecurity") && mPkgName.equalsIgnoreCase(expectedMalwarePackageName)) {
                maliciousCount++;
                SharePref.write(AppConstants.ISMALWAREFOUND, "true");
                SharePref.write("lastscan", "" + Util.getCurrentDateTime2());
                // The counter shows the countMalFile preference, not maliciousCount, measured
                // against the total number of collected files.
                String info = "<font color=\"black\"> Malicious File Found : </font><font color=\"red\"> " + SharePref.read(AppConstants.countMalFile, 0) + " </font>/ <font color=\"black\"> " + filesToScan.size() + "</font>";
                fileCountText.setText(Html.fromHtml(info), TextView.BufferType.SPANNABLE);
                database.addMalwareScanReport(Util.getCurrentDateTime(), path, path, "File", path);
                return true;
            }
        }
        return false;
    }


    /**
     * Depth-first walk that appends regular files to fileList. It skips names starting with a dot
     * or with thumbsmall, and directories named logs or extract_zip in any case. The file scan
     * unpacks archives into extract_zip, so that content is never collected again. A missing path,
     * a non-directory or a null listFiles result adds nothing.
     */
    private static void exploreDirectory(File directory, List<File> fileList) {

        String[] excludedFileTypes = {"amr", "dat","bak", "mkv","xml", "crypt", "aac", "json", "opus", "webp", "png", "wav", "PNG", "JPG", "jpg", "jpeg", "JPEG", "exo", "ogg", "ppt", "tmp", "Java", "JAVA", "java", "mp3", "mp4", "pdf", "nomedia", "thumb", ".thumbnails"};

        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && file.getName().equalsIgnoreCase("logs")) {
                        continue;
                    }
                    if (!file.getName().startsWith(".")) {
                        if (!file.getName().startsWith("thumbsmall")) {
                            // The suffix test runs on the full path before the file-or-directory
                            // check, so a directory whose path ends with an excluded suffix is not
                            // entered either.
                            if (FileUtils.endsWithAny(file.getAbsolutePath(), excludedFileTypes)) {
                                continue;
                            }
                            if (file.isFile()) {
                                fileList.add(file);
                            } else if (file.isDirectory()) {
                                if (file.getName().equalsIgnoreCase("extract_zip")) {
                                    continue;
                                }
                                exploreDirectory(file, fileList);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a fresh list of every file exploreDirectory keeps under path; an empty or unreadable
     * root gives an empty list, never null.
     */
    public static List<File> findNewFiles(String path) {
        File startDirectory = new File(path);
        List<File> newFiles = new ArrayList<>();
        exploreDirectory(startDirectory, newFiles);
        return newFiles;
    }

    /**
     * Sets up the whole screen and starts the scan chain, so it must run after onCreate has
     * assigned backLayout. It zeroes both malicious counters in preferences, loads the lab and
     * regular virus lists from SQLiteDb, and builds one malwareTypes entry per type. It then binds
     * the views and listeners, and either starts DatabaseTask at once or waits for a database
     * update to finish first.
     */
    private void findViews() {
        SharePref.init(this);
        SharePref.write(AppConstants.countMalApp, 0);
        SharePref.write(AppConstants.countMalFile, 0);
        eicarDetector = new EicarDetector();
        new ScanClass(AvScannerActivity.this);
        zipExtractor = new ZipExtractor("fromScanFiles.apk");
        filesToScan = new ArrayList<>();
        progressIndicator = findViewById(R.id.progress_ind);
        appList = new ArrayList<>();
        database = new SQLiteDb(AvScannerActivity.this);
        labViruses = new ArrayList<>();
        new ArrayList<>();
        labViruses = database.getLabViruses();
        viruses = database.getViruses();
        malwareTypes = new ArrayList<>();
        // Example: i = 0 gives id 1 with RANSOMWARE and an empty found time; i = 20 gives id 21
        // with DATA_COLLECTION.
        for (int i = 0; i < 21; i++) {
            Pojo_Malware_Types malwarePojo = new Pojo_Malware_Types();
            malwarePojo.setMalFoundTime("");
            malwarePojo.setMalTypeName(malwareTypeNames[i]);
            malwarePojo.setMalType(malwareTypeIds[i]);
            malwareTypes.add(malwarePojo);
        }
        storageSwitch = findViewById(R.id.switch_storage);
        appCountText = findViewById(R.id.txt_mal_app);
        appCountText.setText("Malicious App Found : " + 0 + "/" + 0);
        fileCountText = findViewById(R.id.txt_mal_file);
        fileCountText.setText("Malicious File Found : " + 0 + "/" + 0);
        appNameText = findViewById(R.id.txt_appname);
        scanStatusText = findViewById(R.id.txt_app_scan);
        scanCountText = findViewById(R.id.txt_scan_count);
        ImageView gifView = (ImageView) findViewById(R.id.gif_scanview);
        stopButton = findViewById(R.id.btn_stopscan);
        progressText = findViewById(R.id.txt_progress);
        goToReportText = findViewById(R.id.txt_go_to_report);

        // This replaces the listener that onCreate set on backLayout, whose onClick is empty, so
        // back-arrow clicks reach onBackClicked.
        backLayout.setOnClickListener(view -> onBackClicked(view));
        stopButton.setOnClickListener(view -> onStopClicked(view));
        storageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching on asks for access; requestPermission then sets the switch to
                // match whether access is actually held.
                if (buttonView.isChecked())
                    requestPermission();
            }
        });

        goToReportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report opens only after the scan has finished or been stopped; while the
                // scan is running the user gets a wait message instead.
                if (stopRequested==1){
                    Intent intent = new Intent(AvScannerActivity.this, DetailedScanReportActivity.class);
                    startActivity(intent); }
                else {
                    Toast.makeText(AvScannerActivity.this,"Please wait .. Scanning is in Progress..",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The timer starts before the database update and the storage walk, so the saved scan time
        // includes both.
        startTime = System.currentTimeMillis();
        // Without m1.db in the app's files directory, DatabaseTask starts only after DB_Update
        // reports success and the file now exists. If the update fails, no scan stage starts.
        if (!new File(getFilesDir(), "m1.db").exists()) {
            DB_Update database = new DB_Update(AvScannerActivity.this);
            database.updateDatabase(new DB_Update.DatabaseUpdateListener() {
                @Override
                public void onUpdateComplete(boolean success) {
                    if (success && new File(getFilesDir(), "m1.db").exists()) {
                        new DatabaseTask().execute();
                    }
                }
            });
        } else {
            new DatabaseTask().execute();
        }

    }

    /**
     * The second argument is an archive file path, handed to getPackageArchiveInfo with the
     * meta-data, services and activities flags. The call first blocks the calling thread for one
     * second; an interrupt is printed and the lookup still runs. Any exception is logged and gives
     * null, as does a file the package manager cannot parse.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageArchiveInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Log.d("Log", "" + e.getMessage());
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * First stage: walks external storage on a background thread into filesToScan, then starts
     * appCheckTask on the thread pool from the main thread.
     */
    public class DatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            String rootDirectory = Environment.getExternalStorageDirectory().toString();
            filesToScan = AvScannerActivity.findNewFiles(rootDirectory);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            appCheckTask appCheckTask = new appCheckTask();
            appCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Second stage: gathers every installed package that has a launch intent, except this app
     * itself, into appList with its label, versions and icon. It then sorts the list by label,
     * ignoring case, and starts checkAppsTask.
     */
    public class appCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PackageManager pm = getPackageManager();
            List<PackageInfo> pkgAppsList = pm.getInstalledPackages(PackageManager.GET_META_DATA);

            if (pkgAppsList != null && !pkgAppsList.isEmpty()) {
                for (int i = 0; i < pkgAppsList.size(); i++) {
                    // After a stop the loop still runs to the end but adds no more apps.
                    if (stopRequested == 0) {
                        PackageInfo packageInfo = pkgAppsList.get(i);
                        try {
                            Intent intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                            // Packages without a launch intent are left out; a package that throws
                            // while being read is skipped, and the loop goes on.
                            if (intent != null) {
                                AppInfo appInfo = new AppInfo();
                                if (!packageInfo.packageName.equals("com.peltario.mobilesecurity")) {
                                    appInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
                                    appInfo.setPackageName(packageInfo.packageName);
                                    appInfo.setVersionName(packageInfo.versionName);
                                    appInfo.setVersionCode(packageInfo.versionCode);
                                    appInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                                    appList.add(appInfo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The appcount preference is rewritten on every pass, so it ends holding the
                    // final list size.
                    SharePref.write("appcount", String.valueOf(appList.size()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Sorting runs on the main thread after doInBackground has finished adding, so the
            // list does not change while it is sorted. Every name must be non-null for
            // compareToIgnoreCase.
            Collections.sort(appList, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            Log.d("Log3700", "AppCheckTask onPostExecute");
            checkAppsTask checkAppsTask = new checkAppsTask();
            checkAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Third stage: moves appIndex through the sorted appList, publishing a percentage for each app
     * and pausing 200 ms per app while scanActive is true, so the screen steps through every app
     * name. When it finishes it starts scanFilesTask.
     */
    public class checkAppsTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            scanCountText.setVisibility(View.VISIBLE);
            scanCountText.setText("");
            String appCountHtml = "<font color=\"black\"> Malicious App Found : </font>  <font color=\"red\"> " + SharePref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"black\">" + appList.size() + "</font>";
            appCountText.setText(Html.fromHtml(appCountHtml), TextView.BufferType.SPANNABLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The walk starts at 0, the first app in the sorted list.
                appIndex = 0;
                while (appIndex < appList.size()) {
                    try {
                        if (stopRequested == 0) {
                            // Example: with 4 apps, appIndex 0 gives (1/4)*100 = 25 and appIndex 3
                            // gives 100; Math.min keeps the value from going past maxProgress.
                            int progress = (int) ((appIndex + 1d) / ((double) appList.size()) * maxProgress);
                            publishProgress(Math.min(maxProgress, progress));
                            if (scanActive)
                                Thread.sleep(200);
                        }
                    } catch (Exception e) {
                        Log.d("Log", "" + e.getMessage());
                    }

                    // Written through SharedPref here, while appCheckTask writes the same appcount
                    // key through SharePref.
                    SharedPref.write("appcount", String.valueOf(appList.size()));
                    appIndex++;
                }
            } catch (Exception e) {
                Log.d("Log", "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // appIndex is read when this update runs on the main thread, so the name and count
                // shown follow the loop's position at that moment.
                appNameText.setText(appList.get(appIndex).getName());
                String progressHtml2 = "<font color=\"#1CAAAA\"> " + (appIndex + 1) + " </font> app scanned out of <font color=\"#1CAAAA\"> " + appList.size() + " </font>";
                scanCountText.setText(Html.fromHtml(progressHtml2), TextView.BufferType.SPANNABLE);

                progressText.setText("" + values[0] + "%");
                progressIndicator.setProgress(values[0]);
            } catch (Exception e) {
                Log.d("Log", "" + e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("Log3700", "checkAppsTask onPostExecute");
            String appCountHtml = "<font color=\"black\"> Malicious App Found : </font>  <font color=\"red\"> " + SharePref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"black\">" + appList.size() + "</font>";
            appCountText.setText(Html.fromHtml(appCountHtml), TextView.BufferType.SPANNABLE);
            // The file stage starts only from here, once the app walk has ended, on the thread
            // pool executor.
            scanFilesTask filesTask = new scanFilesTask(AvScannerActivity.this);
            filesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Last stage: checks each collected file in order, saves the elapsed time and counts when
     * done, and opens the detailed report if the indicator has reached 100.
     */
    public class scanFilesTask extends AsyncTask<Void, Integer, Void> {

        public scanFilesTask(Context applicationContext) {
            applicationContext.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("apkPath2", "Inside scanFilesTask");
            // Switches the app counter to grey text now that the app phase is over.
            String appInfo = "<font color=\"#919191\"> Malicious App Found : </font>  <font color=\"red\"> " + SharePref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"#919191\">" + appList.size() + "</font>";
            appCountText.setText(Html.fromHtml(appInfo), TextView.BufferType.SPANNABLE);
            scanStatusText.setText("Scanning Files..");
            String fileInfo = "<font color=\"black\"> Malicious File Found : </font><font color=\"red\"> " + SharePref.read(AppConstants.countMalFile, 0) + " </font>/ <font color=\"black\"> " + filesToScan.size() + "</font>";
            fileCountText.setText(Html.fromHtml(fileInfo), TextView.BufferType.SPANNABLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If the file list is still empty, the tree walk is repeated here, off the main thread.
            if (filesToScan.size() < 1) {
                String rootDirectory = Environment.getExternalStorageDirectory().toString();
                filesToScan = findNewFiles(rootDirectory);
            }
            // Each handled file costs at least 200 ms because of the sleep below, so 500 files
            // take at least 100 seconds.
            fileIndex = 0;
            while (fileIndex < filesToScan.size()) {
                // After a stop the loop only advances fileIndex to the end without handling files,
                // so the task still finishes and onPostExecute still runs.
                if (stopRequested == 0 && fileIndex < filesToScan.size()) {
                    scannedFileCount++;
                    try {
                        // Example: for the third of 10 files, (2 + 1) / 10 * 100 = 30. The index
                        // is published too, so onProgressUpdate can show that path.
                        int progress = (int) (((double) (fileIndex + 1)) / filesToScan.size() * maxProgress);
                        publishProgress(Math.min(maxProgress, progress), fileIndex);
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            Log.d("apkPath2", "1" + filesToScan.get(fileIndex).getAbsolutePath().toString());
                            // Files are routed three ways. A path that Util.endsWithAny finds in
                            // no skipExtensions entry goes to the native APK check. A matched path
                            // that also ends with a suspicious suffix goes to the zip or text
                            // EICAR check. Any other matched path is passed over.
                            if (!Util.endsWithAny(filesToScan.get(fileIndex).getAbsolutePath(), skipExtensions)) {
                                Log.d("apkPath2", "2" + filesToScan.get(fileIndex).getAbsolutePath().toString());
                                if (isApk(filesToScan.get(fileIndex).getAbsolutePath()) == 1) {
                                    Log.d("apkPath2", "3" + filesToScan.get(fileIndex).getAbsolutePath().toString());
                                    Log.d("apkPath2", "4" + filesToScan.get(fileIndex).getAbsolutePath().toString());
                                    try {
                                        // Only a result equal to the VIRUS_FOUND string resource
                                        // counts as a hit, recorded as a File report under the
                                        // file's path. Any other result sends the file to
                                        // zipExtractor.unzip, along with the extract_zip folder
                                        // under external storage, the database and the path.
                                        String result = Scan(filesToScan.get(fileIndex).getAbsolutePath());
                                        if (result.equalsIgnoreCase(getResources().getString(R.string.VIRUS_FOUND))) {
                                            // The package info is only logged.
                                            String pkgName = ZipExtractor.getPackageInfo(AvScannerActivity.this, filesToScan.get(fileIndex).getAbsolutePath()) + "";
                                            Log.d("Log4343", "" + pkgName + " : " + result);
                                            try {
                                                SharePref.write(AppConstants.ISMALWAREFOUND, "true");
                                                database.addMalwareScanReport(Util.getCurrentDateTime(), filesToScan.get(fileIndex).getAbsolutePath(), filesToScan.get(fileIndex).getAbsolutePath(), "File", filesToScan.get(fileIndex).getAbsolutePath());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {

                                            zipExtractor.unzip(filesToScan.get(fileIndex).getAbsolutePath(), Environment.getExternalStorageDirectory().toString() + "/extract_zip", database, AvScannerActivity.this, filesToScan.get(fileIndex).getAbsolutePath());

                                        }
                                    } catch (Exception exception) {
                                        {
                                            exception.printStackTrace();
                                        }
                                    }
                                }

                            }
                            else{
                                if (FileUtils.endsWithAny(filesToScan.get(fileIndex).getAbsolutePath(), suspiciousExtensions)) {
                                    // endsWith("zip") splits the suspicious files: archives go to
                                    // the first-entry check, and the other suffixes go to
                                    // eicarDetector.
                                    if (filesToScan.get(fileIndex).getAbsolutePath().endsWith("zip")) {

                                        if (isZipContainsEICAR(filesToScan.get(fileIndex).getAbsolutePath())) {
                                            SharePref.write("lastscanzip", "");
                                            // A hit is recorded only if Util.isFileReadable
                                            // accepts the file; lastscanzip is cleared either way.
                                            if (Util.isFileReadable(new File(filesToScan.get(fileIndex).getAbsolutePath()))) {
                                                try {
                                                    SharePref.write(AppConstants.ISMALWAREFOUND, "true");
                                                    SharePref.write("lastscan", "" + Util.getCurrentDateTime2());
                                                    database.addMalwareScanReport(Util.getCurrentDateTime(), filesToScan.get(fileIndex).getAbsolutePath(), filesToScan.get(fileIndex).getAbsolutePath(), "File", filesToScan.get(fileIndex).getAbsolutePath());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        //Check for normal Txt files
                                        if (eicarDetector.isEicarFile(filesToScan.get(fileIndex).getAbsolutePath(), AvScannerActivity.this, "fromFragment_Actual_Scanning")) {
                                            SharePref.write("lastscanzip", "");
                                            // Same recording steps and readability test as in the
                                            // zip branch.
                                            if (Util.isFileReadable(new File(filesToScan.get(fileIndex).getAbsolutePath()))) {
                                                try {
                                                    SharePref.write(AppConstants.ISMALWAREFOUND, "true");
                                                    SharePref.write("lastscan", "" + Util.getCurrentDateTime2());
                                                    database.addMalwareScanReport(Util.getCurrentDateTime(), filesToScan.get(fileIndex).getAbsolutePath(), filesToScan.get(fileIndex).getAbsolutePath(), "File", filesToScan.get(fileIndex).getAbsolutePath());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                    } catch (Exception e) {
                        // A failure on one file is logged, and the loop moves on to the next
                        // index.
                        Log.d("Log", "scanFiles Exception : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // fileIndex advances on every pass, stopped or not, and that is what ends the
                // loop.
                fileIndex++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Marking the scan finished lets the report link open from now on.
            stopRequested = 1;
            try {
                endTime = System.currentTimeMillis();
                long timeDiff = endTime - startTime;
                // Example: 125000 ms gives 2 minutes and 5 seconds, stored as 2:5 Sec; seconds are
                // not zero-padded.
                long timeDiffMin = timeDiff / 1000 / 60;
                long timeDiffSec = (timeDiff / 1000) % 60;
                SharedPref.write(AppConstants.AppScanTime, timeDiffMin + ":" + timeDiffSec + " Sec");
                SharedPref.write("fileCount", "" + scannedFileCount);
                SharedPref.write("lastscan", "" + Util.getCurrentDateTime2());
                String appInfo = "<font color=\"black\"> Malicious App Found : </font>  <font color=\"red\"> " + SharePref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"black\">" + appList.size() + "</font>";
                appCountText.setText(Html.fromHtml(appInfo), TextView.BufferType.SPANNABLE);
                // The report opens by itself only when the indicator shows 100, as it does after
                // the final file's progress update.
                if (progressIndicator.getProgress() == 100) {
                    Intent intent = new Intent(AvScannerActivity.this, DetailedScanReportActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                // The malicious file count is read fresh from preferences on every update, so
                // detections recorded there appear while the scan runs.
                String fileInfo = "<font color=\"black\"> Malicious File Found : </font><font color=\"red\"> " + SharePref.read(AppConstants.countMalFile, 0) + " </font>/ <font color=\"black\"> " + filesToScan.size() + "</font>";
                fileCountText.setText(Html.fromHtml(fileInfo), TextView.BufferType.SPANNABLE);
                progressText.setText("" + values[0] + "%");
                progressIndicator.setProgress(values[0]);

                // Shows the file whose index was published with this progress.
                appNameText.setText(" " + filesToScan.get(values[1]).getAbsolutePath());
                String scanProgressInfo = "<font color=\"#1CAAAA\"> " + scannedFileCount + " </font> files scanned out of <font color=\"#1CAAAA\"> " + filesToScan.size() + " </font>";
                // scannedFileCount starts at 0 and is bumped before each file is handled.
                scanCountText.setText(Html.fromHtml(scanProgressInfo), TextView.BufferType.SPANNABLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public boolean isZipContainsEICAR(String filePaths) {
        try (ZipFile zipFile = new ZipFile(filePaths)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            // Only the first entry is opened and read. An archive with no entries returns false,
            // as does any exception while opening, reading or checking.
            if (entries.hasMoreElements()) {
                ZipEntry firstEntry = entries.nextElement();
                try (InputStream inputStream = zipFile.getInputStream(firstEntry);
                     InputStreamReader streamReader = new InputStreamReader(inputStream);
                     BufferedReader bufferedReader = new BufferedReader(streamReader)) {
                    StringBuilder firstFileContent = new StringBuilder();
                    String line;

                    // readLine drops line terminators, so the lines are joined with nothing
                    // between them. The entry is decoded with the platform default charset, and
                    // the try-with-resources blocks close both the streams and the archive.
                    while ((line = bufferedReader.readLine()) != null) {
                        firstFileContent.append(line);
                    }

                    // The verdict comes from the text read from the entry, compared as
                    // eicarDetector compares a file's lines (backslashes stripped).
                    return EicarDetector.containsEicarText(firstFileContent.toString());
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops the scan, returns to MainActivity and finishes this screen. stopRequested is set
     * first, so the background loops skip their remaining items even if cancelling fails. Any
     * exception while cancelling is only logged, so navigation still runs.
     */
    private void onBackClicked(View view) {

        try {
            stopRequested = 1;
            if (fileTask.getStatus() == AsyncTask.Status.RUNNING && fileTask != null) {
                fileTask.cancel(true);
                fileTask = null;
            }
            if (appTask.getStatus() == AsyncTask.Status.RUNNING && appTask != null) {
                appTask.cancel(true);
                appTask = null;
            }
        } catch (Exception e) {
            Log.d("Log", " " + e.getMessage());
        }
        Intent intent = new Intent(AvScannerActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void onStopClicked(View view) {
        showAbortDialog();
    }

    /**
     * Keeps storageSwitch in step with storage access. On Android 11 and later it checks all-files
     * access; if access is not granted, it unchecks the switch and opens this app's all-files
     * access settings page, falling back to the general settings list if that intent cannot start.
     * With access held, it checks the switch. On older versions it checks WRITE_EXTERNAL_STORAGE;
     * if that is not granted, it unchecks the switch and requests write and read permissions.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                storageSwitch.setChecked(false);
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The package: URI points the settings screen at this app.
                    intent.setData(Uri.parse(String.format("package:%s", new Object[]{getPackageName()})));
                    startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 2296);
                }
                return;
            } else
                storageSwitch.setChecked(true);
            return;
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                storageSwitch.setChecked(true);
                Log.d("Log", "WRITE_EXTERNAL_STORAGE : TRUE");
            } else {
                storageSwitch.setChecked(false);
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
            }
        }
    }

    /**
     * Order matters here. The layout and toolbar are set before backLayout is looked up,
     * backLayout exists before findViews adds its listener, and the native InitDatabase runs
     * before findViews starts the scan chain. requestPermission then runs once, so the switch
     * reflects current access.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_scanner);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Scanner");
        backLayout = mToolbar.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);
        scanActive = true;
        context = this;
        InitDatabase();
        findViews();
        requestPermission();

    }

    /**
     * Required by View.OnClickListener; back-arrow clicks reach onBackClicked through the listener
     * set in findViews.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Back asks for confirmation through the abort dialog instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showAbortDialog();
    }

    /**
     * Reuses the abort layout, hiding its count and status rows so only the question and the two
     * buttons show. Tapping outside does not close it, so the user has to choose. No just
     * dismisses it and the scan goes on; OK sets stopRequested, tries to cancel the tasks, clears
     * scanActive, then opens MainActivity and finishes this activity.
     */
    protected void showAbortDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.material_custom_abort_dialog);
        TextView textViewMsg = (TextView) dialog.findViewById(R.id.tv_files_scanned);
        textViewMsg.setTextSize(20);
        textViewMsg.setText("Do you really want to abort scanning?");
        TextView textViewThread = (TextView) dialog.findViewById(R.id.filescancolon);
        textViewThread.setVisibility(View.GONE);
        textViewThread = (TextView) dialog.findViewById(R.id.tv_virus_found);
        textViewThread.setVisibility(View.GONE);
        textViewThread = (TextView) dialog.findViewById(R.id.virusfoundcolon);
        textViewThread.setVisibility(View.GONE);
        textViewThread = (TextView) dialog.findViewById(R.id.tv_virus_found_cnt);
        textViewThread.setVisibility(View.GONE);
        textViewThread = (TextView) dialog.findViewById(R.id.tv_virus_clean);
        textViewThread.setVisibility(View.GONE);
        textViewThread = (TextView) dialog.findViewById(R.id.viruscleanedcolon);
        textViewThread.setVisibility(View.GONE);
        textViewThread = (TextView) dialog.findViewById(R.id.tv_virus_clean_cnt);
        textViewThread.setVisibility(View.GONE);
        TextView textViewEmer = (TextView) dialog.findViewById(R.id.tv_scanprotect);
        textViewEmer.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stopRequested = 1;
                    if (fileTask.getStatus() == AsyncTask.Status.RUNNING && fileTask != null) {
                        fileTask.cancel(true);
                        fileTask = null;
                    }
                    if (appTask.getStatus() == AsyncTask.Status.RUNNING && appTask != null) {
                        appTask.cancel(true);
                        appTask = null;
                    }
                } catch (Exception e) {
                    Log.d("Log", "onDestroy : " + e.getMessage());
                }
                stopRequested = 1;
                // Clearing scanActive removes the 200 ms pause per app.
                scanActive = false;
                Intent intent = new Intent(AvScannerActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Returns a verdict string for the file at path; scanFilesTask compares it, ignoring case,
     * with the VIRUS_FOUND string resource.
     */
    private native String Scan(String path);

    /**
     * Called once from onCreate before findViews; the string it returns is not used.
     */
    private native String InitDatabase();

}
