package com.peltario.mobilesecurity.vulnerableapps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VulnerableApp extends AppCompatActivity {
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    Extra_Classes extraClasses;
    RecyclerView recyclerView; //Recyclerview to get the list of vulnerable appls
    ArrayList<Pojo_AppsDetail> appDetailsList = new ArrayList<>(); //ArrayList which includes the information of the application names, icons, packagenames, the installing source, and size of the files
    Adapter_AppDetails appAdapter; //adapter that hols the function to show the vulnerable apps information from the above arraylist appDetailsList
    EditText searchField;
    Typeface mediumTypeface;
    TextView appManagerTitleView;
    TextView customTitleView;
    ImageView backArrowView;
    int installedAppFlags = (PackageManager.GET_META_DATA |
            PackageManager.GET_SHARED_LIBRARY_FILES |
            PackageManager.GET_UNINSTALLED_PACKAGES);
    //package names that are never listed under the vulnerable apps
    String[] excludedPackageNames = {"com.npav.pretms", "com.npav.tms", "com.npav.dmsnewindiaantivirus", "br.com.galaxys.gameap", "com.peltario.mobilesecurity"};
    String[] trustedInstallerNames = {"com.android.vending", "com.xiaomi.mipicks", "android"};
    int sharedPrefsMode = 0;

    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<Pojo_AppsDetail> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (Pojo_AppsDetail s : appDetailsList) {
            //if the existing elements contains the search input
            if (s.getName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(s);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        appAdapter.updateList(filterdNames);
    }

    public static String getApkSize(Context c, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = c.getPackageManager();
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
        File file = new File(info.publicSourceDir);
        double length = file.length();
        // Bytes to mebibytes with at least two integer digits, e.g. 3,670,016 bytes gives "03.50
        // MB"; the decimal separator follows the default locale.
        String temp = new DecimalFormat("00.00").format((length / (1024 * 1024))) + " MB";
        return temp;
    }

    private void getVulnerableAppList() {
        // Cleared first because this runs again from onRestart and would otherwise duplicate
        // entries.
        appDetailsList.clear();
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(installedAppFlags);
        for (ApplicationInfo packageInfo : packages) {
            Log.d("Log_1", "" + packageInfo.packageName);
            // The "" prefix turns a null installer into the string "null", so the equality checks
            // below never see null.
            String packageInstaller = "" + pm.getInstallerPackageName(packageInfo.packageName);

            // get application info by using package name
            try {
                // This looks up this app's own package, not the looped one, so a failure skips the
                // current package without touching its flags.
                pm.getApplicationInfo(getPackageName(), 0);
                //skip system apps, updated system apps and apps from trusted installers
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                        || (packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                        || Arrays.asList(trustedInstallerNames).contains(packageInstaller)
                ) {
                    continue;
                }

                try { //for getting the application name with help of application info
                    ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                    // The label may be any CharSequence, so it is converted to a String.
                    String appName = String.valueOf(pm.getApplicationLabel(ai));
                    Log.d("Log_4", appName + " -- " + packageInstaller);
                    //for getting application icons
                    Drawable appIcon = getPackageManager().getApplicationIcon(packageInfo.packageName);
                    Pojo_AppsDetail appDetail = new Pojo_AppsDetail();

                    // Checked after the label and icon lookups, so excluded packages still cost
                    // those calls.
                    if (Arrays.asList(excludedPackageNames).contains(packageInfo.packageName)) {
                        continue;
                    } else { //only apps installed through the package installer are listed as vulnerable

                        // Only apps whose recorded installer is exactly this package (any case)
                        // are listed; everything else that survives the earlier checks is dropped.
                        if (packageInstaller.equalsIgnoreCase("com.google.android.packageinstaller")) {
                            appDetail.setName(appName);
                            appDetail.setIcon(appIcon);
                            appDetail.setPackageInstaller(packageInstaller);
                            appDetail.setPackageName(packageInfo.packageName);
                            // A NameNotFoundException here is caught below, so the app is skipped
                            // after its details were already set but before it is added.
                            String size = getApkSize(this, packageInfo.packageName);
                            appDetail.setSize(size);
                            appDetailsList.add(appDetail);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        //get refernce for reyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter is rebuilt on every refresh and receives the sorted list; filter() later
        // searches the unsorted appDetailsList.
        appAdapter = new Adapter_AppDetails(extraClasses.sortByName(appDetailsList), VulnerableApp.this);
        recyclerView.setHasFixedSize(true);
        //creating linear layout manager.. assigning linear layout manamger to rcyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(appAdapter);
    }

    private void showFeatureDetailDialog() {
        final Dialog dialog; //creating dialog object
        //creating dialog
        dialog = new Dialog(VulnerableApp.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.vulnerableapps_info);

        //initializing views
        ImageView imgv_cancel = (ImageView) dialog.findViewById(R.id.imgv_cancel);

        //click listener of the cancel image used to store a fixed date and close the dialog
        imgv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getSharedPreferences(FEATURE_INFO, sharedPrefsMode);
                SharedPreferences.Editor editor = sharedPref.edit();
                // A fixed past date never equals today's formatted date, so the dialog stays
                // hidden after it is closed once.
                editor.putString("infodialog_vulapps_info", "04-04-1990");
                editor.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // appAdapter is set by getVulnerableAppList in onCreate, so results delivered before that
        // would hit null.
        appAdapter.onActivityresult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vulnerable_apps);

        extraClasses = new Extra_Classes(VulnerableApp.this);

        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        //Creating Typeface for the medium title(TextView)
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");

        backArrowView = (ImageView) findViewById(R.id.imageView_backArrow);
        backArrowView.setVisibility(View.VISIBLE);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //access custom title view
        customTitleView = (TextView) findViewById(R.id.custom_title);
        //set custom typeface
        customTitleView.setTypeface(mediumTypeface);
        //hide it
        customTitleView.setVisibility(View.GONE);

        //text view in toolbar for app manager icon
        appManagerTitleView = (TextView) findViewById(R.id.custom_title_app_manager);

        //set custom title
        appManagerTitleView.setText("Vulnerable Apps");
        //make it visible
        appManagerTitleView.setVisibility(View.VISIBLE);
        //set custom typeface
        appManagerTitleView.setTypeface(mediumTypeface);

        appManagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchField = (EditText) findViewById(R.id.edt_search);

        getVulnerableAppList();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        /*compare the stored date for this feature with today's date and display the info dialog when they match
         * */
        SharedPreferences sharedPref = VulnerableApp.this.getBaseContext().getSharedPreferences(FEATURE_INFO, Context.MODE_PRIVATE);
        String featureInfoDate = sharedPref.getString("infodialog_vulapps_info", "");
        Date currentTime = Calendar.getInstance().getTime();
        // The format must match the "dd-MM-yyyy" string written in showFeatureDetailDialog for the
        // comparison to work.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String date = dateFormat.format(currentTime);

        // A missing key yields "", which never matches a formatted date, so the dialog is not
        // shown on first run.
        if (featureInfoDate.equalsIgnoreCase(date) ) {
            showFeatureDetailDialog(); //displays the feature information
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rescans so apps removed or installed while the activity was stopped are reflected.
        getVulnerableAppList();
    }
}
