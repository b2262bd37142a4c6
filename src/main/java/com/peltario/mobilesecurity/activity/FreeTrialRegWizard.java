/*
 * Runs the free trial sign-up as three form posts, each an AsyncTask that shows the shared
 * progress bar. Get OTP sends the typed 10-digit number, switches the screen to OTP entry and
 * starts a two-minute countdown. Verify posts the number and the 4-digit code, and a reply of Y
 * starts the activation. The activation posts the number, the device identifier and the stored
 * name, email and city; an accepted reply saves the trial data and opens MainActivity. Meanwhile
 * the SMS Retriever and an EventBus subscription fill the OTP field from an incoming message.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.peltario.mobilesecurity.KBEPCustomProgressDialog;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.myaccount.CommonMethods;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener itself so viewInitialise can register this activity on every
 * clickable view.
 */
public class FreeTrialRegWizard extends AppCompatActivity implements View.OnClickListener  {

    TextView customTitle, userRegTitle, otpTimerText, resendOtpText, verifyDetail1Text, verifyDetailsText;
    EditText mobileNumberField, otpField;
    Button getOtpButton, verifyOtpButton;
    /**
     * mobileNumber is set when an OTP request is sent; it is the number later verified, activated
     * and saved as CustomerMobNo. parsedOtp holds the last code taken from an SMS.
     */
    String mobileNumber, parsedOtp;
    private Toolbar mToolbar;
    SmsRetrieverClient smsRetrieverClient;
    Context context = this;
    Typeface mediumTypeface, regularTypeface;

    //For imeicode
    String imei = null;



    //----------->  Local Preference File  <-----------
    public static final String MyPREFERENCES = "LoginPrefs";
    /**
     * 0 is Context.MODE_PRIVATE; it is used when the activation result is written to LoginPrefs.
     */
    int preferenceMode = 0;
    SharedPreferences.Editor prefsEditor;

    /**
     * Exactly ten ASCII digits: "9876543210" passes, while "98765 43210" and a nine-digit number
     * fail.
     */
    private boolean isValidMobile(String mobiNumber) {
        return Pattern.matches("[0-9]+", mobiNumber) && mobiNumber.length() == 10;
    }

    /**
     * Reads the customer's name, email and city from LoginPrefs, empty when missing, and posts
     * them with the verified mobileNumber and the identifier built in onCreate. The argument order
     * must match the indexes FreeActivation reads.
     */
    private void oneMonthFreeActivation() {
        SharedPreferences preferences = getBaseContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String userNa1 = preferences.getString("CustName", "");
        Log.e("CustName", "" + userNa1);

        String userEmail1 = preferences.getString("CustEmail", "");
        Log.e("CustEmail", "" + userEmail1);

        String userCOty1 = preferences.getString("CustomerCity", "");
        Log.e("CustomerCity", "" + userCOty1);

        new FreeActivation().execute(
                "https://www.mobile-vendor.example/userinfomobile/SentOTPDemo.aspx?",
                mobileNumber,
                imei,
                userEmail1,
                userNa1,
                userCOty1
        );
    }

    /**
     * Called in onCreate and again from onEvent after each retrieved message, so a later code can
     * also be read.
     */
    void startSmsRetrieval() {
// Starts SmsRetriever, which waits for ONE matching SMS message. The matching SMS
// message will be sent via a Broadcast Intent with action SmsRetriever#SMS_RETRIEVED_ACTION.
        Task<Void> task = smsRetrieverClient.startSmsRetriever();

// Listen for success/failure of the start Task.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failed to start retriever, inspect Exception for more details
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * One handler serves all clickable views, told apart by identity. The two detail text views
     * are registered too but match no branch, so taps on them do nothing.
     */
    @Override
    public void onClick(View v) {

        if (v == getOtpButton) {
            String mobNam = String.valueOf(mobileNumberField.getText());
            // An invalid number hides the keyboard and shows a toast; no request is sent and
            // mobileNumber is left as it was.
            if (isValidMobile(mobNam)) {
                // The arguments are the url, pass, number and email, read by index in
                // DoGetOTPInBackground1.
                new DoGetOTPInBackground1().execute("https://mobile-vendor.example/userinfomobile/SendOTPN.aspx?",
                        "SPASS_PLACEHOLDER",
                        mobNam,
                        "abc@gmail.com"
                );

                // Stored only for a valid number, so verification uses the number the OTP was sent
                // to.
                mobileNumber = mobNam;
                otpTimerText.setVisibility(View.VISIBLE);
            } else {
                CommonMethods.hideKeyboard(FreeTrialRegWizard.this);
                Toast.makeText(context, "Enter Valid Mobile Number.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == verifyOtpButton) {
            String mobNam = otpField.getText().toString().trim();
            // Only the length is checked here; the server decides whether the code is right.
            if (mobNam.length() == 4) {
                // The arguments are the url, the stored mobileNumber and the typed code, read as
                // indexes 0 to 2 in VerifyOtpNo1.
                new VerifyOtpNo1().execute("https://www.mobile-vendor.example/userinfomobile/KeySentOTP.aspx",
                        mobileNumber,
                        mobNam
                );
            } else {
                CommonMethods.hideKeyboard(FreeTrialRegWizard.this);
                Toast.makeText(context, "Enter Valid OTP Number.", Toast.LENGTH_SHORT).show();
            }
        } else if (v == resendOtpText) {
            // Resend asks for confirmation first, then uses the CustomerMobNo stored in LoginPrefs
            // rather than the typed field. A stored value that is not ten digits gives the same
            // invalid-number toast.
            AlertDialog.Builder builder99 = new AlertDialog.Builder(this);
            builder99.setTitle("Resend OTP");
            builder99.setMessage("Do you want to resend otp ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences preferences = getBaseContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            String mobNam = preferences.getString("CustomerMobNo", "");
                            Log.e("CustomerMobNo", "" + mobNam);

                            if (isValidMobile(mobNam)) {
                                new DoGetOTPInBackground1().execute("https://mobile-vendor.example/userinfomobile/SendOTPN.aspx?",
                                        "SPASS_PLACEHOLDER",
                                        mobNam,
                                        "abc@gmail.com"
                                );
                                mobileNumber = mobNam;
                            } else {
                                CommonMethods.hideKeyboard(FreeTrialRegWizard.this);
                                Toast.makeText(context, "Enter Valid Mobile Number.", Toast.LENGTH_SHORT).show();
                            }
                            // Both buttons close the dialog; only Yes sends a request.
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder99.create();
            alert11.setTitle("Resend OTP");
            alert11.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial);

        // Created before startSmsRetrieval, which uses it.
        smsRetrieverClient = SmsRetriever.getClient(this /* context */);

        //------------------------  ToolBar  -----------------------------
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // Runs after both typefaces are loaded, since viewInitialise applies them.
        viewInitialise();
        startSmsRetrieval();



        AppSignatureHelper appSignature = new AppSignatureHelper(this);
        for (String signature : appSignature.getAppSignatures()) {
        }

        /*
         * getting a device identifier for the mobile device
         */
        try {
            TelephonyManager telephonyManager = null;
            // From API 29 a 16-character identifier is built: "25", then the last digit of the
            // length of each of ten Build fields, then the first three digits found in ANDROID_ID,
            // then "4". For example, a BOARD of length 12 adds the digit 2.
            if (Build.VERSION.SDK_INT >= 29) {
                String androidId123 = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                androidId123 = androidId123.replaceAll("[^0-9]", "");
                String androidId1234 = androidId123.substring(0, 3);
                imei = "25" +
                        (Build.BOARD.length() % 10) +
                        (Build.BRAND.length() % 10) +
                        (Build.CPU_ABI.length() % 10) +
                        (Build.DEVICE.length() % 10) +
                        (Build.DISPLAY.length() % 10) +
                        (Build.HOST.length() % 10) +
                        (Build.ID.length() % 10) +
                        (Build.MANUFACTURER.length() % 10) +
                        (Build.MODEL.length() % 10) +
                        (Build.PRODUCT.length() % 10) +
                        androidId1234;

                imei = imei + "4";
            } else {
                telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                // Below API 29 the telephony device id is used, with "4" appended. A
                // SecurityException from this call is caught and leaves imei null.
                imei = telephonyManager.getDeviceId();

                imei = imei + "4";
            }
            context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        } catch (SecurityException e) {
        }

    }

    /**
     * Receives SmsRetrievedEvent from the EventBus only while the activity is registered, from
     * onStart to onStop.
     */
    @Subscribe
    public void onEvent(SmsRetrievedEvent event) {
        if (event.isTimeout()) {

        } else {
            String messaggio = event.getSmsMessage();
            // The code is the first four characters after the last "is", trimmed: "Your code is
            // 4821." gives " 4821.", which becomes "4821." and then 4821.
            String message = StringUtils.substringAfterLast(messaggio, "is");
            message = message.replace("", "").trim();
            parsedOtp = message.substring(0, 4);
            otpField.setText(String.valueOf(parsedOtp));
            // Restarted because each retriever start covers a single message.
            startSmsRetrieval();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps events from reaching a stopped
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the registration title in place of the default one, fills the mobile number from
     * CustomerMobNo in LoginPrefs, and routes every button and link to onClick.
     */
    public void viewInitialise() {
        customTitle = (TextView) findViewById(R.id.custom_title);
        customTitle.setVisibility(View.GONE);
        userRegTitle = (TextView) findViewById(R.id.custom_title_user_reg);
        userRegTitle.setVisibility(View.VISIBLE);
        userRegTitle.setTypeface(mediumTypeface);

        //-------------  Get mobile number from preference  -----------------
        SharedPreferences preferences = getBaseContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String mobiNum = preferences.getString("CustomerMobNo", "");

        //-------------  Init code  -------------
        otpTimerText = (TextView) findViewById(R.id.txt_otp_time);
        mobileNumberField = (EditText) findViewById(R.id.edt_mobile_no);
        // Prefilled with the stored number, which is empty on first use.
        mobileNumberField.setText(mobiNum);

        otpField = (EditText) findViewById(R.id.edt_otp);
        getOtpButton = (Button) findViewById(R.id.btn_get_otp);
        getOtpButton.setTypeface(regularTypeface);
        resendOtpText = (TextView) findViewById(R.id.txt_otp_resend);
        verifyOtpButton = (Button) findViewById(R.id.btn_verify_otp);
        verifyDetail1Text = (TextView) findViewById(R.id.txt_otp_verifi_details1);
        verifyDetailsText = (TextView) findViewById(R.id.txt_otp_verifi_details);
        verifyOtpButton.setTypeface(regularTypeface);


        getOtpButton.setOnClickListener(this);
        verifyOtpButton.setOnClickListener(this);
        resendOtpText.setOnClickListener(this);
        verifyDetail1Text.setOnClickListener(this);
        verifyDetailsText.setOnClickListener(this);
    }

    //------------------    Get OTP AsyncTask   --------------------------
    private class DoGetOTPInBackground1 extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared progress bar cannot be cancelled and is dismissed in onPostExecute.
            KBEPCustomProgressDialog.showProgressBar(context, "Sending OTP...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            String mobileNo = strings[2];
            try {
                HttpPost httpPostRequesst = new HttpPost(strings[0]);

                HttpParams DSparam_to = new BasicHttpParams();
                // Allows 5 s to connect and 10 s to wait for data. A timeout or other IOException
                // returns null, as does any status other than 200.
                HttpConnectionParams.setConnectionTimeout(DSparam_to, 5000);
                HttpConnectionParams.setSoTimeout(DSparam_to, 10000);
                DefaultHttpClient httpClient = new DefaultHttpClient(DSparam_to);
                ArrayList<NameValuePair> par = new ArrayList<NameValuePair>();

                // The form fields spass, smobileno and semailid map to arguments 1 to 3.
                par.add(new BasicNameValuePair("spass", strings[1]));
                par.add(new BasicNameValuePair("smobileno", strings[2]));
                par.add(new BasicNameValuePair("semailid", strings[3]));
                httpPostRequesst.setEntity(new UrlEncodedFormEntity(par));
                HttpResponse Get_OTP_Response = httpClient.execute(httpPostRequesst);
                Log.e("response", "" + Get_OTP_Response);
                if (Get_OTP_Response.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(Get_OTP_Response.getEntity());
                    return result;
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            KBEPCustomProgressDialog.dismissProgressBar();

            // The screen switches to OTP entry whatever the reply: the number field and Get OTP
            // button are hidden, and the code field and Verify button are shown.
            mobileNumberField.setVisibility(View.GONE);
            getOtpButton.setVisibility(View.GONE);
            verifyOtpButton.setVisibility(View.VISIBLE);
            verifyDetailsText.setVisibility(View.GONE);
            verifyDetail1Text.setText("Kindly enter OTP received on your register mobile number.");


            otpField.setVisibility(View.VISIBLE);
            otpTimerText.setVisibility(View.VISIBLE);
            try {
                //------------------------- Timer OTP  -----------------------------------
                CountDownTimer cdt = new CountDownTimer(120000, 1000) {
                    @Override
                    public void onTick(long l) {
                        NumberFormat f = new DecimalFormat("00");
                        long min = (l / 60000) % 60;
                        long sec = (l / 1000) % 60;
                        otpTimerText.setText(f.format(min) + ":" + f.format(sec));

                        // When the display reaches 00:01 it is set to 00:00 and the resend link
                        // appears; onFinish does nothing.
                        if (otpTimerText.getText().toString().equalsIgnoreCase("00:01")) {
                            otpTimerText.setText("00:00");
                            resendOtpText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();

                // ---------------------------- auto otp set in filed ------------------------------
                String OPStr = Character.toString(s.charAt(8));
                // A reply whose ninth character is A counts as sent; any other reply is shown in a
                // toast. A null reply throws on the character read above, and the outer catch ends
                // the method with only the timer started.
                if (OPStr.equalsIgnoreCase("A")) {
                    Toast.makeText(context, "OTP send on your mobile number.", Toast.LENGTH_LONG).show();
                    try {
                        String a = Character.toString(s.charAt(3));
                        String b = Character.toString(s.charAt(4));
                        String c = Character.toString(s.charAt(5));
                        String d = Character.toString(s.charAt(6));

                        String full_otp = a + b + c + d;

                        SharedPreferences preferences = getBaseContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        String userNa1 = preferences.getString("CustomerMobNo", "");

                        if (userNa1.equalsIgnoreCase("5550100123")) {
                            otpField.setText(full_otp);
                        }
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(FreeTrialRegWizard.this, " " + s, Toast.LENGTH_LONG).show();
                }

                if (s != null) {
                    s.equals("");
                }
            } catch (Exception e) {
            }
        }
    }

    //---------------------------------- VERIFY OTP   -------------------------------
    private class VerifyOtpNo1 extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            KBEPCustomProgressDialog.showProgressBar(context, "Authenticating...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Starts empty, so a failed call returns "" rather than null, and onPostExecute can
            // compare it without a null check.
            String result = "";
            try {
                HttpPost httpPostRequesst = new HttpPost(strings[0]);
                HttpParams DSparam_to = new BasicHttpParams();
                // Allows 3 s to connect and 10 s for data.
                HttpConnectionParams.setConnectionTimeout(DSparam_to, 3000);
                HttpConnectionParams.setSoTimeout(DSparam_to, 10000);
                DefaultHttpClient httpClient = new DefaultHttpClient(DSparam_to);

                ArrayList<NameValuePair> par = new ArrayList<NameValuePair>();
                // The form fields smobileno and otpno come from arguments 1 and 2.
                par.add(new BasicNameValuePair("smobileno", strings[1]));
                par.add(new BasicNameValuePair("otpno", strings[2]));
                httpPostRequesst.setEntity(new UrlEncodedFormEntity(par));

                HttpResponse Get_OTP_Response = httpClient.execute(httpPostRequesst);
                Log.e("response", "" + Get_OTP_Response);
                if (Get_OTP_Response.getStatusLine().getStatusCode() == 200) {
                    result = EntityUtils.toString(Get_OTP_Response.getEntity());
                }
            } catch (IOException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            KBEPCustomProgressDialog.dismissProgressBar();
            Log.e("OTP Verify Result", "" + s);

            // Only a reply of Y, in any case, counts as success. Anything else, including the
            // empty reply of a failed call, shows the retry toast and the resend link.
            if (s.equalsIgnoreCase("Y")) {
                Toast.makeText(context, "OTP Verify Successfully.", Toast.LENGTH_LONG).show();
                //-----------------------    Free Activation now start  ----------------
                oneMonthFreeActivation();
            } else {
                Toast.makeText(context, "Enter correct OTP.", Toast.LENGTH_LONG).show();
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }
    }


    // ------------------------  Free Activation services   -----------------------------
    private class FreeActivation extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            KBEPCustomProgressDialog.showProgressBar(context, "Authenticating...", false);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpPost httpPostRequesst = new HttpPost(strings[0]);

                HttpParams DSparam_to = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(DSparam_to, 3000);
                HttpConnectionParams.setSoTimeout(DSparam_to, 10000);
                DefaultHttpClient httpClient = new DefaultHttpClient(DSparam_to);

                ArrayList<NameValuePair> par = new ArrayList<NameValuePair>();
                // MobileNo, ImeiCode, custEmail, custName and customerCity come from arguments 1
                // to 5, in oneMonthFreeActivation's order.
                par.add(new BasicNameValuePair("MobileNo", strings[1]));
                par.add(new BasicNameValuePair("ImeiCode", strings[2]));
                par.add(new BasicNameValuePair("custEmail", strings[3]));
                par.add(new BasicNameValuePair("custName", strings[4]));
                par.add(new BasicNameValuePair("customerCity", strings[5]));

                httpPostRequesst.setEntity(new UrlEncodedFormEntity(par));
                HttpResponse Get_OTP_Response = httpClient.execute(httpPostRequesst);
                if (Get_OTP_Response.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(Get_OTP_Response.getEntity());
                    return result;
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            KBEPCustomProgressDialog.dismissProgressBar();
            Log.e("Free Activation Result", "" + s);
            try {
                // The reply is status#expiry#active. A null reply or one with fewer than three
                // parts throws inside the try, and nothing is shown.
                String[] split = s.split("#");
                String msgStatus = split[0];
                String freeTrialExpired = split[1];
                String freeTrialActive = split[2];

                // The already-used status is accepted too, so a returning user still gets the
                // dates saved and reaches MainActivity.
                if (msgStatus.equalsIgnoreCase("Y") || msgStatus.equalsIgnoreCase("Already used your free trail")) {
                    //------------------------ set data in local preference ------------------
                    prefsEditor = getSharedPreferences(MyPREFERENCES, preferenceMode).edit();
                    // Saves the server's expiry and activation values, clears
                    // ActiveDateFromServer, and stores the verified number and identifier.
                    prefsEditor.putString("FreeTrialExpiry", freeTrialExpired);
                    prefsEditor.putString("FreeTrialActiv", freeTrialActive);
                    prefsEditor.putInt("iTotFileCnt", 500000);
                    prefsEditor.putString("ActiveDateFromServer", "");
                    prefsEditor.putString("CustomerMobNo", mobileNumber);
                    prefsEditor.putString("IMEI", imei);
                    prefsEditor.putString("FreeTrilExpirdStatus", "1");
                    // commit writes synchronously, so the values are on disk before MainActivity
                    // starts.
                    prefsEditor.commit();


                    SharedPreferences myaccntPrefs = getSharedPreferences("MyAccntPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editaccnt = myaccntPrefs.edit();
                    // res_token is set to "no" in the separate MyAccntPrefs file.
                    editaccnt.putString("res_token", "no");
                    editaccnt.commit();

                    //------------------------ Move to next activity -----------------------
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    // finish removes the wizard so Back from MainActivity does not return to it.
                    finish();

                } else {
                    // Any other status shows the raw reply in a toast and keeps the user on the
                    // wizard.
                    Toast.makeText(context, "" + s, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }

        }
    }

}
