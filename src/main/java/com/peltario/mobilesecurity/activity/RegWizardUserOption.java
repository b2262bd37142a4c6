/*
 * Offers the registration choices (enter key, purchase, free trial, corporate ID, help) and, on
 * creation, goes straight to MainActivity when LoginPrefs already hold a free-trial expiry or a
 * server activation date. onCreate loads fonts, wires the buttons through viewInitialise, runs
 * goDirectlyToNextActivity and then requests runtime permissions, with a different permission set
 * on Android 13 and later. An inner AsyncTask downloads the index file malupd.ini, reads its
 * header and its '$' entries, and downloads again each listed file whose CRC32 or size on disk
 * disagrees with the index. downloadFile, needsDownload and getChecksumValue all resolve files
 * under the "files" folder of the app data directory, and they share the counters totalFiles,
 * downloadedFiles and bytesDownloaded.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.peltario.mobilesecurity.ConnectionDetector;
import com.peltario.mobilesecurity.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class RegWizardUserOption extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set by databaseFilesdownload from ConnectionDetector. The purchase button uses
     * isNetworkConnected instead.
     */
    Boolean isConnected = false;
    /**
     * Cancelled by onBackPressed and by the update task's onPostExecute whenever it is non-null.
     */
    AsyncTask updateTask;
    LinearLayout rootLayout;
    private Toolbar mToolbar;
    TextView customTitle, userRegTitle, anyHelpText, freeTrialText;
    Typeface boldTypeface, regularTypeface;
    ImageView enterKeyButton, purchaseButton, freeTrialButton,corpIdButton;
    SharedPreferences loginPrefs;
    SharedPreferences.Editor prefsEditor;
    int prefsMode = Context.MODE_PRIVATE;
    /**
     * Names the same preferences file as SharedPref.MY_PREFERENCE, so values written here can also
     * be read through SharedPref.
     */
    public static final String MyPREFERENCES = "LoginPrefs";

    /**
     * Preferences file that holds, for each feature info dialog key, the date string written by
     * goDirectlyToNextActivity.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    ConnectionDetector cd;
    /**
     * Boxed and null until processUpdateIndex resets it to false. It turns true once any index
     * entry needs downloading.
     */
    Boolean updateAvailable;
    /**
     * totalFiles comes from the index "Files=" line. downloadedFiles counts every '$' entry
     * processed, whether or not that entry is actually fetched.
     */
    int totalFiles = 0;
    int downloadedFiles = 0;
    /**
     * Grows across every downloadFile call on this instance; no method here resets it.
     */
    int bytesDownloaded = 0;
    /**
     * Prefix for every download URL; the index name or "<name>.bin" is appended to it.
     */
    String baseUrl = "";

    /**
     * Only checks connectivity. When offline it shows a Snackbar on rootLayout, so
     * viewInitialise-era setup of rootLayout in onCreate must come first. When online it resets
     * the progress counters to zero, and it does not start any download itself.
     */
    private void databaseFilesdownload() {
        cd = new ConnectionDetector(getApplicationContext());
        isConnected = cd.isConnectingToInternet();

        if(isConnected == false){

            Snackbar snackbar = Snackbar
                    .make(rootLayout,"Please check internet connectivity.", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.pocket_color_3));
            snackbar.show();
        } else{
            totalFiles = 0;
            downloadedFiles = 0;
        }
    }

    /**
     * Both keys are read with a single-space default, so an absent key counts as not set and any
     * other stored value counts as set. When either key is set, the scan status is reset, every
     * info dialog key is stamped with today's date, and MainActivity replaces this screen.
     * Otherwise lastScanDate is cleared and the user stays here.
     */
    private void goDirectlyToNextActivity() {
        loginPrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String FreeTrailExpiry = loginPrefs.getString("FreeTrialExpiry", "");
        String ActiveDateFromServer = loginPrefs.getString("ActiveDateFromServer", "");
        Log.d("RegWizardUserOption", "expiry_length: "+ FreeTrailExpiry.length());

        // The free-trial expiry is tested first, so the activation-date branch runs only when no
        // expiry is stored.
        if(!loginPrefs.getString("FreeTrialExpiry", " ").equals(" ")){
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            editor.putString("ScanStatus", "Scan Now");
            editor.commit();

            //Saving Info Dialog Status and Info
            Date currentTime = Calendar.getInstance().getTime();
            // Formats as day-month-year with two-digit day and month and a four-digit year, in the
            // device locale.
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String todaysDateOn = newDateFormat.format(currentTime);
            // get preferences
            SharedPreferences prefs = getSharedPreferences(FEATURE_INFO, prefsMode);
            // get editor
            prefsEditor = prefs.edit();
            // The same 17 keys are stamped in the activation-date branch below, so both lists must
            // be kept in step.
            prefsEditor.putString("infodialog_update_info", todaysDateOn);
            prefsEditor.putString("infodialog_sys_info", todaysDateOn);
            prefsEditor.putString("infodialog_antitheft_info", todaysDateOn);
            prefsEditor.putString("infodialog_duplifilefix_info", todaysDateOn);
            prefsEditor.putString("infodialog_myaccount_info", todaysDateOn);
            prefsEditor.putString("infodialog_vulapps_info", todaysDateOn);
            prefsEditor.putString("infodialog_schedulescan_info", todaysDateOn);
            prefsEditor.putString("infodialog_appmanager_info", todaysDateOn);
            prefsEditor.putString("infodialog_spaceanaly_info", todaysDateOn);
            prefsEditor.putString("infodialog_privacycontrol_info", todaysDateOn);
            prefsEditor.putString("infodialog_applock_info", todaysDateOn);
            prefsEditor.putString("infodialog_securepay_info", todaysDateOn);
            prefsEditor.putString("infodialog_photovault_info", todaysDateOn);
            prefsEditor.putString("infodialog_appsusage_info", todaysDateOn);
            prefsEditor.putString("infodialog_motionalarm_info", todaysDateOn);
            prefsEditor.putString("infodialog_weaksetting_info", todaysDateOn);
            prefsEditor.putString("infodialog_sms_phishing", todaysDateOn);
            // apply changes
            prefsEditor.commit();
            Intent i = new Intent(RegWizardUserOption.this, MainActivity.class);
            startActivity(i);
            // Finishing removes this screen from the back stack, so Back in MainActivity does not
            // return here.
            finish();
        }
        else if(!loginPrefs.getString("ActiveDateFromServer", " ").equals(" ")){
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            editor.putString("ScanStatus", "Scan Now");
            editor.commit();
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String todaysDateOn = newDateFormat.format(currentTime);
            // get preferences
            SharedPreferences prefs = getSharedPreferences(FEATURE_INFO, prefsMode);
            // get editor
            prefsEditor = prefs.edit();
            // Mirrors the key list of the free-trial branch above.
            prefsEditor.putString("infodialog_update_info", todaysDateOn);
            prefsEditor.putString("infodialog_sys_info", todaysDateOn);
            prefsEditor.putString("infodialog_antitheft_info", todaysDateOn);
            prefsEditor.putString("infodialog_duplifilefix_info", todaysDateOn);
            prefsEditor.putString("infodialog_myaccount_info", todaysDateOn);
            prefsEditor.putString("infodialog_vulapps_info", todaysDateOn);
            prefsEditor.putString("infodialog_schedulescan_info", todaysDateOn);
            prefsEditor.putString("infodialog_appmanager_info", todaysDateOn);
            prefsEditor.putString("infodialog_spaceanaly_info", todaysDateOn);
            prefsEditor.putString("infodialog_privacycontrol_info", todaysDateOn);
            prefsEditor.putString("infodialog_applock_info", todaysDateOn);
            prefsEditor.putString("infodialog_securepay_info", todaysDateOn);
            prefsEditor.putString("infodialog_photovault_info", todaysDateOn);
            prefsEditor.putString("infodialog_appsusage_info", todaysDateOn);
            prefsEditor.putString("infodialog_motionalarm_info", todaysDateOn);
            prefsEditor.putString("infodialog_weaksetting_info", todaysDateOn);
            prefsEditor.putString("infodialog_sms_phishing", todaysDateOn);
            // apply changes
            prefsEditor.commit();
            Intent i = new Intent(RegWizardUserOption.this, MainActivity.class);
            startActivity(i);
            finish();
        }
        else{
            // Neither key is set, so this screen remains open for the user to choose an option.
            prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            prefsEditor.putString("lastScanDate", "");
            prefsEditor.commit();
        }

    }

    /**
     * Runs processUpdateIndex on a worker thread; the other callbacks do nothing beyond
     * onPostExecute cancelling updateTask.
     */
    public class BackgroundAsyncTaskUpdateData extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            processUpdateIndex();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (updateTask != null) {
                updateTask.cancel(true);

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * Fetches malupd.ini and then reads it line by line. "[Version]" is skipped. While still
         * in the header, a "Signature=" line is split on spaces into name/value pairs and each
         * value is stored as UPDPREF/UPD_DATE, so the last pair wins. A "Files=" line sets
         * totalFiles and ends the header. Each '$' line holds name,size,crc triples, for example
         * "$db1,2048,9F3C", which checks files/db1 against size "2048" and CRC "9F3C".
         */
        void processUpdateIndex() {
            String fileName = "malupd.ini";
            String url = baseUrl + "malupd.ini";
            downloadFile(url, fileName);

            FileInputStream fstrm = null;
            try {
                // Reset at the start of every run, so the flag reflects only this index.
                updateAvailable = false;
                Boolean firstLine = true;
                String packName = GetPackageDirectory() + "/files";

                // Reads the copy that downloadFile just wrote into the app's files folder.
                fstrm = new FileInputStream(new File(packName, "/malupd.ini"));
                DataInputStream dstrm = new DataInputStream(fstrm);
                BufferedReader reader = new BufferedReader(new InputStreamReader(dstrm), 8192);
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.compareTo("[Version]") == 0) {
                        continue;
                    }
                    // After the "Files=" line clears firstLine, later Signature or Files lines are
                    // no longer treated as header lines.
                    if (firstLine) {
                        if (line.contains("Signature=")) {
                            StringTokenizer st = new StringTokenizer(line, " ");
                            while (st.hasMoreTokens()) {
                                String name = st.nextToken();
                                // Tokens are taken in pairs, so an odd token count throws
                                // NoSuchElementException. The catch below then ends parsing at
                                // this line.
                                String value = st.nextToken();
                                SharedPreferences.Editor editor = getSharedPreferences("UPDPREF", Context.MODE_PRIVATE).edit();
                                editor.putString("UPD_DATE", value);
                                editor.commit();
                            }
                            continue;
                        } else if (line.contains("Files=")) {
                            StringTokenizer st = new StringTokenizer(line, "=");
                            if (st.hasMoreTokens()) {
                                String name = st.nextToken();
                                String value = st.nextToken();
                                // For "Files=12" the tokens are "Files" and "12", giving
                                // totalFiles = 12. A missing or non-numeric value throws and ends
                                // the parse.
                                totalFiles = Integer.parseInt(value);
                            }
                            firstLine = false;
                            continue;
                        }
                    }
                    if (line.startsWith("$")) {
                        StringTokenizer st = new StringTokenizer(line, ",");
                        // A line may carry several triples. Six fields are processed as two
                        // entries, while a field count that is not a multiple of three throws when
                        // the triples run out.
                        while (st.hasMoreTokens()) {
                            String name = st.nextToken();
                            String size = st.nextToken();
                            String crc = st.nextToken();
                            fileName = name.replace("$", "");

                            downloadedFiles++;
                            String progMessage = "Please Wait.. Downloading : " + downloadedFiles + "/" + totalFiles;

                            if (needsDownload(fileName, size, crc)) {
                                updateAvailable = true;
                                // The ".bin" suffix is used only in the URL; downloadFile strips
                                // it again, so "db1" is fetched as baseUrl + "db1.bin" and saved
                                // as files/db1.
                                fileName = fileName + ".bin";
                                url = baseUrl + fileName;
                                downloadFile(url, fileName);

                                // Waits one second after each fetched file. An interrupt here
                                // lands in the catch below and stops the parse.
                                Thread.sleep(1 * 1000);
                            }
                        }
                    }
                }
                // Closing the wrapper also closes fstrm. The finally block still closes fstrm when
                // parsing throws before this line.
                dstrm.close();
            } catch (Exception e) {


            } finally {
                if (fstrm != null) {
                    try {
                        fstrm.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }


    }

    /**
     * True when the system reports any active network, whether or not that network actually
     * reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Below Android 6 nothing is requested, since permissions are granted at install. The result
     * arrives in onRequestPermissionsResult under code 100.
     */
    private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Called by onCreate only on Android 13 and later, where media read permissions replace the
     * storage ones. The result code is 102.
     */
    private void requestPermissionTIRAMISU(){
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_VIDEO}, 102);
    }

    /**
     * Request codes 100 and 102 correspond to requestPermission and requestPermissionTIRAMISU.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if ((ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                }
                break;
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                break;
            case 102:
                if (ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                break;

        }
    }

    /**
     * Returns the app's data directory. If the package lookup fails, s still holds the package
     * name, so callers would build paths relative to that name instead.
     */
    public String GetPackageDirectory() {
        PackageManager m = getPackageManager();
        String s = getPackageName();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("yourtag", "Error Package name not found ", e);
        }
        return s;
    }

    /**
     * Feeds the file under the app's files folder into checksum in 1 KB chunks. A missing or
     * unreadable file is ignored, and the value so far is returned, which is 0 for a fresh CRC32.
     */
    public long getChecksumValue(Checksum checksum, String fileName) {
        try {
            String path = GetPackageDirectory() + "/files";
            FileInputStream fileInputStream = new FileInputStream(new File(path, fileName));
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            try {
                byte[] buf = new byte[1024];
                int k;
                // read returns -1 at end of file, which ends the loop; the last chunk may be
                // shorter than the buffer.
                while ((k = bufferedInputStream.read(buf)) >= 0) {
                    checksum.update(buf, 0, k);
                }
            } finally {
                bufferedInputStream.close();
            }
        } catch (IOException ignored) {

        }
        return checksum.getValue();
    }

    /**
     * Returns false only when the local CRC, the file's existence and its decimal length all match
     * the index entry; otherwise, including on any exception, it returns true.
     */
    Boolean needsDownload(String fileName, String size, String crc) {
        Boolean status = true;
        try {
            Checksum checksum = new CRC32();
            // Long.toHexString drops leading zeros and is upper-cased here, so a CRC of 0x00ABCD
            // becomes "ABCD". The index value must be written the same way to match.
            String checksumValue = Long.toHexString(getChecksumValue(checksum, fileName)).toUpperCase();
            if (checksumValue.compareTo(crc) == 0) {
                String path = GetPackageDirectory() + "/files";
                File existingFile = new File(path, fileName);
                if (existingFile.exists()) {
                    // Lengths are compared as strings, so an index size of "02048" never matches a
                    // 2048-byte file.
                    if ((Long.toString(existingFile.length())).compareTo(size) == 0) {
                        status = false;
                    }

                }
            }
        } catch (Exception e) {

        }
        return status;
    }

    /**
     * Issues a GET for linkurl and streams the body into the app's files folder. Every ".bin" is
     * removed from the local name except when fetching the index itself.
     */
    void downloadFile(String linkurl, String fileName) {
        try {
            URL url = new URL(linkurl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            if (fileName.compareTo("malupd.ini") != 0) {

                fileName = fileName.replace(".bin", "");
            } else {

                String progressMessage = "" + "Downloading index file, Please Wait...";

            }

            String path = GetPackageDirectory() + "/files";
            File file = new File(path);
            // mkdir creates only the last path level, which is enough here because the data
            // directory already exists.
            if (!file.exists()) {

                file.mkdir();
            }

            File targetFile = new File(path, fileName);
            // A name such as "../x" resolves outside the files folder, so the connection is closed
            // and nothing is written.
            if (!isInsideDirectory(file, targetFile)) {
                connection.disconnect();
                return;
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                 InputStream inputStream = connection.getInputStream()) {
                int totalSize = connection.getContentLength();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // Copies in 1 KB chunks until read reports end of stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                    bytesDownloaded += bufferLength;

                }
            } finally {
                connection.disconnect();
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });

        } catch (MalformedURLException e) {
            // Only a malformed URL reaches showError; any other failure ends the download with no
            // message.
            showError("Error in connecting to update server");
        } catch (final Exception e) {

        }

    }

    /**
     * The trailing separator stops a sibling such as "files2/x" from passing as inside "files". It
     * also rejects the base folder itself.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    void showError(final String err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops any running update task before the screen closes.
        if (updateTask != null) {

            updateTask.cancel(true);
        }
        finish();
    }

    /**
     * Views are matched by identity. The free-trial text and the free-trial button lead to the
     * same wizard. Every branch except purchase finishes this screen after starting the next one.
     */
    @Override
    public void onClick(View v) {
        if (v == enterKeyButton){
            // Sets the same scan status as goDirectlyToNextActivity before handing over to key
            // entry.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            editor.putString("ScanStatus", "Scan Now");
            editor.commit();
            Intent i = new Intent(RegWizardUserOption.this, NPRegWizard.class);
            startActivity(i);
            finish();
        }
        if (v == purchaseButton){
             if (isNetworkConnected()) {
                // Opens the purchase page in an external browser. This screen stays open so the
                // user can come back and enter a key.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/online/payment?cart=U2FsdGVkX18DrMD3r88dUdrfxSnQpxJ2KSJU2v1loAE%3D&returnurl=https:%2F%2Fshop.example%2Fbuynow#mobilesec&src=https://shop.example/buynow#mobilesec&app=shop.example.web")));
            } else {
                Snackbar snackbar = Snackbar
                        .make(rootLayout, "No internet connection!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
                snackbar.show();
            }
        }
        if (v == freeTrialText || v == freeTrialButton){
            Intent i = new Intent(RegWizardUserOption.this, FreeTrialRegWizard.class);
            startActivity(i);
            finish();
        }
        if (v == corpIdButton){
            Intent i = new Intent(RegWizardUserOption.this, CorpRegWizard.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npregwizard_user_option);

        rootLayout = findViewById(R.id.linearLayout);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        viewInitialise();

        goDirectlyToNextActivity();
        // On Android 13 and later, permissions are requested without checking first. Below that,
        // the request and connectivity check happen only when any of the four permissions is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            requestPermissionTIRAMISU();
        }
        else {
            if((ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_PHONE_NUMBERS)
                    == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(RegWizardUserOption.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED))
            {

            } else {
                requestPermission();
                try{
                    // A RuntimeException from the connectivity check is caught so that onCreate
                    // still completes.
                    databaseFilesdownload();
                }catch (RuntimeException e){

                }
            }
        }
    }

    /**
     * Hides the generic toolbar title in favour of the registration title. It routes the four
     * option views to onClick and sends the help link to AnyHelpActivity.
     */
    public void viewInitialise(){
        customTitle = findViewById(R.id.custom_title);
        customTitle.setVisibility(View.GONE);

        userRegTitle = findViewById(R.id.custom_title_user_reg);
        userRegTitle.setVisibility(View.VISIBLE);
        userRegTitle.setTypeface(boldTypeface);

        anyHelpText = findViewById(R.id.tvAnyHelp);
        // OR-ing the flag adds underlining while keeping the paint flags already set.
        anyHelpText.setPaintFlags(anyHelpText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        anyHelpText.setTypeface(regularTypeface);

        enterKeyButton = findViewById(R.id.btnEnterKey);
        purchaseButton = findViewById(R.id.btnPurchase);
        freeTrialButton = findViewById(R.id.btnFreeTrial);
        freeTrialText = findViewById(R.id.tvfree_trial);
        corpIdButton=findViewById(R.id.btnCorpId);
        corpIdButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        freeTrialButton.setOnClickListener(this);
        freeTrialText.setOnClickListener(this);
        enterKeyButton.setOnClickListener(this);
        anyHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(RegWizardUserOption.this, AnyHelpActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
