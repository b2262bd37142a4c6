/*
 * Shows the duplicate-finder home screen: a storage usage arc, four category tiles and a Scan All
 * button, each of which starts AnalyzeActivity with a Constant naming what to scan. onCreate binds
 * the views, fills the arc, wires clicks and context menus, and asks for storage access. On API 30
 * and above it first opens the all-files access settings screen; that outcome returns through
 * onActivityResult and is recorded in the FeatureInfoPrefs preferences. Runtime permission answers
 * come back through onRequestPermissionsResult, which asks again when a rationale should be shown.
 * onResume recomputes the arc each time the screen returns.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltario.mobilesecurity.R;
import com.shinelw.library.ColorArcProgressBar;

import java.io.File;
import java.io.FileWriter;

public class DffMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the preferences file that onCreate opens and that onActivityResult writes the
     * all-files access flag into.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    public static final String MyPREFERENCES = "LoginPrefs";
    /**
     * Folder directly under the external storage root where onClick writes the message of an
     * exception it catches.
     */
    public static final String TEST_DIRECTORY = "DFF";
    /**
     * for permission
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = DffMainActivity.class.getSimpleName();
    ImageView backArrowView;
    Typeface typeface;
    private TextView custom_title, custom_title1;
    private Toolbar mToolbar;
    private Context mContext;
    private LinearLayout layoutImage, layoutAudio, layoutDocs, layoutVideo;
    private TextView tv_dff_music, tv_dff_video, tv_dff_image, tv_dff_documents, txtNote1;
    private ColorArcProgressBar bar1;
    private TextView txtScanAll;
    SharedPreferences sharedPreferences;

    /**
     * Fills bar1 with used internal storage, both as a percent and as a "used / total" label built
     * from UtilityMethods.getSize.
     */
    private void calculateStoragePercentage() {

        long totalStorage = UtilityMethods.getTotalInternalMemorySize();
        String storageTotalSize = UtilityMethods.getSize(totalStorage);
        long usedStorage = totalStorage - UtilityMethods.getAvailableInternalMemorySize();
        String storageUsedSize = UtilityMethods.getSize(usedStorage);
        // The division is done on longs before conversion to float, so the percent is truncated to
        // a whole number: 37,500 used of 100,000 total gives 3,750,000 / 100,000 = 37, not 37.5.
        float curValues = usedStorage * 100 / totalStorage;
        bar1.setCurrentValues(curValues);
        bar1.setUnit(storageUsedSize + " / " + storageTotalSize);
    }

    /**
     * True only when both storage runtime permissions are granted and, on API 30 and above, the
     * app also holds all-files access; onCreate calls requestPermission whenever this is false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 30) {
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && Environment.isExternalStorageManager();
        } else {
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
        }
    }


    /*
    Android 11 and above
     */
    private void requestForManageExtStorage() {
        // Opens the all-files access settings page for this package; if starting that intent
        // throws, it falls back to the general all-files access list. Both use request code 2296,
        // which onActivityResult matches.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
            startActivityForResult(intent, 2296);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, 2296);
        }
    }

    /**
     * On API 30 and above MANAGE_EXTERNAL_STORAGE is sent as a third entry, so
     * onRequestPermissionsResult finds its answer at index 2; below that only two entries are
     * sent.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    private void requestPermissionTIRAMISU() {
        // Asks for phone-state and media permissions on API 33 and above with request code 102;
        // onRequestPermissionsResult reads only answers to PERMISSION_REQUEST_CODE, so these
        // answers are not read as storage ones.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, 102);
    }

    /**
     * Called when returning from the all-files access settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the settings screen opened by requestForManageExtStorage is handled;
        // other request codes are ignored.
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    // Records that all-files access was granted; commit writes synchronously. If
                    // access is still missing, the runtime storage request is made again and a
                    // toast asks the user to allow it.
                    android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isManageExtStoragePerm", true);
                    editor.commit();
                } else {
                    requestPermission();
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        try {
            Intent shareIntent = null;
            // The clicked view is matched by identity against the fields bound in onCreate, and
            // the matching Constant is passed as the DIRECTORY_PATH extra to AnalyzeActivity; any
            // other view returns without starting anything.
            if (view == layoutImage) {
                shareIntent = new Intent(mContext, AnalyzeActivity.class);
                shareIntent.putExtra(Constant.DIRECTORY_PATH, Constant.IMAGE);
            } else if (view == layoutDocs) {
                shareIntent = new Intent(getApplicationContext(), AnalyzeActivity.class);
                shareIntent.putExtra(Constant.DIRECTORY_PATH, Constant.DOCUMENT);
            } else if (view == layoutAudio) {
                shareIntent = new Intent(getApplicationContext(), AnalyzeActivity.class);
                shareIntent.putExtra(Constant.DIRECTORY_PATH, Constant.AUDIO);
            } else if (view == layoutVideo) {
                shareIntent = new Intent(getApplicationContext(), AnalyzeActivity.class);
                shareIntent.putExtra(Constant.DIRECTORY_PATH, Constant.VIDEO);
            } else if (view == txtScanAll) {
                shareIntent = new Intent(getApplicationContext(), AnalyzeActivity.class);
                shareIntent.putExtra(Constant.DIRECTORY_PATH, Constant.SCANAll);
            } else {
                return;
            }
            if (shareIntent != null) startActivity(shareIntent);
        } catch (Exception ae) {
            ae.printStackTrace();
            // A failure to start the activity is printed and, when it has a non-empty message,
            // written to a file named MainActivity inside the DFF folder. FileWriter without the
            // append flag replaces the file, so only the latest message is kept; errors while
            // writing are printed and otherwise ignored.
            String errorMessage = ae.getMessage();
            if (errorMessage != null && !errorMessage.isEmpty()) {
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + TEST_DIRECTORY);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                FileWriter writer;
                try {
                    File logFile = new File(folder, "MainActivity");
                    writer = new FileWriter(logFile);
                    writer.append(errorMessage);
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dff);
        mContext = DffMainActivity.this;

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // Must be assigned before anything can reach onActivityResult, which writes to these
        // preferences.
        sharedPreferences = getBaseContext().getSharedPreferences(FEATURE_INFO, Context.MODE_PRIVATE);

        custom_title = findViewById(R.id.custom_title);
        custom_title.setTypeface(typeface);
        custom_title.setVisibility(View.GONE);
        custom_title1 = (TextView) findViewById(R.id.custom_title_duplicate_file_fix);
        custom_title1.setTypeface(typeface);
        custom_title1.setVisibility(View.VISIBLE);

        backArrowView = findViewById(R.id.imageView_backArrow);
        backArrowView.setVisibility(View.VISIBLE);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On API 33 and above the media permissions are requested first; the storage requests
        // further down still run in the same onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionTIRAMISU();
        }
        layoutImage = findViewById(R.id.layoutImage);
        layoutDocs = findViewById(R.id.layoutDocs);
        layoutAudio = findViewById(R.id.layoutAudio);
        layoutVideo = findViewById(R.id.layoutVideo);

        txtScanAll = findViewById(R.id.txtScanAll);
        txtScanAll.setTypeface(typeface);
        tv_dff_music = (TextView) findViewById(R.id.tv_dff_music);
        tv_dff_music.setTypeface(typeface);
        tv_dff_video = (TextView) findViewById(R.id.tv_dff_video);
        tv_dff_video.setTypeface(typeface);
        tv_dff_image = (TextView) findViewById(R.id.tv_dff_image);
        tv_dff_image.setTypeface(typeface);
        tv_dff_documents = (TextView) findViewById(R.id.tv_dff_documents);
        tv_dff_documents.setTypeface(typeface);
        txtNote1 = (TextView) findViewById(R.id.txtNote1);
        txtNote1.setTypeface(typeface);

        // bar1 must be bound before calculateStoragePercentage, which writes into it.
        bar1 = (ColorArcProgressBar) findViewById(R.id.bar1);
        calculateStoragePercentage();

        layoutImage.setOnClickListener(this);
        layoutDocs.setOnClickListener(this);
        layoutAudio.setOnClickListener(this);
        layoutVideo.setOnClickListener(this);
        txtScanAll.setOnClickListener(this);

        // On API 30 and above without all-files access the settings screen is opened;
        // checkPermission is still evaluated afterwards, and because it also requires that access,
        // the runtime storage permissions are requested as well.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) requestForManageExtStorage();
        }
        if (!checkPermission()) requestPermission();
        // Long-pressing a tile opens a menu filled by onCreateContextMenu; Scan All gets no
        // context menu.
        registerForContextMenu(layoutImage);
        registerForContextMenu(layoutDocs);
        registerForContextMenu(layoutAudio);
        registerForContextMenu(layoutVideo);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each tile's menu is filled by the matching UtilityMethods call; any other view gets only
        // the superclass items.
        if (v == layoutImage) {
            UtilityMethods.getImageTypes(menu, v);
        } else if (v == layoutDocs) {
            UtilityMethods.getDocumentTypes(menu, v);
        } else if (v == layoutAudio) {
            UtilityMethods.getAudioTypes(menu, v);
        } else if (v == layoutVideo) {
            UtilityMethods.getVideoTypes(menu, v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is ignored entirely.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            // Results are read by position: 0 is read, 1 is write, 2 is all-files access when
            // three were sent. For example a two-entry answer {GRANTED, GRANTED} counts as fully
            // accepted because index 2 is absent.
            boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccept = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
            // below Android 11 only two permissions are requested
            boolean manageExtAccepted = grantResults.length < 3 || grantResults[2] == PackageManager.PERMISSION_GRANTED;
            if (storageAccepted && writeAccept && manageExtAccepted) {
                Log.d(TAG, "onRequestPermissionsResult: all permission granted.");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the system says a rationale should be shown for read access, the same
                    // permission set is requested again at once; otherwise a denial is left as it
                    // is.
                    if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Build.VERSION.SDK_INT >= 30) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every return to the foreground so the arc reflects current free space.
        calculateStoragePercentage();
    }
}
