/*
 * Shows the apps usage screen. onCreate sets up the toolbar, fonts, a timed splash progress bar
 * and an info dialog that appears only on a date match. onResume checks usage access and, when it
 * is granted, requests range 0 and builds the list and the duration spinner. Each spinner choice
 * asks Monitor to fetch usage for that position, with this activity as the view. Results arrive in
 * getUsageData and go to the adapter, and the date labels are refreshed from shared preferences
 * two seconds later.
 */
package com.peltario.mobilesecurity.appsusage;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.applock.SharedPreference;
import com.peltario.mobilesecurity.photovault.ComnMethods;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MDMainActivity extends AppCompatActivity implements UsageContracts.View, AdapterView.OnItemSelectedListener {
    private MDAppAdapter mAdapter;
    ProgressBar progressBar;
    TextView startDateView,endDateView;
    SharedPreferences dateRangePrefs;
    Context activityContext;
    /**
     * Time in ms after which the splash bar is hidden. It is shorter than the 5000 ms fill
     * animation in playProgress, so the bar disappears before that animation ends.
     */
    int   progressDelayMs = 4000;
    /**
     * Mode 0 is Context.MODE_PRIVATE; it is used when the info dialog records that it was closed.
     */
    int   prefsMode = 0;
    /**
     * Preferences file that holds the key infodialog_appsusage_info, read in onCreate and written
     * when the info dialog closes.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    Toolbar               toolbar;
    TextView              titleView;
    Typeface    mediumTypeface, regularTypeface;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_activity_main);

        activityContext = MDMainActivity.this;
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        titleView = (TextView) toolbar.findViewById(R.id.custom_title);
        titleView.setText("Apps Usage");
        titleView.setTypeface(mediumTypeface);

        ComnMethods.hideKeyboard(this);
        ImageView backArrow = (ImageView) toolbar.findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                ComnMethods.hideKeyboard(MDMainActivity.this);
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.splashProgress);
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        endDateView = (TextView) findViewById(R.id.tv_to_date);
        startDateView.setTypeface(regularTypeface);
        endDateView.setTypeface(regularTypeface);

        // Starts the splash animation before the preference and dialog work; the bar hides itself
        // on a timer, not when data arrives.
        playProgress();

        SharedPreferences prefs = getBaseContext().getSharedPreferences(FEATURE_INFO, 0);
        String dateString = prefs.getString("infodialog_" + "appsusage_info", "");

        //Get current date here
        Calendar c1 = Calendar.getInstance();
        Date currentDate = c1.getTime();
        SimpleDateFormat mdFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String todayDate = mdFormat.format(currentDate);


        // The dialog appears only when the stored string equals today's date in dd-MM-yyyy form
        // for the default locale. With no key, the empty default never matches, and once the
        // dialog is closed the fixed value stored there no longer matches today.
        if (dateString.equalsIgnoreCase(todayDate)) {
            showFeatureDetailDialog();
        }

        SharedPreference sharedPreference = new SharedPreference();
        // Writes back the apps-usage value it has just read, so this call leaves the stored value
        // unchanged.
        sharedPreference.setPassAppsUsage(activityContext,sharedPreference.getPassAppsUsage(activityContext));
    }

    /**
     * Runs on each resume that has usage permission, so the adapter, the spinner adapter and the
     * listener are rebuilt each time and getUsageData updates the newest adapter. Setting the
     * listener usually makes Android report the initial selection, position 0, through
     * onItemSelected.
     */
    private void init() {
        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recycler);
        mAdapter = new MDAppAdapter(this);
        TextView tvDuration = (TextView) findViewById(R.id.tv_duration);
        tvDuration.setTypeface(regularTypeface);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.duration));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Spinner position i is passed straight through as the range, so the item order in
        // R.array.duration decides which range each entry requests. fetchFor throws
        // IllegalStateException when the generator it is called on has no presenter.
        Monitor.scan()
                .getAppLists(this)
                .fetchFor(i);

        // This handler uses the current thread's looper. 2000 ms later it reads the From and To
        // keys of MyPrefsFile, and a missing key leaves only the prefix showing. Each selection
        // queues its own refresh.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dateRangePrefs = getSharedPreferences("MyPrefsFile", 0);
                String startDate = dateRangePrefs.getString("From", "");
                String endDate   = dateRangePrefs.getString("To", "");
                startDateView.setText("From  "+startDate);
                endDateView.setText("To  "+endDate);
            }
        }, 2000);


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without usage access, nothing is loaded and init is skipped, so the list stays empty
        // until a later resume finds the permission granted.
        if (Monitor.hasUsagePermission()) {
            // Loads range 0, the first spinner position, and then builds the list and spinner.
            Monitor.scan()
                    .getAppLists(this)
                    .fetchFor(0);
            init();
        } else {
            Monitor.requestUsagePermission();
        }
    }

    /**
     * Presenter progress signals are ignored; the only visible progress is the timed splash bar.
     */
    @Override
    public void showProgress() {}

    @Override
    public void hideProgress() {}

    @Override
    public void getUsageData(List<AppData> usageList, long timeSpent, int type) {
        mAdapter.updateData(usageList);

    }

    private void playProgress() {
        // Animates the progress property to 100 over 5000 ms, while a main-looper handler hides
        // the bar after progressDelayMs (4000 ms), so the bar is gone before it reaches 100.
        ObjectAnimator.ofInt(progressBar, "progress", 100)
                .setDuration(5000)
                .start();
        Handler handler = new Handler(getMainLooper());

        handler.postDelayed(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);

            }
        }, progressDelayMs);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Full-screen dialog. The cancel icon and the back key both store the same fixed value under
     * infodialog_appsusage_info with a synchronous commit before dismissing, so the date check in
     * onCreate stops matching today.
     */
    private void showFeatureDetailDialog () {
        final Dialog dialog = new Dialog(MDMainActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.appusage_info);

        ImageView imgvCancel = (ImageView) dialog.findViewById(R.id.imgv_cancel);

        imgvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                SharedPreferences.Editor editor = getSharedPreferences(FEATURE_INFO, prefsMode).edit();
                editor.putString("infodialog_".concat("appsusage_info"), "04-04-1990");
                editor.commit();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey (DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returns true for every key, so the dialog consumes all key events. Only back on
                // ACTION_UP saves and dismisses, so one press acts once rather than on both its
                // down and up events.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        SharedPreferences.Editor editor = getSharedPreferences(FEATURE_INFO, prefsMode).edit();
                        editor.putString("infodialog_".concat("appsusage_info"), "04-04-1990");
                        editor.commit();
                        arg0.dismiss();
                    }
                }
                return true;
            }
        });

        dialog.show();
    }

}
