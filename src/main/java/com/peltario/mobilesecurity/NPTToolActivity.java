/*
 * Shows a three-column grid of icons unpacked from a bundled zip, and lets the user launch, update
 * or view details of the app each icon stands for. onCreate copies the raw nat and androiddb
 * resources into the private files directory if the copies are missing, sizes the grid and starts
 * UnzipWork. UnzipWork fills the parallel fileNames and imageBytes lists off the UI thread and
 * then attaches an NPTToolImageAdapter. A tap looks up the tapped file name in the records from
 * NPTToolBoxUtils.getFilePaths(). For an installed package it offers Update (through InstallAPK,
 * when versions differ) or Launch; otherwise it opens NPTToolDetailActivity with the record and
 * the icon.
 */
package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class NPTToolActivity extends Activity {

    /**
     * Created in onPostExecute, once UnzipWork has finished filling the lists.
     */
    private NPTToolImageAdapter adapter;
    Context activityContext = this;
    /**
     * Static, so one value is shared by every instance; the dialog handlers read it when a button
     * is tapped, not when the dialog is built.
     */
    static String selectedPackage="";
    private NPTToolBoxUtils utils;
    /**
     * Parallel lists filled by UnzipWork: position i holds one entry's bytes and its name, and the
     * grid position indexes both.
     */
    ArrayList<byte[]> imageBytes;
    ArrayList<String> fileNames;
    GridView gridView;
    /**
     * Set in onCreate to the directory of openFileOutput and getFilesDir, which UnzipWork uses
     * when writing and reading entries.
     */
    String zipPath;
    /**
     * Path of getFilesDir(); must be set before CopyFiles and CopyFiles1 run, because both create
     * this directory when it is absent.
     */
    String filesDir;
    /**
     * Name of the zip entry UnzipWork is handling; written on the background thread.
     */
    String currentFileName = "";
    boolean selectionEnabled;
    /**
     * Records from NPTToolBoxUtils: '$' separates records and ',' separates fields, as parsed in
     * the click handler.
     */
    String filePaths = "";
    /**
     * Together with latestVersion, set from the record of the last tap, and read later by the
     * Update handler.
     */
    String downloadUrl = "";
    /**
     * Column width, worked out from the screen width each time the grid is set up.
     */
    static int gridColumnWidth;
    String latestVersion = "";

    /*Method for providing GridLayout*/
    private void InitilizeGridLayout() { Resources r = getResources();

        //12dp of padding and spacing around the three columns
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, r.getDisplayMetrics());  float colWidth = (r.getDisplayMetrics().widthPixels - padding * 4) / 3;
        // Example: 1080 px wide at density 3 gives 36 px of padding, so each column is (1080 -
        // 144) / 3 = 312 px; the cast drops any fraction.
        gridColumnWidth = (int) colWidth;  gridView.setNumColumns(3);
        gridView.setColumnWidth(gridColumnWidth);
        // NO_STRETCH keeps every column at exactly this width, so the four 12dp gaps stay as
        // computed.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding,
                (int) padding, (int) padding);  gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }


    //create nat.zip from the nat raw resource
      public static void createFile(String filePath, Context ctx, Integer resourceId) throws IOException {
          // Copies the raw nat resource byte for byte to filePath, replacing any file there. Reads
          // return up to 4096 bytes; a full buffer is written as is and a short read through an
          // exact-size copy, so a 10000-byte resource is written as 4096, 4096 and 1808 bytes.
          OutputStream myoutput;
          myoutput = new FileOutputStream(filePath);

          Resources res = ctx.getResources();

          InputStream in=null;
          int len;
          byte[] buf = new byte[4096];
          in = res.openRawResource(R.raw.nat);

          while((len=in.read(buf))>0) {

              if(4096 == len){
                  myoutput.write(buf);
              }else{
                  byte[] smallerByteArray = new byte[len];
                  System.arraycopy(buf, 0, smallerByteArray, 0, len);
                  myoutput.write(smallerByteArray);
              }
          }
          in.close();

          myoutput.flush();
          myoutput.close();
      }
  /**
   * Same chunked copy as createFile, but from the raw androiddb resource.
   */
  public static void createFile1(String filePath, Context ctx, Integer resourceId) throws IOException {
      OutputStream myoutput;
      myoutput = new FileOutputStream(filePath);

      Resources res = ctx.getResources();

      InputStream in=null;
      int len;
      byte[] buf = new byte[4096];
      in = res.openRawResource(R.raw.androiddb);

      while((len=in.read(buf))>0) {

          if(4096 == len){
              myoutput.write(buf);
          }else{
              byte[] smallerByteArray = new byte[len];
              System.arraycopy(buf, 0, smallerByteArray, 0, len);
              myoutput.write(smallerByteArray);
          }
      }
      in.close();

      myoutput.flush();
      myoutput.close();
  }



    //Check if package Installed on the device
    private boolean isPackageInstalled(String packageName, Context context) {
        // A package counts as installed exactly when PackageManager can return its info;
        // NameNotFoundException means it is absent.
        PackageManager pm = context.getPackageManager();
        try { pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES );
        } catch (PackageManager.NameNotFoundException e) {return false;  }
        return true;
    }



    /*Unzipping the Files Located on the Files Directory*/
    private class UnzipWork extends AsyncTask<String, Void, Void> {

        /**
         * Built together with the task, on the UI thread in onCreate, so onPreExecute can show it
         * and onPostExecute can dismiss it.
         */
        private ProgressDialog  progressDialog = new ProgressDialog(NPTToolActivity.this);


        /**
         * Ignores params and reads zipPath. Each file entry is written under its bare name into
         * the private files directory, read back into memory and then deleted, so no entry stays
         * on disk. Any exception is logged and ends the loop; entries already read stay in the
         * lists and onPostExecute still runs.
         */
        @Override protected Void doInBackground(String... params) {
            try {
                //Path for the zip file in android
                String zipFile = zipPath;
                //Beginning the unzip process by reading the zip from the files directory

                FileInputStream streaming = new FileInputStream(zipFile);

                ZipInputStream zipStream = new ZipInputStream(streaming);

                //Write the files to the apps private files directory
                streaming.available();
                ZipEntry zipEntry;
                while ( (zipEntry = zipStream.getNextEntry() ) != null) {
                    // Directory entries have no content and are skipped; only file entries take a
                    // grid slot.
                    if(zipEntry.isDirectory()) { continue; }

                    currentFileName = zipEntry.getName();

                    // Adds the name before the bytes; each finished entry adds one item to both
                    // lists.
                    fileNames.add(currentFileName);

                    // openFileOutput accepts only a plain file name; an entry name containing a
                    // path separator throws IllegalArgumentException and ends the unzip in the
                    // catch below.
                    FileOutputStream output = openFileOutput(currentFileName, MODE_PRIVATE);
                    byte[] buffer = new byte[2048];
                    int realLength;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // this copies exactly one entry.
                    while ( (realLength = zipStream.read(buffer,0, 2048) ) != -1)
                    {
                        output.write(buffer,0, realLength);
                    }
                    output.close();


                    //read the files stored in file directory into image bytes
                    File imgFile = new  File(getFilesDir(), currentFileName);
                    // Sized from the file just written, then filled by one read call.
                    byte[] bFile = new byte[(int) imgFile.length()];

                    FileInputStream fileInputStream = new FileInputStream(imgFile);
                    fileInputStream.read(bFile);

                    imageBytes.add(bFile);

                    fileInputStream.close();

                    //delete the files off the app files directory
                    File currentFile = new File(getFilesDir(), currentFileName);
                    currentFile.delete();
                }


                zipStream.close();
            }
            catch (Exception e){
                //Should something happen then log it
                Log.e("Decompress", "unzip", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground has returned, so the lists are no longer
            // being written when the adapter receives them.
            super.onPostExecute(aVoid);  //after we have unzipped stuff, we need to use dynamic logic to make
            //the grid scale nicely
            adapter = new NPTToolImageAdapter(NPTToolActivity.this, imageBytes, fileNames, gridColumnWidth, selectionEnabled);
            gridView.setAdapter(adapter);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog on the UI thread before the background work starts; only
            // onPostExecute dismisses it.
            progressDialog.setMessage("Please wait..");
            progressDialog.show();
            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.npt_activity_tool);

        // Resource names in package:type/entry form, passed to getIdentifier in the copy helpers.
        final String natPackage = String.format("com.peltario.mobilesecurity:raw/nat.zip");
        final String dbPackage = String.format("com.peltario.mobilesecurity:raw/androiddb.dat");

      // filesDir and zipPath are set first because CopyFiles uses filesDir and UnzipWork reads
      // zipPath.
      filesDir = getFilesDir().getPath();
      zipPath = filesDir + "/nat.zip";
      // Each copy happens only when its target file is missing, so later launches reuse the
      // existing files.
      CopyFiles(natPackage, zipPath,"nat.zip");
        CopyFiles1(dbPackage, filesDir + "/androiddb.dat","androiddb.dat");


        gridView = (GridView) findViewById(R.id.grid_view);

        utils = new NPTToolBoxUtils(this);

        // Needs gridView from above; the lists are created before UnzipWork starts because its
        // background thread adds to them.
        InitilizeGridLayout();  imageBytes = new ArrayList<byte[]>();
        fileNames = new ArrayList<String>();


        // Runs asynchronously; the grid stays empty until onPostExecute sets the adapter.
        new UnzipWork().execute(zipPath);

        filePaths = utils.getFilePaths();


        //Initiate onItemClickListener for grid icons
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {


                // split takes a regex in which a bare '$' is the end anchor, so it is escaped to
                // split on the literal character.
                String[] filePaths1 = filePaths.split("\\$");

                // The grid position maps straight into fileNames because the adapter was built
                // from the same lists.
                String filename = fileNames.get(position).toString();

                for(int i=0; i< filePaths1.length;i++){
                    // Fields by index: 0 display name, 1 description, 2 package, 3 latest version,
                    // 4 download URL, 5 file name; each record needs at least six fields for
                    // splitData[5] to exist.
                    String []splitData = filePaths1[i].split(",");

                    if (filename.equals(splitData[5])) {

                        String displayName = splitData[0];
                        String description = splitData[1];
                        // These fields are what the dialog handlers read when a button is tapped.
                        selectedPackage = splitData[2];
                        latestVersion = splitData[3];
                        downloadUrl = splitData[4];



                        /* Checking if the Package is Installed*/

                        Boolean isPackageInstalled = isPackageInstalled(selectedPackage, activityContext);
                        if(isPackageInstalled){

                            AlertDialog.Builder alertadd = new AlertDialog.Builder(activityContext);
                            alertadd.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Application already Installed");
                            alertadd.setMessage("Do you want to Update or Launch application..?");

                            alertadd.setPositiveButton("Update" ,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    /* Application Already Installed(Do update)*/
                                    PackageManager packageManager = getApplicationContext().getPackageManager();

                                    String verison1="";
                                    try{
                                        // Flags 0 requests only basic info. If the package is no
                                        // longer found, verison1 stays empty and so differs from
                                        // any non-empty latest version.
                                        PackageInfo packageInfo = packageManager.getPackageInfo(selectedPackage, 0);
                                        verison1 = packageInfo.versionName;

                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }


                                    /*Check if have New Update or not by Comparing version numbers*/
                                    if(verison1.equals(latestVersion)){
                                        Toast.makeText(activityContext,"New Updates are not Available." , Toast.LENGTH_LONG).show();
                                    }
                                    else{
                                        final ProgressDialog mProgressDialog = new ProgressDialog(activityContext);
                                        // InstallAPK receives the application context and the
                                        // progress dialog, and then the download URL of the
                                        // matched record.
                                        InstallAPK installApk = new InstallAPK();
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.setMessage("Updating Please wait...");
                                        Context context = getApplicationContext();
                                        installApk.setContext(context, mProgressDialog);
                                        installApk.execute(downloadUrl);
                                    }

                                }
                            });

                            alertadd.setNegativeButton("Launch" ,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    /*Launch Application*/
                                    Intent appLaunch = new Intent(Intent.ACTION_VIEW);

                                    Intent LaunchIntent = activityContext.getPackageManager().getLaunchIntentForPackage
                                            (selectedPackage);
                                    activityContext.startActivity(LaunchIntent);
                                    // Finishes 3 s later through the UI thread's queue, so the
                                    // screen does not freeze meanwhile.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            finish();
                                        }
                                    }, 3000);
                                }
                            });

                            alertadd.show();

                        }
                        else{


                        /* Application Not Installed(Install application)*/
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes.get(position), 0, imageBytes.get(position).length);
                            ByteArrayOutputStream blob = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                            byte[] bitmapdata = blob.toByteArray();

                        //pass data from the clicked image to the detail page

                            Intent intent = new Intent(activityContext, NPTToolDetailActivity.class);
                            intent.putExtra("DisplayName" , displayName);
                            intent.putExtra("picture", bitmapdata);
                            intent.putExtra("Description" , description);
                            intent.putExtra("PackageName", selectedPackage);
                            intent.putExtra("Version", latestVersion);
                            intent.putExtra("downloadurl", downloadUrl);

                            startActivity(intent);


                            // Moves i to the end so the loop stops after this first match.
                            i=filePaths1.length;
                        }

                    }
                }


            }
        });
    }

   /**
    * Copies the nat resource to toFile through createFile only when toFile is missing, creating
    * the files directory first if needed. I/O failures are printed and not rethrown.
    */
   public void CopyFiles(String srcFile, String toFile,String resourceName){File file = new File(filesDir);
         if (!file.exists()) {
            file.mkdirs(); }

        File results = new File(toFile);
        if (!results.exists()) {
            int id = getResources().getIdentifier(srcFile, null, null);
            try {
                createFile(toFile,getApplicationContext(),id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same as CopyFiles, but for the androiddb resource through createFile1; an existing file is
     * never overwritten.
     */
    public void CopyFiles1(String srcFile, String toFile,String resourceName) {
        File file = new File(filesDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        File results = new File(toFile);
        if (!results.exists()) {
            int id = getResources().getIdentifier(srcFile, null, null);
            try {
                createFile1(toFile,getApplicationContext(),id);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
