/*
 * Runs an update screen. It downloads an index file from a fixed server base URL into the app's
 * data "files" folder, parses it, and fetches each listed file whose local CRC32 or size differs
 * from its entry. The work runs in BackgroundAsyncTask off the main thread: status text goes
 * through progressHandler, and on success a message to handler shows a result dialog and records
 * dates in the "UPDPREF" preferences. The update button starts a run only when no earlier
 * confirmed completion time is stored or at least one whole day has passed since it; a launch flag
 * read in onCreate can also start a run directly. Fields such as updateFailed, totalFiles and
 * filesDone carry state between the worker thread and the UI callbacks.
 */
package com.peltario.mobilesecurity.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.peltario.mobilesecurity.ConnectionDetector;
import com.peltario.mobilesecurity.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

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

/**
 * Activity hosting the update UI. Its fields are shared by the worker task, both handlers and the
 * click listeners, so the counters are zeroed before each task is started.
 */
public class MDUpdateActivity extends AppCompatActivity {
    private Dialog myDialog;

    private Toolbar mToolbar;
    String lastUpdateDate;
    String updateDate = "";
    TextView headingView;
    TextView updateDateNewView;
    TextView currentUpdateDateView;
    TextView customTitle,customTitleUpdate;
    Button updateButton;
    ImageView backArrow;
    /**
     * Preferences file where the UpdateAlert and FragmntRefresh flags are written after an update
     * or an up-to-date check.
     */
    public static final String MyPREFERENCES = "LoginPrefs";

    ConnectionDetector connectionDetector;
    SharedPreferences.Editor prefsEditor;
    Boolean isConnected=false;
    Boolean updateAvailable;

    RelativeLayout rootLayout;
    /**
     * Kept so that onBackPressed can cancel a run that is still going.
     */
    AsyncTask updateTask;
    Typeface mediumFont,regularFont;
    String lastCheckDateTime;
    Boolean downloadFlag;
    /**
     * Set by downloadFile or runUpdate on failure and reset in onPreExecute. runUpdate checks it
     * after each download to stop early, and onPostExecute reads it to choose between the failure
     * snackbar and the success dialog.
     */
    boolean updateFailed;
    /**
     * filesDone and totalFiles feed the "n/total" progress text and are zeroed before each task
     * start; downloadedBytes only accumulates.
     */
    int downloadedBytes=0,totalFiles=0,filesDone=0;

    /**
     * Base URL: the index name, or each file name plus ".bin", is appended to it.
     */
    String serverUrl="https://updates.example/android/";

    int privateMode = 0;
    /**
     * Preferences file holding the date string that decides in onCreate whether the feature info
     * dialog opens.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    private Dialog featureDialog;

    ImageView featureCloseImage;

    TextView waitText;
    private SmoothProgressBar mGoogleNow;

    /**
     * Compares two dates and returns the whole days of their difference.
     */
    private long compareDate(String fromDate,String toDate)
    {
        // Parses both strings as MM/dd/yyyy HH:mm:ss and returns the whole days from fromDate to
        // toDate by integer division, so partial days are dropped: 90,000,000 ms is 1 day and 1
        // hour and returns 1, while 23 hours returns 0. If either string fails to parse, an empty
        // one included, the exception is caught and 0 is returned.
        long difference=0;
        SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try
        {
            Date date1=sdf.parse(fromDate);
            Date date2=sdf.parse(toDate);

            difference=date2.getTime() - date1.getTime();

            long diffSeconds = difference / 1000 % 60;
            long diffMinutes = difference / (60 * 1000) % 60;
            long diffHours = difference / (60 * 60 * 1000) % 24;
            long diffDays = difference / (24 * 60 * 60 * 1000);

            System.out.print(diffDays + " days, ");
            System.out.print(diffHours + " hours, ");
            System.out.print(diffMinutes + " minutes, ");
            System.out.print(diffSeconds + " seconds.");
            // Only the day count is returned; seconds, minutes and hours are computed just for the
            // printed trace.
            difference=diffDays;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return difference;
    }


    /**
     * This Method is used for getting current system date
     */
    private String getCurrentDate()
    {
        // Formats today in the default locale as a short month name, an unpadded day and a
        // four-digit year; onCreate stores it as lastUpdateDate for the success dialog and
        // UPD_DATE.
        String formattedDate="";
        //get the current date
        Calendar calander = Calendar.getInstance();
        Date cd = calander.getTime();
        //Displaying the current date and time
        System.out.println("Current time => " + cd);
        //format it as per your requirement
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
        formattedDate = sdf.format(cd);

        return formattedDate;
    }
    /*
     * Shows the update feature information dialog
     */
    private void showFeatureDetailDialog() {

        // Full-screen dialog that onCreate opens only when the stored FEATURE_INFO value equals
        // today's dd-MM-yyyy string.
        featureDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        featureDialog.setContentView(R.layout.update_info);

        // set the custom dialog components - text, image and button
        featureCloseImage = (ImageView) featureDialog.findViewById(R.id.imgv_cancel);

        TextView txtFeatureTitle=(TextView)featureDialog.findViewById(R.id.txt_feature_title);
        TextView txtFeatureDescription=(TextView)featureDialog.findViewById(R.id.txt_feature_descr);

        txtFeatureTitle.setTypeface(mediumFont);
        txtFeatureDescription.setTypeface(regularFont);

        // if button is clicked, close the custom dialog
        featureCloseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stores a fixed string that is not the current day's string, so the match
                // in onCreate fails and the dialog stays closed on later launches; commit writes
                // it before the dismiss.
                SharedPreferences prefs = getSharedPreferences(FEATURE_INFO, privateMode);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("infodialog_update_info", "04-04-1990");
                editor.commit();
                featureDialog.dismiss();

            }
        });

        featureDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back is acted on only at ACTION_UP, with the same store-and-dismiss as the close
                // image; returning true for every key consumes all key events while the dialog is
                // open.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    //just to dismiss dialog
                    SharedPreferences prefs = getSharedPreferences(FEATURE_INFO, privateMode);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("infodialog_update_info", "04-04-1990");
                    editor.commit();
                    dialog.dismiss();

                }
                return true;
            }
        });
        featureDialog.show();
    }

    public String GetPackageDirectory() {
        // Returns the app's data directory from PackageManager; if the lookup fails it logs and
        // returns the bare package name instead. Every path in this class appends "/files" to this
        // result.
        PackageManager m = getPackageManager();
        String s = getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("yourtag", "Error Package name not found ", e);
        }
        return s;
    }
    public long getChecksumValue(Checksum checksum, String fileName) {
        try {
            // Feeds the file through checksum in 1024-byte chunks and returns checksum.getValue();
            // an IOException from a missing or unreadable file is caught, so the value covers only
            // the bytes read before it.
            String folderPath = GetPackageDirectory()+ "/files";
            try (FileInputStream fis = new FileInputStream (new File(folderPath, fileName));
                 BufferedInputStream bis = new BufferedInputStream(fis)) {
                byte[] bytes = new byte[1024]; // to do performance improvement I'm
                // reading in bulk
                int bytesRead = -1;
                while ((bytesRead = bis.read(bytes)) >= 0) {
                    checksum.update(bytes, 0, bytesRead);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return checksum.getValue();
    }

    // Returns true when the local file is missing or its CRC or size differ from the index entry
    Boolean isFileUpToDate(String fileName, String fileSize, String crc) {
        // Starts at true, so any exception or mismatch means the file is fetched. The local CRC32
        // is formatted by Long.toHexString and upper-cased, which gives no leading zeros, so the
        // index CRC must be written the same way for the exact compareTo to match. Only a matching
        // CRC plus an existing file whose decimal byte count equals fileSize returns false.
        Boolean fileNeedsUpdation = true;
        try{
            CRC32 crcMainMobile = new CRC32();
            long crcValueMainMobile = getChecksumValue(crcMainMobile,fileName);
            String hexaString =  Long.toHexString(crcValueMainMobile).toUpperCase();
            if (hexaString.compareTo(crc) == 0) {
                try{
                    String folderPath = GetPackageDirectory()+ "/files";
                    File f1 = new File(folderPath, fileName);

                    if (f1.exists()) {
                        String size = Long.toString(f1.length());
                        if (size.compareTo(fileSize) == 0) {
                            fileNeedsUpdation = false;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return fileNeedsUpdation;
    }

    /**
     * Canonicalizes the folder and the joined path and rejects any name whose result is not
     * strictly inside the folder, such as "../x" or a name resolving to the folder itself; the
     * IOException reaches downloadFile's IOException clause and marks the run failed.
     */
    private File resolveInFolder(String folderPath, String fileName) throws IOException {
        File base = new File(folderPath).getCanonicalFile();
        File target = new File(base, fileName).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    void showError(final String err) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Opens a GET connection and writes the body into the files folder, adding each chunk's length
     * to downloadedBytes. For any name other than the index, ".bin" is removed first, so a file
     * requested as "x.bin" is stored as "x", the name isFileUpToDate checks. Only the index
     * download posts its own status text.
     */
    void downloadFile(String fileURL, String fileName) {
        try {
            URL url = new URL(fileURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            if(fileName.compareTo("malupd.ini") != 0)
                fileName = fileName.replace(".bin", "");
            else
            {
                String statusMessage ="";
                statusMessage = statusMessage + "Downloading index file, Please Wait...";
                Log.d("AA", "" + statusMessage);
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("filecntandname", statusMessage);
                msg.setData(b);
                progressHandler.sendMessage(msg);
            }

            String folderPath = GetPackageDirectory()+ "/files";
            File fCheck = new File(folderPath);
            // mkdir creates only the last level, under the data directory returned above.
            if (!fCheck.exists()) {
                fCheck.mkdir();
            }
            // try-with-resources closes both streams, and the finally block disconnects even when
            // reading throws.
            try (FileOutputStream fileOutputStream =  new FileOutputStream(resolveInFolder(folderPath, fileName));
                 InputStream inputStream = urlConnection.getInputStream()) {
                int totalSize = urlConnection.getContentLength();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // read through the input buffer and write the contents to file
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    // add the data in the buffer to the file in the file output stream
                    fileOutputStream.write(buffer, 0, bufferLength);
                    downloadedBytes = downloadedBytes + bufferLength;
                }
                // the streams are closed when this block ends
            } finally {
                urlConnection.disconnect();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        } catch (final MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so its clause must stay before
            // the IOException clause below.
            showError("Error in connecting to update server");
            e.printStackTrace();
        } catch (final IOException e) {
            // An IOException from connecting, resolving the name or streaming sets updateFailed,
            // which runUpdate checks after each call to end the run.
            updateFailed = true;
            e.printStackTrace();
        } catch (final Exception e) {

        }
    }

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there and can
     * update waitText; the worker sends "filecntandname" status strings to it.
     */
    final android.os.Handler progressHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {

            String filecntandname =  msg.getData().getString("filecntandname");
            waitText.setText(filecntandname);
        }
    };

    /**
     * Runs runUpdate on a background thread; onPreExecute and onPostExecute run on the main thread
     * before and after it.
     */
    public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Reset so that a failure from an earlier run does not carry over.
            updateFailed = false;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            runUpdate();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            OnUpdate();
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the progress bar and status text are cleared and the button re-enabled
            // for a retry, and handler is not messaged.
            if (updateFailed) {
                mGoogleNow.setVisibility(View.GONE);
                waitText.setText("");
                updateButton.setEnabled(true);
                Snackbar.make(rootLayout, "Update failed. Please try again.", Snackbar.LENGTH_LONG).show();
                return;
            }

            // On success an empty message goes to handler, which builds the result dialog on the
            // main thread.
            Message msg = new Message();
            Bundle b = new Bundle();
            msg.setData(b);
            handler.sendMessage(msg);
        }

        public void OnUpdate(){
        }
        void runUpdate() {
            // Downloads the index "malupd.ini" first and returns if that failed, then reads it
            // line by line from the files folder.
            String fileName = MDUpdateActivity.this.serverUrl + "malupd.ini";
            downloadFile(fileName, "malupd.ini");
            if (updateFailed) return;

            BufferedReader br = null;
            try {
                updateAvailable = false;
                String folderPath = GetPackageDirectory()+ "/files";
                FileInputStream fstream = new FileInputStream(new File(folderPath, "/malupd.ini"));
                DataInputStream in = new DataInputStream(fstream);
                br = new BufferedReader(new InputStreamReader(in), 8192);
                String line = null;
                Boolean firstBlock = true;
                // "[Version]" lines are skipped. Until a "Files=" line is seen, "Signature=" lines
                // and "Files=" lines are handled as the header; any line starting with "$", in
                // either part, lists one or more files.
                while ((line = br.readLine()) != null) {
                    if(line.compareTo("[Version]") == 0)
                        continue;
                    if(firstBlock == true)
                    {
                        if(line.contains("Signature="))
                        {
                            // Tokens are read in pairs split on spaces: for "Signature= D" the
                            // second token D is saved as UPD_DATE and, if it differs ignoring case
                            // from updateDate, becomes the new updateDate and marks an update
                            // available. An odd token count makes nextToken throw
                            // NoSuchElementException, caught below as a failure.
                            StringTokenizer st = new StringTokenizer(line, " ");
                            while (st.hasMoreTokens()) {
                                st.nextToken();
                                String ds = st.nextToken();
                                SharedPreferences prefs = getSharedPreferences("UPDPREF", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("UPD_DATE", ds);
                                editor.commit();

                                if(updateDate.compareToIgnoreCase(ds) != 0)
                                {
                                    updateAvailable = true;
                                    updateDate = ds;
                                }
                            }
                            continue;
                        }
                        else if(line.contains("Files="))
                        {
                            StringTokenizer st = new StringTokenizer(line, "=");
                            if (st.hasMoreTokens()) {
                                st.nextToken();
                                String ds = st.nextToken();
                                // The text after "=" is the file count, so "Files=12" gives 12; a
                                // non-numeric count throws and fails the run.
                                totalFiles = Integer.parseInt(ds);
                            }
                            firstBlock = false;
                            continue;
                        }
                    }
                    if (line.startsWith("$")) {
                        // Tokens are read in threes, so "$a.db,2048,1F3C" gives name "a.db", size
                        // "2048" and crc "1F3C", with every "$" removed from the name. A token
                        // count that is not a multiple of three throws and fails the run.
                        StringTokenizer st = new StringTokenizer(line, ",");
                        while (st.hasMoreTokens()) {
                            String ds = st.nextToken();
                            String size = st.nextToken();
                            String crc = st.nextToken();

                            String name = ds.replace("$", "");

                            // Counted before the up-to-date check, so the progress text counts
                            // every listed entry, not only the ones downloaded.
                            filesDone++;
                            String statusMessage =
                                    "Please Wait.. Downloading : " +
                                            filesDone + "/" + totalFiles;
                            Log.d("BBBB", "" + filesDone);
                            Log.d("BBBB", "" + totalFiles);
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("filecntandname", statusMessage);
                            msg.setData(b);
                            progressHandler.sendMessage(msg);

                            // True means the file must be fetched; it is requested as name +
                            // ".bin" and downloadFile stores it without that suffix.
                            Boolean fileDownloadNeeded = isFileUpToDate(name, size, crc);
                            if (fileDownloadNeeded) {

                                updateAvailable = true;
                                name = name + ".bin";
                                fileName = MDUpdateActivity.this.serverUrl + name;
                                downloadFile(fileName, name);
                                if (updateFailed) return;
                                // Pauses one second after each download; if the task is cancelled
                                // with interruption, the sleep throws InterruptedException, which
                                // sets updateFailed.
                                Thread.sleep(1000);
                            }
                        }
                    }
                }
            } catch (final Exception e) {
                // Any exception, parse errors and interruption included, marks the run failed so
                // onPostExecute shows the retry state.
                updateFailed = true;
            } finally {
                // Only the reader is closed; closing it also closes the wrapped DataInputStream
                // and FileInputStream.
                if (br != null) {
                    try { br.close(); } catch (IOException ignored) { }
                }
            }
        }
    }

    /**
     * Runs on the main thread after a successful run and shows a non-cancellable dialog with
     * today's date and a pulsing image.
     */
    private android.os.Handler handler = new android.os.Handler() {

        @Override
        public void handleMessage(Message msg) {

            myDialog = new Dialog(MDUpdateActivity.this);
            myDialog.create();
            myDialog.setContentView(R.layout.material_custom_dialog_update);
            myDialog.setTitle("Acme Shield");

            TextView customTitle = (TextView) myDialog.findViewById(R.id.tvCurrentUpdateDateNew);
            customTitle.setTypeface(regularFont);
            customTitle.setText("Updated successfully on :\n" + lastUpdateDate);
            ImageView imageView = (ImageView) myDialog.findViewById(R.id.imageView_ptotect);

            // Fades the image from full to zero alpha over 700 ms and back, repeating while the
            // view is shown.
            Animation startAnimation = new AlphaAnimation(1, 0);
            startAnimation.setDuration(700);
            startAnimation.setInterpolator(new LinearInterpolator());
            startAnimation.setRepeatCount(Animation.INFINITE);
            startAnimation.setRepeatMode(Animation.REVERSE);
            imageView.startAnimation(startAnimation);
            myDialog.setCancelable(false);
            // show() is guarded so that a window token error, after the activity has gone, does
            // not crash the app.
            try {
                myDialog.show();
            } catch (Exception e) {
                // WindowManager$BadTokenException will be caught and the app would
                // not display the 'Force Close' message
            }


            Button dismissButton = (Button) myDialog.findViewById(R.id.buttonOk);
            dismissButton.setTypeface(regularFont);

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the OK button stores COMPARE_DATE_TIME, in the same MM/dd/yyyy HH:mm:ss
                    // pattern the update button parses to enforce the one-day gap; if OK is never
                    // pressed, the earlier time stays in place.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    String currentDate = formatter.format(new Date());
                    SharedPreferences prefs = MDUpdateActivity.this.getSharedPreferences("UPDPREF", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("COMPARE_DATE_TIME", currentDate);
                    editor.commit();

                    updateDateNewView.setTypeface(regularFont);
                    updateDateNewView.setText("Last update date : " + lastUpdateDate);
                    // Clears the UpdateAlert flag and sets FragmntRefresh in LoginPrefs.
                    prefsEditor = getSharedPreferences(MyPREFERENCES, privateMode).edit();
                    prefsEditor.putString("UpdateAlert","0");
                    prefsEditor.putString("FragmntRefresh","YES");
                    prefsEditor.commit();

                    myDialog.dismiss();
                }
            });

            waitText.setTypeface(regularFont);
            waitText.setText("");
            mGoogleNow.setVisibility(View.GONE);

            currentUpdateDateView.setTypeface(regularFont);
            currentUpdateDateView.setVisibility(View.VISIBLE);
            SharedPreferences uppPrefs = getSharedPreferences("UPDPREF", 0);
            String strUpdDate = uppPrefs.getString("UPD_DATE", "");
            currentUpdateDateView.setText("Current update date :  " + lastUpdateDate);
            // This second setText replaces the text set on the line above.
            currentUpdateDateView.setText("Updated successfully on :  " + lastUpdateDate);
            SharedPreferences prefs = getSharedPreferences("UPDPREF", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // UPD_DATE, written from the index during the run, is overwritten with today's display
            // date, which onCreate later shows as the last update date.
            editor.putString("UPD_DATE", lastUpdateDate);
            editor.commit();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // cancel(true) interrupts the worker; runUpdate sees the interrupt at its next
        // Thread.sleep and ends as failed.
        if(updateTask != null)
            updateTask.cancel(true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdupdate);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        backArrow = (ImageView)findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fonts must be loaded before initViews, which applies them to the views it looks up.
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        initViews();

        lastUpdateDate =getCurrentDate();
        connectionDetector = new ConnectionDetector(getApplicationContext());

        SharedPreferences prefs = getSharedPreferences("UPDPREF", 0);

        String strUpdDate = prefs.getString("UPD_DATE", "");

        // A stored UPD_DATE equal to one fixed string is only kept in updateDate for the
        // comparison in runUpdate; any other non-empty value is shown as the last update date.
        if(strUpdDate.equalsIgnoreCase("10-Jan-2019"))
            updateDate = strUpdDate;
        else if(!strUpdDate.equalsIgnoreCase(""))
        {
            strUpdDate = "Last update date : " + strUpdDate;
            updateDateNewView.setText(strUpdDate);
        }

        // A static string on MainActivity requests an immediate run and is cleared so that it
        // starts only once. Without a connection an alert is shown, and onCreate returns before
        // the feature dialog check.
        if( com.peltario.mobilesecurity.MainActivity.strUpdToChkVir.contains("StartScheduleYP")) {
            isConnected = connectionDetector.isConnectingToInternet();
            com.peltario.mobilesecurity.MainActivity.strUpdToChkVir = "";

            if(isConnected)
            {
                totalFiles=0;
                filesDone=0;
                updateTask = new BackgroundAsyncTask().execute();
            }
            else{
                new AlertDialog.Builder(MDUpdateActivity.this)
                        .setTitle("Connection Error")
                        .setMessage("Please check the Internet connection.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return;
            }
        }
        // The feature dialog opens only when the stored string equals today's date formatted as
        // dd-MM-yyyy in the default locale.
        SharedPreferences prefs1 = getBaseContext().getSharedPreferences(FEATURE_INFO, Context.MODE_PRIVATE);
        String infoCountShowUpdate = prefs1.getString("infodialog_update_info", "");
        Date today1 = Calendar.getInstance().getTime();//getting date

        SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());//formating according to my need

        String todays_date = formatter1.format(today1);
        if (infoCountShowUpdate.equalsIgnoreCase(todays_date)) {
            showFeatureDetailDialog();

        }
    }

    /**
     * Looks up views and sets fonts and listeners; it reads mediumFont and regularFont, so
     * onCreate must load them first.
     */
    void initViews(){

        rootLayout = (RelativeLayout)findViewById(R.id.relativeLayout);

        customTitle = (TextView)findViewById(R.id.custom_title);
        customTitle.setTypeface(mediumFont);
        customTitle.setVisibility(View.GONE);
        customTitleUpdate = (TextView)findViewById(R.id.custom_title_update);
        customTitleUpdate.setTypeface(mediumFont);
        customTitleUpdate.setVisibility(View.VISIBLE);
        customTitleUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headingView=(TextView)findViewById(R.id.tv_heading);
        headingView.setTypeface(regularFont);

        waitText=(TextView)findViewById(R.id.tvWaitUpdate);
        waitText.setTypeface(regularFont);

        mGoogleNow = (SmoothProgressBar)findViewById(R.id.google_now);
        // Gives the progress bar a background drawable built from the color array at the bar's own
        // stroke width.
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        getResources().getIntArray(R.array.pocket_background_colors),
                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth())
        );

        updateButton=(Button)findViewById(R.id.btnUpdate);
        updateButton.setTypeface(regularFont);

        updateDateNewView=(TextView)findViewById(R.id.tvUpdateDateNew);
        updateDateNewView.setTypeface(regularFont);
        currentUpdateDateView=(TextView)findViewById(R.id.tvCurrentUpdateDateNew);
        currentUpdateDateView.setTypeface(regularFont);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each press.
                isConnected = connectionDetector.isConnectingToInternet();


                if (!isConnected)
                {
                    final Snackbar snackbar = Snackbar.make(rootLayout, "No internet connection!", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    snackbar.show();
                }
                else {
                    SharedPreferences prefs = MDUpdateActivity.this.getSharedPreferences("UPDPREF", 0);
                    // COMPARE_DATE_TIME is empty until the first successful run is confirmed with
                    // OK; for an empty value compareDate returns 0, so the empty check comes
                    // before the days<1 check to let the first run start.
                    lastCheckDateTime=prefs.getString("COMPARE_DATE_TIME","");
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    String currentDate = formatter.format(new Date());
                    Log.e("shared_date",""+lastCheckDateTime);
                    Log.e("currentDate1",""+currentDate);
                    long days=0;
                    days=compareDate(lastCheckDateTime,currentDate);
                    if(lastCheckDateTime.equalsIgnoreCase(""))
                    {

                        // Shows progress and disables and greys the button for the run;
                        // onPostExecute re-enables it only on failure.
                        mGoogleNow.setVisibility(View.VISIBLE);
                        waitText.setVisibility(View.VISIBLE);

                        totalFiles=0;
                        filesDone=0;
                        downloadFlag=false;
                        updateButton.setEnabled(false);
                        updateButton.setBackgroundColor(Color.parseColor("#DCDCDC"));
                        updateTask = new BackgroundAsyncTask().execute();
                    }
                    else if(days<1)
                    {
                        // A last confirmed run less than a whole day ago, for example 23 hours,
                        // gives 0 days: nothing is downloaded, a snackbar is shown and UpdateAlert
                        // is cleared.
                        final Snackbar snackbar = Snackbar.make(rootLayout, "Your Antivirus Already Updated.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.show();
                        prefsEditor = getSharedPreferences(MyPREFERENCES, privateMode).edit();
                        prefsEditor.putString("UpdateAlert","0");
                        prefsEditor.commit();
                    }else{

                        // One or more whole days since the last confirmed run starts a new task
                        // with the counters reset.
                        totalFiles=0;
                        filesDone=0;
                        downloadFlag=false;
                        updateButton.setEnabled(false);
                        updateButton.setBackgroundColor(Color.parseColor("#DCDCDC"));
                        updateTask = new BackgroundAsyncTask().execute();
                    }
                }

            }
        });

    }
}
