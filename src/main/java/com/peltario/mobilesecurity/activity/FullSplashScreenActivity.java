package com.peltario.mobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.mobilesecurity.R;

/**
 * Launcher. Shows the splash, then opens the terms screen until the user has accepted them
 * (LoginPrefs "oneClicked" = "Yes"), else the registration options, whose own check sends a
 * registered user on to the dashboard.
 */
public class FullSplashScreenActivity extends AppCompatActivity {

    static final long SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_splash_screen);
        TextView title = findViewById(R.id.txt_splash_title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences loginPrefs = getSharedPreferences(TermsAndCondiActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                Class<?> next = "Yes".equals(loginPrefs.getString("oneClicked", ""))
                        ? RegWizardUserOption.class : TermsAndCondiActivity.class;
                startActivity(new Intent(FullSplashScreenActivity.this, next));
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
