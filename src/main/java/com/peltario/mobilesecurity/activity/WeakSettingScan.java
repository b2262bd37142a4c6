/*
 * Checks three system settings (USB debugging, installs from unknown sources and developer
 * options) and shows a row for each one that is on, or a message when none are. findViews reads
 * the settings and sets the visibility of each view. It runs from onCreate and again from
 * onResume, so the rows refresh after the user comes back from a system settings screen. Tapping a
 * row opens the matching settings screen, or shows a toast when nothing needs changing. A
 * full-screen info dialog opens in onCreate when a value stored in FeatureInfoPrefs matches
 * today's date, and closing the dialog overwrites that value.
 */
package com.peltario.mobilesecurity.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeakSettingScan extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    /**
     * None of the code here changes the accessibility row's visibility, so it keeps the visibility
     * set in the layout.
     */
    LinearLayout usbDebugLayout, accessibilityLayout, developerOptionLayout, unknownSourcesLayout;
    TextView noWeakText;
    Typeface mediumTypeface, regularTypeface;
    ImageView backArrow;
    /**
     * Binds the views and registers this activity as the click listener for the four rows. It then
     * sets each view's visibility from the current setting values. Because onResume calls it
     * again, running it twice only replaces the same references and listeners.
     */
    private void findViews() {
        usbDebugLayout = (LinearLayout) findViewById(R.id.ll_turn_off_usb_deb);
        accessibilityLayout = (LinearLayout) findViewById(R.id.ll_turn_accessibility);
        developerOptionLayout = (LinearLayout) findViewById(R.id.ll_turn_off_developer_option);
        unknownSourcesLayout = (LinearLayout) findViewById(R.id.ll_turn_off_unknown_sources);
        ImageView unksource = (ImageView) findViewById(R.id.img_unknown_source);
        ImageView uskdev = (ImageView) findViewById(R.id.img_dev_option);
        ImageView usb = (ImageView) findViewById(R.id.img_usb_debug);
        noWeakText = (TextView) findViewById(R.id.txt_no_weak_found);
        // Relies on regularTypeface being loaded already, which onCreate does before it calls
        // findViews.
        noWeakText.setTypeface(regularTypeface);
        usbDebugLayout.setOnClickListener(this);
        accessibilityLayout.setOnClickListener(this);
        developerOptionLayout.setOnClickListener(this);
        unknownSourcesLayout.setOnClickListener(this);
        try {
            // Each lookup defaults to 0 when the value is absent.
            int i_usbdeb = Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            int i_unksrc = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
            int i_devoption = Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            Log.d("usb_debug", "" + i_usbdeb);
            Log.d("unknown_source", "" + i_unksrc);
            Log.d("dev_option", "" + i_devoption);
            // The message appears only when debugging, developer options and unknown sources are
            // all 0. Otherwise it is hidden.
            if (i_usbdeb == 0 && i_unksrc == 0 && i_devoption == 0) {
                noWeakText.setVisibility(View.VISIBLE);
            } else {
                noWeakText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the value again outside the try. Only the exact value 1 shows the USB row, so any
        // other value, including the 0 default, hides it.
        int usbdebug = Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        if (usbdebug == 1) {
            usbDebugLayout.setVisibility(View.VISIBLE);
        } else {
            usbDebugLayout.setVisibility(View.GONE);
        }
        boolean unknownsource = false;
        try {
            // An absent value counts as 0, as in the check above, and hides the row.
            unknownsource = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 0;
            // Shows the row first. The unknownsource check below may then hide it again.
            unknownSourcesLayout.setVisibility(View.VISIBLE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            unknownsource = true;
        }
        // A value of 0 (sideloading off) hides the row that the line above made visible.
        if (unknownsource) {
            unknownSourcesLayout.setVisibility(View.GONE);
        }
        try {
            // Follows the same pattern as the USB check: only 1 shows the developer options row.
            int i = Settings.Secure.getInt(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            if (i == 1) {
                developerOptionLayout.setVisibility(View.VISIBLE);
            } else {
                developerOptionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the id of the tapped row. The USB branch reads ADB_ENABLED again at tap time,
     * so a change made since the last findViews is taken into account. A value of 1 shows a
     * warning toast and opens developer settings; any other value only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_turn_off_usb_deb) {
            int usb = Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            if (usb == 1) {
                Toast.makeText(this, "Usb debugging is on, Please turn it off for security reasons.", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Usb debugging is off, You are bit safe.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.ll_turn_accessibility) {
            // Opens the accessibility settings screen without checking any setting first.
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_turn_off_developer_option) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_turn_off_unknown_sources) {
            // Here a missing setting leaves unknownsource false, so the else branch opens the
            // unknown-sources screen. Only a stored 0 leads to the "already off" toast.
            boolean unknownsource = false;
            try {
                unknownsource = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 0;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (unknownsource) {
                Toast.makeText(this, "Setting already off. Device will not sidelaod apps.", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weak_setting_scan);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar must run first; otherwise getSupportActionBar would have no toolbar
        // to return.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // Both fonts must be created before findViews runs below, because findViews applies
        // regularTypeface.
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        TextView tv = ((TextView) findViewById(R.id.custom_title));
        tv.setText("Weak Setting Scan");
        tv.setTypeface(mediumTypeface);
        backArrow = ((ImageView) findViewById(R.id.imageView_backArrow));
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow closes this screen.
                finish();
            }
        });
        findViews();
        // The dialog shows only when the stored string equals today's date, formatted as
        // dd-MM-yyyy in the device's default locale. When the key is absent, the default value
        // comes back instead, does not match, and no dialog is shown.
        if (getBaseContext().getSharedPreferences(FEATURE_INFO, MODE_PRIVATE).getString("infodialog_weaksetting_info", "").equalsIgnoreCase(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()))) {
            showFeatureDetailDialog();
        }
    }
    /**
     * The onCreate check and both dialog close handlers use this same preferences file.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    /**
     * A value of 0 equals MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    /**
     * Opens a full-screen dialog. Both ways of closing it, the cancel image and the back key,
     * write the same fixed value to infodialog_weaksetting_info. The date check in onCreate then
     * stops matching, so later launches skip the dialog.
     */
    private void showFeatureDetailDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.weaksetting_info);
        ImageView back = (ImageView) dialog.findViewById(R.id.imgv_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPref = getSharedPreferences(FEATURE_INFO, PRIVATE_MODE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("infodialog_weaksetting_info", "04-04-1990");
                editor.commit();
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for every key, so no key event reaches the dialog's default
                // handling. Only the release of the back key, not the press, saves the value and
                // dismisses the dialog, so one back press closes it once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SharedPreferences sharedPref = getSharedPreferences(FEATURE_INFO, PRIVATE_MODE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("infodialog_weaksetting_info", "04-04-1990");
                    editor.commit();
                    dialog.dismiss();
                    return true;
                } else
                    return true;
            }
        });
        dialog.show();
    }
    /**
     * Runs findViews again so the rows reflect changes made in the system settings screens that
     * onClick opens. On first start, onResume follows onCreate, so findViews runs twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        findViews();
    }
}
