/*
 * Shows a toolbar and two tabs, one listing apps with their permissions and one listing
 * permissions by app, plus an optional full-screen info dialog. onCreate wires the views and
 * fonts, changes a tip line whenever a tab is selected, reads requested permissions of launcher
 * apps, attaches both fragments to the pager after a short delay, and shows the info dialog when a
 * stored date string equals today's. Closing that dialog by its cancel icon or the back key stores
 * a fixed past date instead, so the check fails on later launches.
 */
package com.peltario.mobilesecurity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peltario.mobilesecurity.adapter.TabsPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KBPrivacyActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    TextView customTitleView,privacyControlTitleView,tipTitleView;
    ImageView backArrowView;
    Typeface boldTypeface,regularTypeface;
    //SharedPreferences holding the info dialog state
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    /**
     * Passed to getSharedPreferences; 0 is MODE_PRIVATE.
     */
    int prefsMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kbprivacy);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        backArrowView = (ImageView) findViewById(R.id.imageView_backArrow);
        backArrowView.setVisibility(View.VISIBLE);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the privacy title below both just finish this screen.
                finish();
            }
        });

        // Both font files must exist under assets/fonts; createFromAsset throws RuntimeException
        // when one is missing.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Linked before the pager has an adapter; the tabs fill in once setupViewPager sets one,
        // since TabLayout follows adapter changes of a linked pager.
        tabLayout.setupWithViewPager(viewPager);

        customTitleView = (TextView) findViewById(R.id.custom_title);
        customTitleView.setTypeface(boldTypeface);
        customTitleView.setVisibility(View.GONE);

        privacyControlTitleView = (TextView) findViewById(R.id.custom_title_Privacy_control);
        privacyControlTitleView.setVisibility(View.VISIBLE);
        privacyControlTitleView.setTypeface(boldTypeface);
        privacyControlTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipTitleView = (TextView) findViewById(R.id.tv_tiptitle);
        tipTitleView.setTypeface(regularTypeface);

        //OnTabSelectedListener to change text on tab selected
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Position 0 is the View By App tab, added first in setupViewPager; every other
                // position gets the permission text.
                if(tab.getPosition()==0){
                    tipTitleView.setText("This allows you to show apps with their used permissions.");
                } else{
                    tipTitleView.setText("This allows you to show permissions used by app.");
                }
                tipTitleView.setTypeface(regularTypeface);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        callCode();
        setupViewPager(viewPager);
        //Shows the info dialog when the stored date equals today's date
        SharedPreferences infoknlastShecduled = getBaseContext().getSharedPreferences(FEATURE_INFO, 0);
        // A missing key yields an empty string, which never equals a formatted date, so by default
        // the dialog stays hidden.
        String mSettingInfodialog_privacycontrol = infoknlastShecduled.getString("infodialog_privacycontrol_info","");
        final Date dNow = Calendar.getInstance().getTime ();
        // Whoever stores the value must use this same day-month-year pattern with two-digit day
        // and month, or equalsIgnoreCase never matches.
        final SimpleDateFormat ft = new SimpleDateFormat ("dd-MM-yyyy", Locale.getDefault());
        final String date = ft.format (dNow);
        if (mSettingInfodialog_privacycontrol.equalsIgnoreCase(date)){
            showFeatureDetailDialog();
        }
    }

    /**
     * Resolves every launcher activity and loads its package's requested permissions; a package
     * that cannot be found between the two calls is skipped with continue. prmission is
     * overwritten on each pass, so after the loop it holds the permissions of the last package
     * handled, which are then copied into a list.
     */
    private void callCode() {

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = getPackageManager();
        List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);

        String[] prmission = null;
        for (ResolveInfo aRes:packages) {

            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(
                        aRes.activityInfo.packageName,
                        PackageManager.GET_PERMISSIONS);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                continue;
            }

            // requestedPermissions is null for a package that requests no permissions, which the
            // check below guards.
            prmission = packageInfo.requestedPermissions;


        }
        List<String> basketList = new ArrayList<String>();
        if ((prmission != null) && (prmission.length > 0)) {
            for (int i = 0; i < prmission.length; i++) {
                basketList.add(prmission[i]);
            }
        }
    }


    /**
     * Fragments are added and the adapter attached 200 ms later through a Handler on the calling
     * thread's looper, so the pager stays empty until then; the add order fixes the tab positions
     * 0 and 1 the tab listener relies on.
     */
    private void setupViewPager(ViewPager viewPager) {
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                adapter.addFragment(new ViewByAppFragment(), "View By App");
                adapter.addFragment(new ViewByAppPermFragment(), "View By Permission");
                viewPager.setAdapter(adapter);
            }
        }, 200);
    }

    private void showFeatureDetailDialog() {
        // Full-screen, untitled light theme dialog showing the privacy info layout.
        final Dialog dialog = new Dialog(KBPrivacyActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.privacy_info);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imgv_cancel);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing the fixed past date makes the onCreate comparison fail from now on;
                // commit writes synchronously before the dialog closes.
                SharedPreferences.Editor editor = getSharedPreferences(FEATURE_INFO, prefsMode).edit();
                editor.putString("infodialog_privacycontrol_info","04-04-1990");
                editor.commit();
                dialog.dismiss();
            }
        });

        //To handle the touch of backButton of android device
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true consumes every key, so nothing else closes the dialog; only the
            // release of the back key stores the past date and dismisses it.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Detect the ACTION_UP event of the back key. since the default behavior occurs in the ACTION_DOWN event.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_UP){
                    SharedPreferences.Editor editor = getSharedPreferences(FEATURE_INFO, prefsMode).edit();
                    editor.putString("infodialog_privacycontrol_info","04-04-1990");
                    editor.commit();
                    dialog.dismiss();
                }
                //disable all the other keys
                return true;
            }
        });

        dialog.show();
    }
}
