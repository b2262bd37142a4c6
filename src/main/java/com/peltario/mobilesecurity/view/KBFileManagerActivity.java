/*
 * Shows a storage overview with used and free space of internal and removable storage, plus counts
 * and sizes for images, music, videos, downloads, documents and launchable installed apps.
 * onCreate binds the views and, once storage permission is present (or on Android 13 and above,
 * straight after asking for media permissions), fileCountAndSizeCal starts background scan tasks.
 * Those tasks fill shared activity fields off the main thread and write the text views in
 * onPostExecute. The music scan is chained to start only after the installed-apps task finishes,
 * and one shared progress dialog is shown after a delay and dismissed by the video and apps tasks.
 * onResume recomputes both storage bars each time the activity comes to the front, and an info
 * dialog is shown when a stored preference string equals today's date.
 */
package com.peltario.mobilesecurity.view;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.helper.DiskHelper;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.helper.KBMemoryData;
import com.peltario.mobilesecurity.helper.MyApplication;
import com.peltario.mobilesecurity.model.DocModel1;
import com.peltario.mobilesecurity.model.DownModel;
import com.peltario.mobilesecurity.model.ImagesModel;
import com.peltario.mobilesecurity.model.MusicModel;
import com.peltario.mobilesecurity.model.VideoModel;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Screen whose views are bound in onCreate; the scan tasks and onResume write results into them,
 * so every view field must be bound before either runs.
 */
public class KBFileManagerActivity extends AppCompatActivity {
    /**
     * Mode passed to getSharedPreferences when the info dialog records that it was closed.
     */
    int preferenceMode = Context.MODE_PRIVATE;
    /**
     * Name of the preferences file that onCreate reads to decide on the info dialog and that its
     * close handlers write.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    //Progress bar
    ProgressBar internalProgressBar, externalProgressBar;
    ImageView backArrowView;
    /**
     * Request code for the read and write storage request; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Static application context set in onCreate; getStorageDirectories and the scan tasks read
     * it, so they rely on onCreate having run first.
     */
    static Context context;

    /**
     * Space strings from KBMemoryData, read as "<number> <unit>" text whose first
     * whitespace-separated part is parsed as a number; externalStoragePath gets the
     * EXTERNAL_STORAGE environment variable in onResume.
     */
    String availableInternalSpace, totalInternalSpace, totalExternalSpace, availableExternalSpace, externalStoragePath = "";
    /**
     * Whitespace-split parts of the space strings: index 0 is the number parsed for the progress
     * bars and index 1, when present, is the unit compared for the external bar.
     */
    String[] internalFreeSpaceParts, externalFreeSpaceParts, internalTotalSpaceParts, externalTotalSpaceParts;

    //Installed apps which have a launch intent
    List<ApplicationInfo> installedApps;

    //Lists of files used for the counts
    ArrayList<ImagesModel> imageFiles;

    ArrayList<MusicModel> musicFiles;
    ArrayList<VideoModel> videoFiles;

    /**
     * Volume roots from getStorageDirectories, refreshed in every onResume; the first entry is the
     * path measured for the external card.
     */
    String[] storageDirectories;

    /**
     * Replaced by the download task on a pool thread and read on the main thread in its
     * onPostExecute.
     */
    ArrayList<DownModel> downloadFiles;
    /**
     * Replaced by the document task on a pool thread; its size becomes the text that onClick
     * forwards to the favourites screen.
     */
    ArrayList<DocModel1> documentFiles;

    //TextView
    TextView internalUsedSpaceText, internalFreeSpaceText, externalUsedSpaceText, externalFreeSpaceText, imageCountText, musicCountText, videoCountText, downloadCountText, favouriteCountText, appsCountText,
            musicSizeText, imageSizeText, videoSizeText, documentSizeText, downloadSizeText, appsSizeText;

    LinearLayout externalMemoryLayout, externalMemoryCard;
    Typeface typeface;
    /**
     * Animated bar inside the loading dialog, given a background drawable built from the
     * pocket_background_colors array.
     */
    private SmoothProgressBar mGoogleNow;
    /**
     * Shared loading dialog built in fileCountAndSizeCal; both the video task and the
     * installed-apps task call dismiss on it, so whichever finishes later leaves it closed.
     */
    Dialog progressDialog;

    /**
     * Image scan that loads the image list through KBAllCounts on a pool thread, then writes the
     * count and size text on the main thread.
     */
    public class CalImageFilesTasks extends AsyncTask<String, String, String> {

        double totalSize = 0.0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // Asks for the highest Java priority for the pool thread running this scan.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            imageFiles = new ArrayList<>();
            // The list returned by KBAllCounts replaces the empty list created just before; its
            // size becomes the shown count.
            imageFiles = KBAllCounts.getAllShownImagesPath(KBFileManagerActivity.this, context);
            for (ImagesModel imgmod : imageFiles) {
                totalSize = imgmod.getSize();
            }

            Log.d("ImageSizes", "" + totalSize);
            if (imageFiles.isEmpty()) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // onPostExecute runs on the main thread, where views may be changed; the count is the
            // number of list entries, e.g. "0" when no images are found.
            imageCountText.setText(String.valueOf(imageFiles.size()));
            imageCountText.setTypeface(typeface);
            // The size value is divided by 1024 before getVarioussize formats it.
            imageSizeText.setText(KBAllCounts.getVarioussize((totalSize / 1024)));
            imageSizeText.setTypeface(typeface);

        }
    }

    /**
     * Download scan following the same pattern as the image scan, with its list taken from
     * getAllDownloadsPath.
     */
    public class CalDownloadFilesTasks extends AsyncTask<String, String, String> {

        double totalSize = 0.0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            downloadFiles = new ArrayList<>();
            downloadFiles = KBAllCounts.getAllDownloadsPath(KBFileManagerActivity.this);
            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            KBAllCounts allCounts = new KBAllCounts(context);

            for (DownModel downmod : downloadFiles) {
                totalSize = downmod.getDownloadall_size();
            }

            if (downloadFiles.isEmpty()) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // Shows the number of entries in the download list, then the formatted size below it.
            downloadCountText.setText(String.valueOf(downloadFiles.size()));
            downloadCountText.setTypeface(typeface);
            // As in the image task, the size is divided by 1024 before it is formatted.
            downloadSizeText.setText(KBAllCounts.getVarioussize((totalSize / 1024)));
            downloadSizeText.setTypeface(typeface);
        }
    }

    /**
     * Video scan following the same pattern; its onPostExecute also dismisses the shared loading
     * dialog.
     */
    public class CalVideoFilesTasks extends AsyncTask<String, String, String> {
        double totalSize = 0.0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            KBAllCounts allCounts = new KBAllCounts(context);
            videoFiles = new ArrayList<>();
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // getAllVideosPath is called on an instance, with the root of primary external storage
            // as the directory to search.
            videoFiles = allCounts.getAllVideosPath(KBFileManagerActivity.this, dir);
            for (VideoModel vidmod : videoFiles) {
                totalSize = vidmod.getAllvideo_size();
            }
            if (videoFiles.isEmpty()) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // If this scan ends before the 500 ms delayed runnable fires, this dismiss comes first
            // and the dialog is shown afterwards; it closes again when the installed-apps task
            // finishes.
            progressDialog.dismiss();
            videoCountText.setText(String.valueOf(videoFiles.size()));
            videoCountText.setTypeface(typeface);
            videoSizeText.setText(KBAllCounts.getVarioussize(totalSize / 1024));
            videoSizeText.setTypeface(typeface);
        }
    }

    /**
     * Document scan whose results go to favouriteCountText and documentSizeText rather than to
     * views named after documents.
     */
    public class CalDocumentFilesTasks extends AsyncTask<String, String, String> {

        double totalSize = 0.0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            documentFiles = new ArrayList<>();
            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            KBAllCounts allCounts = new KBAllCounts(context);
            // getDocfileList searches from the root of primary external storage; its returned list
            // replaces the empty one created above.
            documentFiles = allCounts.getDocfileList(storageDir);
            for (DocModel1 docmod : documentFiles) {
                totalSize = docmod.getDocallsize();
            }
            if (documentFiles.isEmpty()) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            favouriteCountText.setText(String.valueOf(documentFiles.size()));
            favouriteCountText.setTypeface(typeface);
            // Unlike the other scans, this size value is passed to getVarioussize without dividing
            // by 1024.
            documentSizeText.setText(KBAllCounts.getVarioussize(totalSize));
            documentSizeText.setTypeface(typeface);
        }
    }

    /**
     * Music scan; fileCountAndSizeCal does not start it, since the installed-apps task starts it
     * from its onPostExecute.
     */
    public class CalMusicFilesTasks extends AsyncTask<String, String, String> {

        double totalSize = 0.0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            musicFiles = new ArrayList<>();
            musicFiles = KBAllCounts.getAllShownMusicPath(KBFileManagerActivity.this);
            for (MusicModel musmod : musicFiles) {
                totalSize = musmod.getMusic_allsize();
            }

            if (musicFiles.isEmpty()) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            musicCountText.setText(String.valueOf(musicFiles.size()));
            musicCountText.setTypeface(typeface);
            musicSizeText.setText(KBAllCounts.getVarioussize((totalSize / 1024)));
            musicSizeText.setTypeface(typeface);
        }
    }

    /**
     * Starts the image and document scans at once, builds the loading dialog, then starts the
     * download and video scans; after 500 ms the dialog appears and the apps count begins, which
     * in turn starts music.
     */
    private void fileCountAndSizeCal() {
        // Started before the dialog is built, so this scan runs while the dialog views are being
        // set up on the main thread.
        new CalImageFilesTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The dialog has to exist before the video task can finish, because its onPostExecute
        // dismisses this field.
        progressDialog = new Dialog(KBFileManagerActivity.this);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);
        TextView txt = progressDialog.findViewById(R.id.tv_success);
        txt.setTypeface(typeface);
        mGoogleNow = progressDialog.findViewById(R.id.google_now);
        // The colour array and the stroke width of the bar's current indeterminate drawable
        // together build the bar's background drawable.
        int[] bgColorsIds = getResources().getIntArray(R.array.pocket_background_colors);
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        bgColorsIds,
                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));
        // Each scan runs on the shared thread pool, so the scans can run side by side and finish
        // in any order.
        new CalDocumentFilesTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // After 500 ms on the main thread this shows the dialog and then runs installedAppSize,
        // which does its package work off this thread and dismisses the dialog when it is done.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.show();
                    installedAppSize();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
        // The download and video scans start right after the delayed runnable is queued, without
        // waiting for it.
        new CalDownloadFilesTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new CalVideoFilesTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the root paths of extra storage volumes, for example "/storage/sdcard1", or an empty
     * array when none is found.
     */
    public static String[] getStorageDirectories() {
        final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // Stays empty when nothing matches, and also when a NullPointerException is caught,
        // because result is assigned only after the loop completes.
        String[] result = new String[0];
        // Paths of additional external storage devices
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        try {
            if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                final List<String> paths = new ArrayList<>();
                // Each entry is this app's files directory on one volume; a null entry for an
                // unavailable volume throws NullPointerException at getPath, which the catch below
                // handles.
                for (File file : context.getApplicationContext().getExternalFilesDirs(null)) {
                    // Keeps the part before "/Android", e.g.
                    // "/storage/sdcard1/Android/data/<pkg>/files" becomes "/storage/sdcard1".
                    String result1 = file.getPath().split("/Android")[0];
                    // Because && binds tighter than ||, a root is kept when it is removable on
                    // Lollipop or later, or when SECONDARY_STORAGE holds it as a substring.
                    if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                            || rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(result1)) {
                        paths.add(result1);
                    }
                }
                result = paths.toArray(new String[0]);
            } else {
                // Before KitKat the variable is split on File.pathSeparator (":" on Android); the
                // set drops duplicates, and the array follows HashSet order rather than the
                // variable's order.
                final Set<String> rv = new HashSet<>();
                if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                    Collections.addAll(rv, rawSecondaryStoragesStr.split(File.pathSeparator));
                }
                result = rv.toArray(new String[rv.size()]);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Called on the main thread from the delayed Runnable. It counts only installed apps that have
     * a launch intent, off the main thread, then closes the dialog, shows the figures and starts
     * the music scan as the last of the five.
     */
    private void installedAppSize() {

        // The PackageManager is taken on the main thread and captured by the task below.
        PackageManager pm = getPackageManager();
        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... voids) {
                double totalSize;
                installedApps = new ArrayList<>();
                // Fetches every installed application with its metadata; the next call keeps only
                // those with a launch intent.
                installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                installedApps = KBAllCounts.checkForLaunchIntent(installedApps, KBFileManagerActivity.this);
                // The size comes from installedappsSize as a separate call and is not computed
                // from the filtered list above.
                totalSize = KBAllCounts.installedappsSize(KBFileManagerActivity.this);
                return totalSize;
            }

            @Override
            protected void onPostExecute(Double totalSize) {
                // Runs on the main thread after the package work, closing the dialog shown by the
                // delayed runnable.
                progressDialog.dismiss();
                int app_count = installedApps.size();
                appsCountText.setText(String.valueOf(app_count));
                appsCountText.setTypeface(typeface);
                // The apps size is divided by 1024 before it is formatted.
                appsSizeText.setText(KBAllCounts.getVarioussize((totalSize / 1024)));
                appsSizeText.setTypeface(typeface);
                // Starting the music scan here makes it the last scan, so its results appear only
                // after the apps figures.
                new CalMusicFilesTasks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns true only when both read and write storage are granted; if either is missing,
     * onCreate requests both.
     */
    private boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The result arrives in onRequestPermissionsResult with PERMISSION_REQUEST_CODE, which
        // starts the scans on a full grant.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    //This will be called only for Tiramisu and above versions
    private void requestPermissionTIRAMISU() {

        // Requested with code 102, which onRequestPermissionsResult does not act on, so the scans
        // that onCreate starts next do not wait for this answer.
        String[] permissionsTiramisu = {
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.READ_MEDIA_VIDEO
        };
        requestPermissions(permissionsTiramisu, 102);

    }

    //Show the space analysis info dialog
    private void showFeatureDetailDialog() {
        // Full-screen light theme without a title bar.
        final Dialog dialog = new Dialog(KBFileManagerActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.spaceanalysis_info);
        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.imgv_cancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View imgCancel) {
                SharedPreferences sp3;
                sp3 = getSharedPreferences(FEATURE_INFO, preferenceMode);
                SharedPreferences.Editor editor3 = sp3.edit();
                // Stores a fixed value; onCreate shows the dialog only when the stored value
                // equals today's date in dd-MM-yyyy form, so it matters only on a matching day.
                editor3.putString("infodialog_spaceanaly_info", "04-04-1990");
                // commit writes synchronously, so the preference is saved before the dialog
                // closes.
                editor3.commit();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only the release of the back key saves and closes; the listener returns true for
                // every key, so all key events, including the back press, stop here.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    SharedPreferences sp3;
                    sp3 = getSharedPreferences(FEATURE_INFO, preferenceMode);
                    SharedPreferences.Editor editor3 = sp3.edit();
                    editor3.putString("infodialog_spaceanaly_info", "04-04-1990");
                    editor3.commit();
                    arg0.dismiss();
                }
                return true;
            }

        });
        dialog.show();
    }

    /**
     * Looks up the screen's views into fields and applies the Roboto typeface; it needs
     * setContentView and the typeface set first, which onCreate does in that order.
     */
    void bindViews() {

        //used-free space textviews
        internalFreeSpaceText = (TextView) findViewById(R.id.textViewFreeSpacein);
        internalUsedSpaceText = (TextView) findViewById(R.id.textViewUsedSpacein);
        externalFreeSpaceText = (TextView) findViewById(R.id.textViewFreeSpacesd);
        externalUsedSpaceText = (TextView) findViewById(R.id.textViewUsedSpacesd);


        //counts imageviews
        ImageView imagesCountView = (ImageView) findViewById(R.id.imageViewImages);
        ImageView musicCountView = (ImageView) findViewById(R.id.imageViewMusic);
        ImageView videosCountView = (ImageView) findViewById(R.id.imageViewVideos);
        ImageView downloadCountView = (ImageView) findViewById(R.id.imageViewDownload);
        ImageView docCountView = (ImageView) findViewById(R.id.imageViewFavorite);
        ImageView appsCountView = (ImageView) findViewById(R.id.imageViewApps);

        //counts textviews

        imageCountText = (TextView) findViewById(R.id.textViewImagecount);
        musicCountText = (TextView) findViewById(R.id.textViewMusiccount);
        videoCountText = (TextView) findViewById(R.id.textViewVideoscount);
        downloadCountText = (TextView) findViewById(R.id.textViewDownloadcount);
        favouriteCountText = (TextView) findViewById(R.id.textViewFavouritecount);
        appsCountText = (TextView) findViewById(R.id.textViewAppscount);


        //progress bars which display the used and free space in memory
        internalProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        externalProgressBar = (ProgressBar) findViewById(R.id.ProgressBar1);

        //layout to show for only those phones which has sd memory
        externalMemoryLayout = (LinearLayout) findViewById(R.id.externalmemory);
        externalMemoryCard = (LinearLayout) findViewById(R.id.externalmemory1);

        musicSizeText = (TextView) findViewById(R.id.textmusic_allsize);
        imageSizeText = (TextView) findViewById(R.id.textimage_allsize);
        videoSizeText = (TextView) findViewById(R.id.textvideo_allsize);
        documentSizeText = (TextView) findViewById(R.id.textdocuments_allsize);
        downloadSizeText = (TextView) findViewById(R.id.textdownload_allsize);
        appsSizeText = (TextView) findViewById(R.id.textapps_allsize);

        TextView tv1 = (TextView) findViewById(R.id.textView_image);
        tv1.setTypeface(typeface);
        TextView tv2 = (TextView) findViewById(R.id.textView_video);
        tv2.setTypeface(typeface);
        TextView tv3 = (TextView) findViewById(R.id.textView_audio);
        tv3.setTypeface(typeface);
        TextView tv4 = (TextView) findViewById(R.id.textView_download);
        tv4.setTypeface(typeface);
        TextView tv5 = (TextView) findViewById(R.id.textView_docs);
        tv5.setTypeface(typeface);
        TextView tv6 = (TextView) findViewById(R.id.textView_apps);
        tv6.setTypeface(typeface);

        TextView tv7 = (TextView) findViewById(R.id.txt_phone);
        tv7.setTypeface(typeface);

        // Same ids as internalUsedSpaceText and internalFreeSpaceText above; these lines only set
        // their typeface again.
        TextView tv8 = (TextView) findViewById(R.id.textViewUsedSpacein);
        tv8.setTypeface(typeface);
        TextView tv9 = (TextView) findViewById(R.id.textViewFreeSpacein);
        tv9.setTypeface(typeface);

        TextView tv10 = (TextView) findViewById(R.id.txt_sdcard);
        tv10.setTypeface(typeface);

        TextView tv11 = (TextView) findViewById(R.id.textViewUsedSpacesd);
        tv11.setTypeface(typeface);

        TextView tv12 = (TextView) findViewById(R.id.textViewFreeSpacesd);
        tv12.setTypeface(typeface);

    }


    /**
     * Public with a single View parameter, the form that a layout onClick attribute calls; it
     * opens a screen chosen by the clicked view's id and ignores other ids.
     */
    public void onClick(View view) {

        if (view.getId() == R.id.imageViewImages) {
            Intent intent2 = new Intent();
            intent2.setAction(Intent.ACTION_VIEW);// Show the view page
            intent2.setType("image/*");
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        } else if (view.getId() == R.id.imageViewMusic) {
            Intent intent = new Intent(getApplicationContext(), KBMusicActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.imageViewVideos) {
            Intent intent = new Intent(getApplicationContext(), KBVideosActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.imageViewDownload) {
            Intent intent = new Intent(getApplicationContext(), KBDownloadActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.imageViewFavorite) {
            Intent intent = new Intent(KBFileManagerActivity.this, KBFavoriesActivity.class);
            // Forwards the current text of the document count; if the document scan has not
            // finished, this is whatever text the view holds from the layout.
            intent.putExtra("doc_count", favouriteCountText.getText().toString().trim());
            startActivity(intent);

        } else if (view.getId() == R.id.imageViewApps) {
            Intent intent = new Intent(getApplicationContext(), KBAppsActivity.class);
            startActivity(intent);


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbfile_manager);
        // The static context has to be set before fileCountAndSizeCal below starts tasks that read
        // it.
        context = getApplicationContext();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // Binding happens after the typeface is created because bindViews applies it.
        bindViews();
        //back button
        backArrowView = findViewById(R.id.imageView_backArrow);
        backArrowView.setVisibility(View.VISIBLE);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView customTitleView = (TextView) findViewById(R.id.custom_title);//application title
        customTitleView.setTypeface(typeface);
        customTitleView.setVisibility(View.GONE);
        TextView customTitleMemorySpaceAnalyser = (TextView) findViewById(R.id.custom_title_space_analyser);
        customTitleMemorySpaceAnalyser.setVisibility(View.VISIBLE);
        customTitleMemorySpaceAnalyser.setTypeface(typeface);


        // On Android 13 and above the media permissions are requested and the scans start at once;
        // below that, scans start here only when both storage permissions are already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //request permissions for Tiramisu
            requestPermissionTIRAMISU();
            //get files count and size
            fileCountAndSizeCal();
        } else {
            if (checkPermission()) {
                //get files count and size
                fileCountAndSizeCal();

            } else {
                //if permission is not granted
                Log.d("ImageSizes", "checkPermission");
                // Below Tiramisu the scans are skipped when permission is missing.
                // onRequestPermissionsResult starts them after a grant.
                requestPermission();
            }
        }

        // Restore values from sharedPreferences.
        SharedPreferences preferencesFeatureInfo = getBaseContext().getSharedPreferences(FEATURE_INFO, 0);
        // Defaults to "" when nothing is stored, which never equals a formatted date, so the
        // dialog stays hidden until a value is written.
        String infodialogspaceanaly = preferencesFeatureInfo.getString("infodialog_spaceanaly_info", "");
        //get the current date
        java.util.Calendar c = java.util.Calendar.getInstance();
        Date dateobj = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Formats today's date in the device locale, e.g. the 9th of March would give "09-03-"
        // followed by the four-digit year.
        String formattedDate = df.format(dateobj);
        if (infodialogspaceanaly.equalsIgnoreCase(formattedDate)) {
            showFeatureDetailDialog();
        }
    }

    //this will open storage activity
    public void onLayoutClick(View v) {
        // Both branches map the same ids to the same screens: internal ids open
        // KBInternalActivity, external ids open KBExternalActivity, and any other id does nothing.
        if (Build.VERSION.SDK_INT > 29) { // if version is above Q then
            if (v.getId() == R.id.internalmemory || v.getId() == R.id.internalmemory1) {
                //display internal memory details
                Intent intent = new Intent(getApplicationContext(), KBInternalActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.externalmemory || v.getId() == R.id.externalmemory1) {
                //display external memory details
                Intent intent = new Intent(getApplicationContext(), KBExternalActivity.class);
                startActivity(intent);
            }
        } else { // android version Q or below
            if (v.getId() == R.id.internalmemory || v.getId() == R.id.internalmemory1) {
                Intent intent = new Intent(getApplicationContext(), KBInternalActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.externalmemory || v.getId() == R.id.externalmemory1) {
                Intent intent = new Intent(getApplicationContext(), KBExternalActivity.class);
                startActivity(intent);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Acts only on PERMISSION_REQUEST_CODE with results present; indexes 0 and 1 follow the
        // order of requestPermission, read first and then write.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            // These local booleans shadow the static imports of the same names inside this block.
            boolean READ_EXTERNAL_STORAGE = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean WRITE_EXTERNAL_STORAGE = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (READ_EXTERNAL_STORAGE && WRITE_EXTERNAL_STORAGE) {
                // Both granted: the scans that onCreate skipped start now.
                fileCountAndSizeCal();
                Log.d(MyApplication.TAG, "onRequestPermissionsResult: all permission granted.");
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A true rationale means the user denied without blocking future prompts, so
                    // the same request is made again; otherwise nothing starts and the counts stay
                    // unset.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //show used and free space of memory on resume of the activity
        //Internal Memory
        externalStoragePath = System.getenv("EXTERNAL_STORAGE");
        availableInternalSpace = KBMemoryData.getAvailableInternalMemorySize(externalStoragePath);
        internalFreeSpaceParts = availableInternalSpace.split("\\s+");

        totalInternalSpace = KBMemoryData.getTotalInternalMemorySize(externalStoragePath);
        internalTotalSpaceParts = totalInternalSpace.split("\\s+");

        // replace swaps every comma in one pass, so the loop body runs at most once; the shown
        // text then uses a dot as its decimal mark.
        while (availableInternalSpace.contains(",")) {
            availableInternalSpace = availableInternalSpace.replace(",", ".");
        }
        internalFreeSpaceText.setText("Free Space: " + availableInternalSpace);
        while (totalInternalSpace.contains(",")) {
            totalInternalSpace = totalInternalSpace.replace(",", ".");
        }

        internalUsedSpaceText.setText("Total Space: " + totalInternalSpace);

        // Tints the bar's progress drawable with a green colour before the maximum is set.
        internalProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#00AE59"),
                PorterDuff.Mode.SRC_IN);
        // Worked example: a total of "64,00 GB" gives part "64,00", then "64.00", and the cast
        // truncates it to a maximum of 64.
        String internalTotalSpace = internalTotalSpaceParts[0];
        while (internalTotalSpace.contains(",")) {
            internalTotalSpace = internalTotalSpace.replace(",", ".");
        }
        internalProgressBar.setMax((int) Double.parseDouble(internalTotalSpace));

        // The Handler is created on the main thread, so the posted update runs there; the new
        // thread only posts it and then sleeps, which delays nothing on screen.
        final Handler m_handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String internalFreeSpace = internalFreeSpaceParts[0];
                        while (internalFreeSpace.contains(",")) {
                            internalFreeSpace = internalFreeSpace.replace(",", ".");
                        }
                        // Progress is max minus free, e.g. max 64 with free "12,5" becomes 12.5,
                        // truncated to 12, giving progress 52; only the numbers are compared, not
                        // the units.
                        internalProgressBar.setProgress(internalProgressBar.getMax() - (int) Double.parseDouble(internalFreeSpace));
                        internalProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#00AE59"),
                                PorterDuff.Mode.SRC_IN);

                    }
                });
                try {//this is to show progress
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        //External Memory

        DiskHelper df = new DiskHelper(2);

        // Refreshed on every resume, so a volume mounted while the activity was in the background
        // is picked up.
        storageDirectories = getStorageDirectories();
        boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        Environment.isExternalStorageRemovable();

        // Holds one entry per volume; fewer than two means no secondary volume, and the external
        // card is hidden in the else branch.
        File[] dirs = ContextCompat.getExternalFilesDirs(this, null);
        if (dirs.length >= 2) {
            for (int i = 0; i < dirs.length; ++i) {
                File dir = dirs[i];
                // A volume that is not available gives a null entry, which is skipped; if the
                // entry at index 1 is null the external card keeps its old content.
                if (null == dir) {
                    continue;
                }
                // the second entry belongs to the removable storage
                if (i == 1) {
                    File[] listFiles = null;
                    // Uses the first path from getStorageDirectories, or this entry's volume root
                    // when it returned none.
                    File extDirs = new File(storageDirectories.length > 0 ? storageDirectories[0] : dir.getPath().split("/Android")[0]);
                    String sdcardPath = extDirs.toString();
                    if (sdcardPath == null) {
                        boolean mExternalStorageAvailable;
                        String state1 = Environment.getExternalStorageState();

                        if (Environment.MEDIA_MOUNTED.equals(state1)) {
                            mExternalStorageAvailable = true;
                        } else {
                            mExternalStorageAvailable = false;
                        }
                        if (mExternalStorageAvailable) {

                            extDirs = getExternalFilesDir(null);

                        } else {
                            extDirs = getFilesDir();
                        }
                        String[] seperatedExtDir = extDirs.toString().split("\\/");
                        String firstStr = seperatedExtDir[1];

                        sdcardPath = "/" + firstStr + "/";
                        File path = new File(sdcardPath);
                        listFiles = path.listFiles();
                        for (File file : listFiles) {

                            sdcardPath = listFiles[0].toString();
                        }

                    }
                    // Total and free figures for the chosen volume are read from KBMemoryData as
                    // "<number> <unit>" strings.
                    totalExternalSpace = KBMemoryData.getTotalExternalMemorySize(sdcardPath);
                    externalTotalSpaceParts = totalExternalSpace.split("\\s+");
                    // The total string has the same "<number> <unit>" form; a decimal comma in the
                    // number part is read as a dot, as for the internal figures.
                    double results = Double.parseDouble(externalTotalSpaceParts[0].replace(",", "."));
                    // Split on whitespace like the total, so part 0 is the number and part 1, if
                    // present, is the unit.
                    availableExternalSpace = KBMemoryData.getAvailableExternalMemorySize(sdcardPath);
                    externalFreeSpaceParts = availableExternalSpace.split("\\s+");

                    externalFreeSpaceText.setText("Free Space: " + availableExternalSpace);
                    externalUsedSpaceText.setText("Total Space: " + totalExternalSpace);


                    // Saves the volume's total and free space strings in MyAccntPrefs under
                    // ExternalTotalSpace and ExternalFreeSpace.
                    SharedPreferences myAccountPref = getSharedPreferences("MyAccntPrefs", 0);
                    SharedPreferences.Editor sdEditor = myAccountPref.edit();

                    String sdTotalSpace = KBMemoryData.getTotalExternalSpace(sdcardPath);
                    String sdAvailableSpace = KBMemoryData.getFreeExternalSpace(sdcardPath);

                    sdEditor.putString("ExternalTotalSpace", sdTotalSpace);
                    sdEditor.putString("ExternalFreeSpace", sdAvailableSpace);

                    // commit writes synchronously on the main thread before the bar is drawn.
                    sdEditor.commit();

                    //SD Progressbar
                    double data = Double.parseDouble(externalFreeSpaceParts[0].replace(",", "."));
                    double data1 = Double.parseDouble(externalTotalSpaceParts[0].replace(",", "."));
                    double usedsize1 = 0.0;
                    int maximum = 0;
                    int progress = 0;
                    final Handler handler = new Handler();
                    // The maximum is the total times 100, so progress keeps two decimal places,
                    // e.g. a total of 29.7 gives a maximum of 2970.
                    double sample = (data1 * 100);
                    // The same difference is taken for KB, MB or GB. If none of these units is
                    // present, the used size stays 0 and the bar shows empty. When free and total
                    // use different units, the used share comes from the volume's byte counts.
                    if (availableExternalSpace.contains("KB")) {
                        usedsize1 = data1 - data;
                    }
                    if (availableExternalSpace.contains("MB")) {
                        usedsize1 = data1 - data;
                    }
                    if (availableExternalSpace.contains("GB")) {
                        usedsize1 = data1 - data;
                    }
                    // Worked example with different units: a total of 29.7, 1000 blocks in all and
                    // 30 available gives 29.7 × 970 / 1000 = 28.809, so progress is 2880.
                    if (externalFreeSpaceParts.length > 1 && externalTotalSpaceParts.length > 1
                            && !externalFreeSpaceParts[1].equals(externalTotalSpaceParts[1])) {
                        StatFs sdStat = new StatFs(sdcardPath);
                        usedsize1 = data1 * (sdStat.getBlockCountLong() - sdStat.getAvailableBlocksLong()) / (double) sdStat.getBlockCountLong();
                    }
                    // Worked example with the same units: free "10.5 GB" and total "29.7 GB" give
                    // used 19.2, a maximum of 2970 and progress 1920, about 65 percent full.
                    maximum = (int) sample;
                    progress = (int) ((usedsize1) * 100);

                    externalProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#00AE59"),
                            PorterDuff.Mode.SRC_IN);
                    externalProgressBar.setMax(maximum);

                    // Copied into a final local so the posted runnable can read it.
                    final int finalProgress1 = progress;
                    // As for the internal bar, the thread only posts the update to the main-thread
                    // handler and then sleeps off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    externalProgressBar.setProgress(finalProgress1);
                                    externalProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#00AE59"),
                                            PorterDuff.Mode.SRC_IN);

                                }
                            });
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        } else {//hide external phone layouts
            // With a single volume the external section, its card and its bar are all hidden.
            externalMemoryLayout.setVisibility(View.GONE);
            externalMemoryCard.setVisibility(View.GONE);
            externalProgressBar.setVisibility(View.GONE);

        }

    }


}
