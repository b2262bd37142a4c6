/*
 * Checks a four-character one-time code for the email saved in the "LoginPrefs" preferences and
 * opens the password re-creation screen when the server accepts it. onCreate reads the stored
 * email and wires the button to submitOtp, which checks the field length and starts a VerifyOtp
 * task. That task shows a progress dialog, posts the email and code as form fields on a background
 * thread, and returns the response body, an empty string for a non-200 status, or null on an I/O
 * error. onPostExecute dismisses the dialog and turns these three outcomes into a toast or
 * navigation.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.peltario.mobilesecurity.KBEPCustomProgressDialog;
import com.peltario.mobilesecurity.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ForgotPassVerifyOtp extends AppCompatActivity {
    public static final String MyPREFERENCES = "LoginPrefs";
    SharedPreferences prefs;
    String email, otp;
    TextInputEditText otpField;
    Context context;
    Button verifyButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass_verify_otp);
        context = this;
        otpField = (TextInputEditText)findViewById(R.id.verify_otp);
        verifyButton = (Button)findViewById(R.id.verifyotp_button);
        prefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Falls back to a single space when no email has been stored, so email is never null when
        // it is logged or posted.
        email = prefs.getString("CustEmail", " ");
        verifyButton.setOnClickListener(this::submitOtp);
    }

    private void submitOtp(View v) {
        ComnMethods.hideKeyboard(this);//hide keypad
        // The length is read before trimming, so the field must hold exactly four characters,
        // spaces included, to pass.
        if (otpField.length() != 4) {
            otpField.setError("Enter Valid Otp.");
        } else {
            otp = otpField.getText().toString().trim();
            Log.e("email:", email);
            // Arguments are positional: index 0 is the URL, 1 the email and 2 the code, matching
            // how doInBackground reads arg0.
            new VerifyOtp().execute("https://api.vendor.example/UserInfoMobile/ForgotPassVerifyOTP.aspx", email, otp);
        }
    }

    private class VerifyOtp extends AsyncTask<String,String,String> {
        protected String doInBackground(String... arg0) {
            String otpResp ="";
            try{
                HttpPost httppost = new HttpPost(arg0[0]);
                BasicHttpParams httpParams;
                httpParams = new BasicHttpParams();
                // Waits up to 3000 ms to connect and then up to 10000 ms between reads on the
                // socket; a timeout surfaces as an IOException and so as null.
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient httpclient = new DefaultHttpClient(httpParams);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("txtemail",arg0[1]));
                nameValuePairs.add(new BasicNameValuePair("txtotpno",arg0[2]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                Log.e("response", "" + "");
                int responseCode = response.getStatusLine().getStatusCode();
                // 200 represents HTTP OK
                if(responseCode != 200){
                    // A non-200 status returns the empty string, which onPostExecute reports as a
                    // wrong OTP rather than a network error.
                    return otpResp;
                }
                otpResp = EntityUtils.toString(response.getEntity());
                Log.e("response", "" + otpResp);
            }
            catch(IOException ex){
                Log.e("OTP Verify Error", "" + ex);
                // Null is the signal onPostExecute uses to tell a network failure apart from a
                // rejected code.
                return null;

            }
            return otpResp;
        }

        protected void onPostExecute(String OtpResp) {
            super.onPostExecute(OtpResp);
            // Closes the dialog opened in onPreExecute before any outcome is shown, so it is
            // dismissed on every path.
            KBEPCustomProgressDialog.dismissProgressBar();
            Log.e("OTP Verify Result", "" +OtpResp );
            if(OtpResp == null){
                Toast.makeText(context, "Network error. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                return;
            }
            // Only a body equal to "OTP Verified", ignoring case, counts as success; any other
            // text, including the empty string, shows the retry message.
            if(OtpResp.equalsIgnoreCase("OTP Verified")){
                Toast.makeText(context, "OTP Verified Successfully.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, ReCreatePasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Finishing this screen keeps the back button from returning to the code entry
                // after the password screen opens.
                finish();
                startActivity(intent);
                finish();
            }else{
                Toast.makeText(context, "Enter correct OTP.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * request.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            KBEPCustomProgressDialog.showProgressBar(context, "Verifing...", false);
        }
    }
}
