/*
 * Lists the entries in the device's public Downloads directory, showing each one's name,
 * last-modified date and size. onCreate finds the views, shows a progress dialog and starts
 * LoadDownloadFiles on the thread pool. The task's doInBackground fills downloadlist through
 * getAllDownloadsPath off the UI thread. onPostExecute then runs on the UI thread: it either
 * reveals the empty layout or builds a KBDownloadAdapter, and it dismisses the dialog. onDestroy
 * dismisses the dialog again if the activity goes away first.
 */
package com.peltario.mobilesecurity.view;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.adapter.KBDownloadAdapter;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.model.DownModel;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KBDownloadActivity extends AppCompatActivity {

    ImageView backArrow;
    Toolbar toolbar;
    Typeface typeface;
    RelativeLayout emptyLayout;
    ListView downloadListView;
    /**
     * Written on the worker thread in doInBackground and read on the UI thread in onPostExecute.
     * After a load it refers to the same object as downloadModels.
     */
    private List<DownModel> downloadlist = null;
    private KBDownloadAdapter listadaptor = null;
    /**
     * Accumulator that getAllDownloadsPath appends to and returns, so its rows live in this field.
     */
    ArrayList<DownModel> downloadModels = new ArrayList<>();
    /**
     * Created in onCreate before the task starts, so onPostExecute and onDestroy can both dismiss
     * it.
     */
    private ProgressDialog progress;


    /**
     * Reads only the top level of the public Downloads directory, with no recursion. It adds one
     * DownModel per entry, and subdirectories count as entries too.
     */
    public ArrayList<DownModel> getAllDownloadsPath(File targetLocation) {
        File downloads = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).toString());

        // listFiles returns null when the path is not a readable directory.
        File[] filelist = downloads.listFiles();

        // The directory may be unreadable or missing
        if (filelist == null) {
            return downloadModels;
        }

        for (int i = 0; i < filelist.length; i++) {
            String real_file_name = filelist[i].getName();
            File real_file1 = filelist[i];
            Long lastModified = filelist[i].lastModified();
            Date date = new Date(lastModified);
            // DateFormat.getInstance() uses the default locale's short date-and-time style.
            DateFormat formatter = DateFormat.getInstance();
            String dt = formatter.format(date);
            // Rebuilds the entry's path from the directory and the name before reading the size.
            String file_name = downloads + "/"
                    + filelist[i].getName().toString();
            File file = new File(file_name.toString());
            double length = file.length();
            // Converts bytes to kilobytes before formatting, e.g. 3,072 bytes becomes 3.0 here.
            length = length / 1024.0;
            String file_size = KBAllCounts.getVarioussize(length);

            // Keeps the File itself next to the display strings.
            downloadModels.add(new DownModel(real_file_name, dt, file_size, real_file1));

        }
        return downloadModels;
    }


    private class LoadDownloadFiles extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Raises the worker thread to maximum priority for the scan.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            File root = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());

            downloadlist = getAllDownloadsPath(root);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty result leaves listadaptor null, so the setAdapter call below gives the list
            // no adapter and only the empty layout shows.
            if (downloadlist.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                listadaptor = new KBDownloadAdapter(
                        KBDownloadActivity.this, R.layout.listdownload_single, downloadlist);
            }

            downloadListView.setAdapter(listadaptor);
            // Dismissed only after the list is filled, so the dialog covers the whole load.
            progress.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before the task starts, because onPostExecute uses
        // downloadListView and emptyLayout.
        setContentView(R.layout.activity_kbdownload);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty action-bar title leaves the title to the custom TextViews below.
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        TextView custom_title = (TextView) findViewById(R.id.custom_title);
        custom_title.setTypeface(typeface);
        // Hides the generic title and shows the space-analyser title in its place.
        custom_title.setVisibility(View.GONE);

        TextView custom_title_analyser = (TextView) findViewById(R.id.custom_title_space_analyser);
        custom_title_analyser.setVisibility(View.VISIBLE);
        custom_title_analyser.setTypeface(typeface);

        downloadListView = (ListView) findViewById(R.id.listdownloads);
        emptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);

        progress = ProgressDialog.show(this, null, "Loading...");
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queueing on the default serial executor.
        new LoadDownloadFiles().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        backArrow = (ImageView) findViewById(R.id.imageView_backArrow);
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
        // Dismisses the dialog so its window does not outlive the activity when the user leaves
        // during a load.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }
}
