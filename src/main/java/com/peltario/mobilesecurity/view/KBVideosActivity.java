/*
 * Lists video files on shared storage with their size, last-modified date and, on older platforms,
 * playing time. onCreate starts a LoadVideoFiles task on the thread pool: its onPreExecute shows a
 * progress dialog, doInBackground calls getPlayList on the external storage root, and
 * onPostExecute either shows the empty layout or hands the list to KBVideoAdapter for the
 * ListView. getPlayList and getAllShownVideosPath both append into the shared foundVideos field
 * and return it. Above API 28 the list comes from a MediaStore query; otherwise the directory tree
 * is walked recursively.
 */
package com.peltario.mobilesecurity.view;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.adapter.KBVideoAdapter;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.model.VideoModel;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KBVideosActivity extends AppCompatActivity {

	Typeface typeface;
	ListView listView;
	RelativeLayout layoutEmpty;
	Toolbar toolbar;
	ImageView backArrow;
	/**
	 * Assigned on the background thread in doInBackground and read on the main thread in
	 * onPostExecute; null until the task has run.
	 */
	private List<VideoModel> videolist = null;
	private KBVideoAdapter listadaptor = null;
	/**
	 * Accumulator shared by every getPlayList call, including its recursive calls, and by
	 * getAllShownVideosPath; each returns this same list, and nothing clears it between calls.
	 */
	ArrayList<VideoModel> foundVideos = new ArrayList<VideoModel>();
	/**
	 * Shown in onPreExecute, dismissed in onPostExecute, and dismissed again in onDestroy if the
	 * activity is destroyed while it is still showing.
	 */
	private ProgressDialog progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoadVideoFiles obj = new LoadVideoFiles();
		// The thread pool executor lets the scan run in parallel with other AsyncTasks instead of
		// queueing behind them on the serial default executor.
		obj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kbvideos);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

		TextView textTitle = (TextView) findViewById(R.id.custom_title);
		textTitle.setTypeface(typeface);
		// The generic title is hidden and the alternative title view is shown in its place, both
		// using the regular font.
		textTitle.setVisibility(View.GONE);
		TextView textTitleSpace = (TextView) findViewById(R.id.custom_title_space_analyser);
		textTitleSpace.setVisibility(View.VISIBLE);
		textTitleSpace.setTypeface(typeface);
		layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
		listView = (ListView) findViewById(R.id.listvideos);
		String extstoragedirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		File root = new File(extstoragedirectory);
		backArrow = findViewById(R.id.imageView_backArrow);
		backArrow.setVisibility(View.VISIBLE);
		// The back arrow simply finishes the activity, returning to whatever screen started it.
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Queries every row of the external MediaStore video collection and, for each, appends a
	 * VideoModel with the title, a minutes-and-seconds duration string, a formatted size and an
	 * empty date field. Returns the shared foundVideos list, so earlier entries stay in front.
	 */
	public ArrayList<VideoModel> getAllShownVideosPath() {

		ContentResolver contentResolver = getContentResolver();
		Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(uri, null, null, null, null);

		// A null cursor or an empty result skips the loop and leaves the list as it was.
		if (cursor != null && cursor.moveToFirst()) {

			int title = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
			int duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
			int size=cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
			do {
				/**Getting Title of the video**/
				String img_title = cursor.getString(title);
				String duration_videos=cursor.getString(duration);

				// The duration column is in milliseconds; seconds are the total seconds minus
				// whole minutes. Example: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so
				// "2 min, 5 sec".
				String hms =String.format("%d min, %d sec",
						TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(cursor.getString(duration))),
						TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(cursor.getString(duration))) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(cursor.getString(duration)))));
				/**Getting video Size in KB**/
				String moviesize=cursor.getString(size);
				// The size column holds bytes; dividing by 1024.0 gives kilobytes, e.g. 2048000
				// bytes becomes 2000.0, which getVarioussize turns into display text.
				double movies_size=Double.parseDouble(moviesize);
				movies_size=movies_size/1024.0;
				String movie=KBAllCounts.getVarioussize(movies_size);
				foundVideos.add(new VideoModel(img_title,hms,movie,""));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return foundVideos;
	}

	/**
	 * Collects videos into foundVideos and returns that list. Above API 28 rootFolder's contents
	 * are ignored and every MediaStore video row's DATA path is read; at 28 and below rootFolder
	 * is walked recursively, keeping files whose names end in .mp4, .wmv, .mov or .avi.
	 */
	public ArrayList<VideoModel> getPlayList(File rootFolder) {
		if(Build.VERSION.SDK_INT>28){
			ArrayList<VideoModel> theVideoFiles = new ArrayList<VideoModel>();
			Uri Videosuri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

			// VideoColumns.DATA and Media.DATA name the same _data column, so the projection asks
			// for one column twice.
			String[] projection = new String[]{
					MediaStore.Video.VideoColumns.DATA ,
					MediaStore.Video.Media.DATA };

			Cursor cursor = this.getContentResolver().query(Videosuri, projection, null, null, null);
			// With no cursor the list is returned unchanged.
			if (cursor == null) {
				return foundVideos;
			}
			// The images constant also names the _data column, so this finds the video path
			// column.
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String absolutePathVideo = cursor.getString(column_index_data);
				File imgfile=new File(absolutePathVideo);
				rootFolder.toString();
				File videoFile = new File(absolutePathVideo);
				/**Getting videos Size**/
				double total_size = imgfile.length();
				total_size = total_size / 1024.0;
				String movie_sizes = KBAllCounts.getVarioussize(total_size);
				/**Getting videos last Motified Date**/
				Long lastModified = videoFile.lastModified();
				Date dates = new Date(lastModified);
				// DateFormat.getInstance uses the default locale's short date-and-time style;
				// lastModified is 0 for a missing file, which formats as the epoch.
				DateFormat dateFormat = DateFormat.getInstance();
				String datess = dateFormat.format(dates);

				// This branch stores the full path as the first field and leaves the duration
				// null.
				foundVideos.add(new VideoModel(absolutePathVideo,null,movie_sizes,datess));
			}
			cursor.close();

		}else {

			// listFiles returns null when rootFolder is not a readable directory, which the check
			// below treats like an empty folder.
			File[] files = rootFolder.listFiles();
			ArrayList<File> fileList = new ArrayList<File>();

			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						fileList.add(files[i]);
						// The recursive call adds matches from the subfolder straight into
						// foundVideos, so its return value is not needed.
						getPlayList(files[i]);
					} else {
						// The suffix test is case-sensitive, so a name ending in ".MP4" is not
						// matched.
						if (files[i].getName().endsWith(".mp4")
								|| files[i].getName().endsWith(".wmv") || files[i].getName().endsWith
								(".mov")
								|| files[i].getName().endsWith(".avi") ) {


							fileList.add(files[i]);

							String path = rootFolder.toString() + "/" + files[i].getName().toString();
							File imgfile = new File(path);

							/**Getting videos Strogae saved in KB**/
							double total_size = imgfile.length();
							total_size = total_size /1024.0;
							String movie_sizes = KBAllCounts.getVarioussize(total_size);

							/**Getting videos last Motified Date**/
							Long lastModified = imgfile.lastModified();
							Date dates = new Date(lastModified);
							DateFormat dateFormat = DateFormat.getInstance();
							String datess = dateFormat.format(dates);

							MediaPlayer videoFile=null;
							try {
							// MediaPlayer.create returns null when the file cannot be opened;
							// getDuration below then throws, the catch leaves music_time null, and
							// the entry is still added.
							videoFile = MediaPlayer.create(this, Uri.parse(path));
							}
							catch (NullPointerException e) {
							System.out.print("NullPointerException Caught");

							}

					    	Log.d("the files are here",path);
                            Log.d("file size is",movie_sizes);
                            Log.d("file date is",datess);
                            String music_time = null;
                            try {
                                music_time = millisecondsToTime(Long.valueOf(videoFile.getDuration()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d("music time is", String.valueOf(music_time));
                            // Releasing frees the player's native resources right after its
                            // duration has been read.
                            if (videoFile != null) {
                                videoFile.release();
                            }

							foundVideos.add(new VideoModel(path,music_time,movie_sizes,datess));

						}
					}
				}
			}

		}
		return foundVideos;
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window if the task has
		// not finished.
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Formats milliseconds as minutes and zero-padded seconds. Example: 125000 gives seconds 125,
	 * minutes 2, seconds 125 − 120 = 5, padded to "05", returning "2 min,05 sec". After the
	 * subtraction seconds is 0–59, so the two-character substring keeps all its digits.
	 */
	private String millisecondsToTime(long milliseconds) {
		long seconds = milliseconds / 1000;
		long minutes = seconds / 60;
		seconds -= minutes * 60;
		String time = Long.toString(seconds);

		if (time.length() < 2) {
			time = "0" + seconds;
		} else {
			time = time.substring(0, 2);
		}

		return minutes + " min," + time + " sec";
	}


	private class LoadVideoFiles extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(com.peltario.mobilesecurity.view.KBVideosActivity.this, null, "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The scan runs at maximum thread priority on its pool thread.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			String extstoragedirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			File root = new File(extstoragedirectory);

			videolist = getPlayList(root);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();

			// An empty list means neither the query nor the walk found any video, so the empty
			// layout is shown and no adapter is set.
			if (videolist.size() == 0) {
				layoutEmpty.setVisibility(View.VISIBLE);
			} else {

				listadaptor = new KBVideoAdapter(com.peltario.mobilesecurity.view.KBVideosActivity.this, R.layout.listvideo_single, videolist);
				listView.setAdapter(listadaptor);
			}
		}
	}

}
