/*
 * Scans zip archives for the test pattern and for listed package names. unzip is the entry point:
 * it stores the database, context, detector and scan target in fields, loads the lab virus list,
 * clears the target directory's files and streams each entry to disk. Extracted .zip entries are
 * first checked with isZipContainsEICAR and otherwise unzipped recursively into a sibling folder,
 * while entries with listed suffixes go through EicarDetector. Detections set shared preference
 * flags, add a database report and, for plain files, post a notification. ScanSinglePackage,
 * isZipContainsEICAR and unZipApkAndDetectVirus depend on fields that unzip sets first.
 */
package com.peltario.mobilesecurity.EicarDetector;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.database.Util;
import com.peltario.mobilesecurity.database.models.Pojo_Malware_Types;
import com.peltario.mobilesecurity.fastscan.AppConstants;
import com.peltario.mobilesecurity.fastscan.SharedPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;

public class ZipExtractor {
  /**
   * Set by unzip from its From argument; used as the last report column and as the notification
   * text for plain-file detections.
   */
  String scanTarget = "";
  /**
   * Loaded from database.getLabViruses in unzip; ScanSinglePackage iterates it, so unzip must run
   * before it.
   */
  List<Pojo_Malware_Types> virusList;
  SQLiteDb database;
  Context context;
  EicarDetector eicarDetector;
  /**
   * Holds the entry being read in unZipApkAndDetectVirus; as a field it is shared by all calls on
   * this instance.
   */
  ArchiveEntry currentEntry;
  /**
   * Matched case-sensitively as suffixes of the absolute path. The two entries without a dot match
   * any name ending in those letters, e.g. "notes.TXT" or "mytxt", while "Notes.Txt" matches none.
   */
  String[] malwareExtensions = {"TXT" ,"txt",".COM",".com"};

  public ZipExtractor(String path) {
  }

  /**
   * Waits two seconds, then compares packageName case-insensitively with each entry's malware
   * package. Each match writes the found flag and last-scan time and shows a notification, and the
   * report row is added only when the name is not this app's own package. A match does not end the
   * loop, so duplicate list entries notify again.
   */
  private void ScanSinglePackage(String packageName) {

    try {
      Thread.sleep(2000);
    } catch (Exception e) {
      Log.d("Log", e.getMessage());
    }
    for (int i = 0; i < virusList.size(); i++) {
      if (virusList.get(i).getMalPackage().equalsIgnoreCase(packageName)) {
        Log.d("Log", "##### Virus Found #####");
        try {

          SharedPref.write("ISMALWAREFOUND_SECOND", "true");
          String lastscan = "" + Util.getCurrentDateTime2();
          SharedPref.write("lastscan", lastscan);
          if (!packageName.equalsIgnoreCase("com.peltario.mobilesecurity")) {
            database.addMalwareScanReport(Util.getCurrentDateTime(), packageName, packageName, "File", "");
          }
          showNotification(packageName, context);
        } catch (Exception e) {
          Log.d("Log", e.getMessage());
          e.printStackTrace();
        }

      } else {
        Log.d("Log4567", "##### Virus NOT Found #####");

      }
    }
  }

  /**
   * Returns null when the archive cannot be parsed or the call throws; the flags request
   * activities, services and meta-data.
   */
  public static PackageInfo getPackageInfo(Context mContext, String apkName) {
    PackageManager pm = mContext.getPackageManager();
    PackageInfo packageInfo = null;
    try {

      packageInfo = pm.getPackageArchiveInfo(apkName,
          PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
              | PackageManager.GET_META_DATA);
    } catch (Exception e) {
      e.printStackTrace();
      Log.i("Log", e.getMessage() + "");
    }

    return packageInfo;
  }

  /**
   * Returns the "Package" main attribute of the JAR manifest, or null when the attribute is
   * absent. An archive with no manifest makes getManifest return null, and the next line then
   * throws NullPointerException.
   */
  private static String getPackageNameFromManifest(String jarPath) throws IOException {
    JarFile jarFile = new JarFile(new File(jarPath));
    Manifest manifest = jarFile.getManifest();
    String packageName = manifest.getMainAttributes().getValue("Package");
    jarFile.close();
    return packageName;
  }

  /**
   * Posts a custom-layout notification showing descr; tapping it opens MainActivity with the
   * "imFrom" extra. Every call uses the same id, 321321, so a newer notification replaces the
   * previous one rather than stacking.
   */
  private void showNotification(String descr, Context context) {
    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    RemoteViews contentView = new RemoteViews("com.peltario.mobilesecurity", R.layout.notification_large);
    contentView.setTextViewText(R.id.txt_desc, "" + descr);
    // Channels exist only from API 26 and must be created before notify; creating an existing
    // channel id again is allowed. Earlier versions rely on setPriority(2), which is PRIORITY_MAX.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = "my_channel";
      String description = "This is my channel";
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
      mChannel.setDescription(description);
      mChannel.enableLights(true);
      mChannel.setLightColor(Color.RED);
      mChannel.enableVibration(false);
      mChannel.setShowBadge(true);

      mNotificationManager.createNotificationChannel(mChannel);
    }
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my_channel_01")
        .setSmallIcon(R.drawable.basic_version_logo)
        .setPriority(2)
        .setCustomContentView(contentView)
        .setCustomBigContentView(contentView)
        .setOngoing(false)
        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
        .setAutoCancel(true);


    Intent intentAction = new Intent(context, MainActivity.class);
    intentAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intentAction.putExtra("imFrom", "RFO");

    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
    taskStackBuilder.addParentStack(MainActivity.class);
    taskStackBuilder.addNextIntent(intentAction);


    //Create the pending intents and define their actions using the above intents
    PendingIntent pendingIntentAction = PendingIntent.getActivity(context,
        321321, intentAction, PendingIntent.FLAG_MUTABLE);
    //Set the intent that will fire when the user taps the notification
    notificationBuilder.setContentIntent(pendingIntentAction);
    mNotificationManager.notify(321321, notificationBuilder.build());
  }

  /**
   * Streams the archive and writes only the first entry named exactly "AndroidManifest.xml", at
   * the archive root, under extractPath. It then hands that path to getPackageNameFromManifest and
   * ScanSinglePackage and stops reading. Any failure is printed and swallowed.
   */
  private void unZipApkAndDetectVirus(String zipFilePath) {
    File file = new File(zipFilePath);
    String extractPath = Environment.getExternalStorageDirectory().toString() + "/extract_zip/" + file.getName();
    try (ArchiveInputStream i = new ArchiveStreamFactory().createArchiveInputStream("zip", new FileInputStream(zipFilePath))) {
      while ((currentEntry = i.getNextEntry()) != null) {
        String currentEntryName = currentEntry.getName();
        if (currentEntryName.equals("AndroidManifest.xml")) {

          try (FileOutputStream out = new FileOutputStream(extractPath + "/" + currentEntryName)) {
            byte[] buffer = new byte[1024];
            int count;
            // read on the archive stream yields only the current entry's bytes and returns -1 at
            // its end.
            while ((count = i.read(buffer)) > 0) {
              out.write(buffer, 0, count);
            }
          }

          ScanSinglePackage(getPackageNameFromManifest(extractPath + "/" + currentEntryName));
          break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the first entry is checked: later entries are ignored, and an empty archive gives false.
   * That entry is copied to a temporary file in the cache directory, which EicarDetector scans.
   * context and eicarDetector must already be set by unzip.
   */
  public boolean isZipContainsEICAR(String s) {
    try (ZipFile zipFile = new ZipFile(s)) {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      if (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        try (InputStream inputStream = zipFile.getInputStream(entry);
             InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
          StringBuilder contentBuilder = new StringBuilder();
          String line;
          while ((line = reader.readLine()) != null) {
            contentBuilder.append(line);
          }

          // The first entry's decompressed bytes are copied to a temporary file and the match is
          // run against that file.
          File entryFile = File.createTempFile("entry", null, context.getCacheDir());
          try {
            try (InputStream entryStream = zipFile.getInputStream(entry);
                 FileOutputStream entryOut = new FileOutputStream(entryFile)) {
              byte[] buffer = new byte[1024];
              int count;
              while ((count = entryStream.read(buffer)) > 0) {
                entryOut.write(buffer, 0, count);
              }
            }
            return eicarDetector.isEicarFile(entryFile.getAbsolutePath(), context, "fromFragment_Actual_Scanning");
          } finally {
            // Runs whether the check returns or throws, so each call leaves no temporary file
            // behind.
            entryFile.delete();
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Fields are reassigned on every call, nested calls included, with the same database, context
   * and From. Each file entry's failure is logged by the inner catch and extraction moves on to
   * the next entry; a failure to open the archive is printed and ends the call.
   */
  public void unzip(String zipFile, String targetDirectory, SQLiteDb db, Context context, String From) {
    this.database = db;
    this.context = context;
    SharedPref.init(context);
    eicarDetector = new EicarDetector();
    virusList = new ArrayList<>();
    // The scan target is the archive the caller scans (From), kept through nested calls, so a
    // detection names that archive even when one extractor serves several archives.
    this.scanTarget = From;
    // The list was just emptied, so the database is queried on every call.
    if (virusList.isEmpty()) {
      virusList = database.getLabViruses();
    }
    File ffile = new File(zipFile);
    // Size limit in bytes: a 12000-byte archive returns without extracting, while a 9000-byte one
    // is scanned. A missing file has length 0 and passes this check.
    if (ffile.length() > 10000) {
      return;
    }

    File directory = new File(targetDirectory);
    // An existing target keeps its subdirectories; only files directly inside it are deleted
    // before extraction.
    if (!directory.exists()) {
      directory.mkdirs();
    } else {
      File directoryToDelete = new File(targetDirectory);
      if (directoryToDelete.exists() && directoryToDelete.isDirectory()) {
        File[] files = directoryToDelete.listFiles();
        if (files != null) {
          for (File file : files) {
            if (file.isFile()) {
              if (file.delete()) {
                System.out.println("Deleted file: " + file.getAbsolutePath());
              } else {
                System.err.println("Failed to delete file: " + file.getAbsolutePath());
              }
            }
          }
        }
      }
    }
    try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        String entryName = entry.getName();
        Log.d("Log3700", entryName);
        File file = new File(targetDirectory, entryName);
        Log.d("Log3700", file.getAbsolutePath());
        // skip entries that would resolve outside the target directory
        if (!file.getCanonicalPath().startsWith(new File(targetDirectory).getCanonicalPath() + File.separator)) {
          continue;
        }
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          byte[] buffer = new byte[1024];
          try (FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = zipInputStream.read(buffer)) > 0) {
              fos.write(buffer, 0, len);
            }
            if (file.getAbsolutePath().endsWith(".zip")) {
              // check whether the nested zip contains the EICAR file
              if (isZipContainsEICAR(targetDirectory + "/" + entryName)) {
                // A nested archive whose first entry matches is reported by its extracted path,
                // with no notification, and is not extracted further.
                SharedPref.write(AppConstants.ISMALWAREFOUND, "true");
                String lastscan = "" + Util.getCurrentDateTime2();
                SharedPref.write("lastscan", lastscan);
                database.addMalwareScanReport(Util.getCurrentDateTime(), file.getAbsolutePath(), file.getAbsolutePath(), "File", file.getAbsolutePath());
              } else {
                // A nested archive without the pattern in its first entry is extracted into a
                // folder named after it minus ".zip", e.g. "a/b.zip" into targetDirectory/a/b. The
                // recursion repeats the size limit, list reload and cleanup, and passes From down
                // so detections still name the outer target.
                String fileName = entryName.substring(0, entryName.length() - 4);
                unzip(targetDirectory + "/" + entryName, targetDirectory + "/" + fileName, database, this.context, From);
              }
            } else if (!entryName.endsWith(".apk") && FileUtils.endsWithAny(file.getAbsolutePath(), malwareExtensions)) {
              Log.d("sdfsdfsdf", file.getAbsolutePath());
              if (eicarDetector.isEicarFile(file.getAbsolutePath(), this.context, "fromRecursiveFileObserver")) {
                // Failures while recording or notifying are printed, and extraction goes on with
                // the next entry.
                try {
                  SharedPref.write(AppConstants.ISMALWAREFOUND, "true");
                  String lastscan = "" + Util.getCurrentDateTime2();
                  SharedPref.write("lastscan", lastscan);
                  database.addMalwareScanReport(Util.getCurrentDateTime(), file.getAbsolutePath(), file.getAbsolutePath(), "File", scanTarget);
                  showNotification(this.scanTarget, this.context);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }
          } catch (Exception e) {
            Log.d("Log", "Log456 : " + e.getMessage());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
