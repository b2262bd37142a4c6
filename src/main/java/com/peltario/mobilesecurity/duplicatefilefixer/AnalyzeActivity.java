/*
 * Runs a duplicate-file scan for one scan type, shows the duplicates in a list and deletes the
 * ones the user picks. The scan type comes from the launching intent or from shared preferences
 * and is held in mPath. AnalizeTask lists the matching files, hashes each with MD5 and groups
 * paths by hash; in each group of two or more, the oldest file is the original and the rest are
 * pre-selected duplicates. mResultDuplicateFiles, selectedFiles, undeletedFiles and the static
 * Constant.FILE_TOTAL_SIZE are shared by the scan, the menu actions, the long-click dialog and
 * DeleteFilesTask. Deletion tries File.delete first and then a persisted Storage Access Framework
 * tree grant, which onCreate and onActivityResult request for the SD card.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autovalue.shaded.org.apache.commons.lang.ArrayUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.peltario.mobilesecurity.R;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import static android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION;
import static android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Activity that owns the scan results and the list UI. It implements the dialog show, cancel and
 * dismiss listener interfaces with empty handlers. Every list it shows is a DuplicateFilesAdapter
 * built over one of the MyFile lists below, and each adapter it creates is given mItemListener so
 * long-clicks keep opening the compare dialog.
 */
public class AnalyzeActivity extends AppCompatActivity implements OnShowListener, OnCancelListener, OnDismissListener {
    static final String TAG = AnalyzeActivity.class.getSimpleName();
    /**
     * Name of the folder under the external storage root where onCreate writes the exception
     * message if setup fails.
     */
    public static final String TEST_DIRECTORY = "DFF";
    /**
     * Request code shared by the runtime permission request in requestAppPermissions and by both
     * tree-access launches, ACTION_OPEN_DOCUMENT_TREE and the volume access intent.
     * onActivityResult matches on it and acts only on RESULT_OK.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 2;
    DuplicateFilesAdapter mAdapter;
    /**
     * Kept in a field so each adapter re-created after a single delete, a select-all or a
     * deselect-all gets the same long-click handling.
     */
    private DuplicateFilesAdapter.onClickListner mItemListener;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager recyclerLayoutManager;
    /**
     * Duplicates found by the scan: every member of each hash group except the oldest. It is
     * filled on the background thread and sorted by MyFile.MyFileSize. onItemLongClick indexes
     * into it by position, and deletions remove entries from it.
     */
    ArrayList<MyFile> mResultDuplicateFiles = new ArrayList<>();
    /**
     * The oldest file of each hash group, added only when that file is not empty. onItemLongClick
     * finds the original of a duplicate here by an equal MD5 string.
     */
    List<MyFile> mResultDuplicateFilesOriginal = new ArrayList<>();
    /**
     * Files still to be shown after a bulk delete: the unselected ones split off by the Delete
     * button, plus any file whose deletion failed. DeleteFilesTask.onPostExecute hands this list
     * to the adapter.
     */
    ArrayList<MyFile> undeletedFiles = new ArrayList<>();
    /**
     * Files chosen for deletion. The scan fills it with every duplicate, and the Delete button
     * rebuilds it from the adapter's selection flags before DeleteFilesTask walks through it and
     * shrinks it.
     */
    ArrayList<MyFile> selectedFiles = new ArrayList<>();
    LinearLayout updateLayout, updateLayout1;
    TextView selectedCountText, totalCountText, totalSizeText;
    ActionBar actionBar;
    Typeface typeface;
    Context mContext = this;
    /**
     * Bytes freed by the current DeleteFilesTask run. It is reset when the run starts and shown in
     * the freed-space dialog.
     */
    private long totalDeleteSize;
    /**
     * Byte sum of duplicate lengths from the scan. The select-all and sort menu actions also
     * recompute it.
     */
    private long totalSize;
    /**
     * Maps an MD5 string to the paths of all files with that hash. Each path list is kept sorted
     * oldest first by lastModified. AnalizeTask builds it and analize clears it.
     */
    private Map<String, ArrayList<String>> mAllFiles = new HashMap<>();
    /**
     * Scroll position saved before the menu replaces the adapter, so the list can be scrolled back
     * to it.
     */
    int firstVisiblePosition;
    private RelativeLayout lay_rel_duplicate;
    /**
     * Scan type key compared against Constant.IMAGE, DOCUMENT, AUDIO, VIDEO and SCANAll, not a
     * filesystem path. It chooses the action bar title, the files scanned and which confirm-dialog
     * branch runs.
     */
    private String mPath;
    private Button deleteFiles;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Held so onDestroy can dismiss the analyze dialog and the delete progress dialog if they are
     * still showing.
     */
    private AlertDialog mAnalyzeDialog;
    private ProgressDialog mDeleteProgressDialog;
    private MaterialDialog mAnimatedDialog;

    /**
     * Wraps a file that could not be deleted in a MyFile via UtilityMethods.getMyFile and adds it
     * to undeletedFiles, so it stays in the list DeleteFilesTask shows afterwards.
     */
    final void addUndeletedFile(File fileToDelete) {
        MyFile myFile = UtilityMethods.getMyFile(fileToDelete);
        undeletedFiles.add(myFile);
    }

    /**
     * Resets the per-scan state and starts a new AnalizeTask, which fills the lists again off the
     * UI thread.
     */
    private void analize() {
        mAllFiles.clear();
        mResultDuplicateFiles.clear();
        selectedFiles.clear();
        // The adapter is notified so its rows are redrawn after the clears. This needs mAdapter to
        // be non-null, which is why onCreate builds the adapter before calling analize.
        mAdapter.notifyDataSetChanged();
        // The constructor stores this activity as mContext. The value 1 is the id the task posts
        // its notification under, so each scan updates the same notification.
        AnalizeTask analizeTask = new AnalizeTask(mContext, "Search Duplicates", 1);
        analizeTask.execute();
    }

    /**
     * Returns the files of one scan type, internal storage first and then the SD card; for SCANAll
     * it returns the four single types joined. An exception from a lookup is printed, and the
     * array built so far is returned, which is null if the failure came before arrTemp was set. An
     * unknown scan type also gives null, and AnalizeTask stops on null.
     */
    private File[] getAllFiles(String scanType) {
        java.io.File[] arrInternalDocuments, arrInternalImages, arrInternalVideos, arrInternalAudios;
        int sdkInt = Build.VERSION.SDK_INT;

        java.io.File[] arrTemp = null;
        // Only the mounted state of primary external storage is checked here. The SD card arrays
        // are fetched only while it reports MEDIA_MOUNTED.
        boolean SdCardPresent = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        try {
            if (scanType.equals(Constant.IMAGE)) {
                arrInternalImages = UtilityMethods.getInternalStorageImages(mContext);
                Log.d(TAG, "arrInternalImages: COUNT " + arrInternalImages.length);
                File[] arrSDCard = new File[]{};
                if (SdCardPresent) {
                    // On API 26 and 27 the SD card part stays empty, so only internal storage is
                    // scanned there. onCreate likewise launches no tree-access intent on those
                    // versions and requests runtime storage permissions instead.
                    if (sdkInt == 26 || sdkInt == 27) {
                        arrSDCard = new File[]{};
                    } else {
                        arrSDCard = UtilityMethods.getSdCardImages(mContext);
                    }
                    Log.d(TAG, "arrSdCardImages: COUNT " + arrSDCard.length);
                }
                // ArrayUtils.addAll returns a new array with the internal entries first and the SD
                // card ones after them. The cast to File[] holds because the result takes the
                // first array's component type. A null internal array throws at its length log
                // above and ends in the catch.
                arrTemp = (File[]) ArrayUtils.addAll(arrInternalImages, arrSDCard);

            } else if (scanType.equals(Constant.DOCUMENT)) {
                arrInternalDocuments = UtilityMethods.getInternalStorageDocuments(mContext);
                Log.d(TAG, "arrInternalDocuments: COUNT " + arrInternalDocuments.length);
                File[] arrSDCard = new File[]{};
                if (SdCardPresent) {
                    if (sdkInt == 26 || sdkInt == 27) {
                        arrSDCard = new File[]{};
                    } else {
                        arrSDCard = UtilityMethods.getSdCardDocuments(mContext);
                    }
                    Log.d(TAG, "arrSdCardDuplicateDocuments: COUNT " + arrSDCard.length);
                }
                arrTemp = (File[]) ArrayUtils.addAll(arrInternalDocuments, arrSDCard);

            } else if (scanType.equals(Constant.AUDIO)) {
                arrInternalAudios = UtilityMethods.getInternalStorageAudio(mContext);
                Log.d(TAG, "arrInternalAudios: COUNT " + arrInternalAudios.length);
                File[] arrSDCard = new File[]{};
                if (SdCardPresent) {
                    if (sdkInt == 26 || sdkInt == 27) {
                        arrSDCard = new File[]{};
                    } else {
                        arrSDCard = UtilityMethods.getSdCardAudios(mContext);
                    }
                    Log.d(TAG, "arrSdCardAudios: COUNT " + arrSDCard.length);
                }
                arrTemp = (File[]) ArrayUtils.addAll(arrInternalAudios, arrSDCard);

            } else if (scanType.equals(Constant.VIDEO)) {
                arrInternalVideos = UtilityMethods.getInternalStorageVideo(mContext);
                Log.d(TAG, "arrInternalVideos: COUNT " + arrInternalVideos.length);
                File[] arrSDCard = new File[]{};
                if (SdCardPresent) {
                    if (sdkInt == 26 || sdkInt == 27) {
                        arrSDCard = new File[]{};
                    } else {
                        arrSDCard = UtilityMethods.getSdCardVideos(mContext);
                    }
                    Log.d(TAG, "arrSdCardVideos: COUNT " + arrSDCard.length);
                }
                arrTemp = (File[]) ArrayUtils.addAll(arrInternalVideos, arrSDCard);

            } else if (scanType.equals(Constant.SCANAll)) {

                File[] arrAllDuplicateImages, arrAllDuplicateDocuments, arrAllDuplicateAudios, arrAllDuplicateVideos;

                // Each type is fetched by a recursive call, so SCANAll follows the same SD card
                // rules. Each type also returns null on its own failure.
                arrAllDuplicateImages = getAllFiles(Constant.IMAGE);
                arrAllDuplicateDocuments = getAllFiles(Constant.DOCUMENT);
                arrAllDuplicateAudios = getAllFiles(Constant.AUDIO);
                arrAllDuplicateVideos = getAllFiles(Constant.VIDEO);

                // Null parts are skipped in both the length sum and the copy. Example: 10 images,
                // a null document array, 3 audio files and 5 videos give a totalLength of 18. The
                // copies fill indexes 0 to 9, 10 to 12 and 13 to 17, with currentIndex advancing
                // by each part's length.
                int totalLength = 0;
                if (arrAllDuplicateImages != null) {
                    totalLength += arrAllDuplicateImages.length;
                }
                if (arrAllDuplicateDocuments != null) {
                    totalLength += arrAllDuplicateDocuments.length;
                }
                if (arrAllDuplicateAudios != null) {
                    totalLength += arrAllDuplicateAudios.length;
                }
                if (arrAllDuplicateVideos != null) {
                    totalLength += arrAllDuplicateVideos.length;
                }

                arrTemp = new File[totalLength];
                int currentIndex = 0;
                if (arrAllDuplicateImages != null) {
                    System.arraycopy(arrAllDuplicateImages, 0, arrTemp, currentIndex, arrAllDuplicateImages.length);
                    currentIndex += arrAllDuplicateImages.length;
                }
                if (arrAllDuplicateDocuments != null) {
                    System.arraycopy(arrAllDuplicateDocuments, 0, arrTemp, currentIndex, arrAllDuplicateDocuments.length);
                    currentIndex += arrAllDuplicateDocuments.length;
                }
                if (arrAllDuplicateAudios != null) {
                    System.arraycopy(arrAllDuplicateAudios, 0, arrTemp, currentIndex, arrAllDuplicateAudios.length);
                    currentIndex += arrAllDuplicateAudios.length;
                }
                if (arrAllDuplicateVideos != null) {
                    System.arraycopy(arrAllDuplicateVideos, 0, arrTemp, currentIndex, arrAllDuplicateVideos.length);
                }
            }
        } catch (Exception e) {
            // Inside SCANAll, a failure in one single-type lookup is caught in that recursive
            // call, so the other types are still merged.
            e.printStackTrace();
        }
        return arrTemp;
    }

    /**
     * Finds a writable DocumentFile through the app's persisted tree grants, for files that
     * File.delete cannot remove. Only the first grant whose full path is a prefix of the file's
     * path is tried. The method returns the document found there if it exists and is writable;
     * otherwise, or when no grant covers the file, it returns null.
     */
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        List<UriPermission> persistedUris = context.getContentResolver().getPersistedUriPermissions();
        String basePath;
        DocumentFile baseDocFile, file1;
        for (UriPermission persistedUriPermission : persistedUris) {
            //Get Document file for current permission
            Uri baseUri = persistedUriPermission.getUri();
            baseDocFile = DocumentFile.fromTreeUri(context, baseUri);

            //Get path where SAF should be granted
            basePath = FileUtil.getFullPathFromTreeUri(baseUri, context);

            //Check if permission is for any (parent) directory or the file to delete
            if (basePath != null && file.getAbsolutePath().startsWith(basePath)) {
                //Build path to file
                ArrayList<String> parentPaths = new ArrayList<>();
                // Walks up from the file to the grant's root, collecting names child first. With a
                // root of base and a file base/a/b.jpg, the list ends as [b.jpg, a].
                while (!basePath.equals(file.getAbsolutePath())) {
                    String name = file.getName();
                    parentPaths.add(name);
                    file = file.getParentFile();
                }

                //Get document file through tree
                file1 = null;
                if (baseDocFile != null) {
                    // An empty name list means the file is the grant root itself. Otherwise the
                    // names are replayed from the end of the list. In the example, findFile("a")
                    // runs on the root and then findFile("b.jpg") runs on that result.
                    if (parentPaths.size() == 0) {
                        file1 = DocumentFile.fromTreeUri(context, baseDocFile.getUri());
                    } else {
                        for (int i = parentPaths.size() - 1; i >= 0; i--) {
                            if (file1 == null) {
                                file1 = baseDocFile.findFile(parentPaths.get(i));
                            } else {
                                file1 = file1.findFile(parentPaths.get(i));
                            }
                        }
                    }
                }

                //Check if file is found and can be written
                if (file1 != null && file1.canWrite()) {
                    return file1;
                } else {
                    return null;
                }
            }
        }
        //Did not find any persisted uri that contained the file to delete
        return null;
    }

    /**
     * Checks the runtime READ_EXTERNAL_STORAGE grant through the base context. hasWritePermissions
     * does the same for WRITE_EXTERNAL_STORAGE.
     */
    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED);
    }

    /**
     * Asks for both storage permissions in one request, unless both are already granted.
     */
    private void requestAppPermissions() {
        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_OPEN_DOCUMENT_TREE);
    }

    /**
     * Sets the action bar title with a TypefaceSpan covering every character, so the whole title
     * draws in the bundled Roboto font. actionBar must be set before this is called.
     */
    private void setCustomTitle(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new UtilityMethods.TypefaceSpan(this, "Roboto-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
    }

    /**
     * Builds a micro-size thumbnail from the video at the path; the compare dialog uses it as the
     * preview.
     */
    public Bitmap createVideoThumbNail(final String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    /**
     * Handles the tree-access result. Nothing runs when data is null, not even the superclass
     * call. With the matching request code and RESULT_OK, API 23 keeps the grant only if the
     * picked tree is the SD card.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode,
                                    int resultCode, @Nullable Intent data) {
        if (data != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                if ((requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE) && (resultCode == RESULT_OK)) {
                    boolean sameSdCard = false;
                    try {
                        // The first removable storage root is taken as the SD card. Matching its
                        // lastModified against the picked tree's lastModified is the test that the
                        // user chose that card's root. Any failure, such as an empty storage list,
                        // leaves sameSdCard false and shows the message in a toast.
                        File f = (File) UtilityMethods.getRemovabeStorages(mContext).get(0);
                        DocumentFile documentFile = DocumentFile.fromTreeUri(mContext, Objects.requireNonNull(data.getData()));
                        sameSdCard = documentFile != null && documentFile.lastModified() == f.lastModified();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (sameSdCard) {
                        // Persisting read and write access keeps the grant across restarts.
                        // getDocumentFileIfAllowedToWrite and the check in onCreate read it later.
                        getContentResolver().takePersistableUriPermission(
                                data.getData(), FLAG_GRANT_READ_URI_PERMISSION | FLAG_GRANT_WRITE_URI_PERMISSION);

                        DocumentFile documentFile = DocumentFile.fromTreeUri(this, data.getData());
                        Log.d(TAG, "onActivityResult: " + (documentFile != null ? documentFile.getName() : null));
                    }
                    // Returns without the superclass call once the API 23 request is handled,
                    // whether or not the grant was kept.
                    return;
                }
            } else {
                // Other versions persist whatever tree the picker or the volume access intent
                // returned, without checking which storage it belongs to.
                if ((requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE) && (resultCode == RESULT_OK)) {
                    try {
                        Uri uri = data.getData();
                        if (null != uri) {
                            grantUriPermission(getPackageName(),
                                    uri, FLAG_GRANT_WRITE_URI_PERMISSION | FLAG_GRANT_READ_URI_PERMISSION);
                            // Only the read and write bits present on the result intent are
                            // persisted. Asking takePersistableUriPermission for more than was
                            // granted throws, and the catch turns that into a toast.
                            final int takeFlags = data.getFlags() & (FLAG_GRANT_WRITE_URI_PERMISSION | FLAG_GRANT_READ_URI_PERMISSION);
                            ContentResolver resolver = getContentResolver();
                            resolver.takePersistableUriPermission(uri, takeFlags);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Builds the views, reads the scan type, starts the scan, wires the Delete button, asks for SD
     * card access and installs the long-click handler, in that order. A failure in the main try
     * block is printed and its message written to a file. The code after the block still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_analyze);
        // The same Roboto typeface is applied to the counters here and to every text in the
        // compare dialog.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        lay_rel_duplicate = findViewById(R.id.lay_rel_duplicate);
        updateLayout = findViewById(R.id.updatelayout);
        updateLayout1 = findViewById(R.id.updatelayout1);
        selectedCountText = findViewById(R.id.txtSelectedCount);
        selectedCountText.setTypeface(typeface);
        totalCountText = findViewById(R.id.txtTotalCount);
        totalCountText.setTypeface(typeface);
        totalSizeText = findViewById(R.id.txtTotalSize);
        totalSizeText.setTypeface(typeface);

        try {
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The shimmer placeholder runs while the scan works; onPostExecute stops it and hides
            // it.
            mShimmerViewContainer.startShimmerAnimation();

            Intent intent = getIntent();  //get the intent from the sender activity
            // The extra carries a scan type key. Each known key picks its action bar title, with
            // SCANAll showing OTHER_TITLE; any other value sets no title.
            mPath = intent.getStringExtra(Constant.DIRECTORY_PATH);

            actionBar = getSupportActionBar();
            if (mPath != null) {
                // The key is stored so that a later launch without the extra can recover it in the
                // else branch below.
                UtilityMethods.storeMpathInPref(mContext, mPath);
                /*see what type of scan is started */
                if (mPath.equals(Constant.IMAGE)) {
                    String title = Constant.IMAGE_TITLE;
                    setCustomTitle(title);
                } else if (mPath.equals(Constant.DOCUMENT)) {
                    String title = Constant.DOCS_TITLE;
                    setCustomTitle(title);
                } else if (mPath.equals(Constant.AUDIO)) {
                    String title = Constant.AUDIO_TITLE;
                    setCustomTitle(title);
                } else if (mPath.equals(Constant.VIDEO)) {
                    String title = Constant.VIDEO_TITLE;
                    setCustomTitle(title);
                } else if (mPath.equals(Constant.SCANAll)) {
                    String title = Constant.OTHER_TITLE;
                    setCustomTitle(title);
                }
            } else {
/*if mPath is null the path is read from shared preferences*/
                SharedPreferences sharedPreferences = getApplicationContext().
                        getSharedPreferences("my_prefs", MODE_PRIVATE);
                // If the preferences hold nothing either, mPath stays null, no scan starts and the
                // list stays empty.
                mPath = sharedPreferences.getString("mPath", null);
            }

            deleteFiles = findViewById(R.id.button);
            recyclerView = findViewById(R.id.recycler_view);
            Log.e("mResultDuplicateFiles.size()", String.valueOf(mResultDuplicateFiles));

            /* call the adapter class and send the duplicate file list in adapler to populate recyclerview */
            mAdapter = new DuplicateFilesAdapter(mContext, mResultDuplicateFiles);

            // The scan starts only when a scan type is known, and only after the adapter exists,
            // because analize notifies the adapter before launching the task. The RecyclerView
            // receives the adapter just after this. The results are only shown from onPostExecute.
            if (mPath != null) {
/* method to call for which scan type is click for finding the duplicates*/
                analize();
            }
            recyclerLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(recyclerLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Records the starting scroll position. A layout manager that is not set gives 0.
            firstVisiblePosition = manager != null ? manager.findFirstVisibleItemPosition() : 0;
        } catch (Exception e) {
            // Setup errors are written to a file named AnalyzeActivity in the TEST_DIRECTORY
            // folder of external storage; the folder is created if absent. A failure to write
            // there is only printed.
            e.printStackTrace();
            String result = e.getMessage();
            if (!result.isEmpty()) {
                File root = new File(Environment.getExternalStorageDirectory() + "/" + TEST_DIRECTORY);
                if (!root.exists()) {
                    root.mkdirs();
                }
                try {
                    File gpxFile = new File(root, "AnalyzeActivity");
                    FileWriter writer = new FileWriter(gpxFile);
                    writer.append(result);
                    writer.flush();
                    writer.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

/*Delete button event click*/
        deleteFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Splits the adapter's current list by selection flag into new selectedFiles and
                // undeletedFiles lists. DeleteFilesTask deletes the first list and shows the
                // second when it finishes.
                List<MyFile> list = mAdapter.getSelectedDuplicateFilesList();
                AnalyzeActivity.this.selectedFiles = new ArrayList<>();
                AnalyzeActivity.this.undeletedFiles = new ArrayList<>();
                for (MyFile file : list) {
                    if (file.isSelected()) {
                        AnalyzeActivity.this.selectedFiles.add(file);
                    } else {
                        AnalyzeActivity.this.undeletedFiles.add(file);
                    }
                }
                // When anything is selected, the dialog title gives the count and the summed
                // on-disk length, for example 3 Files of size followed by UtilityMethods.getSize
                // of the byte total. Lengths are read from disk at this point, and a file that is
                // already gone adds 0.
                if (selectedFiles.size() > 0) {
                    int count = AnalyzeActivity.this.selectedFiles.size();
                    long size = 0L;
                    for (MyFile file : AnalyzeActivity.this.selectedFiles) {
                        File f = new File(file.getFilePath());
                        size = size + f.length();
                    }
                    String totalSize = UtilityMethods.getSize(size);
                    String message = count + " Files of size " + totalSize;
                    // Each of the five known scan types builds the same non-cancelable animated
                    // confirm dialog. A scan type that matches none of them shows nothing.
                    if (mPath.equals(Constant.IMAGE)) {
                        mAnimatedDialog =
                                new MaterialDialog.Builder(AnalyzeActivity.this).setTitle(message)
                                        .setMessage("Are you sure want to delete this file?")
                                        .setCancelable(false)
                                        .setPositiveButton("Delete", R.drawable.ic_delete, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                // The confirm dialog is dismissed before the task
                                                // starts; the task shows its own progress dialog in
                                                // onPreExecute.
                                                dialogInterface.dismiss();
                                                DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
                                                deleteFilesTask.execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setAnimation("delete_anim.json")
                                        .build();
                        mAnimatedDialog.show();

                    } else if (mPath.equals(Constant.DOCUMENT)) {
                        mAnimatedDialog =
                                new MaterialDialog.Builder(AnalyzeActivity.this).setTitle(message)
                                        .setMessage("Are you sure want to delete this file?")
                                        .setCancelable(false)
                                        .setPositiveButton("Delete", R.drawable.ic_delete, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
                                                deleteFilesTask.execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setAnimation("delete_anim.json")
                                        .build();
                        mAnimatedDialog.show();

                    } else if (mPath.equals(Constant.AUDIO)) {
                        mAnimatedDialog =
                                new MaterialDialog.Builder(AnalyzeActivity.this).setTitle(message)
                                        .setMessage("Are you sure want to delete this file?")
                                        .setCancelable(false)
                                        .setPositiveButton("Delete", R.drawable.ic_delete, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
                                                deleteFilesTask.execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setAnimation("delete_anim.json")
                                        .build();
                        mAnimatedDialog.show();

                    } else if (mPath.equals(Constant.VIDEO)) {
                        mAnimatedDialog =
                                new MaterialDialog.Builder(AnalyzeActivity.this).setTitle(message)
                                        .setMessage("Are you sure want to delete this file?")
                                        .setCancelable(false)
                                        .setPositiveButton("Delete", R.drawable.ic_delete, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
                                                deleteFilesTask.execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setAnimation("delete_anim.json")
                                        .build();
                        mAnimatedDialog.show();

                    } else if (mPath.equals(Constant.SCANAll)) {
                        mAnimatedDialog =
                                new MaterialDialog.Builder(AnalyzeActivity.this).setTitle(message)
                                        .setMessage("Are you sure want to delete this file?")
                                        .setCancelable(false)
                                        .setPositiveButton("Delete", R.drawable.ic_delete, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
                                                deleteFilesTask.execute();
                                            }
                                        })
                                        .setNegativeButton("Cancel", R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setAnimation("delete_anim.json")
                                        .build();
                        mAnimatedDialog.show();

                    }
                } else {
                    // When nothing is selected, a plain alert asks the user to select first, and
                    // nothing is deleted.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AnalyzeActivity.this.mContext, R.style.SelectDialogDf);
                    builder.setMessage(Constant.SELECT_FIRST);
                    builder.setCancelable(false);
                    builder.setPositiveButton(Constant.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });
        // Requests SD card write access once at startup, when external storage is mounted and a
        // removable path is found. API 23 opens the system tree picker unless a persisted write
        // grant already points at the card. Other versions call takeCardUriPermission for a
        // non-empty path, which launches nothing on API 26 and 27, so those two versions only get
        // the runtime permission request.
        boolean SdCardPresent1 = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String sdCardPaths = UtilityMethods.getExternalStoragePath(mContext, true);

        if (SdCardPresent1) {
            if (sdCardPaths != null) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    boolean sameSdCard = false;
                    try {
                        List<UriPermission> persistedUris = mContext.getContentResolver().getPersistedUriPermissions();
                        File f = (File) UtilityMethods.getRemovabeStorages(mContext).get(0);
                        Iterator<UriPermission> allPer = persistedUris.iterator();
                        while (allPer.hasNext()) {
                            UriPermission p = allPer.next();
                            // Read-only grants are skipped. A write grant counts only if its
                            // tree's lastModified equals the card root's, the same identity test
                            // onActivityResult uses.
                            if (p.isWritePermission()) {
                                DocumentFile documentFile = DocumentFile.fromTreeUri(mContext, p.getUri());
                                if (documentFile == null || documentFile.lastModified() != f.lastModified()) {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                            sameSdCard = true;
                            break;
                        }
                        // no writable grant for the SD card yet, so ask for one
                        if (!sameSdCard) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                        requestAppPermissions();
                    }
                    if (!sdCardPaths.isEmpty()) {
                        takeCardUriPermission(sdCardPaths);
                    }
                }
            }
        }
        // Shared long-click handler, installed on the first adapter and re-installed on every
        // adapter built later. Its bitmap and imageView fields belong to the compare dialog opened
        // most recently.
        mAdapter.setOnItemClickListener(mItemListener = new DuplicateFilesAdapter.onClickListner() {
            Bitmap bitmap;
            ImageView imageView;

            // Loads the decoded bitmap into the dialog's preview with Glide's memory and disk
            // caches turned off. The image placeholder shows while loading and on error; setVideo
            // does the same with the video placeholder.
            void setImage(Bitmap image) {
                Glide.with(mContext).load(image).placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }

            void setVideo(Bitmap image) {
                Glide.with(mContext).load(image).placeholder(R.drawable.video_placeholder)
                        .error(R.drawable.video_placeholder).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }

/*on Click on Recycler view item*/
            @Override
            public void onItemClick(int i, View view) {
            }

            // Opens a dialog comparing the long-clicked duplicate with its original. The duplicate
            // is looked up by position in mResultDuplicateFiles. A bad position is logged and
            // leaves every duplicate value null, so no original matches and no dialog opens.
            @Override
            public void onItemLongClick(int i, View view) {
/*see the long click the position on duplicates files list*/
                MyFile myFile1 = null;
                try {
                    myFile1 = mResultDuplicateFiles.get(i);
                } catch (Exception e) {
                    Log.d(TAG, "onItemLongClick: Position = " + i);
                    e.printStackTrace();
                }
                String path1 = (myFile1 != null) ? myFile1.getFilePath() : null;
                final String path = path1;
                String name = myFile1 != null ? myFile1.getFileName() : null;
                String size = myFile1 != null ? myFile1.getFileSize() : null;
                boolean selected = myFile1 != null && myFile1.isSelected();
                // The MD5 string links the duplicate to its original in
                // mResultDuplicateFilesOriginal. A dialog opens for each original with an equal
                // hash.
                String id = myFile1 != null ? myFile1.getFileMD5() : null;
/*find the original of the long clicked duplicate and show both in a dialog*/
                for (MyFile myFile : mResultDuplicateFilesOriginal) {
                    if (id != null && id.equals(myFile.getFileMD5())) {
                        String fileType = myFile.getFileType();
                        final String nameOriginal = myFile.getFileName();
                        final String path21 = myFile.getFilePath();
                        String sizeOriginal = myFile.getFileSize();
/*show the dialog view for the image view,open video view
on click of recycler view*/
                        AlertDialog.Builder builder = new AlertDialog.Builder(AnalyzeActivity.this.mContext, R.style.DeleteDialogDf);
                        // The dialog starts on the original: its name, path and size fill the
                        // texts, and the Original button is at full opacity.
                        LayoutInflater inflater = getLayoutInflater();
                        View alertDialogue = inflater.inflate(R.layout.alert_dialog_original, null);
                        final TextView title = alertDialogue.findViewById(R.id.textViewDialogTitle);
                        final ImageView icon = alertDialogue.findViewById(R.id.imageViewIcon);
                        imageView = alertDialogue.findViewById(R.id.imageViewFull);
                        ImageView close = alertDialogue.findViewById(R.id.icon_close);
                        final TextView titleMedia = alertDialogue.findViewById(R.id.textViewTitle);
                        titleMedia.setTypeface(typeface);
                        final TextView pathMedia = alertDialogue.findViewById(R.id.textViewPath);
                        pathMedia.setTypeface(typeface);
                        final TextView sizeMedia = alertDialogue.findViewById(R.id.textViewSize);
                        sizeMedia.setTypeface(typeface);
                        final Button original = alertDialogue.findViewById(R.id.buttonOriginal);
                        final Button duplicate = alertDialogue.findViewById(R.id.buttonDuplicate);
                        Button deleteBtn = alertDialogue.findViewById(R.id.buttonDelete);
                        original.setAlpha((float) 1.0);

                        // Only images and videos get a preview, decoded straight from the file
                        // path. Audio and documents get only a type icon, and an unknown type gets
                        // no icon.
                        if (fileType.equals(Constant.IMAGE)) {
                            icon.setImageResource(R.drawable.ic_image);
                            imageView.setVisibility(View.VISIBLE);
                            bitmap = BitmapFactory.decodeFile(path21);
                            setImage(bitmap);
                        } else if (fileType.equals(Constant.AUDIO)) {
                            icon.setImageResource(R.drawable.ic_music);
                        } else if (fileType.equals(Constant.VIDEO)) {
                            icon.setImageResource(R.drawable.ic_video);
                            imageView.setVisibility(View.VISIBLE);
                            bitmap = createVideoThumbNail(path21);
                            setVideo(bitmap);
                        } else if (fileType.equals(Constant.DOCUMENT)) {
                            icon.setImageResource(R.drawable.ic_docs);
                        }
                        titleMedia.setText(nameOriginal);
                        pathMedia.setText(path21);
                        sizeMedia.setText(sizeOriginal);
                        builder.setView(alertDialogue);
                        builder.setCancelable(false);
                        AlertDialog deleteDialog = builder.create();
                        deleteDialog.show();
/*back key closes the dialog*/
                        deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Every key event is consumed while the dialog is up, so only Back
                                // has an effect, and it closes the dialog.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        });

                        // Reference the anonymous listeners below use to close the compare dialog.
                        final AlertDialog deleteDialog2 = deleteDialog;

                        // A swipe in any of the four directions over the dialog's content closes
                        // it, as does the close icon.
                        SwipeListenerInterface sl = new SwipeListenerInterface() {
                            @Override
                            public void onBottomToTopSwipe(View v) {
                                deleteDialog2.dismiss();
                            }

                            @Override
                            public void onLeftToRightSwipe(View v) {
                                deleteDialog2.dismiss();
                            }

                            @Override
                            public void onRightToLeftSwipe(View v) {
                                deleteDialog2.dismiss();
                            }

                            @Override
                            public void onTopToBottomSwipe(View v) {
                                deleteDialog2.dismiss();
                            }
                        };
                        alertDialogue.setOnTouchListener(new SwipeListener(sl));

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog2.dismiss();
                            }
                        });
/*switch the dialog between the duplicate and the original*/
                        duplicate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Switches the texts and preview to the duplicate and dims the
                                // Original button to half opacity. The Original button's handler
                                // below switches everything back to the original.
                                original.setAlpha(0.5f);
                                duplicate.setAlpha(1.0f);
                                title.setText(R.string.duplicate_file);
                                title.setTypeface(typeface);
                                titleMedia.setText(name);
                                titleMedia.setTypeface(typeface);
                                pathMedia.setText(path);
                                pathMedia.setTypeface(typeface);
                                sizeMedia.setText(size);
                                sizeMedia.setTypeface(typeface);
                                if (fileType.equals(Constant.IMAGE)) {
                                    bitmap = BitmapFactory.decodeFile(path);
                                    setImage(bitmap);
                                } else if (fileType.equals(Constant.VIDEO)) {
                                    bitmap = createVideoThumbNail(path);
                                    setVideo(bitmap);
                                }
                            }
                        });
                        original.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                original.setAlpha(1.0f);
                                duplicate.setAlpha(0.5f);
                                title.setText(R.string.original_file);
                                title.setTypeface(typeface);
                                titleMedia.setText(nameOriginal);
                                titleMedia.setTypeface(typeface);
                                pathMedia.setText(path21);
                                pathMedia.setTypeface(typeface);
                                sizeMedia.setText(sizeOriginal);
                                sizeMedia.setTypeface(typeface);
                                if (fileType.equals(Constant.IMAGE)) {
                                    bitmap = BitmapFactory.decodeFile(path21);
                                    setImage(bitmap);
                                } else if (fileType.equals(Constant.VIDEO)) {
                                    bitmap = createVideoThumbNail(path21);
                                    setVideo(bitmap);
                                }
                            }
                        });
/*to delete duplicates or original*/
                        deleteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens a second, cancelable dialog that offers to delete either
                                // the original or the duplicate. Both handlers close this dialog
                                // and the compare dialog when they finish.
                                AlertDialog.Builder builder = new AlertDialog.Builder(AnalyzeActivity.this.mContext, R.style.DeleteDialogDf);
                                LayoutInflater inflater = getLayoutInflater();
                                View alertDialogue = inflater.inflate(R.layout.delete_from_alert_dialog, null);
                                final Button deleteOriginal = alertDialogue.findViewById(R.id.buttonDeleteOriginal);
                                final Button deleteDuplicate = alertDialogue.findViewById(R.id.buttonDeleteDuplicate);
                                builder.setView(alertDialogue);
                                builder.setCancelable(true);
                                AlertDialog deleteFromDialog = builder.create();
                                deleteFromDialog.show();

                                deleteOriginal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Deletes the original file at path21 with
                                            // File.delete. If the file is still there afterwards,
                                            // the Storage Access Framework fallback below is
                                            // tried.
                                            final File file = new File(path21);
                                            long size = file.length();
                                            boolean result = file.delete();
                                            if (result) {
                                                if (selected) {
                                                    Constant.FILE_TOTAL_SIZE = Constant.FILE_TOTAL_SIZE - size;
                                                }
                                                ArrayList<MyFile> list = mResultDuplicateFiles;
                                                for (MyFile myFile : list) {
                                                    if (myFile.getFilePath().equals(path)) {
                                                        mResultDuplicateFiles.remove(myFile);
                                                        break;
                                                    }
                                                }
                                                mAdapter.notifyItemRemoved(i);
                                                AnalyzeActivity.this.mAdapter = new DuplicateFilesAdapter(mContext,
                                                        mResultDuplicateFiles);
                                                AnalyzeActivity.this.mAdapter.setOnItemClickListener(mItemListener);
                                                recyclerView.setAdapter(AnalyzeActivity.this.mAdapter);
                                                AnalyzeActivity.this.mAdapter.notifyDataSetChanged();
                                                String updateString = UtilityMethods.getSize(Constant.FILE_TOTAL_SIZE);
                                                selectedFiles.clear();
                                                undeletedFiles.clear();
                                                list = mResultDuplicateFiles;
                                                for (MyFile myFile : list) {
                                                    if (myFile.isSelected()) {
                                                        selectedFiles.add(myFile);
                                                    } else {
                                                        undeletedFiles.add(myFile);
                                                    }
                                                }
                                                String selectedFileSize = String.valueOf(selectedFiles.size());
                                                String totalFileSize = String.valueOf(mResultDuplicateFiles.size());

                                                updateData(selectedFileSize, totalFileSize, updateString);
                                            }
                                            boolean exists = file.exists();
                                            // The fallback runs only when the plain delete failed
                                            // and the file still exists. Without a covering
                                            // writable grant the DocumentFile is null and nothing
                                            // is deleted.
                                            if (!result && exists) {
                                                try {
                                                    DocumentFile documentFile = AnalyzeActivity.getDocumentFileIfAllowedToWrite(file, mContext);
                                                    boolean deleted = false;
                                                    if (documentFile != null && documentFile.exists()) {
                                                        deleted = documentFile.delete();
                                                        if (deleted) {
                                                            Log.i(TAG, "Delete successful :" + file.getName());
                                                        } else {
                                                            Log.i(TAG, "Delete unsuccessful" + file.getName());
                                                            AnalyzeActivity.this.addUndeletedFile(file);
                                                        }
                                                    }
                                                    if (deleted) {
                                                        if (selected) {
                                                            Constant.FILE_TOTAL_SIZE = Constant.FILE_TOTAL_SIZE - size;
                                                        }
                                                        ArrayList<MyFile> list = mResultDuplicateFiles;
                                                        for (MyFile myFile : list) {
                                                            if (myFile.getFilePath().equals(path)) {
                                                                mResultDuplicateFiles.remove(myFile);
                                                                break;
                                                            }
                                                        }
                                                        mAdapter.notifyItemRemoved(i);
                                                        AnalyzeActivity.this.mAdapter = new DuplicateFilesAdapter(mContext,
                                                                mResultDuplicateFiles);
                                                        AnalyzeActivity.this.mAdapter.setOnItemClickListener(mItemListener);
                                                        recyclerView.setAdapter(AnalyzeActivity.this.mAdapter);
                                                        AnalyzeActivity.this.mAdapter.notifyDataSetChanged();
                                                        String updateString = UtilityMethods.getSize(Constant.FILE_TOTAL_SIZE);
                                                        selectedFiles.clear();
                                                        undeletedFiles.clear();
                                                        list = mResultDuplicateFiles;
                                                        for (MyFile myFile : list) {
                                                            if (myFile.isSelected()) {
                                                                selectedFiles.add(myFile);
                                                            } else {
                                                                undeletedFiles.add(myFile);
                                                            }
                                                        }
                                                        String selectedFileSize = String.valueOf(selectedFiles.size());
                                                        String totalFileSize = String.valueOf(mResultDuplicateFiles.size());
                                                        updateData(selectedFileSize, totalFileSize, updateString);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Both dialogs close whatever the outcome, including after
                                        // an exception.
                                        deleteFromDialog.dismiss();
                                        deleteDialog2.dismiss();
                                    }
                                });
                                deleteDuplicate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Deletes the long-clicked duplicate, first with
                                            // File.delete and then, if the file still exists,
                                            // through a persisted tree grant.
                                            File file = new File(path);
                                            long size = file.length();
                                            boolean result = file.delete();
                                            if (result) {
                                                // The size leaves the selected total only if the
                                                // duplicate was selected, since FILE_TOTAL_SIZE
                                                // counts selected files. For a selected 2,048-byte
                                                // file, a total of 10,240 drops to 8,192.
                                                if (selected) {
                                                    Constant.FILE_TOTAL_SIZE = Constant.FILE_TOTAL_SIZE - size;
                                                }
                                                // The duplicate's entry is found by path and
                                                // removed. The loop stops at the first match, so the
                                                // removal inside the for-each does not disturb the
                                                // iteration.
                                                ArrayList<MyFile> list = mResultDuplicateFiles;
                                                for (MyFile myFile : list) {
                                                    if (myFile.getFilePath().equals(path)) {
                                                        mResultDuplicateFiles.remove(myFile);
                                                        break;
                                                    }
                                                }
                                                mAdapter.notifyItemRemoved(i);
                                                // A new adapter over the shortened list replaces the
                                                // old one and gets mItemListener again, so
                                                // long-clicks keep working.
                                                AnalyzeActivity.this.mAdapter = new DuplicateFilesAdapter(mContext,
                                                        mResultDuplicateFiles);
                                                AnalyzeActivity.this.mAdapter.setOnItemClickListener(mItemListener);
                                                recyclerView.setAdapter(AnalyzeActivity.this.mAdapter);
                                                AnalyzeActivity.this.mAdapter.notifyDataSetChanged();
                                                String updateString = UtilityMethods.getSize(Constant.FILE_TOTAL_SIZE);
                                                selectedFiles.clear();
                                                undeletedFiles.clear();
                                                // selectedFiles and undeletedFiles are rebuilt from
                                                // the remaining entries, so the counters and any
                                                // later bulk delete see the current selection.
                                                list = mResultDuplicateFiles;
                                                for (MyFile myFile : list) {
                                                    if (myFile.isSelected()) {
                                                        selectedFiles.add(myFile);
                                                    } else {
                                                        undeletedFiles.add(myFile);
                                                    }
                                                }
                                                String selectedFileSize = String.valueOf(selectedFiles.size());
                                                String totalFileSize = String.valueOf(mResultDuplicateFiles.size());

                                                // The counts and the remaining selected size go to
                                                // updateData, which shows the empty state once no
                                                // duplicates are left.
                                                updateData(selectedFileSize, totalFileSize, updateString);
                                            }
                                            boolean exists = file.exists();
                                            if (!result && exists) {
                                                try {
                                                    // Uses a persisted tree grant when the file survived
                                                    // File.delete. A failed document delete records the
                                                    // file in undeletedFiles; on success the same list
                                                    // update as above runs.
                                                    DocumentFile documentFile = AnalyzeActivity.getDocumentFileIfAllowedToWrite(file, mContext);
                                                    boolean deleted = false;
                                                    if (documentFile != null && documentFile.exists()) {
                                                        deleted = documentFile.delete();
                                                        if (deleted) {
                                                            Log.i(TAG, "Delete successful :" + file.getName());
                                                        } else {
                                                            Log.i(TAG, "Delete unsuccessful" + file.getName());
                                                            AnalyzeActivity.this.addUndeletedFile(file);
                                                        }
                                                    }
                                                    if (deleted) {
                                                        if (selected) {
                                                            Constant.FILE_TOTAL_SIZE = Constant.FILE_TOTAL_SIZE - size;
                                                        }
                                                        ArrayList<MyFile> list = mResultDuplicateFiles;
                                                        for (MyFile myFile : list) {
                                                            if (myFile.getFilePath().equals(path)) {
                                                                mResultDuplicateFiles.remove(myFile);
                                                                break;
                                                            }
                                                        }
                                                        mAdapter.notifyItemRemoved(i);
                                                        AnalyzeActivity.this.mAdapter = new DuplicateFilesAdapter(mContext,
                                                                mResultDuplicateFiles);
                                                        AnalyzeActivity.this.mAdapter.setOnItemClickListener(mItemListener);
                                                        recyclerView.setAdapter(AnalyzeActivity.this.mAdapter);
                                                        AnalyzeActivity.this.mAdapter.notifyDataSetChanged();
                                                        String updateString = UtilityMethods.getSize(Constant.FILE_TOTAL_SIZE);
                                                        selectedFiles.clear();
                                                        undeletedFiles.clear();
                                                        list = mResultDuplicateFiles;
                                                        for (MyFile myFile : list) {
                                                            if (myFile.isSelected()) {
                                                                selectedFiles.add(myFile);
                                                            } else {
                                                                undeletedFiles.add(myFile);
                                                            }
                                                        }
                                                        String selectedFileSize = String.valueOf(selectedFiles.size());
                                                        String totalFileSize = String.valueOf(mResultDuplicateFiles.size());
                                                        updateData(selectedFileSize, totalFileSize, updateString);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        deleteFromDialog.dismiss();
                                        deleteDialog2.dismiss();
                                    }
                                });
                            }
                        });
                        // Tapping the preview opens a full-screen viewer for images or a player
                        // for videos, passing the duplicate's path.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent1;
                                if (fileType.equals(Constant.IMAGE)) {
                                    intent1 = new Intent(AnalyzeActivity.this, FullscreenActivity.class);
                                    intent1.putExtra("imagePath", path);
                                    startActivity(intent1);
                                } else if (fileType.equals(Constant.VIDEO)) {
                                    intent1 = new Intent(AnalyzeActivity.this, VideoPlayActivity.class);
                                    intent1.putExtra("videoPath", path);
                                    startActivity(intent1);
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Inflates the menu whose select, deselect and sort items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.more_tab_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses the analyze and delete progress dialogs if they are still referenced, so they are
     * not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAnalyzeDialog != null) {
            mAnalyzeDialog.dismiss();
            mAnalyzeDialog = null;
        }
        if (mDeleteProgressDialog != null) {
            mDeleteProgressDialog.dismiss();
            mDeleteProgressDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Handles the select and sort menu items on the adapter's current list and refreshes the
     * counters. Each branch works on a copy of that list. The scroll position is recorded first so
     * that a replaced adapter can be scrolled back to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        ArrayList<MyFile> newResultDuplicateFiles;
        ArrayList<MyFile> selected = mAdapter.getSelectedDuplicateFilesList();
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        firstVisiblePosition = manager != null ? manager.findFirstVisibleItemPosition() : 0;
        switch (id) {
            case R.id.selectAll:
                newResultDuplicateFiles = new ArrayList<>();
                totalSize = 0L;
                Constant.FILE_TOTAL_SIZE = 0L;
                // Marks every file selected and sums all their lengths. For files of 1,000, 2,000
                // and 500 bytes, totalSize and FILE_TOTAL_SIZE become 3,500 and the selected count
                // is 3.
                for (MyFile file : new ArrayList<>(selected)) {
                    File f = new File(file.getFilePath());
                    totalSize += f.length();
                    if (!file.isSelected()) {
                        file.setSelected(true);
                    }
                    newResultDuplicateFiles.add(file);
                }
                Constant.FILE_TOTAL_SIZE = totalSize;
                // A new adapter over the marked list replaces the old one. The shared listener is
                // re-attached and the list is scrolled back to firstVisiblePosition.
                recyclerView.removeAllViews();
                mAdapter = new DuplicateFilesAdapter(mContext, newResultDuplicateFiles);
                mAdapter.setOnItemClickListener(mItemListener);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(firstVisiblePosition);
                String updateString = UtilityMethods.getSize(totalSize);
                String selectedFileSize = String.valueOf(newResultDuplicateFiles.size());
                // The total count still comes from mResultDuplicateFiles, not from the adapter's
                // list.
                String totalFileSize = String.valueOf(mResultDuplicateFiles.size());
                updateData(selectedFileSize, totalFileSize, updateString);

                return true;

            case R.id.deselectAll:

                newResultDuplicateFiles = new ArrayList<>();
                ArrayList<MyFile> deselected = new ArrayList<>(selected);
                // This local selectedFiles hides the field. Its scope runs to the end of the
                // switch, so the sort cases below also assign this local rather than the field.
                ArrayList<MyFile> selectedFiles = new ArrayList<>();

                // Clears every selection flag and shows the same files in a new adapter.
                // FILE_TOTAL_SIZE drops to 0, and the selected count reported is 0, the size of
                // the still-empty newResultDuplicateFiles.
                for (MyFile file : new ArrayList<>(deselected)) {
                    if (file.isSelected()) {
                        file.setSelected(false);
                    }
                    selectedFiles.add(file);
                }
                recyclerView.removeAllViews();
                mAdapter = new DuplicateFilesAdapter(mContext, selectedFiles);
                mAdapter.setOnItemClickListener(mItemListener);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(firstVisiblePosition);
                Constant.FILE_TOTAL_SIZE = 0L;
                String updateString2 = UtilityMethods.getSize(0L);
                String selectedFileSize2 = String.valueOf(newResultDuplicateFiles.size());
                String totalFileSize2 = String.valueOf(mResultDuplicateFiles.size());
                updateData(selectedFileSize2, totalFileSize2, updateString2);

                return true;

            case R.id.sortByName:
                // Assigns the local list declared in the deselectAll case, so the field
                // selectedFiles is left unchanged here.
                selectedFiles = new ArrayList<>();
                totalSize = 0L;
                Constant.FILE_TOTAL_SIZE = 0L;
                newResultDuplicateFiles = new ArrayList<>(selected);

                // Sorts a copy with MyFile.MyFileName and recounts the selection from each file's
                // flag, summing only selected lengths into FILE_TOTAL_SIZE. Unlike select-all, the
                // data goes to the existing adapter through setData.
                Collections.sort(newResultDuplicateFiles, MyFile.MyFileName);
                for (MyFile file : newResultDuplicateFiles) {
                    File f = new File(file.getFilePath());
                    if (file.isSelected()) {
                        totalSize += f.length();
                        selectedFiles.add(file);
                    }
                }
                Constant.FILE_TOTAL_SIZE = totalSize;
                mAdapter.setData(newResultDuplicateFiles);

                String updateString3 = UtilityMethods.getSize(totalSize);
                String selectedFileSize3 = String.valueOf(selectedFiles.size());
                String totalFileSize3 = String.valueOf(newResultDuplicateFiles.size());
                updateData(selectedFileSize3, totalFileSize3, updateString3);

                return true;

            case R.id.sortBySize:
                selectedFiles = new ArrayList<>();
                totalSize = 0L;
                Constant.FILE_TOTAL_SIZE = 0L;
                newResultDuplicateFiles = new ArrayList<>(selected);

                // Works the same way as sort by name, but orders by MyFile.MyFileSize, the order
                // the scan leaves mResultDuplicateFiles in.
                Collections.sort(newResultDuplicateFiles, MyFile.MyFileSize);
                for (MyFile file : newResultDuplicateFiles) {
                    File f = new File(file.getFilePath());
                    if (file.isSelected()) {
                        totalSize += f.length();
                        selectedFiles.add(file);
                    }
                }
                Constant.FILE_TOTAL_SIZE = totalSize;
                mAdapter.setData(newResultDuplicateFiles);
                String updateString4 = UtilityMethods.getSize(totalSize);
                String selectedFileSize4 = String.valueOf(selectedFiles.size());
                String totalFileSize4 = String.valueOf(newResultDuplicateFiles.size());
                updateData(selectedFileSize4, totalFileSize4, updateString4);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // The shimmer stops while the activity is paused and restarts on resume. After the scan
        // the view is GONE, so the restart is not visible.
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mShimmerViewContainer.startShimmerAnimation();
        super.onResume();
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Asks for access to the storage volume that holds the path, through
     * StorageVolume.createAccessIntent, on API 24 and up except 26 and 27. The result returns to
     * onActivityResult under REQUEST_CODE_OPEN_DOCUMENT_TREE. If there is no volume or no intent,
     * nothing is launched.
     */
    public void takeCardUriPermission(String path) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.N) {
            File mFile = new File(path);
            StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = mStorageManager.getStorageVolume(mFile);
            Intent intent = null;
            if (volume != null) {
                intent = volume.createAccessIntent(null);
            }
            if (intent != null && sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1) {
                try {
                    // If no activity handles the intent, the error is shown in a toast.
                    startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the selected count, the total count and the size text, or the empty state when the
     * total count string is exactly "0". The test is on text, so callers pass String.valueOf of a
     * list size.
     */
    public void updateData(String selectedFileSize, String totalFileSize, String updateString) {
        if (!totalFileSize.equalsIgnoreCase("0")) {
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout1.setVisibility(View.VISIBLE);
            selectedCountText.setText(selectedFileSize);
            totalCountText.setText(totalFileSize);
            totalSizeText.setText(updateString);
        } else {
            lay_rel_duplicate.setVisibility(View.VISIBLE);
            deleteFiles.setVisibility(View.INVISIBLE);
            updateLayout.setVisibility(View.INVISIBLE);
            updateLayout1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Background scan. onPreExecute posts a notification and shows the progress dialog, and
     * doInBackground hashes and groups the files. onProgressUpdate moves the bar and the
     * notification, and onPostExecute fills the list and marks the notification completed. As an
     * inner class it writes the activity's lists and totals directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class AnalizeTask extends AsyncTask<Void, Integer, Void> {
        TextView progressText;
        ProgressBar progressBar;
        int percent;
        private String mTitle;
        private int mId;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;

        /**
         * The task has no context field of its own, so this assignment sets the activity's
         * mContext.
         */
        AnalizeTask(Context context, String title, int id) {
            mContext = context;
            mTitle = title;
            mId = id;
        }

        /**
         * On API 26 and up a notification must name an existing channel, so the high-importance
         * channel is created before the builder below uses its id. On older versions
         * NotificationCompat ignores the channel id.
         */
        private void initNotification() {
            Log.d(TAG, "initNotification: ........................");
            mNotifyManager = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel("Channel_01", "Channel",
                        importance);
                notificationChannel.setDescription("This is my channel");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(
                        new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setShowBadge(false);
                mNotifyManager.createNotificationChannel(notificationChannel);
            }
            mBuilder = new NotificationCompat.Builder(mContext,
                    "Channel_01");
            mBuilder.setSmallIcon(R.drawable.noti).setContentTitle(
                    mTitle).setContentText("Start").setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                    .setOngoing(false);
        }

        /**
         * Marks the notification completed and posts it under mId, replacing the progress
         * notification.
         */
        private void setCompletedNotification() {
            Log.d(TAG, "setCompletedNotification: ........................");
            mBuilder.setSmallIcon(R.drawable.noti).setContentTitle(
                    mTitle).setContentText("Completed");
            Intent notificationIntent = new Intent();
            int flags;
            // Above API 30 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
            // Older versions use FLAG_NO_CREATE, with which getActivity returns null when no
            // matching PendingIntent exists. The notification then has no tap action.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_NO_CREATE;
            }
            PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                    notificationIntent, flags);
            mBuilder.setContentIntent(intent);
            mNotifyManager.notify(mId, mBuilder.build());
        }

        private void setProgressNotification() {
            Log.d(TAG, "setProgressNotification: ........................");
            mBuilder.setContentTitle(mTitle)
                    .setContentText("Analyzing in progress").setSmallIcon(R.drawable.noti);
        }

        /**
         * Posts the initial Started notification, with the same content-intent flags as
         * setCompletedNotification.
         */
        private void setStartedNotification() {
            Log.d(TAG, "setStartedNotification: ........................");
            mBuilder.setSmallIcon(R.drawable.noti).setContentTitle(
                    mTitle).setContentText("Started");
            Intent notificationIntent = new Intent();
            int flags;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                flags = PendingIntent.FLAG_NO_CREATE;
            }
            PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                    notificationIntent, flags);
            mBuilder.setContentIntent(intent);
            mNotifyManager.notify(mId, mBuilder.build());
        }

        /**
         * Shows a determinate bar out of 100 with the percent in the text, reposted under the same
         * id.
         */
        private void updateProgressNotification(int incr) {
            Log.d(TAG, "updateProgressNotification: ........................");
            mBuilder.setProgress(100, incr, false)
                    .setContentText("Completed: " + incr + "%");
            mNotifyManager.notify(mId, mBuilder.build());
        }

        /**
         * Lists the files for mPath, hashes each one and groups paths by hash. Every group of two
         * or more becomes one original plus selected duplicates. Any exception is logged and ends
         * the scan with the results added so far.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                int filesProcessed = 0;
                int lastProgress = 0;
                java.io.File[] allfiles;
                int total;
                allfiles = getAllFiles(mPath);
                total = allfiles != null ? allfiles.length : 0;
                // A null from getAllFiles ends the scan with no results. An empty array skips the
                // loop, so the percent division never sees a zero total.
                if (allfiles == null) {
                    return null;
                }
                for (java.io.File file : allfiles) {
                    filesProcessed++;
                    if (file != null) {
                        // Directories and null entries produce no hash but still count toward
                        // filesProcessed.
                        if (file.isDirectory()) {
                            continue;
                        }
                        // Files for which MD5.calculateMD5 returns null are left out of every
                        // group.
                        String md5 = MD5.calculateMD5(file);
                        if (md5 != null) {
                            if (!mAllFiles.containsKey(md5)) {
                                ArrayList<String> filesList = new ArrayList<>();
                                mAllFiles.put(md5, filesList);
                            }
                            ArrayList<String> filesList = mAllFiles.get(md5);
                            if (filesList != null)
                                filesList.add(file.getPath());
                            // Each group is re-sorted by lastModified after every insert, so its
                            // first path is the oldest; the sort is stable, so ties keep insertion
                            // order. For paths modified at times 300, 100 and 200, the order
                            // becomes 100, 200, 300.
                            Collections.sort(filesList, new Comparator<String>() {
                                @Override
                                public int compare(String filePath1, String filePath2) {
                                    File f1 = new File(filePath1);
                                    File f2 = new File(filePath2);
                                    return Long.compare(f1.lastModified(), f2.lastModified());
                                }
                            });
                        }
                    }
                    // Integer percent of the array processed so far. For 250 files, the 5th file
                    // gives 5*100/250 = 2. Null entries and directories still advance filesProcessed,
                    // so the percent reaches 100 at the end.
                    percent = ((filesProcessed) * 100) / total;
                    // Progress is published only when percent passes lastProgress, which is then
                    // set two above it. Publishing 1 sets lastProgress to 3, so the next publish
                    // happens at 4 and the one after at 7, which limits dialog and notification
                    // updates.
                    if (percent > lastProgress) {
                        lastProgress = percent + 2;
                        publishProgress(percent);
                    }
                }
                // Groups with a single path have no duplicate and are skipped.
                for (String key : mAllFiles.keySet()) {
                    ArrayList<String> list = mAllFiles.get(key);
                    if (list != null) {
                        if (list.size() > 1) {
                            for (int i = 0; i < list.size(); i++) {
                                File file = new File(list.get(i));
                                MyFile myFile = new MyFile();
                                myFile.setFileName(file.getName());
                                String filename = file.getName();
                                //set the file type (image, audio, video or document) from the extension
                                String fileType = filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".gif") ||
                                        filename.endsWith(".ico") || filename.endsWith(".tiff") ? Constant.IMAGE : filename.endsWith(".aac") ||
                                        filename.endsWith(".mp3") || filename.endsWith(".wav") || filename.endsWith(".ogg") ||
                                        filename.endsWith(".wma") ? Constant.AUDIO : filename.endsWith(".mp4") || filename.endsWith(".wmv") ||
                                        filename.endsWith(".mov") || filename.endsWith(".avi") ? Constant.VIDEO : Constant.DOCUMENT;
                                // The type is chosen by case-sensitive suffix. photo.jpg is IMAGE
                                // and clip.mov is VIDEO, while photo.JPG and notes.txt fall
                                // through to DOCUMENT.
                                myFile.setFileType(fileType);
                                // Index 0, the oldest path, becomes the original: it is unselected
                                // and stored only in mResultDuplicateFilesOriginal. Empty files
                                // are skipped in both branches, so a group made only of empty
                                // files yields nothing.
                                if (i == 0) {
                                    if (file.length() > 0) {
                                        myFile.setFileName(file.getName());
                                        String fileSize = UtilityMethods.getSize(file.length());
                                        myFile.setFileSize(fileSize);
                                        myFile.setFileSize1(file.length());
                                        myFile.setSelected(false);
                                        myFile.setFilePath(file.getPath());
                                        myFile.setFileMD5(key);
                                        myFile.setOriginal(true);
                                        mResultDuplicateFilesOriginal.add(myFile);
                                    }
                                } else {
                                    // Every later path becomes a duplicate. It is pre-selected,
                                    // added to mResultDuplicateFiles and selectedFiles, and its
                                    // length is added to totalSize. A group of an old 4,096-byte
                                    // original and two 4,096-byte copies gives two rows and adds
                                    // 8,192 to totalSize.
                                    if (file.length() > 0) {
                                        myFile.setFileName(file.getName());
                                        String fileSize = UtilityMethods.getSize(file.length());
                                        totalSize = totalSize + file.length();
                                        myFile.setFileSize(fileSize);
                                        myFile.setFileSize1(file.length());
                                        myFile.setSelected(true);
                                        myFile.setFilePath(file.getPath());
                                        myFile.setFileMD5(key);
                                        myFile.setOriginal(false);
                                        mResultDuplicateFiles.add(myFile);

                                        selectedFiles.add(myFile);
                                    }
                                }
                            }
                        }
                    }
                }
                // Duplicates are ordered by MyFile.MyFileSize, and the byte total is published to
                // Constant.FILE_TOTAL_SIZE, which later deletes and menu actions adjust.
                Collections.sort(mResultDuplicateFiles, MyFile.MyFileSize);
                Constant.FILE_TOTAL_SIZE = totalSize;
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }

            return null;
        }

        /**
         * Runs on the UI thread. It hides the analyze dialog and the shimmer, shows either the
         * empty state or the Delete button, refreshes the adapter and counters, and marks the
         * notification completed.
         */
        @Override
        protected void onPostExecute(Void b) {
            super.onPostExecute(b);
            Log.d(TAG, "onPostExecute: ...................");
            if (mAnalyzeDialog != null) {
                mAnalyzeDialog.dismiss();
            }
            if (mShimmerViewContainer != null) {
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
            }

            if (mResultDuplicateFiles.isEmpty()) {
                lay_rel_duplicate.setVisibility(View.VISIBLE);
                deleteFiles.setVisibility(View.INVISIBLE);
                updateLayout.setVisibility(View.INVISIBLE);
                updateLayout1.setVisibility(View.INVISIBLE);
            } else {
                deleteFiles.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            // The size shown is totalSize from this scan, the same value just published to
            // FILE_TOTAL_SIZE.
            String fsize = UtilityMethods.getSize(totalSize);
            String selectedFileSize = String.valueOf(selectedFiles.size());
            String totalFileSize = String.valueOf(mResultDuplicateFiles.size());
            updateData(selectedFileSize, totalFileSize, fsize);
            setCompletedNotification();

        }

        /**
         * Receives the throttled percent from doInBackground. progressBar and progressText exist
         * only because onPreExecute built the dialog first.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d(TAG, "onProgressUpdate: " + progress[0]);
            progressBar.setProgress(progress[0]);
            String page = percent + "% Complete";
            progressText.setText(page);
            int progress1 = progress[0];
            if (progress1 == 0) {
                setProgressNotification();
            }
            updateProgressNotification(progress1);
        }

        /**
         * Runs before doInBackground. It posts the Started notification, then shows a
         * non-cancelable dialog with an animated image, a bar out of 100 and a percent label. The
         * dialog stays up until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "onPreExecute: .....................");
            initNotification();
            setStartedNotification();

            AlertDialog.Builder transparent = new AlertDialog.Builder(AnalyzeActivity.this.mContext, R.style.TransparentProgressDialogDf);
            LayoutInflater inflater = getLayoutInflater();
            View alertDialogue = inflater.inflate(R.layout.alert_dialog_analyze_files, null);
            alertDialogue.setMinimumHeight(800);
            alertDialogue.setMinimumWidth(500);

            ImageView imageView = alertDialogue.findViewById(R.id.imageview_animation);
            progressBar = alertDialogue.findViewById(R.id.progress_horizontal);
            progressText = alertDialogue.findViewById(R.id.progress_percentage);
            progressBar.setMax(100);
            MyAnimation anim = new MyAnimation(imageView, 60);
            anim.setDuration(2000);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.INFINITE);
            imageView.startAnimation(anim);
            transparent.setView(alertDialogue);
            transparent.setCancelable(false);
            mAnalyzeDialog = transparent.create();
            mAnalyzeDialog.show();
            mShimmerViewContainer.startShimmerAnimation();
        }
    }

    /**
     * Deletes the files in selectedFiles in the background and then reports the freed space. Files
     * removed from disk leave both selectedFiles and mResultDuplicateFiles. Files that fail are
     * added to undeletedFiles, which becomes the adapter's data afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AnalyzeActivity.this.totalDeleteSize = 0L;
                Log.e("selectedFiles.size() :", String.valueOf(selectedFiles));
                // An explicit Iterator lets deleted entries be dropped with it.remove() during the
                // loop without a ConcurrentModificationException.
                for (Iterator<MyFile> it = selectedFiles.iterator(); it.hasNext();) {
                    MyFile file = it.next();
                    File f = new File(file.getFilePath());
                    // The length is read before deleting, since a deleted file reports 0. Deleting
                    // a 5,000-byte file adds 5,000 to totalDeleteSize and takes 5,000 off
                    // FILE_TOTAL_SIZE.
                    long size = f.length();
                    boolean result = f.delete();
                    if (result) {
                        AnalyzeActivity.this.totalDeleteSize = AnalyzeActivity.this.totalDeleteSize + size;
                        Constant.FILE_TOTAL_SIZE = Constant.FILE_TOTAL_SIZE - size;
                        AnalyzeActivity.this.mResultDuplicateFiles.remove(file);
                        it.remove();
                    }
                    boolean exists = f.exists();
                    // The tree-grant fallback runs only when the plain delete failed and the file
                    // is still on disk. A file whose delete reported failure but which no longer
                    // exists is counted neither as freed nor as undeleted.
                    if (!result && exists) {
                        try {
                            DocumentFile documentFile = AnalyzeActivity.getDocumentFileIfAllowedToWrite(f, mContext);
                            boolean deleted = false;
                            if (documentFile != null && documentFile.exists()) {
                                deleted = documentFile.delete();
                                if (deleted) {
                                    AnalyzeActivity.this.totalDeleteSize = AnalyzeActivity.this.totalDeleteSize + size;
                                    Log.i(TAG, "Delete successful :" + f.getName());
                                    Constant.FILE_TOTAL_SIZE = Constant.FILE_TOTAL_SIZE - size;
                                } else {
                                    Log.i(TAG, "Delete unsuccessful" + f.getName());
                                    AnalyzeActivity.this.addUndeletedFile(f);
                                }
                            }
                            if (deleted) {
                                AnalyzeActivity.this.mResultDuplicateFiles.remove(file);
                                it.remove();
                            } else {
                                AnalyzeActivity.this.addUndeletedFile(f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The file is still there, so it stays in the list. This block runs on
                            // the background thread, so the message is shown on the UI thread.
                            AnalyzeActivity.this.addUndeletedFile(f);
                            runOnUiThread(() -> Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception outside the per-file fallback stops the loop. The toast is posted
                // to the UI thread because this code runs in the background.
                runOnUiThread(() -> Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show());
            }
            return null;
        }

        /**
         * Shows the freed space in a dialog with a transparent window background, closed by its OK
         * button. It then puts undeletedFiles into the adapter and refreshes the counters from
         * what is left in selectedFiles and undeletedFiles.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String size = UtilityMethods.getSize(AnalyzeActivity.this.totalDeleteSize);
            AlertDialog.Builder builder = new AlertDialog.Builder(AnalyzeActivity.this.mContext, R.style.DeleteDialogDf);
            LayoutInflater inflater = getLayoutInflater();
            View alertDialogue = inflater.inflate(R.layout.alert_dialog_delete_freed, null);
            final AlertDialog dialog;
            Button okBtn = alertDialogue.findViewById(R.id.buttonOk);
            TextView totalSize1 = alertDialogue.findViewById(R.id.textViewDeleteSize);
            totalSize1.setText(size);
            builder.setCancelable(false);
            builder.setView(alertDialogue);
            dialog = builder.create();
            final Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            AnalyzeActivity.this.mAdapter.setData(undeletedFiles);
            // When no files are left to show, the screen switches to the empty state.
            if (undeletedFiles.size() == 0) {
                lay_rel_duplicate.setVisibility(View.VISIBLE);
                deleteFiles.setVisibility(View.INVISIBLE);
                updateLayout.setVisibility(View.INVISIBLE);
                updateLayout1.setVisibility(View.INVISIBLE);
            }
            // The progress dialog from onPreExecute is closed here; onDestroy also dismisses it if
            // the activity is destroyed first.
            if (mDeleteProgressDialog != null && mDeleteProgressDialog.isShowing()) {
                mDeleteProgressDialog.dismiss();
            }
            String updateString = UtilityMethods.getSize(Constant.FILE_TOTAL_SIZE);
            String selectedFileSize = String.valueOf(selectedFiles.size());
            String totalFileSize = String.valueOf(undeletedFiles.size());
            updateData(selectedFileSize, totalFileSize, updateString);

        }

        /**
         * Shows a non-cancelable Please Wait dialog, kept in mDeleteProgressDialog, while the
         * delete runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDeleteProgressDialog = new ProgressDialog(AnalyzeActivity.this.mContext);
            mDeleteProgressDialog.setCancelable(false);
            mDeleteProgressDialog.setMessage("Please Wait");
            mDeleteProgressDialog.show();

        }
    }

}
