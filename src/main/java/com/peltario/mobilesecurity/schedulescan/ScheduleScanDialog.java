/*
 * Runs an on-device malware scan inside one screen and shows its progress and outcome. onCreate
 * prepares the signature files through initDatabase and binds the views. startScheduleScan then
 * picks one of two paths by device: SafetynetAsyncTask steps through the launchable apps and asks
 * the SafetyNet harmful-apps service, while BackgroundAsyncTask feeds APK entries and loose
 * .so/.dex files to the native Scan call. The worker thread and the UI thread share plain fields
 * such as fileCount, virusCount, progressPercent, currentPath and stopFlag, and the abort paths
 * end the loops by setting stopFlag or clearing scanRunning. What to scan is chosen by the static
 * strPackToScn string on com.peltario.mobilesecurity.MainActivity, and finds are appended to
 * RptScan.dat and gathered in reportLabels.
 */
package com.peltario.mobilesecurity.schedulescan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.peltario.mobilesecurity.NPRptView;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.database.models.AppInfo;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.installappscan.ThreatActivity;
import com.shinelw.library.ColorArcProgressBar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pl.droidsonroids.gif.GifImageView;

public class ScheduleScanDialog extends AppCompatActivity {

    /**
     * Name of the shared-preferences file used by this screen; it holds lastScanDate, iTotFileCnt
     * and ScanStatus.
     */
    public static final String MyPREFERENCES = "LoginPrefs";
    GifImageView infectedGif;
    AsyncTask scanTask;
    Typeface regularTypeface;
    Button fixVirusButton;
    List<AppInfo> installedApps;
    int appIndex;
    Context activityContext;
    View horiLine;
    ImageView defaultImage;
    LinearLayout layLinear;
    RelativeLayout layRelative;
    private TextView txt_scan_count;
    private Button button_abort, button_ok;
    private Toolbar mToolbar;
    Typeface boldTypeface;
    AsyncTask backgroundTask;
    Dialog abortDialog;
    /**
     * stopFlag is set to 1 by the abort and OK handlers and polled by the loops in ListServices,
     * scanDirectory and unzip. scanMode picks what the fallback branch of doInBackground scans: 0
     * installed apps, 1 external storage, 2 both. fileCount and virusCount are written on the
     * worker thread and read on the UI thread.
     */
    int stopFlag, dbInitOk, fileCount, virusCount, cleanCount, scanMode;
    boolean askToStart;
    private ColorArcProgressBar bar2;
    private TextView tv_blockfile, tv_blockfilecount, tv_cleanfilecount, tv_devicesecure, tv_completescan,
            tv_cleanfile, tv_virusCount, tv_fileCount, tv_virusFound, tv_lastscandate,
            tv_yourdevice, tv_fileScan, tv_pro, tv_file_path;
    /**
     * currentPath is the item shown in the file-path label. doInBackground sets it to "Scanning
     * Finished." at the end, and onPostExecute checks that exact text to run its completion steps.
     * Each find adds a summary of the form label$path$result_NPAV_ to reportLabels.
     */
    String scanResult, currentPackage = null, currentPath = "", reportSummary = "", reportLabels = "";
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Zero, the value of Context.MODE_PRIVATE, passed when opening the preferences file.
     */
    int prefsMode = 0;
    private long startTime = 0L;

    private Handler customHandler = new Handler();

    /**
     * elapsedMillis is the time since startTime in the current run, and accumulatedMillis is
     * increased by it whenever the timer is stopped.
     */
    long elapsedMillis = 0L;
    long accumulatedMillis = 0L, totalMillis = 0L;
    private TextView timerValue;
    /**
     * Manufacturers whose scans go through SafetynetAsyncTask; the match is exact and
     * case-sensitive, so both spellings are listed.
     */
    String[] vendorList = {"vivo", "Vivo", "Motorola", "INFINIX"};
    /**
     * Full device strings, built as Build.MANUFACTURER plus a space plus Build.MODEL, that also
     * take the SafetyNet path; a device reporting "samsung" and model "SM-A336E" matches the first
     * entry.
     */
    String[] deviceList = {"samsung SM-A336E", "samsung SM-M515F"};
    private TextView tv_files_scanned_cnt, tv_virus_found_cnt, tv_virus_clean_cnt;
    /**
     * Cleared by the YES button of dialogShow; checkApps1 checks it before each app and stops once
     * it is false.
     */
    boolean scanRunning = true;
    int scanPosition = 0;

    /**
     * Paired by position with malwareIds to build the 21 Pojo_Malware_Types entries in onCreate,
     * so both arrays must keep the same length and order.
     */
    String[] malwareNames = {"RANSOMWARE",
            "PHISHING",
            "TROJAN",
            "UNCOMMON",
            "FRAUDWARE",
            "TOLL_FRAUD",
            "WAP_FRAUD",
            "CALL_FRAUD",
            "BACKDOOR",
            "SPYWARE",
            "GENERIC_MALWARE",
            "HARMFUL_SITE",
            "WINDOWS_MALWARE",
            "HOSTILE_DOWNLOADER",
            "NON_ANDROID_THREAT",
            "ROOTING",
            "PRIVILEGE_ESCALATION",
            "TRACKING",
            "SPAM",
            "DENIAL_OF_SERVICE",
            "DATA_COLLECTION"};
    /**
     * Running bar value for the SafetyNet path, raised by one step per published app in
     * OnUpdateProgress and reset after the SafetyNet answer.
     */
    float safetyProgress = 0;
    int[] malwareIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    List<Pojo_Malware_Types> malwareTypes;
    /**
     * Static reference to the activity, assigned in onCreate; initDatabase, CopyFiles and
     * doInBackground read it, so it must be set before initDatabase runs.
     */
    private static Context context;
    int progressPercent;
    String reportText = null;
    /**
     * filesPerPercent is how many counted files advance progressPercent by one; onCreate derives
     * it from the previous run's total.
     */
    int progressTicks = 0, filesPerPercent;
    private Handler handler = new Handler();

    /**
     * Recomputes the elapsed time and shows it as mm:ss. For a total of 125000 ms, secs is 125,
     * then mins is 2 and secs is 5, shown as 02:05.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            elapsedMillis = (SystemClock.uptimeMillis() - startTime);

            totalMillis = accumulatedMillis + elapsedMillis;

            int secs = (int) (totalMillis / 1000);
            int mins = secs / 60;
            secs = secs % 60;

            timerValue.setText(""
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs));
            // Reposts itself with no delay, so it runs again on each pass of the main looper until
            // removeCallbacks drops it at the end of a run or on abort.
            customHandler.postDelayed(this, 0);
        }
    };

    /**
     * Binds the result views and applies the regular font, so it must run after regularTypeface is
     * loaded in onCreate. It also shows the stored last-scan date, hiding the label when the
     * stored text is empty. The arc bar's maximum is set to 100 so progressPercent maps directly
     * onto it.
     */
    private void findViewById() {
        infectedGif = findViewById(R.id.gif_infected);
        fixVirusButton = findViewById(R.id.but_fix_virus);
        bar2 = findViewById(R.id.bar2);
        button_abort = findViewById(R.id.button_abort);

        button_ok = findViewById(R.id.button_ok);
        button_ok.setTypeface(regularTypeface);

        tv_yourdevice = findViewById(R.id.tv_yourdevice);
        tv_yourdevice.setTypeface(regularTypeface);
        tv_pro = findViewById(R.id.tv_pro);
        tv_pro.setTypeface(regularTypeface);

        tv_lastscandate = findViewById(R.id.tv_lastscandate);
        tv_lastscandate.setTypeface(regularTypeface);
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String last_scan_screen = prefs.getString("lastScanDate", " ");
        if (!last_scan_screen.equalsIgnoreCase("")) {
            tv_lastscandate.setText("Last scan " + last_scan_screen);
        } else {
            tv_lastscandate.setVisibility(View.GONE);
        }
        tv_blockfile = findViewById(R.id.tv_blockfile);
        tv_blockfile.setTypeface(regularTypeface);
        tv_blockfilecount = findViewById(R.id.tv_blockfilecount);
        tv_blockfilecount.setTypeface(regularTypeface);
        tv_cleanfile = findViewById(R.id.tv_cleanfile);
        tv_cleanfile.setTypeface(regularTypeface);
        tv_cleanfilecount = findViewById(R.id.tv_cleanfilecount);
        tv_cleanfilecount.setTypeface(regularTypeface);
        tv_fileScan = findViewById(R.id.tv_fileScan);
        tv_fileScan.setTypeface(regularTypeface);
        tv_fileCount = findViewById(R.id.tv_fileCount);
        tv_fileCount.setTypeface(regularTypeface);
        tv_virusFound = findViewById(R.id.tv_virusFound);
        tv_virusFound.setTypeface(regularTypeface);
        tv_virusCount = findViewById(R.id.tv_virusCount);
        tv_virusCount.setTypeface(regularTypeface);

        tv_completescan = findViewById(R.id.tv_completescan);
        tv_completescan.setTypeface(regularTypeface);

        tv_devicesecure = findViewById(R.id.tv_devicesecure);
        tv_devicesecure.setTypeface(regularTypeface);

        timerValue = findViewById(R.id.timerValue);
        timerValue.setTypeface(regularTypeface);

        tv_file_path = findViewById(R.id.tv_file_path);

        bar2.setVisibility(View.VISIBLE);
        bar2.setMaxValues(100);
    }

    /**
     * Copies the bundled signature files into the app's files directory and loads them through the
     * native InitDatabase. It then prepares the scan selected by strPackToScn.
     */
    private void initDatabase() {

        progressPercent = 0;

        // s0.dat decides for the whole set. If it is present no file is copied; if it is missing,
        // each file is copied unless CopyFiles finds it already there.
        File dbExist = new File(getFilesDir() + "/s0.dat");

        if (!dbExist.exists()) {
            int dbIndx = 0;

            // dbIndx takes 0, 4, 8 and 12, and %x writes it in hex, so the copied pairs are n0/s0,
            // n4/s4, n8/s8 and nc/sc. Each is taken from the raw resource with the same base name.
            for (dbIndx = 0; dbIndx < 16; dbIndx += 4) {
                String dlFileName = getFilesDir() + String.format("/n%x.dat", dbIndx);
                String rawFileName = String.format("com.peltario.mobilesecurity:raw/n%x", dbIndx);
                CopyFiles(rawFileName, dlFileName, String.format("n%x.dat", dbIndx));

                dlFileName = getFilesDir() + String.format("/s%x.dat", dbIndx);
                rawFileName = String.format("com.peltario.mobilesecurity:raw/s%x", dbIndx);
                CopyFiles(rawFileName, dlFileName, String.format("s%x.dat", dbIndx));
            }

            String dlFileName = getFilesDir() + "/npsigbgx.dat";
            String rawFileName = "com.peltario.mobilesecurity:raw/npsigbgx";
            CopyFiles(rawFileName, dlFileName, "npsigbgx.dat");
        }

        dbInitOk = 1;

        // The native call reports success by returning "Done" in any letter case; any other text
        // sets dbInitOk to 0.
        if (InitDatabase(0).compareToIgnoreCase("Done") != 0) {
            dbInitOk = 0;
        }

        stopFlag = 0;

        // A "package:" request scans one app in doInBackground; the counters are reset here.
        if (com.peltario.mobilesecurity.MainActivity.strPackToScn.contains("package:")) {     // Scan Single App from List
            stopFlag = 0;
            virusCount = 0;
        } else if (com.peltario.mobilesecurity.MainActivity.strPackToScn.contains("StartScheduleYP:")) {       //Start Full Scan
            // Full-scan request: the counters are reset and RptScan.dat and Classes.bex are
            // deleted, because saveReport appends and this run's report must start empty.
            scanMode = 2;
            fileCount = 0;
            virusCount = 0;
            stopFlag = 0;

            String counterFile = context.getFilesDir() + "/RptScan.dat";
            final File fCounter = new File(counterFile);
            fCounter.delete();

            counterFile = context.getFilesDir() + "/Classes.bex";
            final File fClasses = new File(counterFile);
            fClasses.delete();
        } else {
            // Otherwise the user is asked only when updatedb.dat exists. Without it askToStart
            // stays false, and onCreate starts the scan with the current scanMode.
            File updateDB = new File(getFilesDir() + "/updatedb.dat");
            if (updateDB.exists()) {
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(context);
                alertDialogBuilder1.setTitle("Mobile Scan");
                alertDialogBuilder1.setMessage("Do you want to start scanning..?");
                alertDialogBuilder1.setPositiveButton(
                        "YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fileCount = 0;
                                virusCount = 0;
                                stopFlag = 0;

                                // Same reset as the full-scan branch, so the appended report
                                // starts empty before startScheduleScan runs.
                                String counterFile = context.getFilesDir() + "/RptScan.dat";
                                File fCounter = new File(counterFile);
                                fCounter.delete();

                                counterFile = context.getFilesDir() + "/Classes.bex";
                                File fClasses = new File(counterFile);
                                fClasses.delete();

                                dialog.dismiss();
                                startScheduleScan();
                            }
                        });

                // NO leaves the screen open without starting any scan.
                alertDialogBuilder1.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                alertDialogBuilder1.setCancelable(false);

                AlertDialog alertDialog = alertDialogBuilder1.create();

                // The scan waits for the answer: YES starts it.
                askToStart = true;
                alertDialog.show();
            }

        }

    }

    /**
     * Asks the SafetyNet service for the list of harmful apps. On success it records today's date
     * as lastScanDate, stops the timer and resets the scanning views, then leaves this screen.
     */
    private void checkMaliciousPackage1(Context context) {
        Log.d("checkMaliciousPackage1", "Aala re");
        SafetyNet.getClient(context).listHarmfulApps()
                .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
                        if (task.isSuccessful()) {
                            Log.d("checkMaliciousPackage1", "INNNNNN");
                            bar2.setCurrentValues(0);

                            // Set timestamp when last scan date
                            String date = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date());
                            SharedPreferences.Editor editor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                            editor.putString("lastScanDate", date);
                            editor.commit();

                            tv_yourdevice.setVisibility(View.VISIBLE);
                            tv_pro.setVisibility(View.VISIBLE);
                            tv_file_path.setVisibility(View.GONE);
                            tv_fileCount.setVisibility(View.GONE);
                            tv_lastscandate.setVisibility(View.VISIBLE);
                            txt_scan_count.setVisibility(View.GONE);
                            button_abort.setVisibility(View.GONE);
                            customHandler.removeCallbacks(updateTimerThread);
                            timerValue.setText("");
                            bar2.setVisibility(View.GONE);
                            SafetyNetApi.HarmfulAppsResponse response = task.getResult();
                            long scanTime = response.getLastScanTimeMs();

                            safetyProgress = 0;

                            // An empty list opens MainActivity and any entry opens ThreatActivity.
                            // Both branches call finish, so the view changes after it only matter
                            // while the activity is still shown.
                            List<HarmfulAppsData> appList = response.getHarmfulAppsList();
                            if (appList.isEmpty()) {
                                Log.d("MY_APP_TAG", "There are no known potentially harmful apps installed.");

                                defaultImage.setVisibility(View.VISIBLE);
                                Intent intent = new Intent(ScheduleScanDialog.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Log.e("MY_APP_TAG", "Potentially harmful apps are installed!");
                                Intent intent = new Intent(ScheduleScanDialog.this, ThreatActivity.class);
                                startActivity(intent);
                                finish();
                                tv_yourdevice.setVisibility(View.VISIBLE);
                                tv_yourdevice.setTextColor(Color.RED);
                                tv_pro.setVisibility(View.VISIBLE);
                                tv_pro.setTextColor(Color.RED);
                                tv_pro.setText("Infected!");
                                infectedGif.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On failure only a log line is written, and the screen stays as it
                            // was.
                            Log.d("MY_APP_TAG", "An error occurred. Call isVerifyAppsEnabled() to ensure that the user has consented.");
                        }
                    }
                });
    }

    static {
        // Loads the native library that provides Scan and InitDatabase; this static block runs
        // before any instance exists.
        System.loadLibrary("scanwrap");
    }

    /**
     * Native scan of one file. The callers count the result as a find only when it contains none
     * of the error or "MARKUS" markers they check.
     */
    private native String Scan(String filename, int value);

    private native String InitDatabase(int value);

    /**
     * Scan worker for the non-SafetyNet path. doInBackground does the file work off the UI thread,
     * and publishProgress hands refreshes to OnUpdate on the UI thread.
     */
    public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Creates the directory named by the two strings joined, unless it already exists as a
         * directory.
         */
        private void _dirChecker(String reportFolder, String reportFileName) {
            File folder = new File(reportFolder + reportFileName);

            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }

        /**
         * Scans installed APKs that are not under /system. The packages and applications lists are
         * paired by index, so the source path taken at position i is used with the package name at
         * position i.
         */
        public void ListServices() {
            List<PackageInfo> packs;
            List<ApplicationInfo> apps;

            PackageManager pm = getApplicationContext().getPackageManager();
            packs = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            apps = pm.getInstalledApplications(0);

            String tmpZipFile = Environment.getExternalStorageDirectory() + "/unzipped/";

            int myFlag = 0;

            for (int i = 0; i < packs.size(); i++) {
                if (stopFlag == 1)
                    break;

                PackageInfo p = packs.get(i);

                // An index past the end of apps throws, and myFlag turns that into a skip of this
                // position.
                try {
                    currentPath = apps.get(i).publicSourceDir;
                } catch (Exception exx) {
                    myFlag = 1;
                }

                if (myFlag == 1) {
                    myFlag = 0;
                    continue;
                }

                // Any source path containing "/system" is skipped.
                if (currentPath.contains("/system")) {
                    continue;
                }

                CharSequence appName = null;

                try {
                    appName = pm.getApplicationLabel(pm.getApplicationInfo(p.packageName, PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                reportText = "";
                reportText = appName.toString();

                currentPackage = p.packageName;

                reportText += "#";
                reportText += currentPackage;
                reportText += "#";

                currentPath = apps.get(i).publicSourceDir;

                // Only sources whose path contains .apk or .APK go to unzip. The label and package
                // written to reportText here are replaced inside unzip.
                if (!currentPath.contains(".APK") && !currentPath.contains(".apk")) {
                    continue;
                }

                String pkgName = currentPackage;
                unzip(currentPath, pkgName, 0);
                // One progress refresh per scanned app.
                publishProgress(fileCount);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread and copies the shared counters into the views. The virus count
         * appears, in red, only once it is above zero, and the same number is also written to
         * tv_cleanfilecount.
         */
        public void OnUpdate() {
            tv_file_path.setText("File Path : " + currentPath);
            bar2.setCurrentValues(progressPercent);
            tv_fileCount.setText("" + fileCount);

            if (virusCount > 0) {
                tv_virusCount.setTextColor(Color.parseColor("#FFF44336"));
                tv_virusCount.setText(" " + virusCount + " ");
                tv_cleanfilecount.setText("" + virusCount);
            }
        }

        /**
         * Walks the tree depth first and recurses into every non-null child. Plain files return at
         * once from the isDirectory test, so the recursion only descends into folders. stopFlag is
         * polled on entry and before each child, so an abort unwinds the whole walk.
         */
        protected void scanDirectory(final File rootDir) {
            if (stopFlag == 1)
                return;
            if ((rootDir == null) || !rootDir.isDirectory()) {
                return;
            }
            final File[] dirFiles = rootDir.listFiles();
            // listFiles returns null for unreadable folders, and those are skipped.
            if (dirFiles == null)
                return;
            for (int i = 0; i < dirFiles.length; ++i) {
                if (stopFlag == 1)
                    return;
                final File nextFile = dirFiles[i];
                if (nextFile == null) continue;
                currentPath = nextFile.getPath();
                progressTicks += 10;
                publishProgress(fileCount);
                // The test uses contains, so any path holding ".apk" anywhere, including in a
                // folder name, counts as an APK.
                if (currentPath.contains(".apk") || currentPath.contains(".APK")) {
                    fileCount++;

                    // With filesPerPercent = 50, progressPercent rises by one at the 50th, 100th
                    // and 150th counted file.
                    if (fileCount % filesPerPercent == 0) {
                        progressPercent++;
                    }

                    reportText = "";
                    reportSummary = "";

                    reportText = "Virus_On_Memory_Card";
                    reportSummary = "Virus_On_Memory_Card";

                    reportText += "#";
                    reportText += currentPath;

                    reportSummary += "$";
                    reportSummary += currentPath;

                    String tmpZipFile = Environment.getExternalStorageDirectory() + "/unzipped/";
                    // APKs found on storage are opened as zips; flag 1 makes unzip label any find
                    // "Virus_On_Memory_Card".
                    unzip(currentPath, tmpZipFile, 1);
                }
                else if (currentPath.contains(".so") || currentPath.contains(".dex") ||
                        currentPath.contains(".SO") || currentPath.contains(".DEX")) {
                    fileCount++;

                    if (fileCount % filesPerPercent == 0) {
                        progressPercent++;
                    }

                    reportText = "";
                    reportSummary = "";

                    reportText = "Virus_On_Memory_Card";
                    reportSummary = "Virus_On_Memory_Card";

                    reportText += "#";
                    reportText += currentPath;

                    reportSummary += "$";
                    reportSummary += currentPath;

                    // Native libraries and dex files outside APKs are scanned in place, without
                    // copying.
                    scanResult = Scan(currentPath, 1);

                    // Any of these markers means no find, so nothing is recorded.
                    if (scanResult.contains("MARKUS") || scanResult.contains("File error") ||
                            scanResult.contains("error") || scanResult.contains("Error") ||
                            scanResult.contains("Reading Error")) {
                        //do nothing
                    } else {
                        reportText += "#";

                        reportSummary += "$";
                        reportSummary += scanResult;
                        reportSummary += "_NPAV_";

                        // reportLabels gathers every find's summary for the report screen.
                        reportLabels += reportSummary;

                        reportText += scanResult;
                        String lineSeparator = System.getProperty("line.separator");
                        reportText += lineSeparator;
                        saveReport(reportText, getApplicationContext());

                        virusCount++;
                    }
                }

                // Recurse after handling the entry; for a plain file this returns immediately.
                scanDirectory(nextFile);
            }
        }

        /**
         * Appends one text block to RptScan.dat in the app's private files directory. Text
         * containing "Error" or "error" is dropped, and write failures are only printed.
         */
        void saveReport(String reportText, Context cxt) {
            try {
                if (reportText.contains("Error")) {
                    return;
                }

                if (reportText.contains("error")) {
                    return;
                }

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                        cxt.openFileOutput("RptScan.dat",
                                Context.MODE_APPEND));
                BufferedWriter bufferedWriter = new BufferedWriter(
                        outputStreamWriter);
                bufferedWriter.write(reportText);
                bufferedWriter.close();
                outputStreamWriter.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns a new array holding all of arr followed by the first count bytes of arr1. An arr
         * of 3 bytes and a count of 2 give 5 bytes; a count above arr1.length throws.
         */
        public byte[] concateB(byte arr[], byte arr1[], int count) {
            byte fred[] = new byte[arr.length + count];
            System.arraycopy(arr, 0, fred, 0, arr.length);
            System.arraycopy(arr1, 0, fred, arr.length, count);
            return fred;
        }

        /**
         * Writes the report header and runs the scan chosen by strPackToScn or scanMode. It then
         * writes the closing line and publishes once more so the UI shows the final state.
         */
        @Override
        protected Void doInBackground(final Void... params) {
            long lSystemTime = System.currentTimeMillis();

            cleanCount = 0;
            virusCount = 0;
            long seconds = lSystemTime / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;

            seconds = seconds % 60;
            minutes = minutes % 60;
            hours = hours % 24;

            reportText = "Full Scan Report";
            String lineSeparator = System.getProperty("line.separator");

            reportText += lineSeparator;
            saveReport(reportText, context);

            reportText = "Scan Time  : " + DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date());
            lineSeparator = System.getProperty("line.separator");

            reportText += lineSeparator;
            saveReport(reportText, context);

            if (com.peltario.mobilesecurity.MainActivity.strPackToScn.contains("package:")) //Scan Single App from List
            {
                try {
                    // For "package:com.example.app", the text after the first colon,
                    // "com.example.app", is the package to scan.
                    int index = com.peltario.mobilesecurity.MainActivity.strPackToScn.indexOf(":");
                    currentPackage = null;

                    if (index != -1) {
                        currentPackage = com.peltario.mobilesecurity.MainActivity.strPackToScn.substring(
                                index + 1);
                    }

                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    CharSequence appName = null;

                    try {
                        appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(currentPackage, PackageManager.GET_META_DATA));
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    String tmpZipFile = Environment.getExternalStorageDirectory() + "/unzipped/";

                    // getApplicationInfo throws NameNotFoundException for an unknown package
                    // before appName is used, and the outer catch then ends the single-app branch.
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(currentPackage, 0);

                    reportText = "";
                    reportSummary = "";
                    reportText = appName.toString();
                    reportSummary = reportText;

                    reportText += "#";
                    reportSummary += "$";
                    reportSummary += currentPackage;

                    reportText += currentPackage;
                    String pkgName = currentPackage;

                    reportText += "#";

                    currentPath = ai.publicSourceDir;
                    unzip(currentPath, pkgName, 0);

                    // The APK itself also counts as one file.
                    fileCount++;
                    if (fileCount % filesPerPercent == 0) {
                        progressPercent++;
                    }

                    publishProgress(fileCount);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }


                // Resetting the request stops a later run from repeating this single-app scan.
                com.peltario.mobilesecurity.MainActivity.strPackToScn = "#";
            }
            else if (com.peltario.mobilesecurity.MainActivity.strPackToScn.contains("StartScheduleYP:")) //Start Full Scan
            {
                // Clears the request and forces a full scan: installed apps first, then external
                // storage.
                com.peltario.mobilesecurity.MainActivity.strPackToScn = "";
                scanMode = 2;
                ListServices();
                File f = Environment.getExternalStorageDirectory();
                scanDirectory(f);
            }
            else {
                // With no request string, scanMode decides.
                if (scanMode == 0) {
                    //Scan Installed APPs
                    ListServices();
                } else if (scanMode == 1) {
                    //Scan SD Card
                    File f = Environment.getExternalStorageDirectory();
                    scanDirectory(f);
                } else if (scanMode == 2) {
                    //Full Scan
                    ListServices();

                    File f = Environment.getExternalStorageDirectory();
                    scanDirectory(f);
                }
            }

            // Raises the bar to the end in steps of two: 95 becomes 97, then 99, then 101. An even
            // start below 100 ends at exactly 100.
            while (progressPercent < 100) {
                progressPercent += 2;
            }

            // This exact text is what onPostExecute checks to finish the run.
            currentPath = "Scanning Finished.";
            reportText = "Scanning Finished.";
            reportText += lineSeparator;
            saveReport(reportText, getApplicationContext());

            publishProgress(fileCount);
            return null;
        }

        /**
         * Reads four bytes from offset as a big-endian int; masking with 0xFF keeps negative bytes
         * from sign-extending. Bytes 00 00 01 02 give 258.
         */
        public int byteArrayToInt(byte[] b, int offset) {
            int value = 0;
            for (int i = 0; i < 4; i++) {
                int shift = (4 - 1 - i) * 8;
                value += (b[i + offset] & 0x000000FF) << shift;
            }
            return value;
        }

        /**
         * Shows the outcome, then stores fileCount as iTotFileCnt, which the next onCreate divides
         * by 100 to get filesPerPercent.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Any find shows the infected state and swaps the OK button for the fix button.
            if (virusCount > 0) {
                infectedGif.setVisibility(View.VISIBLE);
                tv_devicesecure.setTextColor(Color.parseColor("#f58634"));
                tv_devicesecure.setText("Your device is infected.");

                bar2.setVisibility(View.GONE);
                tv_completescan.setVisibility(View.GONE);
                button_ok.setVisibility(View.GONE);
                fixVirusButton.setVisibility(View.VISIBLE);
            } else {
                tv_completescan.setVisibility(View.VISIBLE);
                button_ok.setVisibility(View.VISIBLE);
            }
            SharedPreferences shared = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode);
            prefsEditor = shared.edit();
            prefsEditor.putInt("iTotFileCnt", fileCount);
            prefsEditor.commit();

            // stopFlag is cleared before the finished check and set again only while a
            // backgroundTask exists.
            stopFlag = 0;
            if (currentPath.equalsIgnoreCase("Scanning Finished.")) {
                if (backgroundTask != null) {
                    stopFlag = 1;
                    backgroundTask.cancel(true);

                    shared = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode);
                    prefsEditor = shared.edit();
                    prefsEditor.putString("ScanStatus", "Scan Now");
                    prefsEditor.commit();
                }

                String date = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date());

                SharedPreferences shared1 = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode);
                prefsEditor = shared1.edit();
                prefsEditor.putString("lastScanDate", date);
                prefsEditor.commit();

                tv_devicesecure.setVisibility(View.VISIBLE);
                tv_file_path.setVisibility(View.GONE);
                // Keeps this run's time in accumulatedMillis and stops the timer.
                accumulatedMillis = accumulatedMillis + elapsedMillis;
                customHandler.removeCallbacks(updateTimerThread);

                // Classes.bex only holds the last extracted entry, so it is removed once the run
                // has finished.
                String counterFile = getApplicationContext().getFilesDir() + "/Classes.bex";
                File fClasses = new File(counterFile);
                fClasses.delete();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            OnUpdate();
        }

        /**
         * Searches backwards from z for '$' and returns its index, or -1 if none is found. For
         * "ab$cd" with z = 4 it returns 2.
         */
        public int findIndex(int z, char[] data) {
            int x = z;

            while (x >= 0) {
                if (data[x] == '$') {
                    break;
                }

                --x;
            }

            return x;
        }

        /**
         * Searches forward from z for '$' and returns its index, or length if none is found before
         * it. For "ab$cd" with z = 0 and length 5 it returns 2.
         */
        public int findIndex2(int z, char[] data, int length) {
            int x = z;

            while (x < length) {
                if (data[x] == '$') {
                    break;
                }

                ++x;
            }

            return x;
        }

        /**
         * Reads the file as a zip and scans each .dex or .so entry. Each such entry is copied to
         * Classes.bex, which is overwritten every time, and the native Scan reads that copy. With
         * flag 1 finds are labelled "Virus_On_Memory_Card"; otherwise the package name is used.
         * Any exception ends the method quietly.
         */
        public void unzip(String pathToZipFile, String pkgName, int flag) {
            String dir = getApplicationContext().getFilesDir().getAbsolutePath();
            FileOutputStream fout;
            String str;
            byte[] buffer;
            int len;

            try {
                FileInputStream fis = new FileInputStream(pathToZipFile);
                ZipInputStream zis = new ZipInputStream(fis);

                // An empty file ends the method before any entry is read.
                if (fis.available() == 0) {
                    return;
                }
                ZipEntry ze;

                while ((ze = zis.getNextEntry()) != null) {
                    if (stopFlag == 1) {
                        break;
                    }

                    // Every entry, folders included, counts towards fileCount and progress.
                    fileCount++;

                    if (fileCount % filesPerPercent == 0) {
                        progressPercent += 1;
                    }

                    if (ze.isDirectory()) {
                        continue;
                    }

                    currentPath = pathToZipFile + "/" + ze.getName();
                    publishProgress(fileCount);

                    // The name test uses contains, so entries such as classes2.dex also match.
                    if (ze.getName().contains(".dex")) {
                        buffer = new byte[2048];
                        currentPath = pathToZipFile + "/" + ze.getName();
                        fout = getApplicationContext().openFileOutput(
                                "Classes.bex", MODE_PRIVATE);

                        // Copies the entry in 2 KB chunks until read returns -1 at the end of the
                        // entry; the stopFlag test lets an abort break out mid-copy.
                        do {
                            len = zis.read(buffer, 0, buffer.length);
                            if (len == -1) break;

                            fout.write(buffer, 0, len);
                            byte[] responseFromZipScan = new byte[len];
                            System.arraycopy(buffer, 0, responseFromZipScan, 0, len);

                            if (stopFlag == 1) {
                                break;
                            }
                        } while (true);

                        fout.close();

                        str = dir + "/Classes.bex";

                        reportText = "";
                        if (flag == 1) {
                            reportText = "Virus_On_Memory_Card";
                        } else {
                            reportText = pkgName;
                        }

                        reportSummary = reportText;
                        reportSummary += "$";

                        reportText += "#";

                        reportText += currentPath;
                        reportSummary += currentPath;

                        reportSummary += "$";
                        scanResult = "#";

                        try {
                            scanResult = Scan(str, 1);
                        } catch (Exception e) {
                            reportText = "Virus_On_Memory_Card";
                        }

                        // Marker text means no find. Otherwise the find is written to RptScan.dat,
                        // added to reportLabels and counted.
                        if (scanResult.contains("MARKUS") || scanResult.contains("File error") ||
                                scanResult.contains("error") || scanResult.contains("Error") ||
                                scanResult.contains("Reading Error")) {
                            //do nothing
                        } else {
                            reportText += "#";
                            reportText += scanResult;
                            reportSummary += scanResult;
                            reportSummary += "_NPAV_";
                            reportLabels += reportSummary;

                            String lineSeparator = System.getProperty("line.separator");
                            reportText += lineSeparator;
                            saveReport(reportText, getApplicationContext());

                            virusCount++;
                        }
                    }

                    // .so entries go through the same copy-and-scan steps as .dex entries, but
                    // without the stopFlag check inside the copy loop.
                    if (ze.getName().contains(".so")) {
                        buffer = new byte[2048];

                        currentPath = pathToZipFile + "/" + ze.getName();

                        fout = getApplicationContext().openFileOutput(
                                "Classes.bex", MODE_PRIVATE);

                        do {
                            len = zis.read(buffer, 0, buffer.length);
                            if (len == -1) break;

                            fout.write(buffer, 0, len);
                            byte[] responseFromZipScan = new byte[len];
                            System.arraycopy(buffer, 0, responseFromZipScan, 0, len);
                        } while (true);

                        fout.close();

                        str = dir + "/Classes.bex";

                        reportText = "";
                        if (flag == 1) {
                            reportText = "Virus_On_Memory_Card";
                        } else {
                            reportText = pkgName;
                        }

                        reportSummary = reportText;
                        reportSummary += "$";

                        reportText += "#";

                        reportText += currentPath;
                        reportSummary += currentPath;

                        scanResult = Scan(str, 1);

                        if (scanResult.contains("MARKUS") || scanResult.contains("File error") ||
                                scanResult.contains("error") || scanResult.contains("Error") ||
                                scanResult.contains("Reading Error")) {
                            //do nothing
                        } else {
                            reportText += "#";
                            reportText += scanResult;
                            // The "$" between path and result is added only for a find, so the
                            // summary has the same label$path$result_NPAV_ shape as in the dex
                            // case.
                            reportSummary += "$";
                            reportSummary += scanResult;
                            reportSummary += "_NPAV_";

                            reportLabels += reportSummary;

                            String lineSeparator = System.getProperty("line.separator");
                            reportText += lineSeparator;
                            saveReport(reportText, getApplicationContext());
                            virusCount++;
                        }
                    }
                }

                zis.close();
            } catch (Exception exx) {
                return;
            }
        }

    }

    /**
     * Copies the raw resource named fileName to dstFile, unless dstFile already exists. fileName
     * is in the full "package:type/name" form that getIdentifier resolves. Copy errors are printed
     * and the method returns normally.
     */
    public void CopyFiles(String fileName, String dstFile, String assetFile) {
        File f = new File(dstFile);
        int resId = getResources().getIdentifier(fileName, null, null);

        if (f.exists()) {
            return;
        } else {
            try {
                createFile(dstFile, context, resId);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams a raw resource into a new file at filePath in 4096-byte reads. A full read is
     * written as it is, and a shorter one is trimmed first, so 10000 bytes are written as 4096,
     * 4096 and 1808.
     */
    public static void createFile(String filePath, Context mContext, Integer
            ResourceID) throws IOException {

        OutputStream os = new FileOutputStream(filePath);
        int filelen = 0;
        Resources res = mContext.getResources();
        byte[] buf = new byte[4096];// read the res file as
        // buffer.
        InputStream is = res.openRawResource(ResourceID.intValue());

        while ((filelen = is.read(buf)) > 0) {
            if (buf.length == filelen) {
                os.write(buf);
            } else {
                byte[] bufx = new byte[filelen];

                System.arraycopy(buf, 0, bufx, 0, filelen);

                os.write(bufx);
            }
        }

        is.close();
        os.flush();
        os.close();
    }

    /**
     * Abort confirmation for the SafetyNet path. YES resets the views, stops the timer, cancels
     * scanTask and clears scanRunning so that checkApps1 stops at its next check, then closes the
     * screen.
     */
    private void dialogShow() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScheduleScanDialog.this);

        alertDialogBuilder.setTitle("Abort Scanning...");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                bar2.setCurrentValues(0);
                bar2.setVisibility(View.GONE);
                tv_yourdevice.setVisibility(View.VISIBLE);
                tv_pro.setVisibility(View.VISIBLE);
                tv_file_path.setVisibility(View.GONE);
                tv_fileCount.setVisibility(View.GONE);
                tv_lastscandate.setVisibility(View.VISIBLE);
                txt_scan_count.setVisibility(View.GONE);
                button_abort.setVisibility(View.GONE);
                customHandler.removeCallbacks(updateTimerThread);
                timerValue.setText("");
                scanTask.cancel(true);
                scanRunning = false;
                dialog.dismiss();
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Starts the scan that suits the device. Listed manufacturers or full device names get
     * SafetynetAsyncTask, kept in scanTask; all others get the timer and BackgroundAsyncTask, kept
     * in backgroundTask. The abort buttons rely on this split, since each dialog cancels only its
     * own task.
     */
    private void startScheduleScan() {
        AsyncTask<Void, Integer, Void> task;

        String manufacturer = Build.MANUFACTURER;
        Log.e("manufacturer", "" + manufacturer);
        String device_full_name = manufacturer + " " + Build.MODEL;
        Log.e("device_full_name", "" + device_full_name);

        if (Arrays.asList(vendorList).contains(manufacturer)) {

            horiLine.setVisibility(View.GONE);
            layLinear.setVisibility(View.GONE);
            layRelative.setVisibility(View.GONE);

            tv_yourdevice.setVisibility(View.GONE);
            tv_pro.setVisibility(View.GONE);
            tv_lastscandate.setVisibility(View.GONE);
            button_abort.setVisibility(View.VISIBLE);

            tv_file_path.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            tv_file_path.setLayoutParams(params);

            txt_scan_count.setVisibility(View.VISIBLE);
            // executeOnExecutor runs this task on the shared thread pool rather than the default
            // serial queue.
            task = new SafetynetAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (Arrays.asList(deviceList).contains(device_full_name)) {

            horiLine.setVisibility(View.GONE);
            layLinear.setVisibility(View.GONE);
            layRelative.setVisibility(View.GONE);

            tv_yourdevice.setVisibility(View.GONE);
            tv_pro.setVisibility(View.GONE);
            tv_lastscandate.setVisibility(View.GONE);
            button_abort.setVisibility(View.VISIBLE);

            tv_file_path.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            tv_file_path.setLayoutParams(params);

            txt_scan_count.setVisibility(View.VISIBLE);
            task = new SafetynetAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {

            startTime = SystemClock.uptimeMillis();
            customHandler.postDelayed(updateTimerThread, 0);
            button_abort.setVisibility(View.VISIBLE);
            tv_blockfile.setVisibility(View.VISIBLE);
            tv_blockfilecount.setVisibility(View.VISIBLE);
            tv_cleanfile.setVisibility(View.VISIBLE);
            tv_cleanfilecount.setVisibility(View.VISIBLE);
            tv_fileScan.setVisibility(View.VISIBLE);
            tv_fileCount.setVisibility(View.VISIBLE);
            tv_virusFound.setVisibility(View.VISIBLE);
            tv_virusCount.setVisibility(View.VISIBLE);

            tv_yourdevice.setVisibility(View.GONE);
            tv_pro.setVisibility(View.GONE);
            tv_lastscandate.setVisibility(View.GONE);

            bar2.setVisibility(View.VISIBLE);
            tv_file_path.setVisibility(View.VISIBLE);
            tv_file_path.setText("File Path :");

            button_abort.setVisibility(View.VISIBLE);

            // The early return leaves scanTask unset on this path; backgroundTask is the handle
            // that the OK and abort buttons cancel.
            backgroundTask = new BackgroundAsyncTask().execute();
            return;
        }

        scanTask = task;
    }

    /**
     * Sets up the screen in a fixed order. context must be set before initDatabase, which reads
     * it, and initDatabase decides askToStart before the start check. Every view that
     * startScheduleScan touches must be bound before the scan starts, including txt_scan_count and
     * the layout blocks bound after findViewById().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_schedule_scan);

        activityContext = ScheduleScanDialog.this;
        context = this;

        // A failure while copying or loading signatures is printed, so the screen still builds.
        try {
            initDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        boldTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");

        ImageView img_logo = findViewById(R.id.imageView_logo);
        img_logo.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.custom_title);
        title.setText("Schedule Scan");
        title.setTypeface(boldTypeface);

        findViewById();

        txt_scan_count = findViewById(R.id.txt_scan_count);
        horiLine = findViewById(R.id.hori_line);
        layLinear = findViewById(R.id.lay_linear);
        layRelative = findViewById(R.id.lay_relative);
        defaultImage = findViewById(R.id.default_imageView);

        malwareTypes = new ArrayList<>();

        installedApps = new ArrayList<>();

        // Builds one entry per malware type from the parallel arrays, each with an empty found
        // time.
        for (int i = 0; i < 21; i++) {
            Pojo_Malware_Types pojo = new Pojo_Malware_Types();
            pojo.setMalFoundTime("");
            pojo.setMalTypeName(malwareNames[i]);
            pojo.setMalType(malwareIds[i]);
            malwareTypes.add(pojo);
        }

        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The previous run's total count: for 250 files filesPerPercent is 2, and for fewer than
        // 200 it is 1.
        int count = prefs.getInt("iTotFileCnt", 0);
        Log.e("shared_iTotFileCnt", "" + count);
        // at least one file per percent step, so the modulo checks never divide by zero
        filesPerPercent = Math.max(1, count / 100);
        Log.d("percentValue", "" + filesPerPercent);

        setFont();

        // When initDatabase has put up the start question, its YES button calls startScheduleScan
        // instead.
        if (!askToStart) {
            startScheduleScan();
        }

        String manufacturer = Build.MANUFACTURER;
        Log.e("manufacturer", "" + manufacturer);
        String device_full_name = manufacturer + " " + Build.MODEL;
        Log.e("device_full_name", "" + device_full_name);

        // Uses the same device test as startScheduleScan, so the dialog shown matches the running
        // task.
        button_abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Arrays.asList(vendorList).contains(manufacturer) || Arrays.asList(deviceList).contains(device_full_name)) {
                    dialogShow();
                } else {
                    showAbortDialog();
                }
            }
        });

        // Finishes the screen only when a backgroundTask exists; setting stopFlag ends any loop
        // still running.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundTask != null) {
                    stopFlag = 1;
                    backgroundTask.cancel(true);

                    finish();
                }
            }
        });

        // Passes the collected summaries to the report screen through the static strRptLab and
        // sets result -1, the value of RESULT_OK. It then opens NPRptView.
        fixVirusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.peltario.mobilesecurity.MainActivity.strRptLab = reportLabels;

                Intent returnIntent = new Intent();
                setResult(-1, returnIntent);

                Intent intent = new Intent(ScheduleScanDialog.this, NPRptView.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * SafetyNet path: lists the launchable apps and steps through them with a short random pause
     * per app, updating the label and bar. It then asks SafetyNet for harmful apps.
     */
    private class SafetynetAsyncTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Picks one of nine pause lengths in milliseconds; nextInt(9) returns 0 to 8, so the index
         * stays in range.
         */
        private long randomMillis() {
            int[] myInts = new int[]{300, 500, 564, 100, 100, 200, 200, 320, 150};
            Random randomGenerator = new Random();
            int randomInt = randomGenerator.nextInt(9);
            return myInts[randomInt];
        }

        /**
         * Visits indices 0 through size−2 and shows size−1 as the total, so with 11 apps the label
         * runs from 1 of 10 to 10 of 10. The UI runnable reads appIndex when it runs, not when it
         * is posted, and the IndexOutOfBoundsException catch covers an index that has moved past
         * the list.
         */
        private void checkApps1() {
            Log.d("checkApps1", "Aala re");
            try {
                for (appIndex = 0; appIndex < installedApps.size() - 1; appIndex++) {
                    // scanRunning is cleared by dialogShow. The list is emptied and the task
                    // cancelled before returning, so SafetyNet is not asked.
                    if (!scanRunning) {
                        installedApps.clear();
                        scanTask.cancel(true);
                        return;
                    } else {

                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    try {
                                        tv_file_path.setText(installedApps.get(appIndex).getName());

                                        String phrase = "<font color=\"red\"> " + (appIndex + 1) + " </font> app scanned out of <font color=\"red\"> " + (installedApps.size() - 1) + " </font>";
                                        publishProgress(scanPosition = appIndex + 1);
                                        txt_scan_count.setText(Html.fromHtml(phrase), TextView.BufferType.SPANNABLE);
                                    } catch (IndexOutOfBoundsException ex) {
                                        Log.d("index", ex.getMessage());
                                    }
                                }
                            });

                            try {
                                Thread.sleep(randomMillis());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            Log.d("For loop exception : ", e.getMessage());
                        }
                    }
                }

                // Called from the worker thread; the Task listener it registers is called back on
                // the main thread.
                checkMaliciousPackage1(activityContext);

            } catch (Exception e) {
                Log.d("Log12", e.getMessage());
            }
        }

        /**
         * Adds 100/(size−1) to the bar per published step, so with 11 apps each step adds 10 and
         * ten steps reach 100. A list of one or no apps publishes nothing, so this is never
         * reached with a zero divisor.
         */
        public void OnUpdateProgress() {
            float progressStep = 100.0F / (installedApps.size() - 1);
            Log.d("Lojhdgj", "After : " + String.valueOf(safetyProgress));

            safetyProgress = safetyProgress + progressStep;
            Log.d("Lojhdgj", "Before : " + String.valueOf(safetyProgress));
            bar2.setCurrentValues(safetyProgress);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            OnUpdateProgress();
        }

        /**
         * Collects the launchable apps other than this one, sorted by label ignoring case, and
         * hands over to checkApps1; an empty package list goes straight to SafetyNet. An error for
         * one package skips that package, and any other error ends the task quietly.
         */
        private void getInstallAppList() {
            try {
                installedApps.clear();

                PackageManager packageManager = getPackageManager();
                List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

                AppInfo appInfo;

                if (packages != null && !packages.isEmpty()) {
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        try {

                            // Packages with no launcher entry are left out.
                            if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                                continue;
                            }
                            appInfo = new AppInfo();

                            if (packageInfo.packageName.equals("com.peltario.mobilesecurity")) {
                                continue;
                            }
                            appInfo.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
                            appInfo.setPackageName(packageInfo.packageName);
                            appInfo.setVersionName(packageInfo.versionName);
                            appInfo.setVersionCode(packageInfo.versionCode);
                            appInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                            installedApps.add(appInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Collections.sort(installedApps, new Comparator<AppInfo>() {
                        @Override
                        public int compare(AppInfo lhs, AppInfo rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });

                    checkApps1();
                } else {
                    checkMaliciousPackage1(activityContext);
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            getInstallAppList();
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {

        }
    }

    /**
     * Abort confirmation for the BackgroundAsyncTask path, showing the counts so far. OK sets
     * stopFlag, which the scan loops poll, cancels the task and shows the OK button when a
     * backgroundTask exists. It then stops the timer and adds the elapsed time to
     * accumulatedMillis. No only closes the dialog.
     */
    protected void showAbortDialog() {
        abortDialog = new Dialog(this);
        abortDialog.setContentView(R.layout.material_custom_abort_dialog);

        TextView tv_files_scanned = abortDialog.findViewById(R.id.tv_files_scanned);
        TextView tv_virus_found = abortDialog.findViewById(R.id.tv_virus_found);
        TextView tv_virus_clean = abortDialog.findViewById(R.id.tv_virus_clean);

        tv_files_scanned.setTypeface(regularTypeface);
        tv_virus_found.setTypeface(regularTypeface);
        tv_virus_clean.setTypeface(regularTypeface);

        tv_files_scanned_cnt = abortDialog.findViewById(R.id.tv_files_scanned_cnt);
        tv_virus_found_cnt = abortDialog.findViewById(R.id.tv_virus_found_cnt);
        tv_virus_clean_cnt = abortDialog.findViewById(R.id.tv_virus_clean_cnt);

        tv_files_scanned_cnt.setTypeface(regularTypeface);
        tv_virus_found_cnt.setTypeface(regularTypeface);
        tv_virus_clean_cnt.setTypeface(regularTypeface);

        // The clean files are those scanned without a find.
        cleanCount = fileCount - virusCount;
        tv_files_scanned_cnt.setText(" " + fileCount);
        tv_virus_found_cnt.setText(" " + virusCount);
        tv_virus_clean_cnt.setText(" " + cleanCount);
        TextView tv_have_files = abortDialog.findViewById(R.id.tv_scanprotect);
        tv_have_files.setText(cleanCount + "  Files Are Virus Free.");
        tv_have_files.setTypeface(regularTypeface);
        abortDialog.setCancelable(false);
        Button buttonNo = abortDialog.findViewById(R.id.buttonNo);
        buttonNo.setTypeface(regularTypeface);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abortDialog.dismiss();
            }
        });
        Button buttonOk = abortDialog.findViewById(R.id.buttonOk);
        buttonOk.setTypeface(regularTypeface);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backgroundTask != null) {
                    stopFlag = 1;
                    backgroundTask.cancel(true);
                    button_ok.setVisibility(View.VISIBLE);
                    abortDialog.dismiss();

                }
                accumulatedMillis = accumulatedMillis + elapsedMillis;
                customHandler.removeCallbacks(updateTimerThread);
            }
        });
        abortDialog.show();
    }

    /**
     * Applies the regular font to the abort button and the path label; it runs after
     * findViewById(), so both are bound.
     */
    public void setFont() {
        button_abort.setTypeface(regularTypeface);
        tv_file_path.setTypeface(regularTypeface);
    }
}
