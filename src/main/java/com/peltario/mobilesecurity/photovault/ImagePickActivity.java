/*
 * onCreate sets up a photo grid, an optional folder chooser and a done button. loadDirectories
 * then queries the media store once, on the calling thread, and hands the result to a callback.
 * The first directory, which holds every photo, fills the grid. With the folder list enabled, the
 * chooser gets all directories, and picking one swaps the grid to that directory's files. A select
 * listener keeps mSelectedList and the "n/max" counter in step, and done returns that list with
 * RESULT_OK.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to "MaxNumber" photos of the device's media store, all of them or those of one folder
 * ("isNeedFolderList"), and hands them back in "ResultPickImage".
 */
public class ImagePickActivity extends AppCompatActivity {
    public static final String RESULT_PICK_IMAGE = "ResultPickImage";
    /**
     * Added to and removed from only by the adapter's select listener; it is sent as the result,
     * so ImageFile must be Parcelable for putParcelableArrayListExtra.
     */
    private final ArrayList<ImageFile> mSelectedList = new ArrayList<>();
    private ImagePickAdapter mAdapter;
    private FolderListAdapter mFolderAdapter;
    /**
     * Replaced by the load callback; the folder listener matches against these entries by
     * reference.
     */
    private List<Directory<ImageFile>> mAll = new ArrayList<>();
    private View mFolderList;
    private TextView mTvFolder, mTvCount;
    private int mMaxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vw_activity_image_pick);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.rl_back).setOnClickListener(v -> finish());
        // Read once; the same value goes to the adapter and into the counter text.
        mMaxNumber = getIntent().getIntExtra("MaxNumber", VaultActivity.DEFAULT_MAX_NUMBER);

        RecyclerView recyclerView = findViewById(R.id.rv_image_pick);
        recyclerView.setLayoutManager(new GridLayoutManager(this, VaultActivity.COLUMN_NUMBER));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        mAdapter = new ImagePickAdapter(this, mMaxNumber);
        // true adds the file and false removes it; with a maximum of 9 and 3 photos picked, the
        // counter reads "3/9".
        mAdapter.setOnSelectStateListener((state, file) -> {
            if (state) {
                mSelectedList.add(file);
            } else {
                mSelectedList.remove(file);
            }
            mTvCount.setText(mSelectedList.size() + "/" + mMaxNumber);
        });
        recyclerView.setAdapter(mAdapter);

        // Assigned after the listener is set but before any row can be tapped, since rows appear
        // only when loadDirectories refreshes the adapter below.
        mTvCount = findViewById(R.id.tv_count);
        mTvCount.setText("0/" + mMaxNumber);
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            Intent result = new Intent();
            // Done works with nothing selected; the result then carries an empty list.
            result.putParcelableArrayListExtra(RESULT_PICK_IMAGE, mSelectedList);
            setResult(RESULT_OK, result);
            finish();
        });

        mFolderList = findViewById(R.id.folder_list);
        mTvFolder = findViewById(R.id.tv_folder);
        if (getIntent().getBooleanExtra("isNeedFolderList", false)) {
            RecyclerView rvFolder = findViewById(R.id.rv_folder);
            rvFolder.setLayoutManager(new LinearLayoutManager(this));
            mFolderAdapter = new FolderListAdapter(this, new ArrayList<>());
            // Hides the chooser, shows the folder's name and loads its files into the grid.
            mFolderAdapter.setListener(folder -> {
                mFolderList.setVisibility(View.GONE);
                mTvFolder.setText(folder.getName());
                for (Directory<ImageFile> directory : mAll) {
                    // Compared by reference, so only a Directory object from the current mAll
                    // matches.
                    if (directory == folder) {
                        mAdapter.refresh(directory.getFiles());
                    }
                }
            });
            rvFolder.setAdapter(mFolderAdapter);
            // Each tap on the folder label toggles the chooser between shown and hidden.
            mTvFolder.setOnClickListener(v -> mFolderList.setVisibility(
                    mFolderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        } else {
            // Without the folder list, the label is hidden and mFolderAdapter stays null, which
            // the load callback checks.
            mTvFolder.setVisibility(View.GONE);
        }

        // Runs synchronously, so the query finishes before onCreate returns.
        loadDirectories(this, directories -> {
            mAll = directories;
            if (mFolderAdapter != null) {
                mFolderAdapter.refresh(new ArrayList<>(directories));
            }
            // Index 0 is the "All" directory, so the grid starts with every photo, newest first.
            mAdapter.refresh(directories.isEmpty() ? new ArrayList<>() : directories.get(0).getFiles());
        });
    }

    /** The photos of the media store, newest first: "All" first, then one directory per bucket. */
    private static void loadDirectories(Context context, FilterResultCallback<ImageFile> callback) {
        // The column order sets the indexes read below, from 0 for the id to 7 for orientation;
        // adding or reordering a column means changing those getters too.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.ORIENTATION};
        Directory<ImageFile> all = new Directory<>(context.getString(R.string.vw_all));
        // LinkedHashMap keeps buckets in first-seen order; rows arrive newest first, so the folder
        // with the newest photo comes first.
        Map<String, Directory<ImageFile>> buckets = new LinkedHashMap<>();
        // try-with-resources closes the cursor; a null cursor from query is skipped on close and
        // ends the loop at once.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageFile img = new ImageFile();
                img.setId(cursor.getLong(0));
                img.setName(cursor.getString(1));
                img.setPath(cursor.getString(2));
                img.setSize(cursor.getLong(3));
                img.setBucketId(cursor.getString(4));
                img.setBucketName(cursor.getString(5));
                img.setDate(cursor.getLong(6));
                img.setOrientation(cursor.getInt(7));
                // Each image goes into both "All" and its bucket, so the same ImageFile object
                // sits in two directories.
                all.getFiles().add(img);
                // Grouped by bucket id; a null id from the cursor becomes a single null key in the
                // map.
                Directory<ImageFile> directory = buckets.get(img.getBucketId());
                if (directory == null) {
                    // A new directory takes the bucket name of its first, newest image.
                    directory = new Directory<>(img.getBucketName());
                    buckets.put(img.getBucketId(), directory);
                }
                directory.getFiles().add(img);
            }
        }
        List<Directory<ImageFile>> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(buckets.values());
        // The callback runs on the caller's thread before this method returns.
        callback.onResult(directories);
    }
}
