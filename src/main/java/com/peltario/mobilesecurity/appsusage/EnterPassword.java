/*
 * Shows a password prompt for the apps-usage feature. onCreate loads two Roboto fonts from assets,
 * styles the toolbar and widgets with them, reads the stored password once through
 * SharedPreference and wires the listeners. The login button compares the typed text with that
 * stored value. On a match it starts MDMainActivity and finishes; empty input or a mismatch only
 * shows a toast. Tapping the back arrow or the root layout hides the keyboard first.
 */
package com.peltario.mobilesecurity.appsusage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.applock.SharedPreference;
import com.peltario.mobilesecurity.photovault.ComnMethods;

public class EnterPassword extends AppCompatActivity {

    private static final String TAG = EnterPassword.class.getName();
    TextView enterPassTextView;
    Typeface regularTypeface, mediumTypeface;
    Context context;
    String savedPassword;
    EditText passwordEditText;
    Button loginButton;

    private Toolbar mToolbar;
    TextView titleTextView;

    /**
     * Reads the regularTypeface field, so it must run after onCreate has created the fonts.
     */
    private void findViewById() {
        enterPassTextView = (TextView) findViewById(R.id.tv_enter_pass);
        enterPassTextView.setTypeface(regularTypeface);

        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setTypeface(regularTypeface);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_usage_enter_password);
        context = EnterPassword.this;

        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        titleTextView = (TextView) mToolbar.findViewById(R.id.custom_title);
        titleTextView.setText("Apps Usage");
        titleTextView.setTypeface(mediumTypeface);

        ComnMethods.hideKeyboard(this);

        // The back arrow hides the keyboard before finishing so it does not stay open over the
        // previous screen.
        ImageView imageView = (ImageView) mToolbar.findViewById(R.id.imageView_backArrow);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ComnMethods.hideKeyboard(EnterPassword.this);
                finish();
            }
        });

        findViewById();
        // The stored password is read only once here, so a change made while this screen is open
        // is not seen until the activity is created again.
        savedPassword = new SharedPreference().getPassAppsUsage(context);
        passwordEditText = (EditText) findViewById(R.id.et_passwod);
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Every focus change, gained or lost, sets the green background; nothing in this
                // class sets it back.
                passwordEditText.setBackgroundResource(R.drawable.edittext_background_green);
            }
        });
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComnMethods.hideKeyboard(EnterPassword.this);
                int duration;
                String enterListPass = passwordEditText.getText().toString();
                // Empty input is rejected with a long toast before any comparison with the saved
                // password takes place.
                if (passwordEditText.getText().toString().length() == 0) {
                    duration = Toast.LENGTH_LONG;
                    CharSequence text = "Enter Password.";
                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();
                } else if (enterListPass.equals(savedPassword)) {
                    Intent intent = new Intent(getApplicationContext(), MDMainActivity.class);
                    startActivity(intent);
                    // Finishing removes this prompt, so pressing back from the main screen does
                    // not return here.
                    finish();
                } else {
                    duration = Toast.LENGTH_SHORT;
                    CharSequence text = "Wrong Password";
                    Toast toast = Toast.makeText(EnterPassword.this, text, duration);
                    toast.show();
                }
            }
        });

        LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Tapping empty space in the root layout dismisses the soft keyboard.
        ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComnMethods.hideKeyboard(EnterPassword.this);
            }
        });
    }
}
