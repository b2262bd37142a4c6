/*
 * Downloads a malware-definition index from a fixed server path into the app's private files
 * folder and uses it to refresh the m1.db data file. updateDatabase runs BackgroundAsyncTask,
 * whose runUpdate fetches malupd.ini through downloadFile and reads it line by line. It saves the
 * signature value in the UPDPREF preferences and downloads m1.db only when the size listed for it
 * differs from the local file's length. On success onPostExecute records a background-update flag
 * and time in SharePref, and the listener then gets the result on the main thread. downloadFile,
 * getChecksumValue and runUpdate all find the files folder through GetPackageDirectory.
 */
package com.peltario.mobilesecurity.avscanner;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.peltario.mobilesecurity.fastscan.util.SharePref;
import com.peltario.mobilesecurity.database.Util;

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
import java.util.StringTokenizer;
import java.util.zip.Checksum;

public class DB_Update {

    private Dialog myDialog;
    Context context;
    public static final String MyPREFERENCES = "LoginPrefs";
    String serverUrl = "https://android.update-server.example/android/";

    public DB_Update(Context cnt) {
        this.context = cnt;
    }

    /**
     * Formats the current time as abbreviated month, day and four-digit year, using the default
     * locale.
     */
    private String getCurrentDate() {
        Date d = Calendar.getInstance().getTime();
        return new SimpleDateFormat("MMM d, yyyy").format(d);
    }

    /**
     * Returns the app's data directory. If the package lookup fails, s still holds the package
     * name, so callers build a relative path of the form "<package>/files".
     */
    public String GetPackageDirectory() {

        PackageManager m = context.getPackageManager();
        String s = context.getPackageName();
        PackageInfo p = null;
        try {
            p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Log", "Error Package name not found ", e);
        }

        return s;

    }

    /**
     * Streams the GET response body into the files folder under file_name. Returns true only after
     * the whole body has been written and the file closed. Any exception returns false and removes
     * the file if it was already created.
     */
    boolean downloadFile(String url, String file_name) {
        File out = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("GET");
            c.connect();
            String PATH;

            // Only the index download builds a status bundle, under the key filecntandname.
            if (file_name.compareTo("malupd.ini") == 0) {

                String statusinlog = "";

                statusinlog += "Downloading index file, Please Wait...";

                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("filecntandname", statusinlog);
                msg.setData(b);

            }

            // Data files are requested with a .bin suffix but stored without it, so "m1.db.bin"
            // lands as "m1.db", the name runUpdate later measures.
            if (file_name.compareTo("malupd.ini") != 0) {
                file_name = file_name.replace(".bin", "");
            }
            PATH = GetPackageDirectory() + "/files";
            File file = new File(PATH);


            // Creates the files folder on first use. mkdir makes only this last level, not any
            // missing parents.
            if (!file.exists()) {
                file.mkdir();
            }

            InputStream is = c.getInputStream();
            out = new File(PATH, file_name);
            FileOutputStream fos = new FileOutputStream(out);
            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            return true;
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {

        }
        // A download cut off part way leaves no partial file to be read as the current one.
        if (out != null) {
            out.delete();
        }
        return false;
    }

    /**
     * Feeds every byte of the named file into the caller's Checksum and returns its value. The
     * checksum accumulates, so a reused instance also includes earlier data. If the file cannot be
     * opened or read, the value is whatever the checksum already held, for example 0 for a fresh
     * CRC32.
     */
    public long getChecksumValue(Checksum checksum, String file) {
        try {
            String PATH = GetPackageDirectory() + "/files";

            FileInputStream fis = new FileInputStream(new File(PATH, file));
            BufferedInputStream bis = new BufferedInputStream(fis);
            try {
            byte[] buf = new byte[1024];
            int test = 0;


            //Read file data and update the checksum
            while ((test = bis.read(buf)) >= 0) {
                checksum.update(buf, 0, test);
            }
            } finally {
                bis.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return checksum.getValue();
    }

    /**
     * Initialises the SharePref helper with this context. onPostExecute writes through that
     * helper.
     */
    public void startUpdated() {
        SharePref.init(context);

        getCurrentDate();

    }


    public interface DatabaseUpdateListener {
        void onUpdateComplete(boolean success);
    }

    /**
     * Starts the background database update and notifies the provided callback on completion.
     */
    public void updateDatabase(DatabaseUpdateListener listener) {
        new BackgroundAsyncTask(new DatabaseUpdateListener() {
            @Override
            public void onUpdateComplete(boolean success) {
                listener.onUpdateComplete(success);
            }
        }).execute();
    }

    /**
     * An inner class, so it uses the outer context, serverUrl and helpers directly.
     */
    public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        DatabaseUpdateListener listener;

        public BackgroundAsyncTask(DatabaseUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread. onPostExecute then receives its result on the main thread.
            return runUpdate();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // runUpdate returns a primitive, so the unboxed result is never null here.
            if (result) {
                SharePref.write("db_updated_in_bg", "true");
                SharePref.write("db_updated_in_bg_date", Util.getCurrentDateTime());
            }
            if (listener != null) {
                listener.onUpdateComplete(result);
            }
        }

        boolean runUpdate() {
            String url = serverUrl + "malupd.ini";
            String file_name = "malupd.ini";
            // Without the index there is nothing to compare against, so the update fails at once.
            if (!downloadFile(url, file_name)) {
                return false;
            }

            try {
                String PATH = GetPackageDirectory() + "/files";

                FileInputStream fstream =
                        new FileInputStream(new File(PATH, "/" + file_name));
                //Get the object of DataInputStream
                DataInputStream in =
                        new DataInputStream(fstream);
                BufferedReader br =
                        new BufferedReader(new InputStreamReader(in), 8192);
                String strLine;

                //Read File Line By Line
                int pattern_flag = 1;

                while ((strLine = br.readLine()) != null) {
                    // The section header carries no data.
                    if (strLine.compareTo("[Version]") == 0)
                        continue;

                    if (pattern_flag == 1)//1st part starts
                    {
                        // The line is split on spaces and the second token of each pair is saved
                        // as UPD_DATE. For example, "Signature= X" stores "X".
                        if (strLine.contains("Signature=")) {
                            StringTokenizer stk = new StringTokenizer(strLine, " ");

                            while (stk.hasMoreTokens()) {
                                stk.nextToken();
                                String s2 = stk.nextToken();
                                SharedPreferences sharedpreferences = context.getSharedPreferences("UPDPREF", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putString("UPD_DATE", s2);
                                editor.commit();
                            }
                            continue;
                        }
                        if (strLine.contains("Files=")) {
                            StringTokenizer stk = new StringTokenizer(strLine, "=");
                            if (stk.hasMoreTokens()) {
                                stk.nextToken();
                            }
                            pattern_flag = 0;
                            continue;

                        }

                    }
                    // File entries are comma-separated triples: name prefixed with $, expected
                    // size, and a third field that is skipped. For example, "$m1.db,1024,x" yields
                    // name "m1.db" and size "1024".
                    if (strLine.startsWith("$")) {
                        StringTokenizer stk = new StringTokenizer(strLine, ",");

                        while (stk.hasMoreTokens()) {

                            String file_name_t_old = stk.nextToken();
                            String file_name_t = stk.nextToken();
                            stk.nextToken();

                            file_name_t_old = file_name_t_old.replace("$", "");

                            // Only the m1.db entry is acted on. Other listed files are read past.
                            if ("m1.db".equals(file_name_t_old)) {
                                // Compares the listed size, as text, with the local file's length.
                                // A missing file has length 0, so any nonzero listed size triggers
                                // a download. For example, "1024" against a local length of 900
                                // downloads again.
                                if (!(file_name_t).equalsIgnoreCase(new File(GetPackageDirectory() + "/files/" + file_name_t_old).length() + "")) {

                                    String url1 = serverUrl + "" + file_name_t_old + ".bin";
                                    // A failed data download closes the reader and ends the whole
                                    // update with false.
                                    if (!downloadFile(url1, (file_name_t_old + ".bin"))) {
                                        in.close();
                                        return false;
                                    }
                                    // Waits one second after each data download before reading on.
                                    Thread.sleep(1000);
                                }
                            }
                        }
                    }
                }

                // Closing the DataInputStream also closes the file stream beneath it.
                in.close();
                return true;
            }

            //Catch exception if any
            catch (Exception e) {
                Log.d("Error : ", e.getMessage() + "");
                return false;
            }
        }
    }
}
