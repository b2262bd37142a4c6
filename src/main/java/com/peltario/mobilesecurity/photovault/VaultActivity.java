/*
 * Keeps a private photo folder named PrivatePhoto at the root of shared external storage and shows
 * its files in a three-column grid. Photos picked in ImagePickActivity are copied into a matching
 * subfolder under the vault and their originals deleted; selected vault photos are copied back to
 * the same path without the PrivatePhoto segment. When a plain File delete fails, both moves fall
 * back to a DocumentFile found through persisted tree URI grants. After each move the grid is
 * rebuilt by walking the vault folder again, either directly or by restarting the activity. A
 * one-time info dialog is driven by a date string in SharedPreferences.
 */
package com.peltario.mobilesecurity.photovault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.duplicatefilefixer.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Main action for Vault photos
 * Features add and remove photos from vault
 */


public class VaultActivity extends AppCompatActivity {

	private static final String TAG = VaultActivity.class.getName();
	private RecyclerView recyclerView;
	/**
	 * Rebuilt from a fresh folder walk after each change; the adapter receives this list, not
	 * vaultFiles itself.
	 */
	private List<ImageFile> photosVaultList;
	ExtendedFloatingActionButton mainFab;
	FloatingActionButton addToVaultButton, removeFromVaultButton;
	TextView vaultActionText, unvaultActionText;
	/**
	 * Whether the FAB menu is open; toggleFabMenu flips it and onCreate starts it at false.
	 */
	Boolean expanded;

	private RelativeLayout rl_empty_vault;
	private PhotosVaultAdapter mPhotosAdapter;

	private Context mContext;
	/**
	 * Replaced wholesale by selectedPhotosList; only entries whose isSelected() is true are
	 * restored.
	 */
	public ArrayList<ImageFile> mSelectedList = new ArrayList<>();
	public static final int DEFAULT_MAX_NUMBER = 9;
	public static final String IS_NEED_CAMERA = "IsNeedCamera";

	public static final int COLUMN_NUMBER = 3;
	/**
	 * Read from the launching intent's "MaxNumber" extra, 9 when absent, and passed to every
	 * adapter built here.
	 */
	private int mMaxNumber;
	/**
	 * Shared accumulator for RecursiveFolderPhoto; fetchVaultPhoto clears it before each walk, so
	 * results never pile up across refreshes.
	 */
	ArrayList<ImageFile> vaultFiles = new ArrayList<>();
	/**
	 * Evaluated once at class load: the external storage root plus "/PrivatePhoto/", with a
	 * trailing slash that moveFile relies on when appending subpaths.
	 */
	public static final String Outputpath = Environment.getExternalStoragePublicDirectory("").getAbsolutePath() + "/PrivatePhoto/"; // baseFolder
	int SHRDPRF_MODE = Activity.MODE_PRIVATE;
	public static final String FEATURE_INFO = "FeatureInfoPrefs";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vault);
		mContext = this;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		RelativeLayout rl_back = toolbar.findViewById(R.id.rl_back);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMaxNumber = getIntent().getIntExtra("MaxNumber", DEFAULT_MAX_NUMBER);
		rl_empty_vault = findViewById(R.id.rl_empty_vault);
		recyclerView = findViewById(R.id.rv_vault_list);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, COLUMN_NUMBER);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new DividerGridItemDecoration(this));

		// photosVaultList has not been assigned yet at this point; the adapter is replaced below
		// once the vault walk finds files.
		mPhotosAdapter = new PhotosVaultAdapter(this, (ArrayList<ImageFile>) photosVaultList, false, mMaxNumber);
		recyclerView.setAdapter(mPhotosAdapter);

		/*initialsiing fab and fab action button and empty views */
		mainFab = (ExtendedFloatingActionButton) findViewById(R.id.add_fab);
		addToVaultButton = (FloatingActionButton) findViewById(R.id.btnAddToVault);
		removeFromVaultButton = (FloatingActionButton) findViewById(R.id.btnRemoveFromVault);
		vaultActionText = findViewById(R.id.vault_action_text);
		unvaultActionText = findViewById(R.id.unvault_action_text);
		addToVaultButton.setVisibility(View.GONE);
		removeFromVaultButton.setVisibility(View.GONE);
		vaultActionText.setVisibility(View.GONE);
		unvaultActionText.setVisibility(View.GONE);
		expanded = false;
		mainFab.shrink();
		mainFab.setOnClickListener(view -> {
			toggleFabMenu(view);
		});

		removeFromVaultButton.setOnClickListener(view -> {
			confirmUnvault(view);
		});

		addToVaultButton.setOnClickListener(view -> {
			openImagePicker(view);
		});

		// A null result means the vault folder is missing or empty, so the empty view and grid
		// keep the visibility set in the layout.
		ArrayList<ImageFile> mFileTempList = fetchVaultPhoto();
		if (mFileTempList != null) {
			if (mFileTempList.size() > 0) {
				photosVaultList = new ArrayList<>();
				for (final ImageFile file : mFileTempList) {
					ImageFile imgFile = new ImageFile();
					imgFile.setPath(file.getPath());
					photosVaultList.add(imgFile);
				}
				if (photosVaultList.size() > 0) {
					rl_empty_vault.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					mPhotosAdapter = new PhotosVaultAdapter(mContext, (ArrayList<ImageFile>) photosVaultList, false, mMaxNumber);
					recyclerView.setAdapter(mPhotosAdapter);
				} else {
					rl_empty_vault.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}
			}
		}

		/*checking Feature Information based on this loading data */
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		// The info dialog opens only when the stored string equals today's date in dd-MM-yyyy
		// form; the empty default never matches.
		String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
		SharedPreferences prefs = getBaseContext().getSharedPreferences(FEATURE_INFO, SHRDPRF_MODE);
		String dateValue = prefs.getString("infodialog_photovault_info", "");
		if (dateValue.equalsIgnoreCase(currentDateandTime)) {
			showFeatureDetailDialog();
		}
	}

	/**
	 * Returns null, not an empty list, when the folder is absent or holds nothing; otherwise it
	 * returns the vaultFiles field itself.
	 */
	private ArrayList<ImageFile> fetchVaultPhoto() {
		File extDir = Environment.getExternalStoragePublicDirectory("");
		File f = new File(extDir.getAbsolutePath() + "/PrivatePhoto");
		//Now create an array of Files from the list of folder/files
		File[] files = f.listFiles();   //result will be all files and folder inside the baseFolder
		if (files != null && files.length > 0) {
			// Must run before the walk because RecursiveFolderPhoto appends to the field rather
			// than to a local list.
			vaultFiles.clear();
			ArrayList<ImageFile> fileList = RecursiveFolderPhoto(files, 0);
			return fileList;
		}
		return null;
	}

	//Collects every file below the given entries, skipping .nomedia files
	private ArrayList<ImageFile> RecursiveFolderPhoto(File[] filesArray, int level) {

		// Recursion discards the nested return value, since every level adds into the same
		// vaultFiles list.
		for (File tempFile : filesArray) {
			if (tempFile.isFile()) {
				ImageFile out = new ImageFile();
				String imgpath = tempFile.getPath();
				String imgname = tempFile.getName();
				out.setPath(imgpath);
				out.setName(imgname);
				// The match ignores case, so both "x.nomedia" and "x.NOMEDIA" are skipped.
				if (!out.getName().toLowerCase().endsWith(".nomedia"))
					vaultFiles.add(out);
			} else if (tempFile.isDirectory()) {
				File[] listFiles = tempFile.listFiles();
				// A subdirectory that cannot be listed makes listFiles return null, and this
				// throws NullPointerException instead of skipping it.
				Objects.requireNonNull(listFiles);
				RecursiveFolderPhoto(listFiles, level + 1);
			}
		}
		return vaultFiles;
	}

	/*expanding and closing fab button*/
	private void toggleFabMenu(View view) {
		// Opening shows both action buttons and their labels and swaps the icon to close; closing
		// reverses every step.
		if (!expanded) {
			addToVaultButton.show();
			removeFromVaultButton.show();
			vaultActionText.setVisibility(View.VISIBLE);
			unvaultActionText.setVisibility(View.VISIBLE);

			mainFab.extend();
			mainFab.setIconResource(R.drawable.ic_close_black_24dp);
			expanded = true;
		} else {
			addToVaultButton.hide();
			removeFromVaultButton.hide();
			vaultActionText.setVisibility(View.GONE);
			unvaultActionText.setVisibility(View.GONE);

			mainFab.shrink();
			mainFab.setIconResource(R.drawable.ic_add_black_24dp);
			expanded = false;
		}
	}

	/**
	 * Used to move the image file from one folder to another folder
	 * get all files from the root dir where your raw sensitive file
	 * exist and move this selected file to new directory
	 * here in code i am using input and
	 * output stream for transfering the stream from one location to another
	 *
	 * @param inputPath  -  which is contain where your file exists
	 * @param inputFile  - name of the images file to move with
	 */
	private void moveFile(String inputPath, String inputFile) {
		InputStream inStream = null;
		OutputStream outStream = null;
		File mMediaFile;

		try {
			//create folder if not exist
			int first_slash = inputPath.lastIndexOf('/');
			// Despite the names, first_slash is the last '/' and last_slash is the first '0'
			// character; the '0' index is used only when the path lies outside the storage root.
			int last_slash = inputPath.indexOf('0');
			String path = inputPath.substring(0, first_slash);
			String root = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();
			// Example: with root /storage/emulated/0 and inputPath
			// /storage/emulated/0/DCIM/Camera/a.jpg, path is .../DCIM/Camera and path2 is
			// /DCIM/Camera. With no '0' in path, indexOf gives -1 and path2 is the whole path.
			String path2 = path.startsWith(root) ? path.substring(root.length()) : path.substring(last_slash + 1);
			// Mirrors the source folder under the vault so a restore can rebuild the original
			// location by removing "PrivatePhoto/".
			File dir = new File(Outputpath + path2 + "/");
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					Log.d(TAG, "Output Directory Created Successfully");
				}
			}
			//set the files to FileInputStream and FileOutputStream
			inStream = new FileInputStream(inputPath);
			// An existing vault file with the same name is overwritten.
			outStream = new FileOutputStream(Outputpath + path2 + "/" + inputFile);

			// Copies in 1 KB chunks, writing only the bytes each read returned so the last partial
			// chunk is not padded.
			byte[] buffer = new byte[1024];
			int length;
			//copy the file content in bytes
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.flush();
			outStream.close();

			mMediaFile = new File(inputPath);
			// Deletion happens only after the copy finished without an exception; a failed copy
			// jumps to the catches and leaves the original in place.
			boolean delete = mMediaFile.delete();
			if (delete) {
				Log.d(TAG, "Original File Deleted Successfully");
			}
			mMediaFile = new File(inputPath);
			boolean exists = mMediaFile.exists();
			// the original could not be deleted directly, try through the granted document tree
			if (!delete && exists) {
				// A null DocumentFile makes getUri throw, which the inner catch turns into a
				// toast.
				try {
					DocumentFile mDocFile = getDocumentFileIfAllowedToWrite(mMediaFile, mContext);
					mDocFile.canRead();
					mDocFile.canWrite();
					mDocFile.getUri();
					try (FileInputStream inStream2 = new FileInputStream(inputPath);
						 OutputStream outStream2 = mContext.getContentResolver().openOutputStream(mDocFile.getUri())) {
						// Below API 29 nothing is copied, but the document delete below still
						// runs.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							FileUtils.copy(inStream2, outStream2);
						}
					}
					if (mDocFile != null && mDocFile.exists()) {
						boolean isDeleted = mDocFile.delete();
						if (isDeleted) {
							Log.i(TAG, "Delete successful :" + mMediaFile.getName());
						} else {
							Log.i(TAG, "Delete unsuccessful" + mMediaFile.getName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (FileNotFoundException fnfe1) {
			Log.e(TAG, Objects.requireNonNull(fnfe1.getMessage()));
		} catch (Exception e) {
			Log.e(TAG, Objects.requireNonNull(e.getMessage()));
		} finally {
			// Closes streams left open when an exception cut the copy short; on the normal path
			// they are already closed and the second close is ignored.
			closeQuietly(inStream);
			closeQuietly(outStream);
		}
	}

	/**
	 * move file to original location
	 *
	 * @param srcfile  for extracting name and path of location and file
	 * @param destFile for moving file to this new destination
	 */
	private void moveFileToOriginalLocation(String srcfile, String destFile) {
		InputStream inStream = null;
		OutputStream outStream = null;
		File mMediaFile;

		try {
			String storageName = "";
			// The parent path with every "PrivatePhoto/" removed, e.g.
			// /storage/emulated/0/PrivatePhoto/DCIM/Camera becomes
			// /storage/emulated/0/DCIM/Camera, which is created if missing.
			String path = srcfile.substring(0, srcfile.lastIndexOf('/'));
			storageName = path.replace("PrivatePhoto/","");
			File dir = new File(storageName);
			//create directory if not exists
			if (!dir.exists()) {
				dir.mkdirs();
			}

			inStream = new FileInputStream(srcfile);
			// destFile comes from the caller using the same replace, so it lands in the directory
			// created above.
			outStream = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024];
			int length;

			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.flush();
			outStream.close();

			mMediaFile = new File(srcfile);
			// The vault copy is removed only after a complete copy; any exception skips this and
			// leaves the photo in the vault.
			boolean delete = mMediaFile.delete();

			mMediaFile = new File(srcfile);
			boolean exists = mMediaFile.exists();
			// the vault copy could not be deleted directly, try through the granted document tree
			if (!delete && exists) {
				try {
					// Same fallback as in moveFile, but searched for the vault file's own path.
					DocumentFile mDocFile = getDocumentFileIfAllowedToWrite(mMediaFile, mContext);
					try (FileInputStream inStream2 = new FileInputStream(srcfile);
						 OutputStream outStream2 = mContext.getContentResolver().openOutputStream(mDocFile.getUri())) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							FileUtils.copy(inStream2, outStream2);
						}
					}
					if (mDocFile != null && mDocFile.exists()) {
						boolean isDeleted = mDocFile.delete();
						if (isDeleted) {
							Log.i(TAG, "Delete successful :" + mMediaFile.getName());
						} else {
							Log.i(TAG, "Delete unsuccessful" + mMediaFile.getName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (FileNotFoundException fnfe1) {
			Toast.makeText(mContext, fnfe1.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e("PhotosVaultAdapter", fnfe1.getMessage());
		} catch (Exception e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e("PhotosVaultAdapter", e.getMessage());
		} finally {
			// Same cleanup as in moveFile: only streams left open by an exception are actually
			// closed here.
			closeQuietly(inStream);
			closeQuietly(outStream);
		}
	}

	/**
	 * Positive-button handler of the unvault dialog: restores each selected vault photo in list
	 * order and asks the media scanner to index its restored path.
	 */
	private DialogInterface.OnClickListener dialog_btnClick1 = (dialog, which) -> {
		for (int i = 0; i < mSelectedList.size(); i++) {
			if (mSelectedList.get(i).isSelected()) {
				String imgName = mSelectedList.get(i).getPath();
				if (imgName != null) {
					// String.replace removes every occurrence, e.g.
					// /storage/emulated/0/PrivatePhoto/DCIM/a.jpg becomes
					// /storage/emulated/0/DCIM/a.jpg.
					String destFile = imgName.replace("PrivatePhoto/", "");
					moveFileToOriginalLocation(imgName, destFile);
					mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(destFile))));
				}
			}
		}
		// Restarts this activity so onCreate walks the vault folder again, which drops the
		// restored photos from the grid.
		startActivity(new Intent(getApplicationContext(), VaultActivity.class));
		finish();
	};

	/*
	 Confirmation box asking for unvault photo
	  */
	private void confirmUnvault(View view) {
		Log.e(TAG, "Remove from Vault");
		Log.e(TAG, "Selected Photos Size : " + mSelectedList.size());
		// Only the list size is checked here; an item counts toward the restore only if it is also
		// marked selected.
		if (mSelectedList.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Are you sure want to Unvault?").setCancelable(false).setNegativeButton("Cancel", (dialog, id) -> {
				dialog.dismiss();
			}).setPositiveButton("Unvault", dialog_btnClick1);
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(mContext, "Please select item to Unvault", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Please select item to Unvault");
		}

	}

	/*
	open picture picker for adding photos to vault
	  */
	private void openImagePicker(View v) {
		Intent intent = new Intent(mContext, ImagePickActivity.class);
		intent.putExtra(IS_NEED_CAMERA, false);
		// The picker always receives DEFAULT_MAX_NUMBER, not mMaxNumber.
		intent.putExtra("MaxNumber", DEFAULT_MAX_NUMBER);
		intent.putExtra("isNeedFolderList", true);
		// Request code 256 is the one onActivityResult handles; any other code only logs.
		startActivityForResult(intent, 256);
	}


	/*getting result of the selected photos from picker and updating UI and Saving Information final to storage */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 256: /*Picking Images and Returning back here and saving to Vault*/
				if (resultCode == RESULT_OK) {
					// Read only after RESULT_OK, so data is expected to be present here.
					ArrayList<ImageFile> imageFiles = data.getParcelableArrayListExtra("ResultPickImage");
					if (imageFiles.size() > 0) {
						photosVaultList = new ArrayList<>();
						for (ImageFile file : imageFiles) {
							String MyFilePath = file.getPath();
							File mediaFile = new File(MyFilePath);
							// Each picked photo is moved one at a time on the calling thread; a
							// failure is logged and the loop goes on to the next file.
							moveFile(mediaFile.getAbsolutePath(), mediaFile.getName());
							// Scans the original path so the media store notices that the moved
							// photo is gone.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(mediaFile)));
						}

						// Rebuilds the grid from disk, not from the picked list, so it shows only
						// files that reached the vault.
						ArrayList<ImageFile> mFileTempList = fetchVaultPhoto();
						if (mFileTempList != null && mFileTempList.size() > 0) {
							photosVaultList = new ArrayList<>();
							for (final ImageFile file : mFileTempList) {
								ImageFile imgFile = new ImageFile();
								imgFile.setPath(file.getPath());
								photosVaultList.add(imgFile);
							}
							if (photosVaultList.size() > 0) {
								rl_empty_vault.setVisibility(View.GONE);
								recyclerView.setVisibility(View.VISIBLE);
								mPhotosAdapter = new PhotosVaultAdapter(mContext, (ArrayList<ImageFile>) photosVaultList, false, mMaxNumber);
								recyclerView.setAdapter(mPhotosAdapter);
							} else {
								rl_empty_vault.setVisibility(View.VISIBLE);
								recyclerView.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			default:
				Log.e("default : ", "");
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly, so no confirmation is shown before leaving.
		finish();
	}

	/**
	 * Swallows IOException only; a null argument is ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void selectedPhotosList(ArrayList<ImageFile> list) {
		// Stores the caller's list by reference, so later changes the caller makes to it are seen
		// by the unvault handler.
		this.mSelectedList = list;
		Log.e(TAG, "selectedPhotosList: " + list.size());
		Log.e(TAG, "selectedPhotosList: " + mSelectedList.size());
	}


	/*
	Resolves a writable DocumentFile for the given file through the persisted
	tree URI permissions, or null if none grants write access
	 */
	public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
		// Checks persisted grants in order and answers from the first tree whose path is a prefix
		// of the file's path, without trying later grants.
		@SuppressLint("WrongConstant") List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
		for (UriPermission permission : permissions) {
			Uri treeUri = permission.getUri();
			DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);//get content uri
			String treePath = FileUtil.getFullPathFromTreeUri(treeUri, context); //get whole path
			// treePath is the filesystem path FileUtil derives from the tree URI; a null result
			// skips that grant.
			if (treePath != null && file.getAbsolutePath().startsWith(treePath)) { //is under perm trees
				ArrayList<String> segmentsToEnd = new ArrayList<>(); //doc file path
				// Climbs from the file toward the tree root, collecting names in child-to-parent
				// order, e.g. tree .../DCIM and file .../DCIM/Camera/a.jpg give [a.jpg, Camera].
				while (!treePath.equals(file.getAbsolutePath())) { //until equal
					segmentsToEnd.add(file.getName());//create relative path file
					file = file.getParentFile();
				}
				DocumentFile docToWrite = null;
				if (doc != null) {
					if (segmentsToEnd.size() == 0) {//same path
						docToWrite = DocumentFile.fromTreeUri(context, doc.getUri());
					} else {
						// Walks the names backwards from the tree root through findFile: Camera
						// first, then a.jpg.
						for (int k = segmentsToEnd.size() - 1; k >= 0; k--) {
							if (docToWrite == null) {//first
								docToWrite = doc.findFile(segmentsToEnd.get(k));//next step to path
							} else {
								docToWrite = docToWrite.findFile(segmentsToEnd.get(k));//next step to path
							}
						}
					}
				}
				// A document found without write access yields null; a lookup that found nothing
				// also returns null.
				if (docToWrite != null && !docToWrite.canWrite()) {
					return null;
				} else {
					return docToWrite;
				}
			}
		}
		return null;
	}
	/*
Show info regarding the UI and functionality
 */
	private void showFeatureDetailDialog() {
		// Full-screen dialog without a title bar, showing the photovault_info layout.
		final Dialog mainDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mainDialog.setContentView(R.layout.photovault_info);
		ImageView close = (ImageView) mainDialog.findViewById(R.id.imgv_cancel);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences prefs = getSharedPreferences(FEATURE_INFO, SHRDPRF_MODE);
				SharedPreferences.Editor editor = prefs.edit();
				// Writes a fixed string that no longer equals today's date, so the check in
				// onCreate stops opening the dialog; commit saves it synchronously.
				editor.putString("infodialog_photovault_info", "04-04-1990");// set date for not opening again
				editor.commit();
				mainDialog.dismiss();
			}
		});
		// Returning true for every key means the dialog consumes all key events; only back on
		// key-up saves the flag and dismisses.
		mainDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						SharedPreferences prefs = getSharedPreferences(FEATURE_INFO, SHRDPRF_MODE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("infodialog_photovault_info", "04-04-1990"); // set date for not opening again
						editor.commit();
						dialog.dismiss();
					}
					return true;
				}
				return true;
			}
		});
		mainDialog.show();
	}
}
