/*
 * Reads the stored username from MyAccntPrefs, shows it as where the OTP went, and on verify sends
 * the username and the trimmed OTP to checkOtp through RetrofitClient. The reply picks one of
 * three paths. Status "true" stores res as res_token, toasts the message, opens MainActivity and
 * finishes. Any other parsed body shows its message as an error on the input. No body means an
 * error reply, whose JSON msg field is toasted. A blocking progress dialog covers the call and is
 * hidden first in every callback.
 */
package com.peltario.mobilesecurity.myaccount;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.MainActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account portal's OTP step: the code the portal sent to the user name MyAccountActivity or
 * BrowserActivity stored goes to checkOtp; "true" logs the app in (MyAccntPrefs res_token).
 */
public class OtpActivity extends AppCompatActivity {

    EditText otpInput;
    SharedPreferences accountPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        findViewById(R.id.custom_title).setVisibility(View.GONE);
        findViewById(R.id.custom_title_my_account).setVisibility(View.VISIBLE);

        accountPrefs = getSharedPreferences("MyAccntPrefs", MODE_PRIVATE);
        TextView sentTo = findViewById(R.id.tv_otp_sent_to);
        // The single-space fallback is the same default used when the request is built, so the
        // screen shows the value that will be sent when no username is stored.
        sentTo.setText("Enter the OTP sent to " + accountPrefs.getString("username", " "));
        otpInput = findViewById(R.id.et_otp);
        Button verifyButton = findViewById(R.id.btn_verify_otp);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethods.hideKeyboard(OtpActivity.this);
                String otp = otpInput.getText().toString().trim();
                // Trimmed before the check, so input of only spaces counts as empty and no request
                // is made.
                if (otp.length() == 0) {
                    otpInput.setError("OTP required");
                    otpInput.requestFocus();
                } else {
                    User user = new User();
                    user.setUserName(accountPrefs.getString("username", " "));
                    user.setOtp(otp);
                    callCheckOtpAPI(user);
                }
            }
        });
    }

    private void callCheckOtpAPI(User user) {
        // The dialog is not cancelable, so it blocks further taps on verify while the request is
        // in flight.
        CommonMethods.showProgressDialog(this, "");
        Call<User> call = RetrofitClient.getInstance().getMyApi().checkOtp(user);
        // enqueue runs the call off the main thread, and RetrofitClient posts callbacks to the
        // main looper, so views and Toasts can be touched directly below.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                CommonMethods.hideProgressDialog();
                User resobj = response.body();
                // Status is compared as the string "true"; "false", another value or null falls
                // through to the message branch.
                if (resobj != null && "true".equals(resobj.getStatus())) {
                    accountPrefs.edit().putString("res_token", resobj.getRes()).apply();
                    Toast.makeText(OtpActivity.this, resobj.getMessage(), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(OtpActivity.this, MainActivity.class));
                    finish();
                } else if (resobj != null) {
                    otpInput.setError(resobj.getMessage());
                } else {
                    // A null body means a non-2xx reply; its error body is parsed as JSON for msg.
                    // Any failure on the way (no error body, text that is not JSON, no msg field)
                    // toasts the exception's message instead.
                    try {
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        Toast.makeText(OtpActivity.this, errorObj.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(OtpActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Network or conversion failure; the Toast uses the application context.
                CommonMethods.hideProgressDialog();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
