/*
 * Lists the user-installed apps other than this one, with size and last-updated date, and lets the
 * user search, sort and uninstall them. onCreate builds the views and starts
 * FetchAllInstalledApps. Its worker thread reads the package manager and posts each app onto
 * appList on the UI thread, and onPostExecute then wraps appList in a new KBAppRecyclerAdapter.
 * Sorting, searching, the RELOAD_APPLIST broadcast and a finished uninstall all act on that one
 * appList and rebuild the adapter over it. The sortDescending and sortAscending flags are shared
 * by the sort menu and the search toggle.
 */
package com.peltario.mobilesecurity.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.adapter.KBAppRecyclerAdapter;
import com.peltario.mobilesecurity.model.AppDataModelManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppActivity extends AppCompatActivity implements KBAppRecyclerAdapter.KbAppRecycleadapterListener {

    Context context = this;
    List<AppDataModelManager> appList;
    KBAppRecyclerAdapter adapter;
    TextView customTitle;
    TextView customTitleAppManager;
    ImageView backArrow;
    ImageView searchButton;
    ImageView filterButton;
    Dialog progressDialog;
    MyReceiver receiver;
    Typeface regularTypeface;
    Typeface mediumTypeface;
    EditText searchEditText;
    /**
     * Request code that onActivityResult checks to pick out the uninstall result.
     */
    int uninstallRequestCode = 1;
    private static RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SearchView searchView;
    //Smooth Loader********
    private SmoothProgressBar mGoogleNow;
    /**
     * Index in appList of the app last sent to the uninstaller. onDeleteAppClick sets it, and it
     * is removed from the list on RESULT_OK.
     */
    private int myPosition;
    /**
     * Starts in the descending state, so the first sort of any kind puts the largest, newest or
     * Z-first app at the top.
     */
    private boolean sortAscending = false;
    private boolean sortDescending = true;
    public static AppActivity activity;
    /**
     * Name of the preferences file that holds the info-dialog value read in onCreate.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    int prefsMode = Context.MODE_PRIVATE;
    /**
     * Parses with the same MMM dd, yyyy pattern and default locale that applicationInfoFetch uses
     * to format, so stored dates read back. Returns null when the text does not parse.
     */
    private Date parseInstallDate(String dateText) {
        Date d = null;
        try {
            d = new SimpleDateFormat("MMM dd, yyyy").parse(dateText);
            Log.e("Date :", d +"");
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return d;
    }

    //FETCHING ALL INSTALLED APPS_INFO********
    private void getAllInstalledApp() {
        // The receiver is created and registered here, on the task's worker thread, each time a
        // fetch runs. onPause unregisters it.
        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("RELOAD_APPLIST"));
        applicationInfoFetch();
    }
    /**
     * Runs on the AsyncTask worker thread and hands each app to the UI thread to append to appList.
     */
    private void applicationInfoFetch(){
        final PackageManager packageManager = AppActivity.this.getPackageManager();
        List<ApplicationInfo> appDetails = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageinfo : appDetails) {
            // shows only user installed apps...
            try {
                // System apps are skipped by their FLAG_SYSTEM bit. Updated system apps also carry
                // this bit.
                if ((packageinfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                PackageInfo packageInfo = packageManager.getPackageInfo(packageinfo.packageName, PackageManager.GET_PERMISSIONS);
                // File length is in bytes, so dividing by 1024 gives KB, the unit getappsize
                // expects.
                double apk_size = new File(packageinfo.sourceDir).length()/1024.00;
                String formatedSize = getappsize(apk_size);
                String applicationSource = packageinfo.publicSourceDir;
                // The last-updated date is the APK file's modification time, formatted in the
                // pattern parseInstallDate reads back.
                long lastUpdatedTime = new File(applicationSource).lastModified();

                Date dt = new Date(lastUpdatedTime);
                String update_date = new SimpleDateFormat("MMM dd, yyyy").format(dt);
                // Data size is fixed at zero here.
                String formattedData_size = getdatasize(0.00);
                // This app itself is left out of the list.
                if (!packageinfo.packageName.equals("com.peltario.mobilesecurity")) {
                    final AppDataModelManager app = new AppDataModelManager(
                            packageinfo.loadIcon(packageManager)
                            , packageinfo.packageName
                            , packageinfo.loadLabel(packageManager).toString()
                            , formatedSize
                            , update_date
                            , formattedData_size
                            , apk_size
                    );
                    // Added on the UI thread, where the sort and the search read the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each add is posted before doInBackground returns, so it is queued on
                            // the main thread ahead of onPostExecute. The adapter built there
                            // therefore sees every app.
                            appList.add(app);
                        }
                    });
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Picks the largest unit whose value is above 1 and shows at most two decimals. For example,
     * 5120 KB gives 5 MB. The tests are strict, so exactly 1024 KB gives an MB value of 1, which
     * is not above 1, and prints as 1024 KB.
     */
    private String getappsize(Double apk_size){
        String formatedSize;
        DecimalFormat precision2 = new DecimalFormat("#.##");
        double apkSizeInMB = apk_size / 1024.00;
        double apkSizeInGB = apk_size/(1024.00 * 1024.00);
        double apkSizeInTB = apk_size/(1024.00 * 1024.00 *1024.00);
        if(apkSizeInTB > 1){
            formatedSize = precision2.format(apkSizeInTB);
            return formatedSize.concat(" TB");
        }else if (apkSizeInGB > 1){
            formatedSize = precision2.format(apkSizeInGB);
            return formatedSize.concat(" GB");
        }else if (apkSizeInMB > 1){
                formatedSize = precision2.format(apkSizeInMB);
                return formatedSize.concat(" MB");
        }else {
            formatedSize = precision2.format(apk_size);
            return formatedSize.concat(" KB");
        }

    }
    /**
     * Divides by 1024 twice for MB and once more for GB. The KB branch prints the input unchanged.
     * Pattern #.00 always shows two decimals and no leading zero below one, so 0 gives .00 KB.
     */
    private String getdatasize(Double datasize){
        String formattedData_size;
        DecimalFormat precision2 = new DecimalFormat("#.00");
        double MB = (datasize/1024.00)/1024.00;
        double GB = MB/1024.00;
        if(GB > 1){
            formattedData_size = precision2.format(GB);
            return formattedData_size.concat(" GB");
        }else if (MB > 1){
            formattedData_size = precision2.format(MB);
            return formattedData_size.concat(" MB");
        }else {
            formattedData_size = precision2.format(datasize);
            return formattedData_size.concat(" KB");
        }
    }
    /**
     * Any RELOAD_APPLIST local broadcast rebuilds the list view from the current appList.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
    /**
     * A new adapter over the full appList replaces the old one, so any search filter on screen is
     * dropped.
     */
    private void refresh(){
           adapter = new KBAppRecyclerAdapter(AppActivity.this,appList,this);
           recyclerView.setAdapter(adapter);
    }

    /**
     * progressDialog must already exist when this task runs; onCreate builds it before executing
     * the task.
     */
    private class FetchAllInstalledApps extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            getAllInstalledApp();
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
            recyclerView.setAdapter(adapter);
        }
    }
    /**
     * The cancel button and the back key both store the same fixed value under
     * infodialog_appmanager_info and then close the dialog. onCreate compares that key with
     * today's date to decide whether to show the dialog.
     */
    private void showFeatureDetailDialog(){
        final Dialog dialog = new Dialog(AppActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.appmanager_info);
        ImageView imgvCancel = (ImageView) dialog.findViewById(R.id.imgv_cancel);

        imgvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = getSharedPreferences(FEATURE_INFO, prefsMode);
                SharedPreferences.Editor edt = settings.edit();
                edt.putString("infodialog_appmanager_info","04-04-1990");
                edt.commit();
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only the back key's release closes the dialog. Returning true consumes every
                // key, so no key reaches the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SharedPreferences settings = getSharedPreferences(FEATURE_INFO, prefsMode);
                    SharedPreferences.Editor edt = settings.edit();
                    edt.putString("infodialog_appmanager_info","04-04-1990");
                    edt.commit();
                    arg0.dismiss();
                }
                return true;
            }
        });
        dialog.show();
    }
    /**
     * Each criterion sorts appList in place and rebuilds the adapter. The flags, shared by all
     * three criteria, alternate. From the starting state a tap sorts descending and moves to
     * ascending, and the next tap sorts ascending and moves back. Switching criterion continues
     * the alternation, so a name sort right after a size sort runs ascending.
     */
    private void sortingMenu(){
        PopupMenu popup = new PopupMenu(this,filterButton);
        popup.inflate(R.menu.popup_menu_filter);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.item_sortByName:
                        if(sortDescending){
                            Collections.sort(appList, new Comparator<AppDataModelManager>() {
                                @Override
                                public int compare(AppDataModelManager appDataModelManager, AppDataModelManager t1) {
                                    // Arguments are reversed to give Z-to-A order, ignoring case.
                                    return t1.getAppName().compareToIgnoreCase(appDataModelManager.getAppName());
                                }
                            });
                            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
                            recyclerView.setAdapter(adapter);
                            sortDescending = false;
                            sortAscending = true;
                        }else if(sortAscending){
                            Collections.sort(appList, new Comparator<AppDataModelManager>() {
                                public int compare(AppDataModelManager appDataModels, AppDataModelManager t1) {
                                    return appDataModels.getAppName().compareToIgnoreCase(t1.getAppName());
                                }
                            });
                            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
                            recyclerView.setAdapter(adapter);
                            sortDescending = true;
                        }
                        break;
                    case R.id.item_sortBySize:
                        if(sortDescending){
                            Collections.sort(appList, new Comparator<AppDataModelManager>() {
                                @Override
                                public int compare(AppDataModelManager appDataModelManager, AppDataModelManager t1) {
                                    // The size difference is truncated to int, so apps under 1 KB
                                    // apart compare as equal.
                                    return (int)(t1.getApp_size() - appDataModelManager.getApp_size());
                                }
                            });
                            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
                            recyclerView.setAdapter(adapter);
                            sortDescending = false;
                            sortAscending = true;
                        }else if(sortAscending){
                            Collections.sort(appList, new Comparator<AppDataModelManager>() {
                                @Override
                                public int compare(AppDataModelManager appDataModelManager, AppDataModelManager t1) {
                                    return (int)(appDataModelManager.getApp_size() - t1.getApp_size());
                                }
                            });
                            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
                            recyclerView.setAdapter(adapter);
                            sortDescending = true;
                        }
                        break;
                    case R.id.item_sortByInstall:
                        if(sortDescending){
                            Collections.sort(appList,new Comparator<AppDataModelManager>() {
                                @Override
                                public int compare(AppDataModelManager appDataModelManager, AppDataModelManager t1) {
                                    // Each comparison parses both date strings again. Dates are
                                    // kept only to the day, so apps updated on the same day
                                    // compare as equal.
                                    Date dt = parseInstallDate(appDataModelManager.getInstallDate());
                                    Date dt1 =parseInstallDate(t1.getInstallDate());
                                    return dt1.compareTo(dt);
                                }
                            });
                            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
                            recyclerView.setAdapter(adapter);
                            sortDescending = false;
                            sortAscending = true;
                        }else if(sortAscending){
                            Log.e("sortAscending",sortAscending+"");
                            Collections.sort(appList, new Comparator<AppDataModelManager>() {
                                @Override
                                public int compare(AppDataModelManager appDataModelManager, AppDataModelManager t1) {
                                    Date dt = parseInstallDate(appDataModelManager.getInstallDate());
                                    Date dt1 =parseInstallDate(t1.getInstallDate());
                                    return dt.compareTo(dt1);
                                }
                            });
                            adapter = new KBAppRecyclerAdapter(AppActivity.this, appList, AppActivity.this);
                            recyclerView.setAdapter(adapter);
                            sortDescending = true;
                        }
                        break;
                }
                // Returning false reports the menu click as not handled.
                return false;
            }
        });
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == uninstallRequestCode)
        {
            String message;

            switch (resultCode)
            {
                case RESULT_OK:
                    // The removal runs only when the uninstall returns RESULT_OK; the list is shown
                    // again in full, as after a reload.
                    appList.remove(myPosition);
                    refresh();
                    message = "onActivityResult: user accepted the (un)install";
                    break;
                case RESULT_CANCELED:
                    message = "onActivityResult: user canceled the (un)install";
                    break;
                // RESULT_FIRST_USER is logged as a failure. Any other result code returns without
                // logging.
                case RESULT_FIRST_USER:
                    message = "onActivityResult: failed to (un)install";
                    break;
                default:
                    return;

            }
            Log.d("TAG", message);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

//Fonts Declare*******
        regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        mediumTypeface  = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");

//Progress Dialog Initial
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);
        TextView textView = (TextView) progressDialog.findViewById(R.id.tv_success);
        textView.setTypeface(regularTypeface);
         mGoogleNow = (SmoothProgressBar)progressDialog.findViewById(R.id.google_now);
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        getResources().getIntArray(R.array.pocket_background_colors),
                        ((SmoothProgressDrawable)mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));

        appList = new ArrayList<>();
        FetchAllInstalledApps fetchAllInstalledApps = new FetchAllInstalledApps();
        // Runs on the thread pool executor rather than AsyncTask's default serial executor.
        fetchAllInstalledApps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
// back arrow
        backArrow = (ImageView) findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        customTitle = (TextView) findViewById(R.id.custom_title);
        customTitle.setTypeface(mediumTypeface);
        customTitle.setVisibility(View.GONE);
//App Manager custom Title Bar

        customTitleAppManager = (TextView) findViewById(R.id.custom_title_app_manager);
        customTitleAppManager.setVisibility(View.VISIBLE);
        customTitleAppManager.setTypeface(mediumTypeface);

//Search Button
        searchButton = (ImageView) findViewById(R.id.imageView_app_manager_search);
        searchButton.setVisibility(View.VISIBLE);
        searchEditText = (EditText)findViewById(R.id.edit_search_view_appManager);
        searchEditText.setTypeface(regularTypeface);
        // Toggles the search field using the same sortDescending and sortAscending flags as
        // sortingMenu. Opening or closing the search therefore also changes the direction of the
        // next sort.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sortDescending){
                    searchEditText.setVisibility(View.VISIBLE);
                    sortDescending = false;
                    sortAscending = true;
                }else if(sortAscending) {
                    searchEditText.setVisibility(View.GONE);
                    sortDescending = true;
                }
            }
        });
//Filter button
        filterButton  =(ImageView) findViewById(R.id.imageView_filter_app_manager);
        filterButton.setVisibility(View.VISIBLE);
        customTitleAppManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search field is hidden before the sort menu opens. A sort rebuilds the
                // adapter over the full list in any case.
                searchEditText.setVisibility(View.GONE);
                sortingMenu();

            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit first rebuilds the adapter over the full appList, and onTextChanged
                // then filters that new adapter. Every query therefore filters the complete list,
                // not the previous result.
                adapter  = new KBAppRecyclerAdapter(AppActivity.this,appList,AppActivity.this);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onTextChanged(CharSequence searchQuery, int start, int before, int count) {
                adapter.getFilter().filter(searchQuery.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The info dialog is shown only when the stored value equals today's date formatted as
        // dd-MM-yyyy in the default locale.
        SharedPreferences keyValue = getBaseContext().getSharedPreferences(FEATURE_INFO, 0);
        String info_value = keyValue.getString("infodialog_appmanager_info","");
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
        String getDate = simpleDateFormat.format(today);
        if(info_value.equalsIgnoreCase(getDate)){
            showFeatureDetailDialog();
        }
    }

    @Override
    public void onDeleteAppClick(String appPackageName,int position) {
        // position is the row on screen, which may be in a search result; the app's place in
        // appList is found by its package
        for (int i = 0; i < appList.size(); i++) {
            // The last match wins. If no package matches, myPosition keeps its earlier value.
            if (appList.get(i).getPackageName().equals(appPackageName)) myPosition = i;
        }
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + appPackageName));
        // EXTRA_RETURN_RESULT makes the uninstaller report back, so onActivityResult receives
        // RESULT_OK, RESULT_CANCELED or RESULT_FIRST_USER.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, uninstallRequestCode);

    }
    @Override
    protected void onPause() {
       // Removes the receiver that the fetch registered.
       LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog window does not outlive the activity if the fetch is still
        // running.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
