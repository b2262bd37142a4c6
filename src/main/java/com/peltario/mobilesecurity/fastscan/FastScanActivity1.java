/*
 * Runs a staged fast scan: a background walk of external storage collects candidate files,
 * launchable installed apps are listed and sorted by name, an app pass reports progress for each
 * app, and a file pass checks each file before the report screen opens. Each stage is an AsyncTask
 * whose onPostExecute starts the next, so the order is storage walk, app listing, app pass, file
 * pass. The stages share the file list, the app list, the index fields and abortFlag, and setting
 * abortFlag to 1 stops new work in every loop. Hits are written to SQLiteDb as scan report rows,
 * and flags and totals go to SharedPref. A zip archive is judged by its first entry and is
 * otherwise handed to an extractor whose extract_zip folder the storage walk skips.
 */
package com.peltario.mobilesecurity.fastscan;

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
import com.peltario.mobilesecurity.duplicatefilefixer.FileUtil;
import com.peltario.mobilesecurity.util.EncryptSharedPref;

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

public class FastScanActivity1 extends AppCompatActivity implements View.OnClickListener{

    RelativeLayout backLayout;
    TextView progressText, currentItemText, scanStatusText, scanCountText, maliciousAppText,
            maliciousFileText, goToReportText;
    SQLiteDb database;
    /**
     * Upper bound for progress values. Both passes scale their index fraction to it and cap the
     * result with Math.min, so the indicator and the percent text run from 0 to 100.
     */
    private int maxProgress = 100;
    CircularProgressIndicator progressIndicator;
    Button stopScanButton;
    List<AppInfo> installedApps;
    /**
     * Position of the app pass. checkAppsTask's background loop writes it, and its
     * onProgressUpdate reads it on the UI thread to name the current app.
     */
    int appIndex = 0;
    /**
     * Position of the file pass. It is reset to 0 at the start of scanFilesTask.doInBackground and
     * advanced once per list entry, whether or not that file was scanned.
     */
    int fileIndex = 0;
    List<Pojo_Malware_Types> labVirusTypes;
    List<Pojo_Malware_Types> virusTypes;
    List<Pojo_Malware_Types> malwareTypes;
    /**
     * Parallel to malwareTypeNames: index i pairs id i+1 with the name at the same index.
     * findViews reads indices 0 to 20 from both arrays, so each must keep at least 21 entries.
     */
    int[] malwareTypeIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    String[] malwareTypeNames = { "RANSOMWARE", "PHISHING", "TROJAN", "UNCOMMON", "FRAUDWARE",
            "TOLL_FRAUD", "WAP_FRAUD", "CALL_FRAUD", "BACKDOOR", "SPYWARE", "GENERIC_MALWARE",
            "HARMFUL_SITE", "WINDOWS_MALWARE", "HOSTILE_DOWNLOADER", "NON_ANDROID_THREAT",
            "ROOTING", "PRIVILEGE_ESCALATION", "TRACKING", "SPAM", "DENIAL_OF_SERVICE",
            "DATA_COLLECTION" };
    Context context;
    SwitchCompat storageSwitch;
    /**
     * 0 while scanning and 1 once the user leaves or confirms an abort. Every scanning loop checks
     * it before each item, and both the report link and scanFilesTask.onPostExecute branch on it.
     */
    int abortFlag = 0;
    /**
     * Raised for each non-zip file that the detector flags and FileUtil reports readable. Zip hits
     * do not raise it.
     */
    int infectedCount = 0;
    /**
     * Starts at 0 and is raised once before each file is scanned. It is the number written as
     * "fileCount" and shown in the files-scanned line.
     */
    int scannedCount = 0;

    EicarDetector eicarDetector;
    List<File> filesToScan;

    long startTime, endTime;
    /**
     * Only non-zip files whose path FileUtils.endsWithAny matches against these are passed to the
     * detector. All other files are still counted in scannedCount.
     */
    String[] fileExtensions = {".TXT", ".txt", ".COM", ".com"};

    AsyncTask firstTask, secondTask;
    /**
     * When true, each app step and each file step sleeps 200 ms. The abort dialog clears it, so
     * the loops run out their remaining indices without pausing.
     */
    boolean throttleScan;
    private Activity mainActivity;
    private Toolbar mToolbar;



    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_actual_scanning1);

        context = getApplicationContext();

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        TextView mToolbarTitle;
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("Fast scan");
        backLayout = mToolbar.findViewById(R.id.rl_back);

        // findViews replaces this listener with one that calls exitToMainActivity, so
        // onClick(View) below never handles the back layout.
        backLayout.setOnClickListener(this);

        throttleScan = true;

        // findViews also starts the task chain, so the storage walk begins before the permission
        // request below.
        findViews();

        // Must come after findViews, which assigns the storageSwitch that requestPermission checks
        // or unchecks.
        requestPermission();
        EncryptSharedPref.init(getApplicationContext());
        EncryptSharedPref.write("UserName", "Dummy Username");

        // Read the value of "UserName" in onCreate
        String userName = EncryptSharedPref.read("UserName", "");
        Log.e("OnCreate(): UserName", userName);
    }

    private void findViews() {

        // Zeroes the malicious app and file counters at the start of every scan. The progress
        // texts read these keys, and this class writes no other value to them.
        SharedPref.init(context);
        SharedPref.write(AppConstants.countMalApp, 0);
        SharedPref.write(AppConstants.countMalFile, 0);

        eicarDetector = new EicarDetector();
        filesToScan = new ArrayList<>();

        progressIndicator = findViewById(R.id.progress_ind);

        installedApps = new ArrayList<>();
        database = new SQLiteDb(context);

        List<AppInfo> list = new ArrayList<>();
        labVirusTypes = new ArrayList<>();

        labVirusTypes = database.getLabViruses();
        virusTypes = database.getViruses();

        malwareTypes = new ArrayList<>();
        // Builds one entry per malware type with an empty found time. The bound 21 matches the
        // length of both parallel arrays.
        for (int i = 0; i < 21; i++) {
            Pojo_Malware_Types mtypes = new Pojo_Malware_Types();
            mtypes.setMalFoundTime("");
            mtypes.setMalTypeName(malwareTypeNames[i]);
            mtypes.setMalType(malwareTypeIds[i]);
            malwareTypes.add(mtypes);
        }

        storageSwitch = findViewById(R.id.switch_storage);

        maliciousAppText = findViewById(R.id.txt_mal_app);
        maliciousAppText.setText("Malicious App Found : 0/0");

        maliciousFileText = findViewById(R.id.txt_mal_file);
        maliciousFileText.setText("Malicious File Found : 0/0");

        currentItemText = findViewById(R.id.txt_appname);
        scanStatusText = findViewById(R.id.txt_app_scan);
        scanCountText = findViewById(R.id.txt_scan_count);
        ImageView gifScanview = findViewById(R.id.gif_scanview);
        stopScanButton = findViewById(R.id.btn_stopscan);
        progressText = findViewById(R.id.txt_progress);
        goToReportText = findViewById(R.id.txt_go_to_report);

        backLayout.setOnClickListener(view -> exitToMainActivity(view));

        stopScanButton.setOnClickListener(view -> onStopClicked(view));

        // Only turning the switch on asks for access again. Turning it off does nothing here,
        // including the setChecked(false) calls in requestPermission.
        storageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()) {
                    requestPermission();

                }
            }
        });

        goToReportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The report opens only once abortFlag is 1. While it is 0, a toast asks the user
                // to wait instead.
                if (abortFlag == 1) {
                    Intent intent = new Intent(context, DetailedScanReportActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(context, "Please wait .. Scanning is in Progress..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // startTime is taken here, so the time saved at the end covers the storage walk, the app
        // listing, the app pass and the file pass.
        startTime = System.currentTimeMillis();
        // Starts the chain. Each task's onPostExecute launches the next one.
        new DatabaseTask(context).execute();
    }

    private void exitToMainActivity(View view) {

        try {
            // Set before the cancel attempts so it holds even if they throw. The scanning loops
            // stop examining items at their next check.
            abortFlag = 1;
            if (firstTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (firstTask != null) {
                    firstTask.cancel(true);
                    firstTask = null;
                }
            }
            if (secondTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (secondTask != null) {
                    secondTask.cancel(true);
                    secondTask = null;
                }
            }
        }catch(Exception e){
            Log.d("Log", " " + e.getMessage());
        }
        // Navigation follows the catch, so the user leaves this screen whatever the cancel
        // attempts did.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void onStopClicked(View view) {
        showAbortDialog();
    }

    @Override
    public void onBackPressed(){
        // Back asks for confirmation through the abort dialog instead of closing the screen.
        showAbortDialog();
    }

    /**
     * First stage: walks external storage on a background thread, replaces filesToScan with the
     * result, then starts appCheckTask.
     */
    public class DatabaseTask extends AsyncTask<Void, Void, Void> {
        public DatabaseTask(Context context) {

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The walk starts at the external storage root. The list comes back empty if the root
            // is missing or cannot be listed.
            String publicDirectory = Environment.getExternalStorageDirectory().toString();
            filesToScan = findNewFiles(publicDirectory);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The later stages run on THREAD_POOL_EXECUTOR rather than the default serial
            // executor.
            new appCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class appCheckTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            PackageManager pm;
            pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            if (packages != null) {
                if (!packages.isEmpty()) {
                    for (int i = 0; i < packages.size(); i++) {
                        // After an abort, the loop keeps iterating but adds nothing more.
                        if (abortFlag == 0) {
                            PackageInfo p = packages.get(i);
                            try {
                                // A null launch intent means the package has no launcher entry, so
                                // it is left out.
                                Intent temp = pm.getLaunchIntentForPackage(p.packageName);
                                if (temp != null) {
                                    AppInfo newInfo = new AppInfo();
                                    if (!p.packageName.equals("com.peltario.mobilesecurity")) {
                                        String version;
                                        newInfo.setName(p.applicationInfo.loadLabel(pm).toString());
                                        newInfo.setPackageName(p.packageName);
                                        version = p.versionName;
                                        newInfo.setVersionName(version);
                                        newInfo.setVersionCode(p.versionCode);
                                        newInfo.setIcon(p.applicationInfo.loadIcon(pm));
                                        installedApps.add(newInfo);
                                    }
                                }
                            } catch (Exception e) {

                                // A package whose label or icon fails to load is skipped, and the
                                // loop goes on to the next one.
                                e.printStackTrace();
                            }
                        }

                        // This write sits inside the loop, so the stored count is rewritten after
                        // every package and ends at the final list size.
                        SharedPref.write("appcount", String.valueOf(installedApps.size()));
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The sort runs on the UI thread after the background adds finish. The app pass then
            // walks apps alphabetically ignoring case, so "alpha" comes before "Beta".
            Collections.sort(installedApps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo lhs, AppInfo rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            Log.d("Log3700", "AppCheckTask onPostExecute");
            new checkAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class checkAppsTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {

            scanCountText.setVisibility(View.VISIBLE);
            scanCountText.setText("");

            // Shows countMalApp against the number of listed apps, for example 0 / 40 when 40 apps
            // were collected.
            String maliciousApp = "<font color=\"black\"> Malicious App Found : </font>  <font color=\"red\"> "
                    + SharedPref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"black\">"
                    + installedApps.size() + "</font>";

            maliciousAppText.setText(Html.fromHtml(maliciousApp), TextView.BufferType.SPANNABLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The app pass starts from index 0.
                appIndex = 0;
                    // With an empty app list the body never runs, so the division below never sees
                    // a zero size.
                    for (; appIndex < installedApps.size(); appIndex++) {
                        try {
                            if (abortFlag == 0) {
                                // Percent of apps reached, counting the current one. With 40 apps,
                                // index 0 gives (1/40)*100 = 2.5, truncated to 2, and index 39
                                // gives 100.
                                int progress = (int) (((double) (appIndex + 1) / installedApps.size()) * maxProgress);
                                publishProgress(Math.min(maxProgress, progress));
                                if (throttleScan) {
                                    Thread.sleep(200);
                                }
                            }
                        } catch (Exception ex) {
                            Log.d("Log", "" + ex.getMessage());
                        }
                    }
                }catch (Exception ex1) {
                Log.d("Log", "" + ex1.getMessage());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("Log3700", "checkAppsTask onPostExecute");
            String malicious_Apps = "<font color=\"black\"> Malicious App Found : </font>  <font color=\"red\"> "
                    + SharedPref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"black\">"
                    + installedApps.size() + "</font>";

            maliciousAppText.setText(Html.fromHtml(malicious_Apps), TextView.BufferType.SPANNABLE);

            new scanFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                // Reads the shared appIndex rather than a published value. If the loop has already
                // moved it to installedApps.size(), get throws and the catch skips this update.
                currentItemText.setText(installedApps.get(appIndex).getName());
                // Shows index+1 as the count, so index 2 of 40 reads "3 app scanned out of 40".
                String scan_appCount = "<font color=\"#1CAAAA\"> " + (appIndex + 1) + " </font> app scanned out of <font color=\"#1CAAAA\"> "
                        + installedApps.size() + " </font>";

                scanCountText.setText(Html.fromHtml(scan_appCount), TextView.BufferType.SPANNABLE);
                progressText.setText((progress[0]) + "%");
                progressIndicator.setProgress(progress[0]);

            } catch (Exception ex) {
                Log.d("Log", "" + ex.getMessage());
            }
        }
    }

    /**
     * Last stage: goes through filesToScan, checks zip archives and matching files for the EICAR
     * test content, and records hits in the database. Unless the scan was aborted, it opens the
     * detailed report when done.
     */
    public class scanFilesTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Repaints the app counter with grey (#919191) labels for the file pass.
            String maliciousApp_text =
                    "<font color=\"#919191\"> Malicious App Found : </font>  <font color=\"red\"> "
                            + SharedPref.read(AppConstants.countMalApp, 0) + " </font>/ <font color=\"#919191\">"
                            + installedApps.size() + "</font>";

            maliciousAppText.setText(Html.fromHtml(maliciousApp_text), TextView.BufferType.SPANNABLE);

            scanStatusText.setText("Scanning Files..");
            // This size is read before doInBackground may walk storage again. It can show 0 until
            // the first progress update repaints it with the new size.
            String maliciousFile_text =
                    "<font color=\"black\"> Malicious File Found : </font><font color=\"red\"> "
                            + SharedPref.read(AppConstants.countMalFile, 0) + " </font>/ <font color=\"black\"> "
                            + filesToScan.size() + "</font>";

            maliciousFileText.setText(Html.fromHtml(maliciousFile_text), TextView.BufferType.SPANNABLE);

        }

        @Override
        protected Void doInBackground(Void... v) {
            // A walk that found nothing gets one more try. The result reassigns the shared
            // filesToScan that onProgressUpdate reads.
            if (filesToScan.size() < 1) {
                String publicDirectory = Environment.getExternalStorageDirectory().toString();
                filesToScan = findNewFiles(publicDirectory);
            }
            fileIndex = 0;
            // Every index is visited even after an abort; abortFlag only decides whether the file
            // is examined. The sleep still follows unless throttleScan was cleared.
            while (fileIndex < filesToScan.size()) {
                if ((abortFlag == 0) && (fileIndex < filesToScan.size())) {
                    scannedCount = scannedCount + 1;
                    try {

                        // With 8 files, index 2 gives (3/8)*100 = 37.5, truncated to 37, and the
                        // last index gives 100.
                        int progress = (int) ((((double) fileIndex + 1) / filesToScan.size()) * maxProgress);
                        // The index is published with the percentage so the UI thread can name the
                        // matching file.
                        publishProgress(Math.min(maxProgress, progress), fileIndex);

                        // String.endsWith is case-sensitive, so only a lowercase .zip suffix takes
                        // the archive branch. Any other file, including one ending in .ZIP, goes
                        // to the extension check.
                        if (filesToScan.get(fileIndex).getAbsolutePath().endsWith(".zip")) {

                            // A zip whose first entry holds the EICAR text becomes one report row
                            // and is not passed to the extractor.
                            if (isZipContainsEICAR(filesToScan.get(fileIndex).getAbsolutePath())) {
                                // Marks that malware was found and stamps the last scan time. The
                                // report row then gets the archive path in three argument
                                // positions with the type "File".
                                SharedPref.write(AppConstants.ISMALWAREFOUND, "true");
                                SharedPref.write("lastscan", "" + Util.getCurrentDateTime2());
                                String date = Util.getCurrentDateTime();
                                database.addMalwareScanReport(date,
                                        filesToScan.get(fileIndex).getAbsolutePath(),
                                        filesToScan.get(fileIndex).getAbsolutePath(), "File",
                                        filesToScan.get(fileIndex).getAbsolutePath());
                            } else {
                                // Any other zip, including one that could not be opened, goes to
                                // ZipExtractor.unzip. It receives extract_zip in the storage root
                                // as destination, along with the database, the context and the
                                // archive path.
                                ZipExtractor zipExtractor = new ZipExtractor("");
                                String zipFilePath = filesToScan.get(fileIndex).getAbsolutePath();
                                // exploreDirectory skips folders named extract_zip, so a later
                                // findNewFiles does not walk this destination.
                                String destDirectory = Environment.getExternalStorageDirectory().toString() +
                                        "/extract_zip";
                                String appPackageNamePath = filesToScan.get(fileIndex).getAbsolutePath();
                                zipExtractor.unzip(zipFilePath, destDirectory, database, context, appPackageNamePath);

                            }

                        } else {
                            if (FileUtils.endsWithAny(filesToScan.get(fileIndex).getAbsolutePath(), fileExtensions)) {
                                if (eicarDetector.isEicarFile((filesToScan.get(fileIndex).getAbsolutePath()), context,
                                        "from")) {
                                    // A flagged file is counted and recorded only if FileUtil
                                    // reports it readable; otherwise nothing is written.
                                    if (FileUtil.isFileReadable(new File(filesToScan.get(fileIndex).getAbsolutePath()))) {
                                        infectedCount = infectedCount + 1;
                                        try {
                                            SharedPref.write(AppConstants.ISMALWAREFOUND, "true");
                                            SharedPref.write("lastscan", "" + Util.getCurrentDateTime2());
                                            String date = Util.getCurrentDateTime();
                                            database.addMalwareScanReport(date,
                                                    filesToScan.get(fileIndex).getAbsolutePath(),
                                                    filesToScan.get(fileIndex).getAbsolutePath(),
                                                    "File",
                                                    filesToScan.get(fileIndex).getAbsolutePath()
                                            );

                                        } catch (Exception e) {
                                            // A failure while writing the report is printed, and
                                            // the scan continues with the next file.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // An error on one file is logged and the loop moves on. scannedCount was
                        // already raised for that file.
                        Log.d("Log123", "scanFiles Exception : " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
                if (throttleScan) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                fileIndex++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An abort has already gone to MainActivity, so no time or count is saved and no
            // report opens.
            if (abortFlag == 1) {
                return;
            }
            endTime = System.currentTimeMillis();
            // Elapsed time in whole seconds, split into minutes and seconds. For example, 125000
            // ms gives 125 s, stored as "2:5 Sec" because seconds are not zero-padded.
            long disttt = endTime - startTime;
            long disttbtw = disttt / 1000;
            long mins = disttbtw / 60;
            long sec = disttbtw % 60;
            SharedPref.write(AppConstants.AppScanTime, mins + ":" + sec + " Sec");
            // fileCount counts every entry visited before an abort, including files the extension
            // check skipped.
            SharedPref.write("fileCount", "" + scannedCount);
            SharedPref.write("lastscan", "" + Util.getCurrentDateTime2());
            try {

                Intent intent = new Intent(FastScanActivity1.this,
                        DetailedScanReportActivity.class);
                // CLEAR_TOP reuses a report screen already in the task by clearing the screens
                // above it. finish() then removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            try {
                // Rebuilt on every update so the total follows filesToScan after a late walk. The
                // found count comes from countMalFile.
                String malicious_Files = "<font color=\"black\"> Malicious File Found : </font><font color=\"red\"> "
                        + SharedPref.read(AppConstants.countMalFile, 0) + "</font>/ <font color=\"black\"> "
                        + filesToScan.size() + "</font>";

                maliciousFileText.setText(Html.fromHtml(malicious_Files), TextView.BufferType.SPANNABLE);

                progressText.setText(progress[0] + "%");
                Log.d("Log654", String.valueOf(progress[0]));
                progressIndicator.setProgress(progress[0]);
                // Shows the file whose index was published with this progress.
                currentItemText.setText(" " + filesToScan.get(progress[1]).getAbsolutePath());
                String files_scanned =
                        "<font color=\"#1CAAAA\"> " + scannedCount
                                + " </font> files scanned out of <font color=\"#1CAAAA\"> "
                                + filesToScan.size() + " </font>";

                scanCountText.setText(Html.fromHtml(files_scanned), TextView.BufferType.SPANNABLE);
            } catch (Exception ex) {
                // An error here drops only this UI update; the background loop keeps running.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false when the archive cannot be opened or read, or when it has no entries.
     * Otherwise the result comes from the text of the first entry, compared as eicarDetector
     * compares a file's lines (backslashes stripped).
     */
    public boolean isZipContainsEICAR(String zipFilePath) {
        // try-with-resources closes the archive on every path, including the early return below.
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Only the first entry is read, so an archive holding the test text in a later entry
            // gives false.
            if (entries.hasMoreElements()) {
                ZipEntry firstEntry = entries.nextElement();

                // InputStreamReader decodes the entry with the platform default charset.
                try (InputStream inputStream = zipFile.getInputStream(firstEntry);
                     InputStreamReader reader = new InputStreamReader(inputStream);
                     BufferedReader br = new BufferedReader(reader)) {
                    StringBuilder content = new StringBuilder();

                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line endings, so the lines are joined with no separator
                        // before the check.
                        content.append(line);
                    }
                    boolean status = EicarDetector.containsEicarText(content.toString());
                    return status;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception also ends here, so an unreadable archive is treated as clean and then
        // extracted by the caller.
        return false; // Default to no EICAR found
    }

    /**
     * Builds a confirmation dialog from the shared abort layout with its count rows hidden. No
     * closes it; OK stops the scan and goes to MainActivity.
     */
    protected void showAbortDialog() {
        final Dialog dialog = new Dialog(FastScanActivity1.this);
        dialog.setContentView(R.layout.material_custom_abort_dialog);
        TextView scannedFile_txt = (TextView) dialog.findViewById(R.id.tv_files_scanned);
        scannedFile_txt.setTextSize(20);
        String malicious_app_files = "Do you really want to abort scanning?";
        scannedFile_txt.setText(malicious_app_files);
        TextView textView = (TextView) dialog.findViewById(R.id.filescancolon);
        textView.setVisibility(View.GONE);
        TextView virusfoundtxt = (TextView) dialog.findViewById(R.id.tv_virus_found);
        virusfoundtxt.setVisibility(View.GONE);
        TextView virusfoundtxtcolon = (TextView) dialog.findViewById(R.id.virusfoundcolon);
        virusfoundtxtcolon.setVisibility(View.GONE);
        TextView virusfoundCount = (TextView) dialog.findViewById(R.id.tv_virus_found_cnt);
        virusfoundCount.setVisibility(View.GONE);

        TextView viruscleanedtxt = (TextView) dialog.findViewById(R.id.tv_virus_clean);
        viruscleanedtxt.setVisibility(View.GONE);
        TextView viruscleanedtxtcolon = (TextView) dialog.findViewById(R.id.viruscleanedcolon);
        viruscleanedtxtcolon.setVisibility(View.GONE);
        TextView viruscleanedtxtcount = (TextView) dialog.findViewById(R.id.tv_virus_clean_cnt);
        viruscleanedtxtcount.setVisibility(View.GONE);

        TextView abortTxT = (TextView) dialog.findViewById(R.id.tv_scanprotect);
        abortTxT.setVisibility(View.GONE);

        // Only touches outside are ignored; the dialog keeps the default cancelable setting, so
        // back still closes it.
        dialog.setCanceledOnTouchOutside(false);

        Button dialogButton = (Button) dialog.findViewById(R.id.buttonNo);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        Button dialogButtonOK = (Button) dialog.findViewById(R.id.buttonOk);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // abortFlag is set before the cancel attempts and again after the catch, so it
                    // ends at 1 whatever those attempts did.
                    abortFlag = 1;
                    if (firstTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (firstTask != null) {
                            firstTask.cancel(true);
                            firstTask = null;
                        }
                    }
                    if (secondTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (secondTask != null) {
                            secondTask.cancel(true);
                            secondTask = null;
                        }
                    }
                } catch (Exception e) {
                    Log.d("Log", "onDestroy : " + e.getMessage());
                }
                abortFlag = 1;
                // Clearing throttleScan lets the background loops run out their remaining indices
                // without the 200 ms sleeps.
                throttleScan = false;
                Intent i = new Intent(FastScanActivity1.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Syncs storageSwitch with storage access and asks for access when it is missing. On API 30
     * and later it checks all-files access; below that it checks the storage runtime permission.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!android.os.Environment.isExternalStorageManager()) {
                // setChecked(false) does not loop back, because the switch listener only acts when
                // the switch is checked.
                storageSwitch.setChecked(false);
                try {
                    // Opens this package's all-files-access settings page with request code 2296.
                    // If starting it throws, the catch opens the general all-files-access page
                    // instead.
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", this.getPackageName())));
                    startActivityForResult(intent, 2296);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 2296);
                }
            } else {
                // This fires the switch listener only if the switch was off. That call then finds
                // access granted and sets it checked again, which no longer changes state.
                storageSwitch.setChecked(true);
            }

        } else {
            // Only WRITE_EXTERNAL_STORAGE is checked, but both write and read permissions are
            // requested, with request code 11.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                storageSwitch.setChecked(true);
                Log.d("Log", "WRITE_EXTERNAL_STORAGE : TRUE");
            } else {
                storageSwitch.setChecked(false);
                ActivityCompat.requestPermissions(
                        FastScanActivity1.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        11);
            }

        }
    }

    /**
     * Recursively adds each regular file under directory to fileList, depth first in listFiles
     * order. It leaves out entries that excludeExtensions matches and any folder named
     * extract_zip, in any letter case.
     */
    private static void exploreDirectory(File directory, List<File> fileList) {
        String[] excludeExtensions = {".java", ".kvb", ".records", ".uid", ".ttf", ".apk", ".sys", ".crypt14", ".kva",
                ".sift", "._config", "._res", "._raw", "._values", "._color", "._drawable", ".ogg",
                ".DS_Store", ".1", ".db", ".daily", ".launch", ".jank", ".e2escenariostats",
                ".beat", ".activity", ".frag", ".thumb0", ".thumb1", ".thumb2", ".thumb3", ".thumb4",
                ".thumb5", ".thumb6", ".thumb7", ".thumb8", ".thumb9", ".thumb10", ".xlog",
                ".exo", ".json", ".log", ".0", "xml", "png", "PNG", "JPG", "jpg", "jpeg", "JPEG",
                "mp3", "mp4", "pdf", ".nomedia", ".thumb", ".thumbnails"};

        // A missing path or a plain file as root adds nothing.
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null when the folder cannot be read, for example without storage
            // access, and such a folder is skipped silently.
            if (files != null) {
                for (File file : files) {
                    // The exclusion test runs before the file/directory split, so a folder whose
                    // path matches an entry is skipped along with everything inside it.
                    if (!Util.endsWithAny(file.getAbsolutePath(), excludeExtensions)) {
                        if (file.isFile()) {
                            fileList.add(file);
                        } else if (file.isDirectory()) {
                            // Keeps the extract_zip folder and its contents out of the list.
                            if (!file.getName().equalsIgnoreCase("extract_zip")) {
                                exploreDirectory(file, fileList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list on each call. It is empty when rootPath does not name a readable
     * directory.
     */
    public static List<File> findNewFiles(String rootPath) {
        File rootDirectory = new File(rootPath);

        List<File> fileList = new ArrayList<>();
        exploreDirectory(rootDirectory, fileList);

        return fileList;
    }

    @Override
    public void onClick(View view) {

    }
}
