/*
 * Static helpers that find audio, image, video and document files by querying MediaStore and
 * walking folders, splitting them into files whose path starts with Constant.INTERNAL_PATH and
 * files whose path does not, and that wrap a found file as a MyFile record. Each scanner gathers a
 * list, reduces it to unique paths through listToMap and AllUniqueFiles, and returns an array, or
 * an empty array if anything throws. Folders taken from the MediaStore Files table are walked by
 * listFilesForFolder, which fills and returns the shared static filelist. Other helpers locate
 * removable storage by listing folders, by reflection on hidden storage APIs or by parsing mount
 * output, report internal data partition sizes, format byte counts, fill context menus with
 * extension choices and save a path in preferences.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.ContextMenu;
import android.view.View;

import com.peltario.mobilesecurity.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UtilityMethods {

	/**
	 * Span that applies a font loaded from the app's assets to text; loaded typefaces are cached
	 * in a static LruCache shared by all instances, so building many spans with the same name
	 * loads the font file only once, and at most twelve typefaces stay cached before the least
	 * recently used one is evicted.
	 */
	public static class TypefaceSpan extends MetricAffectingSpan {
		/**
		 * An <code>LruCache</code> for previously loaded typefaces.
		 */
		private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(
				12);

		private Typeface mTypeface;

		/**
		 * Load the {@link Typeface} and apply to a {@link Spannable}.
		 */
		public TypefaceSpan(Context context, String typefaceName) {
			// Cache lookup by the bare file name; on a miss the font is loaded and stored under
			// that same name, so later spans reuse it.
			mTypeface = sTypefaceCache.get(typefaceName);

			if (mTypeface == null) {
				// The asset path is built as fonts/<name>, so a name such as "Body.ttf" loads
				// "fonts/Body.ttf"; the application context is used so the cache holds no
				// reference to an Activity.
				mTypeface = Typeface.createFromAsset(context.getApplicationContext()
						.getAssets(), String.format("fonts/%s", typefaceName));

				// Cache the loaded Typeface
				sTypefaceCache.put(typefaceName, mTypeface);
			}
		}

		@Override
		public void updateMeasureState(TextPaint p) {
			// Measuring and drawing both set the same typeface, so text width computed during
			// layout matches what is drawn.
			p.setTypeface(mTypeface);

			// OR-ing keeps every flag already on the paint and only adds subpixel positioning.
			p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setTypeface(mTypeface);

			tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	/**
	 * Shared result list for listFilesForFolder: each call clears it and returns this same object,
	 * so a returned list is emptied by the next call; every caller here finishes iterating one
	 * result before asking for the next.
	 */
	private static List<File> filelist = new ArrayList<>();

	/**
	 * Turns the keys of a path-to-name map into File objects; because listToMap keys by path, a
	 * file found by several passes appears once, and the array follows HashMap iteration order
	 * rather than scan order.
	 */
	private static File[] AllUniqueFiles(Map<String, String> fileMap) {
		List<File> files = new ArrayList<>();
		for (Map.Entry<String, String> entry : fileMap.entrySet()) {
			File ff = new File(entry.getKey());
			files.add(ff);
		}
		return files.toArray(new File[0]);
	}

	/**
	 * Fills a context menu with five audio extension labels under a header and icon.
	 */
	public static void getAudioTypes(ContextMenu menu, View v) {

		menu.setHeaderTitle("Audio File Types");
		menu.setHeaderIcon(R.drawable.music);

		SpannableString Mp3 = new SpannableString("Mp3");
		SpannableString Aac = new SpannableString("Aac");
		SpannableString Wav = new SpannableString("Wav");
		SpannableString Ogg = new SpannableString("Ogg");
		SpannableString Wma = new SpannableString("Wma");

		// Every item uses group 0, the view's id as item id and order 0, so all items share one id
		// and a selection handler can tell them apart only by title.
		menu.add(0, v.getId(), 0, Mp3);
		menu.add(0, v.getId(), 0, Aac);
		menu.add(0, v.getId(), 0, Wav);
		menu.add(0, v.getId(), 0, Ogg);
		menu.add(0, v.getId(), 0, Wma);

	}

	/**
	 * Free bytes available to the app on the data partition, from StatFs block counts.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both operands are long, so the product cannot overflow int: 1,000,000 blocks of 4096
		// bytes gives 4,096,000,000.
		return availableBlocks * blockSize;
	}

	/**
	 * Fills a context menu with thirteen document and archive extension labels, all sharing the
	 * view's id as item id.
	 */
	public static void getDocumentTypes(ContextMenu menu, View v) {

		menu.setHeaderTitle("Documents File Types");
		menu.setHeaderIcon(R.drawable.docs);

		SpannableString Pdf = new SpannableString("Pdf");
		SpannableString Txt = new SpannableString("Txt");
		SpannableString Doc = new SpannableString("Doc");
		SpannableString Docx = new SpannableString("Docx");
		SpannableString Ppt = new SpannableString("Ppt");
		SpannableString Xls = new SpannableString("Xls");
		SpannableString Xlsx = new SpannableString("Xlsx");
		SpannableString Csv = new SpannableString("Csv");
		SpannableString Odp = new SpannableString("Odp");
		SpannableString Odt = new SpannableString("Odt");
		SpannableString Ods = new SpannableString("Ods");
		SpannableString Rtf = new SpannableString("Rtf");
		SpannableString Zip = new SpannableString("Zip");

		menu.add(0, v.getId(), 0, Pdf);
		menu.add(0, v.getId(), 0, Txt);
		menu.add(0, v.getId(), 0, Doc);
		menu.add(0, v.getId(), 0, Docx);
		menu.add(0, v.getId(), 0, Ppt);
		menu.add(0, v.getId(), 0, Xls);
		menu.add(0, v.getId(), 0, Xlsx);
		menu.add(0, v.getId(), 0, Csv);
		menu.add(0, v.getId(), 0, Odp);
		menu.add(0, v.getId(), 0, Odt);
		menu.add(0, v.getId(), 0, Ods);
		menu.add(0, v.getId(), 0, Rtf);
		menu.add(0, v.getId(), 0, Zip);
	}

	/**
	 * Guesses a secondary storage path by listing the children of the top-level folder that holds
	 * primary external storage, preferring a child whose path contains "sdcard" and otherwise
	 * taking the first removable one.
	 */
	public static String getExternalStoragePath() {
		String internalPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Log.e("Internal path: ", internalPath);
		String root = "/";
		// Only the first non-empty segment is kept: "/storage/emulated/0" splits into "",
		// "storage", "emulated", "0", so root becomes "/storage".
		String[] tokens = internalPath.split("/");

		for (String token : tokens) {
			if (token.trim().length() > 0) {
				root += token;
				break;
			}
		}

		File fStorages = new File(root);
		String removablePath = null;
		if (fStorages.exists()) {
			File[] files = fStorages.listFiles();

			for (File f : files) {
				String pathName = f.getAbsolutePath();
				// A child that is exactly the primary storage path is passed over; every other
				// child is tested below.
				if (pathName.equals(internalPath)) { // Find alternative storage
														// path to internal
														// storage
				} else {
					// The check ignores case and returns at once, so the first matching child in
					// listFiles order wins over any removable one seen earlier.
					if (pathName.toLowerCase().contains("sdcard")) {
						return pathName; // 1st choice
					} else { // 2nd choice
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							try {
								// Only the first removable child is remembered; later ones do not
								// replace it.
								if (Environment.isExternalStorageRemovable(f) && removablePath == null) {
									removablePath = pathName;
								}
							} catch (final RuntimeException re) {
								// isExternalStorageRemovable throws for a path that is not a
								// storage device, and such a child is skipped.
								continue;
							}
						}
					}
				}
			}
		}

		// Null when no child matched either rule or the root folder does not exist.
		return removablePath;
	}

	/**
	 * Returns the path of the first storage volume whose removable flag equals is_removable,
	 * calling the hidden getVolumeList, getPath and isRemovable by reflection; returns null when
	 * none matches or a reflection step fails.
	 */
	public static String getExternalStoragePath(Context mContext,
			boolean is_removable) {

		StorageManager mStorageManager = (StorageManager) mContext
				.getSystemService(Context.STORAGE_SERVICE);

		Class<?> storageVolumeClazz = null;
		try {
			storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
			Method getVolumeList = mStorageManager.getClass()
					.getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			// The result is handled through java.lang.reflect.Array so the StorageVolume element
			// type need not be known at compile time.
			Object result = getVolumeList.invoke(mStorageManager);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++) {
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removable = (Boolean) isRemovable
						.invoke(storageVolumeElement);
				if (is_removable == removable) {
					return path;
				}
			}
		} catch (ClassNotFoundException | InvocationTargetException
				| NoSuchMethodException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills a context menu with five image extension labels, all sharing the view's id as item id.
	 */
	public static void getImageTypes(ContextMenu menu, View v) {

		menu.setHeaderTitle("Image File Types");
		menu.setHeaderIcon(R.drawable.ic_image);

		SpannableString Jpg = new SpannableString("Jpg");
		SpannableString Png = new SpannableString("Png");
		SpannableString Gif = new SpannableString("Gif");
		SpannableString Ico = new SpannableString("Ico");
		SpannableString Tiff = new SpannableString("Tiff");

		menu.add(0, v.getId(), 0, Jpg);
		menu.add(0, v.getId(), 0, Png);
		menu.add(0, v.getId(), 0, Gif);
		menu.add(0, v.getId(), 0, Ico);
		menu.add(0, v.getId(), 0, Tiff);
	}

	/**
	 * Collects non-empty audio files under Constant.INTERNAL_PATH in three passes: the audio media
	 * table, the Files table, and a recursive walk of folders found in the Files table at a fixed
	 * path depth.
	 */
	public static File[] getInternalStorageAudio(Context context) {
		Cursor cursor = null;
		Cursor c = null;
		Cursor c1 = null;
		try {
			List<File> files = new ArrayList<>();
			List<File> directoryList = new ArrayList<>();
			String[] projection = { MediaStore.MediaColumns.DATA, BaseColumns._ID };
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, BaseColumns._ID);
			int count = 0;
			if (cursor != null) {
				// The local cursor variable is reassigned for the second query, so c and c1 keep
				// references to both cursors for the finally block to close.
				c = cursor;
				count = cursor.getCount();
			}
			for (int n = 0; n < count; n++) {
				cursor.moveToPosition(n);
				int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (cursor.getString(columnIndex) == null) continue;

				// Extension checks ignore case, so a name such as "SONG.MP3" is picked
				// up.
				if (cursor.getString(columnIndex).toLowerCase(Locale.US).endsWith(".wav")
						|| cursor.getString(columnIndex).toLowerCase(Locale.US).endsWith(".aac")
						|| cursor.getString(columnIndex).toLowerCase(Locale.US).endsWith(".ogg")
						|| cursor.getString(columnIndex).toLowerCase(Locale.US).endsWith(".mp3")
						|| cursor.getString(columnIndex).toLowerCase(Locale.US).endsWith(".wma")) {
					File audioFile = new File(cursor.getString(columnIndex));
					// A file is kept only when its path starts with the internal prefix and it has
					// a non-zero length, which also drops paths that no longer exist.
					if ((audioFile.getPath().startsWith(Constant.INTERNAL_PATH))) {
						if (audioFile.length() > 0) {
							files.add(audioFile);
						}
					}
				}
			}

			// Second pass over the generic Files table, restricted to media_type 0 (MediaStore's
			// MEDIA_TYPE_NONE), so rows that MediaStore already classes as audio, image or video
			// do not appear here.
			projection = new String[] { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalAudioUri = MediaStore.Files.getContentUri("external");
			cursor = context.getApplicationContext()
					.getContentResolver()
					.query(externalAudioUri, projection, "media_type=0", null,
							BaseColumns._ID);
			c1 = cursor;
			int count1 = 0;
			if (cursor != null) {
				count1 = cursor.getCount();
			}

			for (int n1 = 0; n1 < count1; n1++) {

				cursor.moveToPosition(n1);
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (cursor.getString(columnIndex) == null) continue;

				File audioFile = new File(cursor.getString(columnIndex));

				if ((audioFile.getPath().startsWith(Constant.INTERNAL_PATH))) {
					if (audioFile.isDirectory()) {
						String[] parts = audioFile.getPath().split("/");
						// Splitting an absolute path on "/" yields a leading empty token, so five
						// parts means four path components: "/a/b/c/d" gives "", "a", "b", "c",
						// "d".
						if (parts.length == 5) {

							File file2 = new File(cursor.getString(columnIndex));
							directoryList.add(file2);
						}
					} else {
						// Unlike the first pass, these extension tests are case-sensitive, so
						// "SONG.MP3" is not picked up here.
						if (audioFile.getName().endsWith(".wav")
								|| audioFile.getName().endsWith(".aac")
								|| audioFile.getName().endsWith(".ogg")
								|| audioFile.getName().endsWith(".mp3")
								|| audioFile.getName().endsWith(".wma")) {
							if (audioFile.length() > 0) {
								files.add(audioFile);
							}
						}
					}
				}
			}
			if (directoryList.size() > 0) {
				for (int i = 0; i < directoryList.size(); i++) {
					// The returned list is the shared filelist; it is fully iterated before the
					// next folder is walked, which clears it again.
					List<File> listOfFiles = listFilesForFolder(directoryList.get(i));
					if (listOfFiles.size() > 0) {
						for (File file : listOfFiles) {
							if (file.getName().endsWith(".wav")
									|| file.getName().endsWith(".aac")
									|| file.getName().endsWith(".ogg")
									|| file.getName().endsWith(".mp3")
									|| file.getName().endsWith(".wma")) {
								if ((file.getPath().startsWith(Constant.INTERNAL_PATH))) {
									if (file.length() > 0) {
										files.add(file);
									}
								}
							}
						}
					}
				}
			}
			// Rows with a null DATA value are skipped above. Any exception in the scan drops every
			// file found so far, and the method returns an empty array after the cursors are closed.
			return AllUniqueFiles(listToMap(files));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (c1 != null) {
				c1.close();
			}
		}
		// Reached only when the try block threw.
		return new File[0];
	}

	/**
	 * Collects non-empty document and archive files under Constant.INTERNAL_PATH from a single
	 * Files-table pass with media_type 0; there is no folder walk here, unlike the media scanners.
	 */
	public static File[] getInternalStorageDocuments(Context context) {
		Cursor c1 = null;
		try {
			List<File> files = new ArrayList<>();
			final String[] projection = { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalAudioUri = MediaStore.Files.getContentUri("external");

			c1 = context
					.getApplicationContext()
					.getContentResolver()
					.query(externalAudioUri, projection, "media_type=0", null,
							MediaStore.MediaColumns._ID);
			int count1 = 0;
			if (c1 != null) {
				count1 = c1.getCount();
			}

			for (int n1 = 0; n1 < count1; n1++) {

				c1.moveToPosition(n1);
				int columnIndex = c1
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (c1.getString(columnIndex) == null) continue;
				// Case-sensitive suffix match on the full path against thirteen extensions, so
				// "REPORT.PDF" is not matched.
				if (c1.getString(columnIndex).endsWith(".txt")
						|| c1.getString(columnIndex).endsWith(".csv")
						|| c1.getString(columnIndex).endsWith(".odp")
						|| c1.getString(columnIndex).endsWith(".ods")
						|| c1.getString(columnIndex).endsWith(".ppt")
						|| c1.getString(columnIndex).endsWith(".xls")
						|| c1.getString(columnIndex).endsWith(".xlsx")
						|| c1.getString(columnIndex).endsWith(".pdf")
						|| c1.getString(columnIndex).endsWith(".odt")
						|| c1.getString(columnIndex).endsWith(".doc")
						|| c1.getString(columnIndex).endsWith(".docx")
						|| c1.getString(columnIndex).endsWith(".rtf")
						|| c1.getString(columnIndex).endsWith(".zip")) {
					File docFile = new File(c1.getString(columnIndex));

					if ((docFile.getPath().startsWith(Constant.INTERNAL_PATH))) {
						if (docFile.length() > 0) {
							files.add(new File(c1.getString(columnIndex)));
						}
					}
				}
			}

			// Duplicate rows collapse by path; any exception instead returns an empty array after
			// the cursor is closed.
			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return new File[0];
	}

	/**
	 * Collects non-empty image files under Constant.INTERNAL_PATH from the image media table, then
	 * from the Files table, then by recursively walking folders at five path parts; the first pass
	 * ignores case, the later two do not.
	 */
	@SuppressWarnings("deprecation")
	public static File[] getInternalStorageImages(Context context) {
		Cursor c = null;
		Cursor c1 = null;
		int count1;
		try {
			List<File> files = new ArrayList<>();
			List<File> directoryList = new ArrayList<>();
			String[] projection = { MediaStore.Images.Media.DATA,
					BaseColumns._ID };
			c = context
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, null, null, BaseColumns._ID);
			int count = 0;
			if (c != null) {
				count = c.getCount();
			}
			for (int n = 0; n < count; n++) {
				c.moveToPosition(n);
				int columnIndex = c
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (c.getString(columnIndex) == null) continue;

				// Lower-casing with Locale.US keeps the comparison independent of the device
				// language.
				if (c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".jpg")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".png")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".ico")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".tiff")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".gif")) {
					File videoFile = new File(c.getString(columnIndex));
					if ((videoFile.getPath().startsWith(Constant.INTERNAL_PATH))) {
						if (videoFile.length() > 0) {
							files.add(videoFile);
						}
					}
				}
			}

			projection = new String[] { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalAudioUri = MediaStore.Files.getContentUri("external");
			// Second cursor is kept in c1 so both cursors are closed in finally, whichever pass
			// throws.
			c1 = context
					.getContentResolver()
					.query(externalAudioUri, projection, "media_type=0", null,
							BaseColumns._ID);

			count1 = 0;
			if (c1 != null) {
				count1 = c1.getCount();
			}

			for (int n1 = 0; n1 < count1; n1++) {
				c1.moveToPosition(n1);
				int columnIndex = c1
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (c1.getString(columnIndex) == null) continue;
				File file1 = new File(c1.getString(columnIndex));
				if ((file1.getPath().startsWith(Constant.INTERNAL_PATH))) {
					if (file1.isDirectory()) {
						String[] parts = file1.getPath().split("/");
						// Five parts after splitting on "/" means four path components, as in
						// "/a/b/c/d".
						if (parts.length == 5) {
							File file2 = new File(c1.getString(columnIndex));
							directoryList.add(file2);
						}
					} else {
						if (file1.getName().endsWith(".jpg")
								|| file1.getName().endsWith(".png")
								|| file1.getName().endsWith(".ico")
								|| file1.getName().endsWith(".tiff")
								|| file1.getName().endsWith(".gif")) {
							if (file1.length() > 0) {
								files.add(file1);
							}
						}
					}
				}
			}

			if (directoryList.size() > 0) {
				Log.e("directoryList.size():", String.valueOf(directoryList.size()));
				for (int i = 0; i < directoryList.size(); i++) {
					List<File> listOfFiles = listFilesForFolder(directoryList.get(i));
					Log.e("directoryList_name:", directoryList.get(i).getName());
					if (listOfFiles.size() > 0) {
						for (File file : listOfFiles) {
							if (file.getName().endsWith(".jpg")
									|| file.getName().endsWith(".png")
									|| file.getName().endsWith(".ico")
									|| file.getName().endsWith(".tiff")
									|| file.getName().endsWith(".gif")) {
								if ((file.getPath().startsWith(Constant.INTERNAL_PATH))) {
									// Without braces only the add depends on the length; the log
									// line runs for every matching file under the prefix, empty or
									// not.
									if (file.length() > 0)
										files.add(file);
									Log.e("file list:", "" + file);
								}
							}
						}
					}
				}
			}
			// Duplicates found by both a table pass and the walk collapse to one entry by path.
			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (c1 != null) {
				c1.close();
			}
		}
		return new File[0];
	}

	/**
	 * Collects non-empty video files under Constant.INTERNAL_PATH: a case-insensitive pass over
	 * the video media table, a case-sensitive Files-table pass, then a walk of folders at five
	 * path parts.
	 */
	@SuppressWarnings("deprecation")
	public static File[] getInternalStorageVideo(Context context) {
		Cursor c = null;
		Cursor c1 = null;
		int count1;
		try {
			List<File> files = new ArrayList<>();
			List<File> directoryList = new ArrayList<>();
			String[] projection = { MediaStore.Video.Media.DATA, BaseColumns._ID };
			c = context
					.getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							projection, null, null, BaseColumns._ID);
			int count = 0;
			if (c != null) {
				count = c.getCount();
			}
			for (int n = 0; n < count; n++) {
				c.moveToPosition(n);
				int columnIndex1 = c.getColumnIndex(MediaStore.Video.Media.DATA);
				if (c.getString(columnIndex1) == null) continue;

				File videoFile = new File(c.getString(columnIndex1));

				// Four extensions are accepted, compared after lower-casing with Locale.US.
				if (c.getString(columnIndex1).toLowerCase(Locale.US).endsWith(".mp4")
						|| c.getString(columnIndex1).toLowerCase(Locale.US).endsWith(".avi")
						|| c.getString(columnIndex1).toLowerCase(Locale.US).endsWith(".mov")
						|| c.getString(columnIndex1).toLowerCase(Locale.US).endsWith(".wmv")) {
					File videoFile1 = new File(c.getString(columnIndex1));
					if ((videoFile1.getPath().startsWith(Constant.INTERNAL_PATH))) {
						if (videoFile.length() > 0) {
							files.add(videoFile);
						}
					}
				}
			}

			projection = new String[] { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalAudioUri = MediaStore.Files.getContentUri("external");
			c1 = context
					.getApplicationContext()
					.getContentResolver()
					.query(externalAudioUri, projection, "media_type=0", null,
							BaseColumns._ID);
			count1 = 0;
			if (c1 != null) {
				count1 = c1.getCount();
			}

			for (int n1 = 0; n1 < count1; n1++) {
				c1.moveToPosition(n1);
				int columnIndex = c1
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (c1.getString(columnIndex) == null) continue;
				File file1 = new File(c1.getString(columnIndex));

				if ((file1.getPath().startsWith(Constant.INTERNAL_PATH))) {
					if (file1.isDirectory()) {
						String[] parts = file1.getPath().split("/");
						// Only folders at this exact depth are walked; deeper folders are reached
						// through that recursive walk instead.
						if (parts.length == 5) {
							File file2 = new File(c1.getString(columnIndex));
							directoryList.add(file2);
						}
					} else {
						if (file1.getName().endsWith(".mp4")
								|| file1.getName().endsWith(".avi")
								|| file1.getName().endsWith(".mov")
								|| file1.getName().endsWith(".wmv")) {
							if (file1.length() > 0) {
								files.add(file1);
							}
						}
					}
				}
			}
			// Each walked folder's result is the shared filelist, consumed before the next call
			// clears it.
			if (directoryList.size() > 0) {
				for (int i = 0; i < directoryList.size(); i++) {
					List<File> listOfFiles = listFilesForFolder(directoryList.get(i));
					Log.e("internalFileList.size()", String.valueOf(listOfFiles.size()));
					if (listOfFiles.size() > 0) {
						for (File file : listOfFiles) {
							if (file.getName().endsWith(".mp4")
									|| file.getName().endsWith(".avi")
									|| file.getName().endsWith(".mov")
									|| file.getName().endsWith(".wmv")) {
								if ((file.getPath().startsWith(Constant.INTERNAL_PATH))) {
									if (file.length() > 0) {
										files.add(file);
									}
								}
							}
						}
					}
				}
			}
			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (c1 != null) {
				c1.close();
			}
		}
		return new File[0];
	}

	/**
	 * Builds a MyFile record for one file, choosing its type from the name's extension and marking
	 * it selected.
	 */
	public static MyFile getMyFile(File file) {
		MyFile mFile = new MyFile();

		mFile.setFileName(file.getName());

		// Tests run in order image, audio, video, and anything else becomes DOCUMENT; the checks
		// are case-sensitive, so "PHOTO.JPG" is classed as DOCUMENT.
		if (!file.getName().endsWith(".png") && !file.getName().endsWith(".jpg")
				&& !file.getName().endsWith(".gif") && !file.getName().endsWith(".ico")
				&& !file.getName().endsWith(".tiff")) {

			if (!file.getName().endsWith(".aac") && !file.getName().endsWith(".mp3")
					&& !file.getName().endsWith(".wav")
					&& !file.getName().endsWith(".ogg")
					&& !file.getName().endsWith(".wma")) {

				if (!file.getName().endsWith(".mp4") && !file.getName().endsWith(".wmv")
						&& !file.getName().endsWith(".mov")
						&& !file.getName().endsWith(".avi")) {
					mFile.setFileType(Constant.DOCUMENT);
				} else {
					mFile.setFileType(Constant.VIDEO);
				}

			} else {
				mFile.setFileType(Constant.AUDIO);

			}

		} else {
			mFile.setFileType(Constant.IMAGE);
		}

		// Stores both the formatted size from getSize and the raw byte count, so callers can
		// display one and compare or sum the other.
		mFile.setFileSize(getSize(file.length()));
		mFile.setFileSize1(file.length());
		mFile.setSelected(true);
		mFile.setFilePath(file.getPath());
		return mFile;
	}

	/**
	 * Lists mounted removable volumes by reflection on hidden system classes: the "mount" binder
	 * from ServiceManager is wrapped with IMountService.Stub.asInterface, and getVolumeList is
	 * called on it; every reflection or package lookup failure propagates to the caller.
	 */
	public static List<File> getRemovabeStorages(Context context)
			throws PackageManager.NameNotFoundException, ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		List<File> storageVolumes = new ArrayList<>();
		// ServiceManager is hidden, so it is loaded by name and its methods made accessible before
		// invoking.
		Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
		Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
		if (!getService.isAccessible())
			getService.setAccessible(true);
		IBinder iBinder = (IBinder) getService.invoke(null, "mount");

		Class<?> mountServiceStubClass = Class.forName("android.os.storage.IMountService$Stub");
		Method asInterface = mountServiceStubClass.getDeclaredMethod("asInterface",
				new Class[] { IBinder.class });
		if (!asInterface.isAccessible())
			asInterface.setAccessible(true);
		Object iMountService = asInterface.invoke(null, new Object[] { iBinder });

		Object[] storageVolumeList;
		// From Android M the three-argument getVolumeList is called with the app's uid, its
		// package name and 0; older versions use the no-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String packageName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			int uid = pi.applicationInfo.uid;
			Method getVolumeList = iMountService.getClass().getDeclaredMethod(
					"getVolumeList", new Class[] { int.class, String.class,
					int.class });
			if (!getVolumeList.isAccessible())
				getVolumeList.setAccessible(true);
			storageVolumeList = (Object[]) getVolumeList.invoke(iMountService,
					new Object[] { Integer.valueOf(uid), packageName, Integer.valueOf(0) });
		} else {
			Method getVolumeList = iMountService.getClass().getDeclaredMethod(
					"getVolumeList");
			if (!getVolumeList.isAccessible())
				getVolumeList.setAccessible(true);
			storageVolumeList = (Object[]) getVolumeList.invoke(iMountService);
		}
		// Each volume's methods are looked up on its runtime class, so the same loop handles
		// whatever StorageVolume class the platform returns.
		for (Object storageVolume : storageVolumeList) {
			Class<?> storagevolumeClazz = storageVolume.getClass();
			Method isRemovable = storagevolumeClazz
					.getDeclaredMethod("isRemovable");
			if (!isRemovable.isAccessible())
				isRemovable.setAccessible(true);
			boolean removable = (boolean) isRemovable
					.invoke(storageVolume);
			if (removable) {
				Method getState = storagevolumeClazz
						.getDeclaredMethod("getState");
				if (!getState.isAccessible())
					getState.setAccessible(true);
				String state = (String) getState.invoke(storageVolume);
				// Only volumes whose state equals MEDIA_MOUNTED are returned; removable but
				// unmounted volumes are skipped.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Method getPath = storagevolumeClazz.getDeclaredMethod("getPath");
					if (!getPath.isAccessible())
						getPath.setAccessible(true);
					String path = (String) getPath.invoke(storageVolume);
					File file = new File(path);
					storageVolumes.add(file);
				}
			}
		}
		return storageVolumes;
	}

	/**
	 * Mirror of the internal audio scan, keeping files whose path does not start with
	 * Constant.INTERNAL_PATH and walking Files-table folders at four path parts instead of five.
	 */
	@SuppressWarnings("unused")
	public static File[] getSdCardAudios(Context context) {
		Cursor c = null;
		Cursor c1 = null;
		int count1;
		try {
			List<File> files = new ArrayList<>();
			List<File> directoryList = new ArrayList<>();
			String[] projection = { MediaStore.MediaColumns.DATA, BaseColumns._ID };
			c = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, BaseColumns._ID);
			int count = 0;
			if (c != null) {
				count = c.getCount();
			}
			for (int n = 0; n < count; n++) {
				c.moveToPosition(n);
				int columnIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (c.getString(columnIndex) == null) continue;

				if (c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".wav")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".aac")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".ogg")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".mp3")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".wma")) {
					File audioFile = new File(c.getString(columnIndex));
					// The prefix test is negated here, so any path outside the internal prefix
					// counts as SD card storage.
					if (!(audioFile.getPath().startsWith(Constant.INTERNAL_PATH))) {
						if (audioFile.length() > 0) {
							files.add(audioFile);
						}
					}
				}
			}
			projection = new String[] { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalAudioUri = MediaStore.Files.getContentUri("external");
			c1 = context
					.getContentResolver()
					.query(externalAudioUri, projection, "media_type=0", null,
							BaseColumns._ID);
			count1 = 0;
			if (c1 != null) {
				count1 = c1.getCount();
			}
			for (int n1 = 0; n1 < count1; n1++) {
				c1.moveToPosition(n1);
				int columnIndex = c1
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (c1.getString(columnIndex) == null) continue;
				File file1 = new File(c1.getString(columnIndex));
				if (!(file1.getPath().startsWith(Constant.INTERNAL_PATH))) {
					if (file1.isDirectory()) {
						String[] parts = file1.getPath().split("/");
						// Four parts after splitting on "/" means three path components: "/a/b/c"
						// gives "", "a", "b", "c".
						if (parts.length == 4) {
							File file2 = new File(c1.getString(columnIndex));
							directoryList.add(file2);
						}
					} else {
						if (file1.getName().endsWith(".mp3")
								|| file1.getName().endsWith(".aac")
								|| file1.getName().endsWith(".wav")
								|| file1.getName().endsWith(".ogg")
								|| file1.getName().endsWith(".wma")) {
							if (file1.length() > 0) {
								files.add(file1);
							}
						}
					}
				}
			}
			if (directoryList.size() > 0) {
				for (int i = 0; i < directoryList.size(); i++) {
					List<File> listOfFiles = listFilesForFolder(directoryList.get(i));
					if (listOfFiles.size() > 0) {
						for (File file : listOfFiles) {
							// Walked files are checked against the internal prefix again before
							// the extension test.
							if (!(file.getPath().startsWith(Constant.INTERNAL_PATH))) {
								if (file.getName().endsWith(".mp3")
										|| file.getName().endsWith(".aac")
										|| file.getName().endsWith(".wav")
										|| file.getName().endsWith(".ogg")
										|| file.getName().endsWith(".wma")) {
									if (file.length() > 0) {
										files.add(file);
									}
								}
							}
						}
					}
				}
			}
			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (c1 != null) {
				c1.close();
			}
		}
		return new File[0];
	}

	/**
	 * Collects non-empty document files outside Constant.INTERNAL_PATH from the Files table with
	 * media_type 0, plus files found by walking folders at four path parts.
	 */
	public static File[] getSdCardDocuments(Context context) {
		Cursor c = null;
		try {
			List<File> files = new ArrayList<>();
			List<File> directoryList = new ArrayList<>();
			final String[] projection = { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalDocUri = MediaStore.Files.getContentUri("external");
			c = context
					.getApplicationContext()
					.getContentResolver()
					.query(externalDocUri, projection, "media_type=0", null,
							MediaStore.MediaColumns._ID);
			int count = 0;
			if (c != null) {
				count = c.getCount();
			}
			for (int n = 0; n < count; n++) {
				c.moveToPosition(n);
				int columnIndex = c
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (c.getString(columnIndex) == null) continue;

				File file1 = new File(c.getString(columnIndex));

				// Despite its name, this flag is true when the path is internal, and the branch
				// below runs only when it is false.
				boolean isSDPresent = (file1.getPath()
						.startsWith(Constant.INTERNAL_PATH));

				if (!isSDPresent) {
					if (file1.isDirectory()) {

						String[] parts = file1.getPath().split("/");
						if (parts.length == 4) {

							File docFile2 = new File(c.getString(columnIndex));
							directoryList.add(docFile2);
						}

					} else {

						if (c.getString(columnIndex).endsWith(".txt")
								|| c.getString(columnIndex).endsWith(".csv")
								|| c.getString(columnIndex).endsWith(".odp")
								|| c.getString(columnIndex).endsWith(".ods")
								|| c.getString(columnIndex).endsWith(".ppt")
								|| c.getString(columnIndex).endsWith(".xls")
								|| c.getString(columnIndex).endsWith(".xlsx")
								|| c.getString(columnIndex).endsWith(".pdf")
								|| c.getString(columnIndex).endsWith(".odt")
								|| c.getString(columnIndex).endsWith(".doc")
								|| c.getString(columnIndex).endsWith(".docx")
								|| c.getString(columnIndex).endsWith(".rtf")
								|| c.getString(columnIndex).endsWith(".zip")) {

							File docFile1 = new File(c.getString(columnIndex));

							if (docFile1.length() > 0) {
								files.add(docFile1);
							}
						}
					}
				}

			}

			// Files found by the walk are matched by extension and length only; no prefix test is
			// repeated for them.
			if (directoryList.size() > 0) {

				for (int i = 0; i < directoryList.size(); i++) {

					File fStorage = directoryList.get(i);

					List<File> listOfDoc = listFilesForFolder(fStorage);

					if (listOfDoc.size() > 0) {

						for (File fDoc : listOfDoc) {

							if (fDoc.getName().endsWith(".txt")
									|| fDoc.getName().endsWith(".csv")
									|| fDoc.getName().endsWith(".odp")
									|| fDoc.getName().endsWith(".ods")
									|| fDoc.getName().endsWith(".ppt")
									|| fDoc.getName().endsWith(".xls")
									|| fDoc.getName().endsWith(".xlsx")
									|| fDoc.getName().endsWith(".pdf")
									|| fDoc.getName().endsWith(".odt")
									|| fDoc.getName().endsWith(".doc")
									|| fDoc.getName().endsWith(".docx")
									|| fDoc.getName().endsWith(".rtf")
									|| fDoc.getName().endsWith(".zip")) {

								if (fDoc.length() > 0) {

									files.add(fDoc);
								}
							}
						}
					}
				}
			}

			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}

		}
		return new File[0];
	}

	/**
	 * Collects non-empty image files outside Constant.INTERNAL_PATH from the image media table,
	 * the Files table with media_type 0, and a walk of folders at four path parts.
	 */
	@SuppressWarnings("deprecation")
	public static File[] getSdCardImages(Context context) {
		Cursor c = null;
		Cursor c1 = null;
		try {
			List<File> files = new ArrayList<>();
			String[] projection = { MediaStore.Images.Media.DATA, BaseColumns._ID };
			c = context
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, null, null, BaseColumns._ID);

			int count = 0;
			if (c != null) {
				count = c.getCount();
			}

			for (int n = 0; n < count; n++) {
				c.moveToPosition(n);
				int columnIndex = c
						.getColumnIndex(MediaStore.Images.Media.DATA);
				if (c.getString(columnIndex) == null) continue;

				if (c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".jpg")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".png")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".ico")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".tiff")
						|| c.getString(columnIndex).toLowerCase(Locale.US).endsWith(".gif")) {

					File file = new File(c.getString(columnIndex));
					Log.e("file path: ", String.valueOf(c.getString(columnIndex)));

					// Each image path is logged before the prefix test, so internal images are
					// logged as well.
					if (!(file.getPath().startsWith(Constant.INTERNAL_PATH))) {
						if (file.length() > 0) {
							files.add(file);
						}
					}
				}
			}

			List<File> directoryList = new ArrayList<>();
			final String[] projection1 = { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalAudioUri1 = MediaStore.Files.getContentUri("external");
			c1 = context
					.getContentResolver()
					.query(externalAudioUri1, projection1, "media_type=0", null,
							BaseColumns._ID);

			int count1 = 0;
			if (c1 != null) {
				count1 = c1.getCount();
			}

			for (int n1 = 0; n1 < count1; n1++) {
				c1.moveToPosition(n1);
				int columnIndex = c1
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (c1.getString(columnIndex) == null) continue;

				File file1 = new File(c1.getString(columnIndex));

				if (!(file1.getPath().startsWith(Constant.INTERNAL_PATH))) {

					if (file1.isDirectory()) {

						
						String[] parts = file1.getPath().split("/");
						if (parts.length == 4) {
							
							File file2 = new File(c1.getString(columnIndex));
							directoryList.add(file2);
						}

						
					} else {

						// Suffix match on the full path, case-sensitive, unlike the lower-cased
						// test in the first pass.
						if (c1.getString(columnIndex).endsWith(".jpg")
								|| c1.getString(columnIndex).endsWith(".png")
								|| c1.getString(columnIndex).endsWith(".ico")
								|| c1.getString(columnIndex).endsWith(".tiff")
								|| c1.getString(columnIndex).endsWith(".gif")) {
							if (file1.length() > 0) {
								files.add(file1);
							}
						}
					}
				}
			}

			if (directoryList.size() > 0) {

				for (int i = 0; i < directoryList.size(); i++) {

					File fStorage = directoryList.get(i);

					List<File> listOfImages = listFilesForFolder(fStorage);

					if (listOfImages.size() > 0) {

						for (File fImage : listOfImages) {

							// Walked images are filtered by extension and length only; no prefix
							// test is repeated.
							if (fImage.getName().endsWith(".jpg")
									|| fImage.getName().endsWith(".png")
									|| fImage.getName().endsWith(".ico")
									|| fImage.getName().endsWith(".tiff")
									|| fImage.getName().endsWith(".gif")) {
								if (fImage.length() > 0) {
									files.add(fImage);
								}
							}
						}
					}
				}
			}

			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (c1 != null) {
				c1.close();
			}
		}
		return new File[0];
	}

	/**
	 * Collects non-empty video files outside Constant.INTERNAL_PATH from the Files table with
	 * media_type 0 and from walking folders at four path parts; the video media table is not
	 * queried here.
	 */
	public static File[] getSdCardVideos(Context context) {
		Cursor c = null;
		try {
			List<File> files = new ArrayList<>();
			List<File> directoryList = new ArrayList<>();
			final String[] projection = { MediaStore.Files.FileColumns.DATA,
					BaseColumns._ID };
			Uri externalUri = MediaStore.Files.getContentUri("external");
			c = context
					.getContentResolver()
					.query(externalUri, projection, "media_type=0", null,
							BaseColumns._ID);

			int count = 0;
			if (c != null) {
				count = c.getCount();
			}

			for (int n = 0; n < count; n++) {

				c.moveToPosition(n);
				int columnIndex = c
						.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				if (c.getString(columnIndex) == null) continue;

				File videoFile2 = new File(c.getString(columnIndex));

				boolean isSDPresent = (videoFile2.getPath()
						.startsWith(Constant.INTERNAL_PATH));

				if (!isSDPresent) {

					if (videoFile2.isDirectory()) {

						String[] parts = videoFile2.getPath().split("/");
						// Four parts means three path components, as in "/a/b/c".
						if (parts.length == 4) {

							File videoFile3 = new File(c.getString(columnIndex));
							directoryList.add(videoFile3);
						}

					} else {

						if (videoFile2.getName().endsWith(".mp4")
								|| videoFile2.getName().endsWith(".avi")
								|| videoFile2.getName().endsWith(".mov")
								|| videoFile2.getName().endsWith(".wmv")) {

							File videoFile1 = new File(c.getString(columnIndex));
							if (videoFile1.length() > 0) {
								files.add(videoFile1);
							}
						}
					}
				}
			}

			if (directoryList.size() > 0) {

				for (int i = 0; i < directoryList.size(); i++) {

					File fStorage = directoryList.get(i);

					List<File> listOfVideos = listFilesForFolder(fStorage);

					if (listOfVideos.size() > 0) {

						for (File fVideo : listOfVideos) {

							// Walked videos are checked against the internal prefix again before
							// the extension test.
							if (!(fVideo.getPath().startsWith(Constant.INTERNAL_PATH))) {

								if (fVideo.getName().endsWith(".mp4")
										|| fVideo.getName().endsWith(".avi")
										|| fVideo.getName().endsWith(".mov")
										|| fVideo.getName().endsWith(".wmv")) {

									if (fVideo.length() > 0)
										files.add(fVideo);
								}
							}
						}
					}
				}
			}

			return AllUniqueFiles(listToMap(files));

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new File[0];
	}

	/**
	 * Formats a byte count with two decimals in the largest unit whose value is strictly above 1,
	 * using steps of 1024 and falling back to KB.
	 */
	public static String getSize(long size) {
		double siz = size;
		siz = siz / 1024;
		double temp_size = siz / 1024;
		double tmp = temp_size / 1024;
		double tera = tmp / 1024;

		DecimalFormat f = new DecimalFormat("0.00");
		// 1,572,864 bytes gives 1536 KB and 1.5 MB, so "1.50 MB"; exactly 1,048,576 bytes gives
		// 1.0 MB, which is not above 1, so "1024.00 KB"; 0 bytes gives "0.00 KB".
		if (tera > 1)
			return (f.format(tera) + " TB");
		else if (tmp > 1)
			return (f.format(tmp) + " GB");
		else if (temp_size > 1)
			return (f.format(temp_size) + " MB");
		else 
			return (f.format(siz) + " KB");
	}

	/**
	 * Runs the mount command and returns mount points of vold-managed read-write FAT, NTFS, exFAT
	 * or ext filesystems; if the command fails, the set is empty.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static HashSet<String> getStorageDirectories() {
		HashSet<String> paths = new HashSet<>();
		String raw = "";
		try {
			final Process process = new ProcessBuilder().command("mount")
					.redirectErrorStream(true).start();
			// All output is read only after the process has exited, and stderr is merged into the
			// same stream.
			process.waitFor();
			final InputStream is = process.getInputStream();
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				// Chunks are decoded with the platform charset and appended until read returns -1
				// at end of stream.
				raw = raw + new String(buffer, 0, read);
			}
			is.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		String[] lines = raw.split("\n");
		for (String line : lines) {
			// Lines mentioning asec are skipped before the pattern test.
			if (!line.toLowerCase(Locale.US).contains("asec")) {
				// Case-insensitive match: a line such as "/dev/block/vold/public /mnt/ext vfat
				// rw,relatime" qualifies.
				if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
					String[] parts = line.split(" ");
					for (String part : parts) {
						// Of that example line, "/dev/block/vold/public" is dropped for containing
						// vold and "/mnt/ext" is added; duplicate mount points collapse in the
						// HashSet.
						if (part.startsWith("/"))
							if (!part.toLowerCase(Locale.US).contains("vold"))
								paths.add(part);
					}
				}
			}
		}
		return paths;
	}

	/**
	 * Total size of the data partition in bytes, block count times block size computed in long.
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Fills a context menu with four video extension labels, all sharing the view's id as item id.
	 */
	public static void getVideoTypes(ContextMenu menu, View v) {

		menu.setHeaderTitle("Video File Types");
		menu.setHeaderIcon(R.drawable.video);

		SpannableString Mp4 = new SpannableString("Mp4");
		SpannableString Avi = new SpannableString("Avi");
		SpannableString Mov = new SpannableString("Mov");
		SpannableString Wmv = new SpannableString("Wmv");

		menu.add(0, v.getId(), 0, Mp4);
		menu.add(0, v.getId(), 0, Avi);
		menu.add(0, v.getId(), 0, Mov);
		menu.add(0, v.getId(), 0, Wmv);
	}

	/**
	 * Returns every regular file under folder at any depth; the result is the shared filelist,
	 * valid only until the next call.
	 */
	private static List<File> listFilesForFolder(final File folder) {
		filelist.clear();

		addFilesRecursively(folder);

		return filelist;
	}

	// walks the folder tree and collects every regular file into filelist
	private static void addFilesRecursively(final File folder) {
		// listFiles() returns null for an unreadable folder or one removed since the MediaStore
		// row was read. Such a folder is skipped and the walk goes on.
		File[] entries = folder.listFiles();
		if (entries == null) {
			return;
		}
		// Folders are recursed into depth-first and only non-folder entries are added, so folders
		// never appear in the result.
		for (final File fileEntry : entries) {
			if (fileEntry.isDirectory()) {
				addFilesRecursively(fileEntry);
			} else {
				filelist.add(fileEntry);
			}
		}
	}

	/**
	 * Keys by full path, so two File objects for the same path become one entry, while equal names
	 * in different folders stay distinct.
	 */
	private static Map<String, String> listToMap(List<File> files) {
		Map<String, String> fm = new HashMap<>();
		for (File f : files) {
			fm.put(f.getPath(), f.getName());
		}
		return fm;
	}
	// store the mount path in shared preferences
	public static void storeMpathInPref(Context mContext, String Mpath) {
		// Private preferences file "my_prefs", readable only by this app.
		SharedPreferences mPrefs = mContext.getSharedPreferences("my_prefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("mPath", Mpath);
		// commit writes to disk synchronously on the calling thread and replaces any earlier
		// "mPath" value.
		editor.commit();
	}
}
