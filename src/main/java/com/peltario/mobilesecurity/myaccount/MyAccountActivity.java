/*
 * Login screen for the account feature. The input is prefilled with the saved email from
 * LoginPrefs. A tap validates the text, checks connectivity and calls the login API. Any parsed
 * reply stores username, statuscode and res in MyAccntPrefs, the same keys BrowserActivity polls.
 * Status "true" moves on to OtpActivity, and "false" offers a dialog that opens BrowserActivity
 * for registration.
 */
package com.peltario.mobilesecurity.myaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.peltario.mobilesecurity.ConnectionDetector;
import com.peltario.mobilesecurity.R;

import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccountActivity extends AppCompatActivity {

    /**
     * Only the reference is captured at field initialisation; it is used later for intents, toasts
     * and the progress dialog.
     */
    Context activityContext = this;
    ConnectionDetector connectionDetector;
    RelativeLayout mainLayout;
    private Toolbar mToolbar;
    /**
     * Refreshed on each login tap.
     */
    Boolean connected = false;
    EditText emailOrMobileInput;
    Button loginButton;
    Typeface mediumTypeface;
    SharedPreferences loginPrefs,accountPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Same file name as BrowserActivity.LoginPREFERENCES.
     */
    public static final String MyPref = "LoginPrefs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Non-null here because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface regulerTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        //Back Arrow Image at left side of Toolbar
        ImageView imageView_backArrow = findViewById(R.id.imageView_backArrow);
        imageView_backArrow.setVisibility(View.VISIBLE);
        // The back arrow and the title below both just finish this screen.
        imageView_backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView mToolbar_title2 = (TextView) findViewById(R.id.custom_title);

        // The generic title is hidden and the account-specific title is shown in its place.
        mToolbar_title2.setVisibility(View.GONE);
        TextView toolbar_tv_title = findViewById(R.id.custom_title_my_account);
        toolbar_tv_title.setTypeface(mediumTypeface);
        toolbar_tv_title.setVisibility(View.VISIBLE);
        toolbar_tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mainLayout = findViewById(R.id.relativeLayout);
        TextView mailOrMobile = findViewById(R.id.tv_emailOrmobile);
        emailOrMobileInput = findViewById(R.id.et_email_or_mobile);
        loginButton = findViewById(R.id.btn_login);
        connectionDetector = new ConnectionDetector(getApplicationContext());

        accountPrefs = getSharedPreferences("MyAccntPrefs",MODE_PRIVATE);
        loginPrefs = getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        // With no saved email the field is prefilled with a single space. On tap that space trims
        // to empty, so the required-field error appears instead of a request.
        String Email = loginPrefs.getString("CustEmail", " ");
        emailOrMobileInput.setText(Email);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.hideKeyboard(MyAccountActivity.this);
                // Trimmed before the empty check and before being sent.
                String userName = Objects.requireNonNull(emailOrMobileInput.getText()).toString().trim();

                connected = connectionDetector.isConnectingToInternet();
                // An empty entry only sets the field error and focus; no network call is made.
                if (userName.length() == 0) {
                    emailOrMobileInput.setError("emailOrmobile required");
                    emailOrMobileInput.requestFocus();
                } else {
                    User user = new User();
                    user.setUserName(userName);
                    if (connected) {
                        callLoginAPI(user);
                    } else {
                        // Offline taps show a snackbar tinted with the primary colour instead of
                        // calling the API.
                        Snackbar snackBar = Snackbar.make(mainLayout, "No internet connection!", Snackbar.LENGTH_LONG);
                        View snackBarView = snackBar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        snackBar.show();
                    }
                }
            }
        });
    }

    private void callLoginAPI(User user) {
        // Shown before the request; both callbacks hide it.
        CommonMethods.showProgressDialog(activityContext, "");

        Call<User> call = RetrofitClient.getInstance().getMyApi().login(user);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                User resobj = response.body();
                String onResStatus = null, onResStatusCode = null, onResMsg = null, onRes_res = null;
                if (resobj != null) {
                    onResStatus = resobj.getStatus();
                    onResStatusCode = resobj.getStatusCode();
                    onResMsg = resobj.getMessage();
                    onRes_res = resobj.getRes();

                    Log.d("MyACCActivity", "onResStatus: " + onResStatus);
                    Log.d("MyACCActivity", "onResStatusCode: " + onResStatusCode);
                    Log.d("MyACCActivity", "onResMsg: " + onResMsg);
                    Log.d("MyACCActivity", "onRes_res: " + onRes_res);

                    prefsEditor = accountPrefs.edit();
                    prefsEditor.putString("username", emailOrMobileInput.getText().toString());
                    prefsEditor.putString("statuscode", onResStatusCode);
                    prefsEditor.putString("res", onRes_res);
                    prefsEditor.apply();
                }
                if (onResStatus != null) {
                    // On "true" the user continues to OtpActivity, and finish keeps back
                    // navigation from returning here.
                    if (onResStatus.equals("true")) {

                        Log.e("UserExist", "True");
                        startActivity(new Intent(activityContext, OtpActivity.class));
                        finish();

                    } else if (onResStatus.equals("false")) {
                        Log.e("UserNotExist", "False");
                        showCustomDialog();
                    }
                } else {
                    try {
                        // With no parsed body, the error body's "msg" is shown; any parse failure
                        // shows the exception message instead.
                        JSONObject errorJson = new JSONObject(response.errorBody().string());
                        Log.e("LoginAccount", "" + errorJson.getString("msg"));
                        Toast.makeText(activityContext, errorJson.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after every branch of a received reply.
                CommonMethods.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                CommonMethods.hideProgressDialog();
                Log.e("Login...", "" + t.getMessage());
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showCustomDialog() {
        // The content view is passed only for layout parameters, because attachToRoot is false.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_account_custom_dialog, viewGroup, false);

        final AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The buttons are looked up on the dialog after show(), once its content view is
        // installed.
        final Button yesBtn = alertDialog.findViewById(R.id.buttonYes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Yes" opens the registration browser and closes both the dialog and this screen.
                Intent intnet = new Intent(activityContext, BrowserActivity.class);
                startActivity(intnet);
                alertDialog.dismiss();
                finish();
            }
        });

        Button noBtn = alertDialog.findViewById(R.id.buttonNo);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "No" only dismisses the dialog, leaving the user on the login form.
                alertDialog.dismiss();
            }
        });
    }
}
