/*
 * Runs a registration screen that collects a customer's name, email, mobile number, optional
 * dealer and referral codes and a license key, then activates that key with remote services. On
 * start it moves straight to MainActivity when stored preferences show an earlier activation.
 * Otherwise it fills the form from saved help text or earlier details, and fills the installation
 * code from device identifiers passed to the native GetInst method. Pressing register checks
 * connectivity and field formats, then chains referral verification, a key-expiry status check, a
 * SOAP activation call inside UserActivation and an expiry-date request. The steps share state
 * through the "LoginPrefs" and "EXP_Dt" preference files and the instance fields holding form
 * values.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.peltario.mobilesecurity.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NPRegWizard extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = NPRegWizard.class.getSimpleName();

    /**
     * Bound in viewInitialise; onCreate's later steps, the listeners and onStop all read these, so
     * viewInitialise must run before any of them.
     */
    EditText referralCodeEdit,nameEdit,emailEdit,dealerCodeEdit,licenseEdit,activationCodeEdit,installationCodeEdit,mobileEdit;
    /**
     * Assigned in goDirectlyToNextActivity during onCreate and read again in the expiry-date
     * callback, which depends on that earlier assignment.
     */
    SharedPreferences loginPrefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Copied from the form in validateFields and again in OnlineAct; serverResponse is reset to an
     * empty string at the start of each activation, so onPostExecute can call contains and
     * equalsIgnoreCase on it without a null check.
     */
    String serverResponse,custName,custEmail,dealerCode,custMobile,licenseKey,installationCode,licInfo,activeDateFromServer,deviceCode,referralCode;

    static{
        // Loads the native library providing GetInst and UpdateDBS when the class is initialised,
        // before any instance can call those methods.
        System.loadLibrary("scanwrap");
    }
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read once and used both to choose how the device identifier is built and to store the
        // API level under "API".
        int sdkAPI = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npregwizard);

        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        boldTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        // The activity field is set to this during construction, so it is already non-null here;
        // the one builder is reused by both referral dialogs, and each reuse replaces the previous
        // title, message and buttons.
        alertBuilder = new AlertDialog.Builder(activity);


        // Must precede the installation-code step and apkDowloadFromOtherSources, which write to
        // and show views that this call binds.
        viewInitialise();

        // May start MainActivity and call finish(), but finish() does not end this method, so the
        // remaining steps still run on the finishing activity.
        goDirectlyToNextActivity();

        // installation code from the device id
        try {
                final String m_szLongID;
                // From API 29 the identifier is built from ANDROID_ID digits and Build field
                // lengths; on older versions it is the TelephonyManager device id. Both paths
                // append "4".
                if (sdkAPI >= 29) {
                    final String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    final String ANDROID_ID_MOD = androidId.replaceAll("[^0-9]","");
                    // Requires at least three digits to remain after non-digits are stripped;
                    // otherwise substring throws StringIndexOutOfBoundsException, which the
                    // SecurityException handler below does not catch.
                    final String androidId_New = ANDROID_ID_MOD.substring(0,3);

                    // Because the expression starts with a String, each length() % 10 is appended
                    // as one digit instead of being added; for example a BOARD of length 7 and
                    // BRAND of length 6 contribute "76". The result is "25", ten digits and three
                    // ANDROID_ID digits, 15 characters in all, so the long ID is 16.
                    String m_szDevIDShort = "25" +
                            Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                            Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                            Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                            Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                            Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                            androidId_New;
                    m_szLongID = m_szDevIDShort + "4";
                } else {
                    final TelephonyManager telephonyManager = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    @SuppressLint("MissingPermission") final String imei = telephonyManager.getDeviceId();
                    // If getDeviceId returns null, string concatenation produces the text "null4".
                    m_szLongID = imei + "4";
                }

                this.checkSelfPermission("android.permission.READ_PHONE_STATE");
                // The native call turns the long ID into the code shown in the installation field
                // and kept in deviceCode for OnlineAct to read from the form.
                deviceCode = GetInst(m_szLongID.toString(), 1);
                installationCodeEdit.setText(deviceCode);

        } catch (SecurityException se){

        }

        prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
        prefsEditor.putString("API",Integer.toString(sdkAPI));
        prefsEditor.commit();

        // Shows every form field and the register button; calling it again when "Renewal" is "0"
        // repeats the same visibility changes with the same result.
        apkDowloadFromOtherSources();

        // "LoginPrefs" is the same file as MyPREFERENCES, so "Renewal" here is the value written
        // by onClick or checkKeyExpiry.
        SharedPreferences expire = getBaseContext().getSharedPreferences("LoginPrefs", 0);
        final String auto = expire.getString("Renewal", "");
        if (auto.equalsIgnoreCase("0")) {
            apkDowloadFromOtherSources();
        }

        //Getting mobile number
        try{
            if(sdkAPI >= 29){

                // Kept in a field because getPhone checks the same permission later.
                permissionName =  Manifest.permission.READ_PHONE_NUMBERS;
                if(!checkPermission(Manifest.permission.READ_PHONE_NUMBERS)){
                    requestPermission(permissionName);
                }else {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    @SuppressLint("MissingPermission") String phoneNumber = tm.getLine1Number();
                    // Only numbers starting with "+91" are used, keeping the last ten characters;
                    // for "+919876543210" the field gets "9876543210". A null or shorter number
                    // throws and is swallowed by the catch below.
                    if (phoneNumber.substring(0, 3).equalsIgnoreCase("+91")) {
                        String mobileNumber = StringUtils.right(phoneNumber, 10);
                        mobileEdit.setText(mobileNumber);
                    }
                }
            }
            // Also runs on API 29 and above, so both phone permissions may be requested during one
            // onCreate.
            if (sdkAPI >= Build.VERSION_CODES.M) { // Works For Above 5.1.1
                permissionName = Manifest.permission.READ_PHONE_STATE;
                if (!checkPermission(Manifest.permission.READ_PHONE_STATE)){
                    requestPermission(permissionName);
                } else {
                    SubscriptionManager sManager =SubscriptionManager.from(getApplicationContext());
                    List<SubscriptionInfo> subscriptions = sManager.getActiveSubscriptionInfoList();
                    // Each subscription with a "+91" number overwrites the field, so the last
                    // matching one wins; "" + getNumber() turns a null number into the text
                    // "null", which fails the prefix test.
                    for (int i = 0; i < subscriptions.size(); i++) {
                        SubscriptionInfo info = subscriptions.get(i);
                        String numberStr = "" + info.getNumber();
                        if(numberStr.substring(0, 3).equalsIgnoreCase("+91")){
                            String mobileNumber = StringUtils.right(numberStr,10);
                            mobileEdit.setText(mobileNumber);
                        }
                    }
                }
            }
        }catch (final Exception e) {
        }

    }

    /**
     * Below API 23 runtime checks do not apply, so the permission is reported as granted.
     */
    private boolean checkPermission(String strPermission) {
        int result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ContextCompat.checkSelfPermission(activity, strPermission);
        }else {
            result = PackageManager.PERMISSION_GRANTED;
        }

        return  result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows an explanatory toast only when the platform says a rationale is due, then always
     * requests; the answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission(String strPermission){
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, strPermission)){
            Toast.makeText(activity, "Phone state permission allows us to get phone number. Please allow it for additional functionality.", Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[]{strPermission}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // A grant does nothing immediately, so the number is read only on a later
                // onCreate; a denial, or the empty result arrays given when the request is
                // interrupted, shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(activity, "Permission Denied. We can't get phone number.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Binds and styles every view, then fills the fields by precedence: plain "EXP_Dt" entries,
     * then "EXP_Dt" help entries, then details stored in LoginPrefs when a saved customer name is
     * longer than one character.
     */
    public void viewInitialise(){
        ImageView ivLogo = (ImageView) findViewById(R.id.imageView_logo);
        userRegTitle = (TextView) findViewById(R.id.custom_title_user_reg);
        userRegTitle.setText("Registration Wizard");
        userRegTitle.setVisibility(View.VISIBLE);
        userRegTitle.setTypeface(boldTypeface);
        customTitleView = (TextView)findViewById(R.id.custom_title);
        customTitleView.setVisibility(View.GONE);

        keyLabel = (TextView) findViewById(R.id.tv_npvaKey);
        keyLabel.setTypeface(regularTypeface);

        //Getting info for help
        SharedPreferences getExp =getBaseContext().getSharedPreferences("EXP_Dt",0);
        String nameTxt = getExp.getString( "name","");
        String emailTxt = getExp.getString( "email","");
        String mobileTxt = getExp.getString( "mobile","");
        String nameHelpTxt = getExp.getString( "Helpname","");
        String emailHelpTxt = getExp.getString( "Helpemail","");
        String mobileHelpTxt = getExp.getString( "Helpmobile","");
        String keyHelpTxt = getExp.getString( "Helpkey","");

        referralLabel = (TextView) findViewById(R.id.tv_referral_code);
        referralLabel.setTypeface(regularTypeface);

        referralCodeEdit = (EditText) findViewById(R.id.etReferralCode);
        referralCodeEdit.setTypeface(regularTypeface);

        nameLabel = (TextView)findViewById(R.id.tv_name);
        nameLabel.setTypeface(regularTypeface);

        emailLabel = (TextView)findViewById(R.id.tv_email);
        emailLabel.setTypeface(regularTypeface);

        dealerLabel = (TextView)findViewById(R.id.tv_dealerCode);
        dealerLabel.setTypeface(regularTypeface);

        mobileLabel = (TextView)findViewById(R.id.tv_mobileNo);
        mobileLabel.setTypeface(regularTypeface);



        SharedPreferences loginPrefs = getBaseContext().getSharedPreferences(MyPREFERENCES, 0);
        final String tempName = loginPrefs.getString("CustName", "");

        final String tempEmail = loginPrefs.getString("CustEmail", "");
        final String tempMobileNo = loginPrefs.getString("CustomerMobNo", "");
        final String tempLicKey = loginPrefs.getString("LicKey", "");

        nameEdit = (EditText) findViewById(R.id.etName);
        nameEdit.setText(nameTxt);
        // This second setText replaces the first, so the help value wins even when missing; with
        // no "Helpname" stored the default "" clears the field. The same happens for email and
        // mobile below.
        nameEdit.setText(nameHelpTxt);
        nameEdit.setTypeface(regularTypeface);

        emailEdit = (EditText) findViewById(R.id.etEmail);
        emailEdit.setText(emailTxt);
        emailEdit.setText(emailHelpTxt);
        emailEdit.setTypeface(regularTypeface);

        mobileEdit = (EditText) findViewById(R.id.etMobileNumber);
        mobileEdit.setText(mobileTxt);
        mobileEdit.setText(mobileHelpTxt);
        mobileEdit.setTypeface(regularTypeface);

        dealerCodeEdit = (EditText) findViewById(R.id.etDealerCode);
        dealerCodeEdit.setTypeface(regularTypeface);

        licenseEdit = (EditText)findViewById(R.id.etLicenseCode);
        licenseEdit.setTypeface(regularTypeface);

        int custNameLength = tempName.length();
        // A stored name of zero or one character skips this block, so the help values remain in
        // place.
        if (custNameLength > 1) {
            nameEdit.setText(tempName);
            emailEdit.setText(tempEmail);
            mobileEdit.setText(tempMobileNo);
            licenseEdit.setText(tempLicKey);
        }
        activationCodeEdit = (EditText) findViewById(R.id.etActivationCode);
        activationCodeEdit.setTypeface(regularTypeface);

        installationCodeEdit = (EditText) findViewById(R.id.etInstallationCode);
        installationCodeEdit.setTypeface(regularTypeface);

        //Register Button
        registerButton = (Button)findViewById(R.id.btnRegister);
        registerButton.setTypeface(regularTypeface);
        registerButton.setOnClickListener(this);

        // Recomputes the installation code after each change to the email text, using the same
        // derivation as onCreate; deviceCode keeps its previous value when the device id cannot be
        // read.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    String m_szDevIDShort;
                    final String m_szLongID;


                    if (Build.VERSION.SDK_INT >= 29) {
                        final String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        final String ANDROID_ID_MOD = androidId.replaceAll("[^0-9]","");
                        final String androidId_New = ANDROID_ID_MOD.substring(0,3);
                        m_szDevIDShort = "25" +
                                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                                Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                                Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                                androidId_New;
                        m_szLongID = m_szDevIDShort + "4";
                    } else {
                        final TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                        final String imei = telephonyManager.getDeviceId();
                        m_szLongID = imei + "4";
                    }

                    checkSelfPermission("android.permission.READ_PHONE_STATE");
                    deviceCode = GetInst(m_szLongID, 1);
                } catch (SecurityException se) {
                    se.printStackTrace();
                }

                // Runs even after a SecurityException, so the field then shows the previously
                // computed deviceCode.
                installationCodeEdit.setText(deviceCode);

            }
        });

        anyHelpText = (TextView) findViewById(R.id.tvAnyHelp);
        anyHelpText.setPaintFlags(anyHelpText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        anyHelpText.setTypeface(regularTypeface);
        anyHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the current entries as help values before opening the help screen, so
                // viewInitialise can restore them if this activity is created again; the image
                // listener below saves nothing itself and relies on onStop.
                SharedPreferences.Editor e = getBaseContext().getSharedPreferences("EXP_Dt",0).edit();
                e.putString("Helpname",nameEdit.getText().toString().trim());
                e.putString("Helpemail",emailEdit.getText().toString().trim());
                e.putString("Helpmobile",mobileEdit.getText().toString().trim());
                e.putString("Helpkey",licenseEdit.getText().toString().trim());
                e.commit();
                Intent intent = new Intent(NPRegWizard.this, AnyHelpActivity.class);
                startActivity(intent);
            }
        });

        ImageView anyHelpImg = (ImageView) findViewById(R.id.iv_for_help);
        anyHelpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(NPRegWizard.this, AnyHelpActivity.class);
                startActivity(intent);
            }
        });



    }

    /**
     * Saves the same four values as the help link whenever the screen stops, which together with
     * viewInitialise keeps typed details across leaving and recreating the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences.Editor e = getBaseContext().getSharedPreferences("EXP_Dt",0).edit();
        e.putString("Helpname",nameEdit.getText().toString().trim());
        e.putString("Helpemail",emailEdit.getText().toString().trim());
        e.putString("Helpmobile",mobileEdit.getText().toString().trim());
        e.putString("Helpkey",licenseEdit.getText().toString().trim());
        e.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the register button is handled; other views registering this listener would be
        // ignored.
        if (v == registerButton) {

            try{
                prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                prefsEditor.putString("AkasAPI","sendto");
                prefsEditor.commit();
            }catch(Exception e){

            }
            licenseEdit.clearFocus();
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null once focus is cleared, and the resulting exception
                // is swallowed so registration continues with the keyboard possibly still shown.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }catch (Exception e) {

            }

            // Preferences are written and validation starts only when a network is active;
            // otherwise only the snackbar appears.
            if (isNetworkConnected()){
                prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                prefsEditor.putString("Renewal","1");
                prefsEditor.putInt("iTotFileCnt", 500000);
                prefsEditor.commit();
                validateFields();
            }else{
                Snackbar snackbar = Snackbar.
                        make(rootLayout, "No internet connection!", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color
                        .colorAccent));
                snackbar.show();
            }
        }
    }

    /**
     * A chain of else-if checks stops at the first invalid field and sets its error: name not
     * empty, email matching emailRegex, mobile of at least ten characters accepted by
     * isValidMobileNo, and a key beginning "U-" that is exactly twelve characters. Only when all
     * pass are the values saved and the referral path chosen.
     */
    @SuppressLint("MissingPermission")
    private void validateFields() {

        // The mobile text is not trimmed, and isValidMobileNo needs the whole string to match, so
        // leading or trailing spaces fail.
        boolean mobilestatus = isValidMobileNo(mobileEdit.getText().toString());

        // The untrimmed length is tested, so a name made only of spaces passes.
        if (nameEdit.getText().toString().length()==0) {
            nameEdit.setError("Enter Name");
        }else if(!(emailEdit.getText().toString().trim().matches(emailRegex) && emailEdit.getText().toString().trim().length()>0)) {


            emailEdit.setError("Enter Valid Email Address");

        }else if (!(mobileEdit.getText().toString().length()>=10 && mobilestatus)) {
            mobileEdit.setError("Enter Valid Mobile Number");

        }else if (!licenseEdit.getText().toString().trim().startsWith("U-")) {
            licenseEdit.setError("Enter Key start with U-");
        }else if (!(licenseEdit.getText().toString().length() >= 12 && licenseEdit.getText().toString().length() <= 12)) {

            licenseEdit.setError("Enter Valid License Key");

        } else {


                custName = nameEdit.getText().toString().trim();
                custEmail = emailEdit.getText().toString().trim();
                dealerCode = dealerCodeEdit.getText().toString().trim();
                custMobile = mobileEdit.getText().toString().trim();
                licenseKey = licenseEdit.getText().toString().trim();
                installationCode = installationCodeEdit.getText().toString().trim();

                // The dialog is only built here; UserActivation.onPreExecute shows it and the
                // activation and expiry callbacks dismiss it, so it must exist before any
                // activation starts.
                progressDialog = new Dialog(this);
                progressDialog.setContentView(R.layout.material_custom_progress_dialog);

                TextView text = (TextView) progressDialog.findViewById(R.id.tv_success);
                mGoogleNow = (SmoothProgressBar) progressDialog.findViewById(R.id.google_now);

                text.setText("Activating...");
                text.setTypeface(regularTypeface);
                mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                        SmoothProgressBarUtils.generateDrawableWithColors(
                                getResources().getIntArray(R.array.pocket_background_colors),
                                ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));

                try {

                    // Save data in Shared Preference
                    prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                    prefsEditor.putString("CustName", custName);
                    prefsEditor.putString("CustEmail", custEmail);
                    prefsEditor.putString("CustomerMobNo", custMobile);
                    prefsEditor.commit();


                    referralCode =  referralCodeEdit.getText().toString().trim() ;
                    // A code longer than one character is verified with the server and an empty
                    // one leads to the confirmation dialog; a single-character code matches
                    // neither branch, so the press only saves the details.
                    if( referralCode.length() > 1) {
                        checkReferralCodeValidOrNot(appContext,referralCode);
                    }else if(referralCode.length() == 0){
                        doregisterwithoutReferralCode();
                    }



                } catch (RuntimeException e) {
                    e.printStackTrace();

                }

        }
    }

    /**
     * Sets every form field and the register button visible; none of the shown methods hide them.
     */
    private void apkDowloadFromOtherSources() {

        nameLabel.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.VISIBLE);


        emailLabel.setVisibility(View.VISIBLE);
        emailEdit.setVisibility(View.VISIBLE);


        dealerLabel.setVisibility(View.VISIBLE);
        dealerCodeEdit.setVisibility(View.VISIBLE);

        mobileLabel.setVisibility(View.VISIBLE);
        mobileEdit.setVisibility(View.VISIBLE);

        keyLabel.setVisibility(View.VISIBLE);
        licenseEdit.setVisibility(View.VISIBLE);

        registerButton.setVisibility(View.VISIBLE);
    }

    /**
     * AsyncTask whose onPreExecute shows the progress dialog on the main thread, whose
     * doInBackground runs OnlineAct on a worker thread, and whose onPostExecute acts on
     * serverResponse back on the main thread. checkKeyExpiry starts it on the thread pool
     * executor.
     */
    public class UserActivation extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @SuppressLint("MissingPermission")
        public void OnlineAct(){

            // Both are reset first so a failed call leaves serverResponse empty, which
            // onPostExecute treats as failure.
            activationStep = 0;
            serverResponse = "";

            custName = nameEdit.getText().toString().trim();
            custEmail = emailEdit.getText().toString().trim();
            dealerCode = dealerCodeEdit.getText().toString().trim();
            custMobile = mobileEdit.getText().toString().trim();
            licenseKey = licenseEdit.getText().toString().trim();
            installationCode = installationCodeEdit.getText().toString().trim();
            referralCode = referralCodeEdit.getText().toString().trim();



            /*Save all user details into the licinfo.dat file*/
            licInfo = "";
            licInfo += custName;
            licInfo+="$";
            licInfo += custEmail;
            licInfo += "$";
            licInfo += licenseKey;
            saveLicInfo(licInfo, getApplicationContext());

            // Same identifier derivation as onCreate and the email watcher; the result is sent as
            // both IMEICode and DeviceId.
            String m_szDevIDShort;
            String m_szLongID;

            if (Build.VERSION.SDK_INT >= 29) {
                final String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                final String ANDROID_ID_MOD = androidId.replaceAll("[^0-9]", "");
                final String androidId_New = ANDROID_ID_MOD.substring(0, 3);

                m_szDevIDShort = "25" +
                        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                        Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                        Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
                        Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
                        Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                        androidId_New;
                m_szLongID = m_szDevIDShort + "4";
            } else {
                final TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") final String imei = telephonyManager.getDeviceId();
                m_szLongID = imei + "4";
            }

            // Using SOAP property for online login
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
            request.addProperty("LicenseCode", licenseKey);

            int keyLength = licenseKey.length();

            request.addProperty("InstallationCode", installationCode);
            request.addProperty("Name", custName);
            request.addProperty("Mobile", custMobile);
            request.addProperty("Email", custEmail);
            request.addProperty("IMEICode", m_szLongID);
            request.addProperty("DlrCode", dealerCode);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Formats the display size as width "x" height, for example "1080x2340".
            String str_reso = String.valueOf(screenWidth)+"x"+String.valueOf(screenHeight);
            request.addProperty("Resolution",str_reso);

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Manufacturer and model are joined without a separator, so "maker" and "M1" give
            // "makerM1".
            String str_vendr = manufacturer+model;

            request.addProperty("MobileCompany",manufacturer);
            request.addProperty("OSVersion",Build.VERSION.RELEASE);
            request.addProperty("MobileModel",str_vendr);
            request.addProperty("OtherHWInfo", ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
            request.addProperty("DeviceId",m_szLongID);
            request.addProperty("app_version","1(1.0)");
            request.addProperty("by_refer_code",referralCode);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            Log.d("Alex Request :", "" + request.getName());
            envelope.setOutputSoapObject(request);
            // SOAP 1.1 envelope with dotNet set, which makes ksoap2 serialise parameters the way
            // .NET web services expect.
            envelope.dotNet = true;

            try {
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                Log.d("Alex envelope :", "" + envelope);

                // A blocking network call, which is why OnlineAct runs inside doInBackground
                // rather than on the main thread.
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                SoapObject response = (SoapObject) envelope.bodyIn;
                Log.d("Regis11 Response :", "" + response);
                if (response != null) {
                    serverResponse = response.getProperty(0).toString();
                    Log.d("Alex Response :",""+serverResponse);
                    // Drops the first 30 characters and the final one; a response shorter than 31
                    // characters makes substring throw, the catch below swallows it, and
                    // serverResponse keeps the full text while activeDateFromServer stays
                    // unchanged.
                    activeDateFromServer = serverResponse.substring(30, serverResponse.length()-1);
                    publishProgress(1);
                } else {
                    Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
                }
            }catch (Exception ex){
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            OnlineAct();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            Log.e("RegiPost Response:", "" + serverResponse);

          registerButton.setClickable(true);
          registerButton.setBackgroundColor(Color.parseColor("#00AE59"));
            if (serverResponse.contains("#")) {
                prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                prefsEditor.putString("LicKey", licenseKey);
                prefsEditor.putString("ActiveDateFromServer", activeDateFromServer);
                prefsEditor.putString("CustName", custName);
                prefsEditor.putString("CustEmail", custEmail);
                prefsEditor.putString("CustomerMobNo", custMobile);

                prefsEditor.putString("UpdateAlert", "1");
                prefsEditor.putString("FreeTrialExpiry", " ");
                prefsEditor.commit();


                SharedPreferences accnt = getSharedPreferences("MyAccntPrefs", 0);
                SharedPreferences.Editor b = accnt.edit();
                b.putString("res_token", "no");
                b.commit();

                getExpiryDateFromServer(appContext, licenseKey);

            }else{
                progressDialog.dismiss();
            }


            // These are exact case-insensitive matches; any other failure text only closes the
            // dialog, with no message.
            if (serverResponse.equalsIgnoreCase("Invalid License Number")) {
                Toast.makeText(getApplicationContext(), "Invalid License Number", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

            if (serverResponse.equalsIgnoreCase("Invalid InstallationCode")) {
                Toast.makeText(getApplicationContext(), "Invalid InstallationCode", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

            if (serverResponse.equalsIgnoreCase("License Number Already Activated !")) {
                Toast.makeText(getApplicationContext(), "Key Already Activated...!!!", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }


        }
    }

    /**
     * Because the first match must equal the whole input, this behaves like a full match.
     * "9876543210", "09876543210" and "919876543210" pass, while "5876543210" fails on its first
     * digit and "+919876543210" fails on the plus sign.
     */
    public static boolean isValidMobileNo(String str)
    {
        //(0|91): number may start with 0 or 91
        //[6-9]: starting number may be between 6 and 9
        //[0-9]: remaining number may contain digits between 0 and 9
        //{9}: exactly nine more digits.
        Pattern ptrn = Pattern.compile("(0|91)?[6-9][0-9]{9}");
        //the matcher() method creates a matcher that will match the given input against this pattern
        Matcher match = ptrn.matcher(str);
        //the first match found must be the whole input.
        return (match.find() && match.group().equals(str));
    }

    /**
     * Only tests that an active network exists; it does not call isConnected, so a network that is
     * still connecting also counts.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
// There are no active networks.
            return false;
        } else
            return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a dialog still showing so it is not left attached to a destroyed window.
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    /**
     * Posts the key as "LicKey" and stores the raw reply as KeyExpiryDate with KeyType
     * "month_year". It then compares the key expiry with the activation date from the SOAP reply,
     * and a gap of 30 days or fewer changes KeyType to "one month". Finally it sets the trial
     * status and opens MainActivity.
     */
    private void getExpiryDateFromServer(final Context context, final String licKey){
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://www.vendor.example/userinfomobile/KeyExpiryDate.aspx";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();

                            prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                            prefsEditor.putString("KeyExpiryDate", response);
                            prefsEditor.putString("KeyType", "month_year");
                            prefsEditor.commit();

                            // commit writes synchronously, so reading back through loginPrefs,
                            // which points to the same file, sees the values just stored.
                            String keyExpiry = loginPrefs.getString("KeyExpiryDate", " ");
                            String activeDate = loginPrefs.getString("ActiveDateFromServer", " ");

                            String keyExpiryDate=null;
                            String activeExpiryDate=null;
                            //For key expiry date
                            SimpleDateFormat fromUserDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // The reply is expected as yyyy-MM-dd and reformatted to
                                // dd/MM/yyyy; a parse failure is printed and leaves keyExpiryDate
                                // null.
                                if (!keyExpiry.isEmpty()) {
                                    keyExpiryDate = fromUserDate.format(myFormat.parse(keyExpiry));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //For active date
                            if (!activeDate.isEmpty()) {
                                // Drops the last four characters before parsing with the "MMM dd,
                                // yyyy HH:mm:ss" pattern; a string shorter than four characters
                                // makes substring throw, which no catch in this callback handles.
                                activeDate = activeDate.substring(0, activeDate.length() - 4);
                                try {
                                    activeExpiryDate = fromUserDate.format(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").parse(activeDate));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            //Now find difference.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            try {
                                // If either conversion failed, its string is null and parse throws
                                // NullPointerException, which the outer catch takes, skipping the
                                // status write and the move to MainActivity.
                                Date d1 = sdf.parse(activeExpiryDate);
                                Date d2 = sdf.parse(keyExpiryDate);

                                long diff = d2.getTime() - d1.getTime();

                                // TimeUnit.DAYS.convert truncates, so a gap of 30 days and some
                                // hours counts as 30 and marks the key "one month"; 31 days or
                                // more keeps "month_year".
                                if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) == 30) {
                                    prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                                    prefsEditor.putString("KeyType", "one month");
                                    prefsEditor.commit();
                                }

                                if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) < 30) {
                                    prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                                    prefsEditor.putString("KeyType", "one month");
                                    prefsEditor.commit();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                            prefsEditor.putString("FreeTrilExpirdStatus", "two");
                            prefsEditor.commit();

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();

                        } catch (NullPointerException npe){
                            npe.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, so the progress dialog stays showing and the screen
                    // stays in place.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("LicKey", licKey);
                return params;
            }
        };
        queue.add(postRequest);
    }

    @Override
    public void onBackPressed() {
        // Cancels activationTask only if it is set, then returns to RegWizardUserOption and closes
        // this screen.
        if (activationTask != null) activationTask.cancel(true);
        startActivity(new Intent(this, RegWizardUserOption.class));
        finish();
    }

    /**
     * Returns "" unless the permission last named in permissionName is granted, otherwise the
     * line-1 number from TelephonyManager.
     */
    private String getPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return telephonyManager.getLine1Number();
    }


    /**
     * Skips registration only when LicKey and ActiveDateFromServer are both stored (not the " "
     * default) and KeyType is not "one month"; in that case it sets the scan status, records today
     * as dd-MM-yyyy under "infodialog" and opens MainActivity. Otherwise it clears "lastScanDate"
     * and stays on the wizard, so "one month" keys always come back here.
     */
    private void goDirectlyToNextActivity (){

        // Sets the shared loginPrefs field that the expiry-date callback reads later, so this
        // method must run first.
        loginPrefs = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);


        if (!(loginPrefs.getString("LicKey", " ").equals(" ") || loginPrefs.getString("ActiveDateFromServer", " ").equals(" ") ||
                loginPrefs.getString("KeyType", " ").equals("one month")) ) {
            Context context = getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ScanStatus","Scan Now");
            editor.commit();
            final String curDateString = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
            prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            prefsEditor.putString("infodialog", curDateString);
            prefsEditor.commit();

            Intent goCameraView = new Intent(appContext, MainActivity.class);
            startActivity(goCameraView);
            finish();

        } else {
            prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            prefsEditor.putString("lastScanDate", "");
            prefsEditor.commit();
        }
    }


    /**
     * Posts the referral code as "txtrefercode". "Verified" moves on to the key-expiry check with
     * the current key text; "Not verified" re-enables the button and shows the wrong-code dialog;
     * "Referral code is invalid" shows only the dialog; any other reply is shown as a toast.
     * Volley errors are only logged.
     */
    private void checkReferralCodeValidOrNot(final Context context, final String referralCode){
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://www.vendor.example/UserInfoMobile/ReferAndEarn/VerifyByReferCode.aspx";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if(response.equalsIgnoreCase("Verified")){
                                checkKeyExpiry(context,String.valueOf(licenseEdit.getText()));
                            }else if(response.equalsIgnoreCase("Not verified")){
                                registerButton.setClickable(true);
                                registerButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                withoutReferralActivation();

                            } else if(response.equalsIgnoreCase("Referral code is invalid")){
                                withoutReferralActivation();

                            } else {
                                   Toast.makeText(NPRegWizard.this, response+"", Toast.LENGTH_LONG).show();

                            }

                        } catch (NullPointerException npe){
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Log9",error.getMessage()+"");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("txtrefercode", referralCode);
                return params;
            }
        };
        try {
            queue.add(postRequest);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Posts the key as "activated_key" and first stores the reply as "Renewal", which the next
     * onCreate compares with "0". "1" starts UserActivation; "0" re-enables the button and marks
     * the key expired; "Key Not Found / Invalid" sets the key error yet still starts
     * UserActivation; any other reply re-enables the button and shows it.
     */
    private void checkKeyExpiry(final Context context, final String licenseKey){
        RequestQueue queue = Volley.newRequestQueue(context);
        String url = "https://www.vendor.example/userinfomobile/KeyExpiryStatus.aspx";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            prefsEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                            prefsEditor.putString("Renewal", response);
                            prefsEditor.commit();

                            if (response.equalsIgnoreCase("1")) {
                                //execute activation process.
                                new UserActivation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (response.equalsIgnoreCase("0")) {
                                registerButton.setClickable(true);
                                registerButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                Toast.makeText(NPRegWizard.this, "License key expired." + response, Toast.LENGTH_LONG).show();
                                licenseEdit.setError("License key expired.");
                            } else if (response.equalsIgnoreCase("Key Not Found / Invalid")) {
                                licenseEdit.setError("Enter Valid License Key");
                                registerButton.setClickable(true);
                                registerButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                //Skip this message and execute activation process.
                                new UserActivation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }  else {
                                registerButton.setClickable(true);
                                registerButton.setBackgroundColor(Color.parseColor("#00AE59"));
                                Toast.makeText(NPRegWizard.this, response+"", Toast.LENGTH_LONG).show();
                            }

                        } catch (NullPointerException npe){
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            Log.e("Log9",error.getMessage()+"");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activated_key", licenseKey);
                return params;
            }
        };
        try {
            queue.add(postRequest);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Asks for confirmation before registering with no referral code. "Yes" clears the field,
     * starts the key-expiry check and greys out the button; Volley delivers the reply on the main
     * thread only after this handler returns, so the button is disabled before any reply handler
     * re-enables it. "No" only clears the field.
     */
    private void doregisterwithoutReferralCode(){
        alertBuilder.setTitle("No Referral Code?");
        alertBuilder.setMessage("Do you want to register without referral code.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                referralCodeEdit.setText("");
                checkKeyExpiry(appContext,String.valueOf(licenseEdit.getText()));
                registerButton.setClickable(false);
                registerButton.setBackgroundColor(Color.DKGRAY);
                dialog.cancel();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                referralCodeEdit.setText("");
                dialog.cancel();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Only clears the referral field after the user acknowledges, so registration continues only
     * when register is pressed again.
     */
    private void withoutReferralActivation(){
        alertBuilder.setTitle("Wrong Referral Code?");
        alertBuilder.setMessage("Please used correct referral code or register without it.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                referralCodeEdit.setText("");
                dialog.cancel();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();

    }

    /**
     * Deletes the existing licinfo.dat before opening it in append mode, so when the deletion
     * succeeds the append starts from an empty file and holds only the latest details; any I/O
     * failure is printed and ignored.
     */
    void saveLicInfo(String toPut, Context c)
    {
        try
        {
            File Outfile;
            String path = "/data/data/"+getApplicationContext().getPackageName()+"/files/licinfo.dat";
            Outfile = new File(path);
            Outfile.delete();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(c.openFileOutput("licinfo.dat", Context.MODE_APPEND)));
            bufferedWriter.write(toPut);
            bufferedWriter.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    TextView nameLabel;
    TextView emailLabel;
    TextView dealerLabel;
    TextView mobileLabel;
    TextView customTitleView;
    TextView userRegTitle;
    TextView referralLabel;

    TextView keyLabel;
    Button registerButton;

    /**
     * Static, so one value is shared by every instance; OnlineAct resets it to zero at the start
     * of each activation.
     */
    static int activationStep;
    TextView anyHelpText;

    private static String url_send_otp = "https://vendor.example/userinfomobile/SendOTPN.aspx?";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
     * screen's own request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    String permissionName;

    private static String NAMESPACE = "https://www.vendor.example/UnlockCodeMobileService";
    private static String METHOD_NAME1 = "GetActivationCode_N1";
    /**
     * The SOAP action is the namespace followed by "/" and the method name, and all four values
     * must agree for the web service to route the call.
     */
    private static String SOAP_ACTION1 =
            "https://www.vendor.example/UnlockCodeMobileService/GetActivationCode_N1";
    private static String URL = "https://www.vendor.example/UnlockCodeMobileService/UnlockCodeMobileService.asmx";

    AsyncTask activationTask;


    /**
     * Field initialisers run during construction, so appContext and activity already refer to this
     * activity when onCreate starts.
     */
    Context appContext = this;
    /**
     * Implemented in the native library loaded by the static block; it maps the long device
     * identifier to the installation code shown in the form.
     */
    private native String GetInst(String sLongID, int num);

    private native String[] UpdateDBS(String sInitCode);

    Typeface boldTypeface,regularTypeface;

    private Toolbar mToolbar;
    AlertDialog.Builder alertBuilder;
    Dialog progressDialog;
    LinearLayout rootLayout;
    Activity activity = this;

    private SmoothProgressBar mGoogleNow;

    String emailRegex = "[A-Za-z0-9._-]+@[A-Za-z]+\\.+[A-Za-z]+";

    /**
     * Name of the main preference file; prefsMode 0 has the same value as MODE_PRIVATE, so both
     * ways of opening it reach the same private file.
     */
    public static final String MyPREFERENCES = "LoginPrefs" ;
    int prefsMode = 0;

}
