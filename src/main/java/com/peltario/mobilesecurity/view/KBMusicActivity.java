/*
 * Shows the device's audio tracks in a list with title, duration and size. On creation the
 * activity starts LoadMusicFiles, which shows a progress dialog, queries MediaStore for audio rows
 * on a pool thread through getAllShownMusicPath, then on the main thread either fills the ListView
 * through KBMusicAdapter or shows the empty layout. getPlayList builds entries with path,
 * duration, size and date, either from MediaStore or by walking folders for .mp3 names, and
 * appends them to the shared allMusic list. Durations are shown as minutes and seconds, and sizes
 * are formatted by KBAllCounts.getVarioussize from a kilobyte count.
 */
package com.peltario.mobilesecurity.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.peltario.mobilesecurity.adapter.KBMusicAdapter;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.model.MusicModel;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KBMusicActivity extends AppCompatActivity {

    ListView musicListView;
    RelativeLayout emptyLayout;
    ImageView backArrow;
    /**
     * Result of the background query; set in doInBackground and read in onPostExecute, which runs
     * after it.
     */
    private List<MusicModel> musiclist = null;
    private KBMusicAdapter listadaptor = null;

    /**
     * Accumulator for getPlayList: nested calls append to this same list and it is never cleared,
     * so repeat calls keep earlier entries.
     */
    ArrayList<MusicModel> allMusic = new ArrayList<>();

    Toolbar toolbar;
    private ProgressDialog progress = null;
    Typeface typeface;


    /**
     * Turns milliseconds into "M min,SS sec" by whole-second division. Example: 125000 ms is 125
     * s, so 2 minutes and 125 % 60 = 5, padded to "05", giving "2 min,05 sec".
     */
    private String millisecondsToTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long minutes = seconds/60;
        String secondsString = Long.toString(seconds % 60);
        String zeroPreffix = "";
        if (secondsString.length()<2){
            zeroPreffix = "0";
            secondsString = zeroPreffix+secondsString;
        }else {
            // For non-negative input the seconds value is 0 to 59, so this keeps both digits
            // unchanged.
            secondsString = secondsString.substring(0, 2);
        }
        return minutes+" min,"+secondsString +" sec";
    }
    /**
     * Builds one MusicModel per MediaStore audio row with title, formatted duration, size and an
     * empty date; the list is empty when the query yields null or no rows.
     */
    public  ArrayList<MusicModel> getAllShownMusicPath() {
        // A null projection requests every column, so title, size, duration and data can all be
        // looked up by name.
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        String columnName = MediaStore.Audio.AudioColumns.TITLE;
        String columnSize = MediaStore.Audio.AudioColumns.SIZE;
        String columnDuration = MediaStore.Audio.AudioColumns.DURATION;

        ArrayList<MusicModel> musicDetails = new ArrayList<MusicModel>();


        if(cursor != null && cursor.moveToFirst()) {
            do {
                int titleColumn = cursor.getColumnIndex(columnName);
                String title = cursor.getString(titleColumn);
                int durationColumn = cursor.getColumnIndex(columnDuration);
                String duration = cursor.getString(durationColumn);

                // If the duration text does not parse as a number, the catch leaves the raw column
                // text as the duration.
                try {
                    // Minutes are truncated and seconds are the remainder. Example: 185000 ms
                    // gives 3 minutes and 185 - 180 = 5 seconds, so "3 min, 5 sec".
                    @SuppressLint("DefaultLocale") String songDuration = String.format("%d min, %d sec",
                            TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(cursor.getString(durationColumn))),
                            TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(cursor.getString(durationColumn)))
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                                    Long.parseLong(cursor.getString(durationColumn)))));

                    duration = songDuration;
                }catch (NumberFormatException  e){
                    e.printStackTrace();
                }

                int sizeColumn = cursor.getColumnIndex(columnSize);
                String size = cursor.getString(sizeColumn);
                // The byte count is divided by 1024 first, so getVarioussize gets kilobytes;
                // 3145728 bytes passes 3072.0.
                String sizeFormate = KBAllCounts.getVarioussize(Double.parseDouble(size)/1024);

                MusicModel modelArtist = new MusicModel(title,duration,sizeFormate,"");
                musicDetails.add(modelArtist);

                String fileName = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Video.Media.DATA))).getLastPathSegment().toString();

            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been read, including when it had none.
        if (cursor != null) {
            cursor.close();
        }

        return musicDetails;
    }
    /**
     * Collects tracks into allMusic with full path, duration, size and last-modified date, and
     * returns that same list.
     */
    public ArrayList<MusicModel> getPlayList(File rootFolder) {
        // Above Android 9 (API 28) MediaStore is queried and rootFolder is not read; at 9 and
        // below the folder tree under rootFolder is walked directly.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String selection = null;
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATA };
            Cursor cursor = this.getContentResolver().query(audioUri, projection, selection, null, null);

            // getColumnIndexOrThrow raises IllegalArgumentException if the data column is absent.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

            while (cursor.moveToNext()) {
                String path = cursor.getString(columnIndex);
                File oneFile = new File(path);
                File musicFile = new File(path);
                // Size in kilobytes from the length on disk, as in getAllShownMusicPath.
                String size = KBAllCounts.getVarioussize(oneFile.length()/1024.0);

                Long lastModifiedDate = musicFile.lastModified();
                Date lDate = new Date(lastModifiedDate);
                // DateFormat.getInstance uses the default locale's short date and time format.
                String date = DateFormat.getInstance().format(lDate);


                String musicDuration = null;
                // MediaPlayer.create prepares the track so its length can be read; any failure,
                // including a null player, is caught and leaves the duration null.
                try {
                    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                    Long a = Long.valueOf(mp.getDuration());
                    musicDuration= millisecondsToTime(a);
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.d("music time is", String.valueOf(musicDuration));
                MusicModel musicModel = new MusicModel(path,musicDuration,size,date);
                allMusic.add(musicModel);
            }

        }else {

            File[] allfiles = rootFolder.listFiles();

            ArrayList<File> filesList = new ArrayList<>();
            if (allfiles != null && allfiles.length > 0) {
                for (int i = 0; i < allfiles.length; i++) {
                    File oneFile = allfiles[i];
                    // Subfolders are walked recursively; their tracks land in the same allMusic
                    // list, so the nested call's return value is not needed.
                    if (oneFile.isDirectory()) {
                        filesList.add(allfiles[i]);
                        getPlayList(allfiles[i]);
                    } else if (oneFile.getName().endsWith(".mp3")) {
                        String path = rootFolder.toString();
                        filesList.add(allfiles[i]);
                        String anotherPath = path + "/" + allfiles[i].getName().toString();


                        File musicFile = new File(anotherPath);
                        String size = KBAllCounts.getVarioussize(musicFile.length() / 1024.0);
                        Long lastModifiedDate = musicFile.lastModified();
                        Date lDate = new Date(lastModifiedDate);
                        String date = DateFormat.getInstance().format(lDate);

                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(anotherPath));
                        Long a = Long.valueOf(mp.getDuration());

                        Log.d("the files are here", anotherPath);
                        Log.d("file size is", size);
                        Log.d("file date is", date);

                        String musicDuration = millisecondsToTime(a);
                        Log.d("music time is", String.valueOf(musicDuration));

                        MusicModel musicModel = new MusicModel(anotherPath, musicDuration, size, date);
                        allMusic.add(musicModel);
                    }
                }
            }
        }
            return allMusic;
        }

    /**
     * Sets up the toolbar, titles and list views, then starts the background load; the back arrow
     * only finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbmusic);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface robotoCB = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoCR = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        TextView shownTitle = findViewById(R.id.custom_title);
        shownTitle.setTypeface(typeface);
        // The generic title is hidden and the space-analyser title is shown in its place.
        shownTitle.setVisibility(View.GONE);
        TextView spaceAnalyserTitle = findViewById(R.id.custom_title_space_analyser);
        spaceAnalyserTitle.setVisibility(View.VISIBLE);
        spaceAnalyserTitle.setTypeface(typeface);

        musicListView = findViewById(R.id.listmusics);
        emptyLayout = findViewById(R.id.layout_empty1);

        // The views that LoadMusicFiles.onPostExecute uses are looked up before the task starts.
        LoadMusicFiles loadMusicFiles = new LoadMusicFiles();
        loadMusicFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        backArrow = findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing from an unfinished load, so it is not left attached to
        // a destroyed window.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    //AsyncTask to load music files
    private class LoadMusicFiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the query starts and dismissed in onPostExecute.
            progress = ProgressDialog.show(KBMusicActivity.this, null, "Loading...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Raises the pool thread's Java priority for the MediaStore query.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            musiclist = getAllShownMusicPath();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();
            // With no rows the empty layout is shown and no adapter is attached.
            if (musiclist.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);

            }else{

                listadaptor = new KBMusicAdapter(KBMusicActivity.this, R.layout.listmusic_single, musiclist);
                musicListView.setAdapter(listadaptor);
            }

        }
    }
}
