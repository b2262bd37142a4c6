/*
 * Gathers storage statistics for a file manager. It sums installed APK sizes, reads the media
 * store or walks the file tree for images, videos, music, documents and downloads, measures
 * folders recursively, builds per-entry listings in KB and finds removable storage roots. The
 * media, document and download methods add one model per matching file, and each model holds the
 * running total at that point. The document and video walkers are instance methods that recurse
 * and append into lists and counters on the instance, so results grow across calls on the same
 * object. getFolderSize is the recursive core behind the size and listing methods.
 */
package com.peltario.mobilesecurity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;

import com.peltario.mobilesecurity.model.DocModel1;
import com.peltario.mobilesecurity.model.DownModel;
import com.peltario.mobilesecurity.model.ExternalFragModel;
import com.peltario.mobilesecurity.model.ImagesModel;
import com.peltario.mobilesecurity.model.InternalFragModel;
import com.peltario.mobilesecurity.model.MusicModel;
import com.peltario.mobilesecurity.model.VideoModel;
import com.peltario.mobilesecurity.view.KBFileManagerActivity;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KBAllCounts {

    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Static, so every new instance replaces the context that all instances share.
     */
    private static Context mContext;
    static KBFileManagerActivity fileManagerActivity;
    /**
     * Set once from fileManagerActivity's value when the class loads; later assignments to
     * fileManagerActivity do not change it, and getExternalStorageDirectories reads only this
     * field.
     */
    static Context storageContext = fileManagerActivity;
    /**
     * Filled by both getAllDocumentsPath and getDocfileList and never cleared, so repeated calls
     * on one instance keep appending to it.
     */
    ArrayList<DocModel1> docModels = new ArrayList<>();
    ArrayList<VideoModel> videoModels = new ArrayList<>();
    /**
     * Running byte totals kept across recursive calls: docSize feeds getDocfileList and videoSize
     * feeds the file-walking branch of getAllVideosPath.
     */
    long docSize = 0, videoSize = 0;

    static {
        new ArrayList<File>();
        new ArrayList<File>();
    }

    public KBAllCounts(Context context) {

        // Writes the shared static field through this, so the most recently built instance's
        // context is the one every instance sees.
        this.mContext = context;
    }

    //get sum of the apk sizes of installed packages in device
    public static long installedappsSize(Context context) {

        final PackageManager pm = context.getPackageManager();
        long installedAppsSize = 0;

        List<PackageInfo> appInstalled = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);


        // Walks the package list by index, takes the application entry at the same index from the
        // second list and adds the length of its publicSourceDir file; File.length gives 0 for a
        // path that does not exist.
        for (int i = 0; i < appInstalled.size(); i++) {

            String pathApp = packages.get(i).publicSourceDir;
            String name = packages.get(i).loadLabel(pm).toString();

            PackageInfo packageInfo = appInstalled.get(i);

            String versionName = packageInfo.versionName;
            File file = new File(pathApp);
            long size = file.length();

            installedAppsSize = installedAppsSize + size;

        }
        return installedAppsSize;
    }

    public static List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list, Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
        // Keeps only apps that have a launch intent; an exception for one package is printed, that
        // package is left out and the loop carries on with the rest.
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    appList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    //get count of total images in device
    public static ArrayList<ImagesModel> getAllShownImagesPath(Activity activity, Context context) {
        ArrayList<ImagesModel> imagesModeArrayList = new ArrayList<>();

        Uri uri;
        Cursor cursor;
        int columnIndexData, imgIndexFolderName;
        long size, totalSize = 0;
        String absolutePath;

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);
        // A null cursor from the resolver yields an empty list rather than an error.
        if (cursor == null) {
            return imagesModeArrayList;
        }

        columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        imgIndexFolderName = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

        while (cursor.moveToNext()) {

            absolutePath = cursor.getString(columnIndexData);

            File file = new File(absolutePath);
            size = file.length();
            totalSize = totalSize + size;

            // Each row adds a model holding the cumulative total, so images of 100 and 250 bytes
            // give entries 100 and 350.
            imagesModeArrayList.add(new ImagesModel(0, totalSize));
        }
        cursor.close();
        return imagesModeArrayList;
    }

    //get count of total videos in device
    public ArrayList<VideoModel> getAllVideosPath(Activity activity, File file) {


        // From Android 10 on the media store is queried; older versions walk the given folder tree
        // on disk.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Uri uri;
            Cursor cursor;
            int columnIndexData, imgIndexFolderName;
            long size, totalSize = 0;

            String absolutePath;
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATA};

            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = activity.getContentResolver().query(uri, projection, null,
                    null, null);
            if (cursor == null) {
                return videoModels;
            }

            columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            imgIndexFolderName = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            while (cursor.moveToNext()) {

                absolutePath = cursor.getString(columnIndexData);

                File file1 = new File(absolutePath);
                size = file1.length();
                totalSize = totalSize + size;

                // The running total is local to this branch, but the models go into the instance
                // list and stay there after the call.
                videoModels.add(new VideoModel(totalSize));
            }
            cursor.close();
        } else {

            // listFiles gives null for a non-directory or an unreadable folder, and the check
            // below treats that as empty.
            File list[] = file.listFiles();
            ArrayList<File> topSDassests = new ArrayList<File>();
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].isDirectory()) {
                        topSDassests.add(list[i]);
                        // The recursive call appends to the same videoModels and videoSize fields,
                        // so its return value is not needed.
                        getAllVideosPath(activity, list[i]);
                    } else {
                        // The check compares the end of the name case-sensitively, so clip.MP4
                        // does not count.
                        if (list[i].getName().endsWith(".mp4") || list[i].getName().endsWith(".wmv") || list[i].getName().endsWith(".mov") || list[i].getName().endsWith(".avi"))
                        {
                            String path1 = file.toString();
                            topSDassests.add(list[i]);
                            String path = path1 + "/" + list[i].getName().toString();
                            File file11 = new File(path);
                            // videoSize belongs to the instance, so the stored totals keep rising
                            // across folders and across calls on this object.
                            videoSize = videoSize + file11.length();

                            videoModels.add(new VideoModel(videoSize));

                        }
                    }
                }
            }
        }
        return videoModels;
    }

    //get count of music files from devsice
    public static ArrayList<MusicModel> getAllShownMusicPath(Activity activity) {
        ArrayList<MusicModel> musicModelArrayList = new ArrayList<>();

        Uri uri;
        Cursor cursor;
        int columnIndexData, imgIndexFolderName;
        long size, totalSize = 0;
        String absolutePath;

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATA};

        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);
        if (cursor == null) {
            return musicModelArrayList;
        }

        columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        imgIndexFolderName = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

        while (cursor.moveToNext()) {

            absolutePath = cursor.getString(columnIndexData);

            File file = new File(absolutePath);
            size = file.length();
            totalSize = totalSize + size;
            musicModelArrayList.add(new MusicModel(totalSize));
        }
        cursor.close();
        return musicModelArrayList;
    }

    //get count of document files from devsice
    public ArrayList<DocModel1> getAllDocumentsPath(File file) {
        // A null folder or listing skips the walk and returns whatever docModels already holds.
        if (file == null || file.listFiles() == null) {
        } else {

            File filePath[] = file.listFiles();

            // Local to each call, so the total stored in each model restarts at 0 in every
            // subfolder, unlike docSize in getDocfileList.
            long totalSize = 0;
            for (File list1 : filePath) {
                if (list1.isDirectory()) {
                    getAllDocumentsPath(list1);
                } else if (list1.isFile()) {
                    // contains matches anywhere in the name, so report.docx and notes.txt.bak also
                    // count.
                    if (list1.getName().contains(".pdf") || list1.getName().contains(".doc") || list1.getName().contains(".xls") || list1.getName().contains(".txt") || list1.getName().contains(".ppt") || list1.getName().contains(".xml")) {

                        long size = list1.length();
                        totalSize = totalSize + size;

                        docModels.add(new DocModel1(totalSize));
                    }

                }
            }
        }
        return docModels;
    }

    //get count of download files from devsice
    public static ArrayList<DownModel> getAllDownloadsPath(Activity activity) {
        ArrayList<DownModel> downModelArrayList = new ArrayList<>();

        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString());

        File[] downloadDirPath = downloadDir.listFiles();

        long size = 0;
        // A null listing stops the loop at once and gives an empty list.
        for (int i = 0; downloadDirPath != null && i < downloadDirPath.length; i++) {

            File f = new File(downloadDir + "/" + downloadDirPath[i].getName());

            // size accumulates, so each DownModel holds the total of all entries up to this one; a
            // subfolder adds only its own File.length, not a recursive size.
            size = size + f.length();

            downModelArrayList.add(new DownModel(size));

        }

        return downModelArrayList;
    }

    //get size of a file or folder in long
    public static long getFolderSize(File f) {
        long size = 0;
        try {

            // Directories are summed through recursion over their entries; a plain file yields its
            // own length.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                // If listFiles returns null the loop throws, the catch prints it and the size
                // gathered so far is returned, so an unreadable subfolder counts as 0 while its
                // siblings are still summed.
                for (File file : files) {
                    size += getFolderSize(file);
                }

            } else {
                size = f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //collect running sizes (in KB) of document files under a folder
    public ArrayList<DocModel1> getDocfileList(File rootPath) {

        long size = 0;

        File[] list = rootPath.listFiles();

        ArrayList<File> topSDassests = new ArrayList<File>();
        if (list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    topSDassests.add(list[i]);
                    // Subfolder results land in the shared docModels and docSize, so the return
                    // value is not used.
                    getDocfileList(list[i]);
                } else {
                    // Only names ending exactly in .doc, .pdf, .xls or .ppt count here, a narrower
                    // set than in getAllDocumentsPath.
                    if (list[i].getName().endsWith(".doc") || list[i].getName().endsWith(".pdf") || list[i].getName().endsWith(".xls") || list[i].getName().endsWith(".ppt"))
                    {
                        String path1 = rootPath.toString();
                        topSDassests.add(list[i]);
                        String path = path1 + "/" + list[i].getName().toString();
                        File f = new File(path);
                        size = f.length();
                        docSize = docSize + size;
                        // Stores the shared running total in whole KB by integer division, so
                        // files of 1500 and 2000 bytes give entries 1 and 3.
                        docModels.add(new DocModel1(docSize / 1024));
                    }
                }
            }
        }
        return docModels;
    }

    //get size of a file, or sum of sizes of the entries of a folder
    public static long getAllSourcesSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // A null listing is replaced by an empty array, which gives 0; each entry is measured
            // with getFolderSize.
            for (File file : files != null ? files : new File[0]) {
                size = size + getFolderSize(file);
            }
        } else {
            size = dir.length();
        }
        return size;
    }

    //get count of all internal folders
    public static ArrayList<InternalFragModel> getAllInternalFolders(String path) {

        ArrayList<InternalFragModel> internalFragModelArrayList = new ArrayList<>();

        File f = new File(path);
        File file[] = f.listFiles();

        // The null check in the loop condition turns a missing or unreadable path into an empty
        // list.
        for (int i = 0; file != null && i < file.length; i++) {

            if (file[i].isDirectory()) {
                Long lastModified1 = file[i].lastModified();
                Date d1 = new Date(lastModified1);
                DateFormat df1 = DateFormat.getInstance();
                String date1 = df1.format(d1);
                // getFolderSize returns bytes, and integer division by 1024 floors them to KB, so
                // a 1000-byte file shows as 0.
                long size1 = getFolderSize(file[i]) / 1024;
                // The last argument is false for directories and true for plain files; the date is
                // the last-modified time in DateFormat's default short date-and-time style.
                internalFragModelArrayList.add(new InternalFragModel(file[i].getName(), size1, date1, false));
            } else {
                Long lastModified1 = file[i].lastModified();
                Date d1 = new Date(lastModified1);
                DateFormat df1 = DateFormat.getInstance();
                String date1 = df1.format(d1);
                long size1 = getFolderSize(file[i]) / 1024;
                Log.e("ElseFolder Size", "" + size1);
                Log.e("ElseGetFolder Size", "" + getFolderSize(file[i]));
                internalFragModelArrayList.add(new InternalFragModel(file[i].getName(), size1, date1, true));
            }
        }
        return internalFragModelArrayList;
    }

    public static String getVarioussize(Double size) {
        DecimalFormat df = new DecimalFormat("#.##");

        double dividerKB = 1024;
        double dividerMB = 1048576;
        double dividerGB = 1073741824;

        // The labels treat the input as KB: 2048 gives 2048/1024 = 2, which is above 1, so the
        // result is "2 MB"; exactly 1024 is not above 1 and stays "1024 KB".
        if ((size / dividerGB) > 1) {
            return df.format(size / dividerGB) + " TB";
        } else if ((size / dividerMB) > 1) {

            return df.format(size / dividerMB) + " GB";
        } else if ((size / dividerKB) > 1) {

            return df.format(size / dividerKB) + " MB";
        } else {
            return df.format(size) + " KB";
        }

    }

    //get count of all external folders
    public static ArrayList<ExternalFragModel> getAllExternalFolders(String path) {

        ArrayList<ExternalFragModel> externalFragModelArrayList = new ArrayList<>();
        File f = new File(path);
        File file[] = f.listFiles();

        for (File k : file != null ? file : new File[0]) {
            // Takes the text after the last slash as the entry name, and names starting with a dot
            // are left out of the listing.
            int last = k.getAbsolutePath().toString().lastIndexOf("/");
            String noti_name = (k.getAbsolutePath().toString().substring(last + 1, k.getAbsoluteFile().toString().length()));
            if (!noti_name.startsWith(".")) {
                if (k.isDirectory()) {

                    Long lastModified1 = k.lastModified();

                    Date d1 = new Date(lastModified1);
                    DateFormat df1 = DateFormat.getInstance();
                    String date1 = df1.format(d1);
                    // Sizes are floored to KB as in getAllInternalFolders, with false marking
                    // directories and true marking plain files.
                    long size1 = getFolderSize(k) / 1024;
                    externalFragModelArrayList.add(new ExternalFragModel(k.getName(), size1, date1, false));

                } else {
                    Long lastModified1 = k.lastModified();
                    Date d1 = new Date(lastModified1);
                    DateFormat df1 = DateFormat.getInstance();
                    String date1 = df1.format(d1);
                    long size1 = getFolderSize(k) / 1024;
                    externalFragModelArrayList.add(new ExternalFragModel(k.getName(), size1, date1, true));

                }
            }
        }
        return externalFragModelArrayList;
    }

    public static String[] getExternalStorageDirectories() {
        int currentapiVersion = Build.VERSION.SDK_INT;

        List<String> results = new ArrayList<>();
        // On KitKat and later each app-specific external files directory lies inside one storage
        // volume.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {

            File[] externalDirs = storageContext.getExternalFilesDirs(null);
            for (File file : externalDirs) {
                // Cutting at /Android leaves the volume root, so
                // /storage/1A2B-3C4D/Android/data/x/files becomes /storage/1A2B-3C4D.
                String path = file.getPath().split("/Android")[0];

                boolean addPath = false;
                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on only removable volumes are kept; on KitKat any volume whose
                    // state is mounted is kept.
                    addPath = Environment.isExternalStorageRemovable(file);
                } else {
                    addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
                }

                if (addPath) {
                    results.add(path);
                }
            }
        }

        // When no volume was found this way, the mount table is read through a shell and filtered
        // to vold block devices.
        if (results.isEmpty()) {
            String output = "";
            try {
                final Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold").redirectErrorStream(true).start();
                process.waitFor();
                final InputStream is = process.getInputStream();
                final byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    output = output + new String(buffer, 0, read);
                }
                is.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }

            if (!output.trim().isEmpty()) {
                String devicePoints[] = output.split("\n");
                for (String voldPoint : devicePoints) {
                    // Each line of the mount output contributes its third space-separated field as
                    // a path.
                    results.add(voldPoint.split(" ")[2]);
                }
            }
        }

        //Below few lines is to remove paths which may not be external memory card, like OTG
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            // From Marshmallow on only paths ending in four hex digits, a dash and four more hex
            // digits are kept, so /storage/1a2b-3c4d stays and /storage/emulated/0 is dropped.
            for (int i = 0; i < results.size(); i++) {
                // Keep only paths ending in a volume id of the form "xxxx-xxxx"
                if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    results.remove(i);
                    // Stepping back after a removal keeps the index on the element that shifted
                    // into this slot, so no entry is skipped.
                    i--;
                }
            }
        } else {
            for (int i = 0; i < results.size(); i++) {
                // Before Marshmallow a path survives only if its lower-case form contains ext or
                // sdcard.
                if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
                    results.remove(i);
                    i--;
                }
            }
        }

        // Copies the remaining paths in order, and an empty list gives an empty array.
        String[] storageDirectories = new String[results.size()];
        for (int i = 0; i < results.size(); ++i) storageDirectories[i] = results.get(i);

        return storageDirectories;
    }
}
