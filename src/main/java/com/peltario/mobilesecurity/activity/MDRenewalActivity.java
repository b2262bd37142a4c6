/*
 * Collects renewal details from a form, builds a device identifier, gets an installation code for
 * it from a native routine, and sends everything to a SOAP activation service. onCreate builds the
 * views, computes the identifier and fills the installation code field. The register button checks
 * connectivity and then runs validateFields, which on success builds a progress dialog and starts
 * BackgroundAsyncTask2. That task reads the fields again, calls the service on a worker thread
 * and, when the reply contains "#", stores the licence details in preferences and opens
 * MainActivity. The customer strings, serverResponse and activeDate are fields shared by the
 * activity and the task, and onPostExecute reads what the background step left in them.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.peltario.mobilesecurity.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MDRenewalActivity extends AppCompatActivity implements View.OnClickListener {

    EditText nameField;
    EditText emailField;
    EditText mobileNumberField;
    EditText dealerCodeField;
    EditText licenseCodeField;
    EditText activationCodeField;
    EditText installationCodeField;
    Button registerButton;
    TextView titleView;
    LinearLayout rootLayout;
    /**
     * Kept as a field so the anonymous listeners below can reach the activity for dialogs and
     * intents, since inside a listener `this` refers to the listener.
     */
    Context context = this;
    Typeface boldTypeface;
    Typeface regularTypeface;
    private Toolbar mToolbar;
    /**
     * Built in validateFields, shown in onPreExecute and dismissed in onPostExecute, so the task
     * must only be started after validateFields has created it.
     */
    Dialog progressDialog;
    private SmoothProgressBar mGoogleNow;
    private Thread ypThread;

    TelephonyManager telephonyManager;
    /**
     * Name of the preferences file that onPostExecute writes the licence and customer details
     * into.
     */
    public static final String MyPREFERENCES = "LoginPrefs" ;
    private static final int PERMISSION_REQUEST_CODE = 200;

    public static final int RegRequestSent = 0;
    public static final int RegRequestDel = 1;

    private native String[] UpdateDBS(String deviceId1);

    /**
     * Implemented in the native library loaded by the static block; onCreate calls it with the
     * derived identifier and type 1 and shows the returned string as the installation code.
     */
    private native String GetInst(String deviceId,int type);

    String customerName;
    String customerEmail;
    String customerMobile;
    String licenseKey;
    String installationCodeValue;
    String dealerCode;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    String serverResponse;
    static int activationStatus;
    String combinedData;
    String instantCode;
    SharedPreferences.Editor prefsEditor;

    /**
     * Namespace, method name, SOAP action and endpoint used together by OnlineAct; the action is
     * the namespace followed by "/" and the method name.
     */
    private static String NAMESPACE = "https://www.activation.example/UnlockCodeMobileService";
    private static String METHOD_NAME1 = "GetActivationCode_N";
    private static String SOAP_ACTION1 = "https://www.activation.example/UnlockCodeMobileService/GetActivationCode_N";
    private static String URL = "https://www.activation.example/UnlockCodeMobileService/UnlockCodeMobileService.asmx";

    String activeDate;

    /**
     * Passed as the mode to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    int privateMode = 0;
    static {
        // Runs once when the class loads, before any instance exists, so the native GetInst called
        // from onCreate can be linked.
        System.loadLibrary("scanwrap");
    }


    @Override
    public void onBackPressed() {
        // Asks before leaving; YES ends the whole process with System.exit rather than finishing
        // the activity, and NO has an empty handler, so the dialog just closes and the form stays.
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("Do you want to exit app.")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        System.exit(0);
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }

        }).show();
    }

    @Override
    public void onClick(View v) {
        // Only the register button has this activity as its click listener (set in
        // viewInitialise), so this is the only branch.
        if (v == registerButton) {
            // The snackbar is anchored to rootLayout, which viewInitialise sets during onCreate,
            // before any click can arrive.
            if (!isNetworkConnected()) {
                Snackbar snackbar = Snackbar.make(rootLayout, "No internet connection!", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                snackbar.show();
            } else {
                validateFields();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npregwizard);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");

        // Asks when any one of the three permissions is missing; the request is asynchronous, so
        // onCreate carries on without waiting, and a refused phone read below surfaces as the
        // SecurityException caught further down.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)

        {
           requestPermission();
        }

            // Must run before the identifier block, because that block writes into
            // installationCodeField.
            viewInitialise();

            String deviceId = null;

        try {
            // Digest of build properties, used where no device ID is available
            if (Build.VERSION.SDK_INT>=29){
                // "25" followed by the last digit of the length of each of 13 build strings; a
                // BOARD of "msm8998" (length 7) adds "7" and a length of 12 adds "2", giving 15
                // characters before the trailing "4".
                deviceId = "25" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                        + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                        + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                        + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                        + Build.USER.length() % 10;
                deviceId = deviceId + "4";
            }
            if(Build.VERSION.SDK_INT<29)
            {
                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // If getDeviceId returns null, string concatenation yields "null4", which is 5
                // characters long and so falls through to the build-property fallback below.
                deviceId = telephonyManager.getDeviceId();
                deviceId = deviceId + "4";
                Log.d("Dev", "" + deviceId);
            }

            StringBuilder builder;
            // Identifiers of 15 or more characters keep their value and gain another "4", so on
            // API 29 and above the result ends in "44". Shorter values are rebuilt from build
            // properties with a single "4", giving 16 characters.
            if((deviceId.length()>=15)&&!deviceId.contentEquals("000000000000000"))
            {
                builder = new StringBuilder();
                builder.append(deviceId);
                builder.append("4");

            }
            else
            {
                deviceId = "25" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                        + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                        + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                        + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                        + Build.USER.length() % 10;
                builder = new StringBuilder();
                builder.append(deviceId);
                builder.append("4");
            }
            deviceId = builder.toString();

            checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // The final identifier goes to the native routine, and its result becomes the
            // installation code that the user sends to the service.
            instantCode = GetInst(deviceId.toString(),1);
            Log.d("DEV Insta code : ", "" + instantCode);
            installationCodeField.setText(instantCode);

        } catch(SecurityException e){
            e.printStackTrace();
        }

        // Repeats the call outside the try, so the field is filled from the current deviceId even
        // when a SecurityException ended the block after deviceId was set.
        instantCode = GetInst(deviceId.toString(),1);
        installationCodeField.setText(instantCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 100 is the request code that requestPermission uses.
            case 100: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    return;
                }
            }
        }
    }


    /**
     * Must run after setContentView, since findViewById searches that layout, and after the
     * typefaces are created in onCreate.
     */
    public void viewInitialise() {
        rootLayout = (LinearLayout) findViewById(R.id.linearLayout);

        titleView = (TextView) findViewById(R.id.custom_title);
        titleView.setTypeface(boldTypeface);

        nameField = (EditText) findViewById(R.id.etName);
        nameField.setTypeface(regularTypeface);
        emailField = (EditText) findViewById(R.id.etEmail);
        emailField.setTypeface(regularTypeface);
        mobileNumberField = (EditText) findViewById(R.id.etMobileNumber);
        mobileNumberField.setTypeface(regularTypeface);
        dealerCodeField = (EditText) findViewById(R.id.etDealerCode);
        dealerCodeField.setTypeface(regularTypeface);
        licenseCodeField = (EditText) findViewById(R.id.etLicenseCode);
        licenseCodeField.setTypeface(regularTypeface);
        activationCodeField = (EditText) findViewById(R.id.etActivationCode);
        activationCodeField.setTypeface(regularTypeface);
        installationCodeField = (EditText) findViewById(R.id.etInstallationCode);
        installationCodeField.setTypeface(regularTypeface);

        registerButton = (Button) findViewById(R.id.btnRegister);
        registerButton.setTypeface(boldTypeface);
        registerButton.setOnClickListener(this);
        TextView anyHelpView = (TextView) findViewById(R.id.tvAnyHelp);
        // OR-ing in the underline flag keeps the paint flags the view already had.
        anyHelpView.setPaintFlags(anyHelpView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        anyHelpView.setTypeface(boldTypeface);
        // The text link and the help icon below both open AnyHelpActivity.
        anyHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AnyHelpActivity.class);
                startActivity(intent);
            }
        });
        ImageView moreHelpView = (ImageView) findViewById(R.id.iv_for_help);
        moreHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AnyHelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true whenever the system reports an active network, whatever that network's
     * connection state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }

    private void requestPermission() {

        // Runtime permission requests exist only from API 23; on earlier versions permissions are
        // granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}
                    , 100);
        }
    }

    @SuppressLint("MissingPermission")
    private void validateFields() {
        // Checks stop at the first field that fails, which gets the error and the others stay
        // unchecked; a mobile number must be exactly 10 characters (e.g. "98765" fails) and a
        // licence key exactly 12.
        if (nameField.getText().toString().length() == 0) {
            nameField.setError("Enter Name");
        } else if (!emailField.getText().toString().trim().matches(emailPattern) || emailField.getText().toString().trim().length() <= 0) {
            emailField.setError("Enter Valid Email Address");
        } else if (mobileNumberField.getText().toString().length() > 10 || mobileNumberField.getText().toString().length() < 10) {
            mobileNumberField.setError("Enter Your Mobile Number");
        } else if (licenseCodeField.getText().toString().length() < 12 || licenseCodeField.getText().toString().length() > 12) {
            licenseCodeField.setError("Enter Valid License Key");
        }
        else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            String DeviceResolution = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
            String DeviceModel = Build.MANUFACTURER + Build.MODEL;
            String DeviceOSVersion = Build.VERSION.RELEASE;
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String DeviceMac = info.getMacAddress();

            customerName = nameField.getText().toString();
            customerEmail = emailField.getText().toString();
            dealerCode = dealerCodeField.getText().toString();
            customerMobile = mobileNumberField.getText().toString();
            licenseKey = licenseCodeField.getText().toString();
            installationCodeValue = installationCodeField.getText().toString();

            /* For online Activation */
            progressDialog = new Dialog(this);
            progressDialog.setContentView(R.layout.material_custom_progress_dialog);
            TextView progreesTextView = progressDialog.findViewById(R.id.tv_success);
            progreesTextView.setText("Activating...");
            progreesTextView.setTypeface(regularTypeface);
            // Set Material Loader
            mGoogleNow = (SmoothProgressBar) progressDialog.findViewById(R.id.google_now);
            // Builds the bar's background from the colour array, at the stroke width the current
            // indeterminate drawable already uses.
            mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                    SmoothProgressBarUtils.generateDrawableWithColors(
                            getResources().getIntArray(R.array.pocket_background_colors),
                            ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()
                    )
            );

            // A fresh task is created on each valid click because an AsyncTask instance can only
            // be executed once.
            new BackgroundAsyncTask2().execute();
        }
    }

    //Asyntask for online activation

    public class BackgroundAsyncTask2 extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // OnlineAct runs on the worker thread, so the network call stays off the main thread;
            // its reads of the EditText fields happen there too.
            OnlineAct();
            return null;
        }


        @SuppressLint("MissingPermission")
        public void OnlineAct() {
            String deviceId = null;
            // Reset first so a failed call leaves serverResponse empty and onPostExecute's "#"
            // check then skips saving.
            activationStatus = 0;
            serverResponse = "";
            customerName = nameField.getText().toString();
            customerEmail = emailField.getText().toString();
            dealerCode = dealerCodeField.getText().toString();
            customerMobile = mobileNumberField.getText().toString();
            licenseKey = licenseCodeField.getText().toString();
            installationCodeValue = installationCodeField.getText().toString();
            combinedData = "";
            combinedData += customerName;
            combinedData += "$";
            combinedData += customerEmail;
            combinedData += "$";
            combinedData += licenseKey;
            // Same build-property digits as onCreate's fallback but with one trailing "4", whereas
            // the identifier that onCreate passed to GetInst on API 29 and above ends in "44".
            // Below API 29 the raw getDeviceId value is sent with no suffix.
            if (Build.VERSION.SDK_INT>=29) {
                deviceId="";
                deviceId += "25";
                deviceId += Build.BOARD.length() % 10;
                deviceId += Build.BRAND.length() % 10;
                deviceId += Build.CPU_ABI.length() % 10;
                deviceId += Build.DEVICE.length()  % 10;
                deviceId+= Build.DISPLAY.length() % 10;
                deviceId+= Build.HOST.length() % 10;
                deviceId += Build.ID.length() % 10;
                deviceId+= Build.MANUFACTURER.length() % 10;
                deviceId+= Build.MODEL.length() % 10;
                deviceId+= Build.PRODUCT.length() % 10;
                deviceId+= Build.TAGS.length() % 10;
                deviceId +=Build.TYPE.length() % 10;
                deviceId +=Build.USER.length() % 10;
                deviceId += "4";
            }

            else
            {
                TelephonyManager telehonyManager = (TelephonyManager) MDRenewalActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telehonyManager.getDeviceId();
            }

            // Property names are the service's parameter names; addProperty order sets their order
            // in the envelope.
            SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME1);

            request.addProperty("LicenseCode", licenseKey);
            request.addProperty("InstallationCode", installationCodeValue);
            request.addProperty("Name", customerName);
            request.addProperty("Mobile", customerMobile);
            request.addProperty("Email", customerEmail);
            request.addProperty("IMEICode", deviceId);
            request.addProperty("DlrCode", dealerCode);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            request.addProperty("Resolution", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
            String DeviceCompany = Build.MANUFACTURER;
            String DeviceModel = DeviceCompany + Build.MODEL;
            request.addProperty("MobileCompany", DeviceCompany);
            request.addProperty("OSVersion", Build.VERSION.RELEASE);
            request.addProperty("MobileModel", DeviceModel);
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            request.addProperty("OtherHWInfo", manager.getConnectionInfo().getMacAddress());
            // ANDROID_ID is sent as DeviceId in addition to the IMEICode identifier above.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            request.addProperty("DeviceId", androidId);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            Log.d("Dev Request :", "" + request);

            soapEnvelope.setOutputSoapObject(request);
            // Makes ksoap2 serialise the request in the form .NET ASMX services expect.
            soapEnvelope.dotNet = true;

            try {
                HttpTransportSE transport = new HttpTransportSE(URL);
                Log.d("Dev envelope :", "" + soapEnvelope);
                // Blocking HTTP call; the reply is parsed into soapEnvelope.bodyIn.
                transport.call(SOAP_ACTION1, soapEnvelope);
                SoapObject response = (SoapObject) soapEnvelope.bodyIn;

                Log.d("Dev Response null :", "" + response);
                if (response != null) {
                    // Takes the first property of the response body as text.
                    serverResponse = response.getProperty(0).toString();

                    Log.d("Dev Response :", "" + serverResponse);
                    int  strLen = serverResponse.length();

                    // Everything from index 30 to the end; a 40-character reply gives its last 10
                    // characters. A reply shorter than 30 throws, which the catch below absorbs,
                    // leaving serverResponse already set but activeDate unchanged.
                    activeDate = serverResponse.substring(30, strLen);
                    publishProgress(1);
                } else {

                    Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("Server Response", "" + serverResponse);
            // A "#" anywhere in the reply counts as success; commit writes synchronously, so the
            // values are stored before MainActivity starts.
            if (serverResponse.contains("#")) {
                prefsEditor = getSharedPreferences(MyPREFERENCES, privateMode).edit();
                prefsEditor.putString("LicKey", licenseKey);
                prefsEditor.putString("ActiveDateFromServer", activeDate);
                prefsEditor.putString("CustName", customerName);
                prefsEditor.putString("CustEmail", customerEmail);
                prefsEditor.putString("CustomerMobNo", customerMobile);
                prefsEditor.putString("UpdateAlert", "1");
                prefsEditor.putString("Renewal", "1");
                prefsEditor.commit();

                // finish removes this form from the back stack, so Back from MainActivity does not
                // return here.
                Intent homeInten = new Intent(MDRenewalActivity.this, MainActivity.class);
                startActivity(homeInten);
                finish();


                // Also writes a fixed UPD_DATE string into a separate preferences file named
                // UPDPREF.
                SharedPreferences pref = getSharedPreferences("UPDPREF", 0);
                SharedPreferences.Editor editor4 = pref.edit();

                editor4.putString("UPD_DATE","10-Jan-2019");
                editor4.commit();


            }
            // Dismissed on both success and failure, so a failed activation leaves the form usable
            // for another attempt.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, showing the dialog that
            // validateFields built.
            progressDialog.show();
        }

    }

}
