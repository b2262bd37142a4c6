/*
 * Shows the installed apps that have a launch intent in a ListView. onCreate sets up the toolbar
 * and title, then starts LoadApplications on the thread pool. Its worker thread filters the
 * package list and builds the KBApplicationAdapter. onPostExecute, on the UI thread, then
 * dismisses the loading dialog and attaches the adapter. applist and listadaptor are written by
 * the worker thread and read only after it finishes.
 */
package com.peltario.mobilesecurity.view;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.adapter.KBApplicationAdapter;

import java.util.ArrayList;
import java.util.List;

public class KBAppsActivity extends AppCompatActivity {

    ListView listView;
    private PackageManager packageManager = null;
    private List<ApplicationInfo> applist = null;
    private KBApplicationAdapter listadaptor = null;
    Toolbar toolbar;
    Typeface typeface;
    ImageView backArrow;
    LoadApplications task;


    /**
     * Keeps only the apps the package manager can give a launch intent for, in input order. An
     * exception for one app is printed and that app is skipped. packageManager must be set first,
     * which onCreate does before starting the task.
     */
    private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    appList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbapps);
       
        // Custom Title Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        TextView customTitle = (TextView) findViewById(R.id.custom_title);
        customTitle.setTypeface(typeface);
        customTitle.setVisibility(View.GONE);
        TextView customTitleAppManager = (TextView) findViewById(R.id.custom_title_space_analyser);
        customTitleAppManager.setVisibility(View.VISIBLE);
        customTitleAppManager.setTypeface(typeface);

        // Set before the task starts, because the background filter reads it.
        packageManager = getPackageManager();
        listView = findViewById(R.id.listapps);
        task = new LoadApplications();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
        // Dismisses the task's dialog if it is still open when the activity is destroyed.
        if (task != null && task.progress != null) {
            task.progress.dismiss();
        }
        super.onDestroy();
    }

    private class LoadApplications extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress = null;

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            applist = checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
            // The adapter is built off the UI thread and attached only in onPostExecute.
            listadaptor = new KBApplicationAdapter(KBAppsActivity.this, R.layout.listapp_single,applist);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
            listView.setAdapter(listadaptor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts. onPostExecute and
            // onDestroy both dismiss it.
            progress = ProgressDialog.show(KBAppsActivity.this, null,"Loading...");
        }
    }
}
