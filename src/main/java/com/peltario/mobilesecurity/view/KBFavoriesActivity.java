/*
 * Searches external storage recursively for files whose names end in .doc, .pdf, .xls or .ppt, and
 * lists each with its full path, date and size. onCreate reads the "doc_count" extra: "0" shows
 * the empty layout without scanning, and any other value starts LoadDocFiles on the thread pool.
 * The task shows a progress dialog in onPreExecute and scans from the storage root in
 * doInBackground. onPostExecute dismisses the dialog and shows either the empty layout or a
 * KBDocAdapter. onDestroy cancels the task and dismisses any dialog still showing.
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
import com.peltario.mobilesecurity.adapter.KBDocAdapter;
import com.peltario.mobilesecurity.helper.KBAllCounts;
import com.peltario.mobilesecurity.model.DocModel;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KBFavoriesActivity extends AppCompatActivity {

    ImageView backArrow;
    Toolbar toolbar;
    Typeface typeface;
    RelativeLayout emptyLayout;
    ListView docListView;
    private List<DocModel> doclist = null;
    private KBDocAdapter listadaptor = null;
    /**
     * Shared by every recursive call, each of which returns this same list, so the top-level
     * call's result holds every match.
     */
    ArrayList<DocModel> docModels = new ArrayList<DocModel>();

    private ProgressDialog progress;
    /**
     * Kept so that onDestroy can cancel a scan still running.
     */
    private LoadDocFiles loadDocFiles;


    /**
     * Depth-first walk whose recursive results are collected through docModels. Suffix matching is
     * case-sensitive and exact, so "a.PDF" and "a.docx" are skipped.
     */
    public ArrayList<DocModel> getAllDocumentsPath(File targetLocation) {


        File[] listFile = targetLocation.listFiles();
        ArrayList<File> myarry = new ArrayList<File>();

        // A null listing (unreadable directory) or an empty one adds nothing.
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    myarry.add(listFile[i]);
                    getAllDocumentsPath(listFile[i]);

                } else {
                    if (listFile[i].getName().endsWith(".doc")
                            || listFile[i].getName().endsWith(".pdf")
                            || listFile[i].getName().endsWith(".xls")
                            || listFile[i].getName().endsWith(".ppt")) {
                        String file_name = targetLocation.toString();
                        myarry.add(listFile[i]);


                        // The full path is rebuilt and stored in the DocModel, not just the name.
                        String file_name_child = file_name + "/"
                                + listFile[i].getName().toString();
                        File file = new File(file_name_child);

                        double length = file.length();
                        // Bytes to kilobytes, e.g. 5,120 bytes becomes 5.0 before formatting.
                        length = length / 1024.0;
                        String file_size = KBAllCounts.getVarioussize(length);
                        Long lastModified = file.lastModified();
                        Date date = new Date(lastModified);
                        // Uses the default locale's short date-and-time style.
                        DateFormat formatter = DateFormat.getInstance();
                        String dt = formatter.format(date);


                        docModels.add(new DocModel(file_name_child, dt, file_size));
                    }
                }
            }
        }
        return docModels;
    }


    private class LoadDocFiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before scanning
            // begins.
            progress = ProgressDialog.show(KBFavoriesActivity.this, null, "Loading...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Raises the worker thread to maximum priority for the scan.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            File root = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());

            doclist = getAllDocumentsPath(root);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress.dismiss();

            // An empty result leaves listadaptor null, so the list gets no adapter and only the
            // empty layout shows.
            if (doclist.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                listadaptor = new KBDocAdapter(
                        KBFavoriesActivity.this, R.layout.listdoc_single, doclist);
            }

            docListView.setAdapter(listadaptor);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbfavories);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        TextView custom_title = (TextView) findViewById(R.id.custom_title);
        custom_title.setTypeface(typeface);
        custom_title.setVisibility(View.GONE);

        TextView custom_title_analyser = (TextView) findViewById(R.id.custom_title_space_analyser);
        custom_title_analyser.setVisibility(View.VISIBLE);
        custom_title_analyser.setTypeface(typeface);

        docListView = (ListView) findViewById(R.id.listdocs);
        emptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);

        // The caller's count decides whether to scan at all, and "0" skips it.
        String docscnt = getIntent().getStringExtra("doc_count");

        if (docscnt.equalsIgnoreCase("0")) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            loadDocFiles = new LoadDocFiles();
            loadDocFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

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
        if (loadDocFiles != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late scan
            // never touches this destroyed activity's views.
            loadDocFiles.cancel(true);
            loadDocFiles = null;
        }
        // progress is null when no scan was started, and it may already be dismissed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
        super.onDestroy();
    }
}
