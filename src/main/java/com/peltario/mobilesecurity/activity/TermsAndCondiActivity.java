/*
 * Shows the terms screen and sends the user on from it. Tapping the terms text opens the privacy
 * policy screen. The continue button records acceptance in the LoginPrefs file and then opens the
 * registration options screen. Both paths finish this activity, so pressing Back later does not
 * return to it.
 */
package com.peltario.mobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltario.mobilesecurity.R;

public class TermsAndCondiActivity extends AppCompatActivity {

    /**
     * Holds the same file name as the literal that the continue handler passes to
     * getSharedPreferences.
     */
    public static final String MyPREFERENCES = "LoginPrefs";
    /**
     * A value of 0 is the private mode, so only this app can read the preferences file.
     */
    int PRIVATE_MODE = 0;
    Button btn_cont;
    TextView txt_terms_cond;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        context = this;
        final Typeface font_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        final Typeface font_norm = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        txt_terms_cond = ((TextView) findViewById(R.id.txt_terms_cond1));
        txt_terms_cond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacy_intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(privacy_intent);
                // finish() removes this screen from the back stack, so leaving the policy screen
                // does not land back here.
                finish();
            }
        });
        btn_cont = (Button) findViewById(R.id.btn_continiue);
        btn_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes oneClicked = Yes. commit() writes to disk synchronously, so the value is
                // stored before the registration screen starts.
                SharedPreferences sharedPref1 = getApplicationContext().getSharedPreferences("LoginPrefs", PRIVATE_MODE);
                SharedPreferences.Editor editor = sharedPref1.edit();
                editor.putString("oneClicked", "Yes");
                editor.commit();
                Intent reg_intent = new Intent(TermsAndCondiActivity.this, RegWizardUserOption.class);
                startActivity(reg_intent);
                finish();
            }
        });
    }
}
