/*
 * Registers a device license: it collects customer details and a license key, derives an
 * installation code from device properties through a native routine, and activates the key with
 * remote services. The register button goes to onClick, then validateFields, then checkKeyExpiry,
 * which posts the key with Volley and on an accepted reply starts UserActivation to make a SOAP
 * call on a worker thread. A reply containing "#" stores the license and calls
 * getExpiryDateFromServer, which records the expiry date and key type and opens MainActivity. The
 * corporate button instead goes to getLicKey, which exchanges a corp ID and PIN for a key and
 * fills the form. Instance fields and the "LoginPrefs", "MyAccntPrefs" and "EXP_Dt" preference
 * files carry state between these steps. The static activityContext set in onCreate must exist
 * before the static helpers run.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.jaredrummler.android.device.DeviceName;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.helper.KBMemoryData;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Both buttons share this class's onClick, which tells them apart by comparing the clicked view
 * with the registerButton and reqLicKeyButton fields.
 */
public class CorpRegWizard extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CorpRegWizard.class.getSimpleName();
    public static final String PASSCODE_UPLOAD_URL = "https://www.license-portal.example/UserInfoMobile/checkinfo.aspx";
    /**
     * Assigned once in the static initializer; checkKeyExpiry and getExpiryDateFromServer each
     * declare a local of the same name, which hides this field inside those methods.
     */
    private static String url_send_otp;
    /**
     * A new dialog is built by validateFields and by getLicKey. UserActivation.onPreExecute shows
     * it and the network callbacks dismiss it, so validateFields must create it before activation
     * starts.
     */
    Dialog progressDialog;
    EditText nameEdit, emailEdit, mobileEdit, dealerCodeEdit,
            licenseCodeEdit, activationCodeEdit, installationCodeEdit;
    EditText firmNameEdit, corpIdEdit, corpIdTwoEdit, corpPinEdit;
    /**
     * These customer and key fields are filled by validateFields and filled again by OnlineAct
     * from the same edit texts; onPostExecute then persists them.
     */
    String installationCode;
    String activeDate;
    /**
     * OnlineAct resets this to "" before the SOAP call, so a call that throws or gets no body
     * leaves it empty, and the empty string sends onPostExecute down its dismiss-only path.
     */
    String serverResponse;
    String customerName;
    String customerEmail;
    String customerMobile;
    String licenseKey;
    String licenseInfo;
    Button registerButton, reqLicKeyButton;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    TextView nameView, emailView, mobileView, dealerCodeView, firmNameView, npvaKeyView, npvaKeyHideView;
    String dealerCode;
    AsyncTask activationTask;
    /**
     * Every getSharedPreferences call that passes prefsMode opens the files as private to this
     * app.
     */
    int prefsMode = Context.MODE_PRIVATE;
    /**
     * Replaced in getDeviceDetails by the EXTERNAL_STORAGE environment variable, which may be
     * null.
     */
    String externalStoragePath = "";
    String freeInternalSpace;
    String totalInternalSpace;
    SharedPreferences loginPrefs;
    SharedPreferences.Editor loginEditor;
    Typeface boldTypeface, regularTypeface;
    LinearLayout rootLayout, corpLayout, regLayout;
    TextView customTitleView, userRegTitleView;
    private SmoothProgressBar mGoogleNow;
    private Toolbar mToolbar;
    SharedPreferences accountPrefs;
    /**
     * Static holder of the application context, set in onCreate; getStorageDirectories and the
     * SOAP and installation-code code read it, so they depend on onCreate having run first.
     */
    static Context activityContext;
    /**
     * Holds the last result of the native GetInst call; onCreate and the email watcher both write
     * it and copy it into installationCodeEdit.
     */
    String nativeInstallCode;
    String[] storageDirectories;
    /**
     * Same file name as the literal "LoginPrefs" used in onCreate and getLicKey, so all of them
     * read and write one preference file.
     */
    public static final String MyPREFERENCES = "LoginPrefs";
    /**
     * These four constants address the SOAP activation service: the action header, the method
     * element, its XML namespace and the HTTP endpoint passed to HttpTransportSE.
     */
    private static String SOAP_ACTION1 = "https://www.license-portal.example/UnlockCodeMobileService/GetActivationCode_N";
    private static String METHOD_NAME1 = "GetActivationCode_N";
    private static String NAMESPACE = "https://www.license-portal.example/UnlockCodeMobileService";
    private static String URL = "https://www.license-portal.example/UnlockCodeMobileService/UnlockCodeMobileService.asmx";

    static int activationState;

    /**
     * An inner, non-static AsyncTask, so it reads and writes the activity's fields directly.
     * doInBackground runs OnlineAct on a pool thread, while onPreExecute and onPostExecute run on
     * the UI thread around it. checkKeyExpiry starts it on THREAD_POOL_EXECUTOR.
     */
    public class UserActivation extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            OnlineAct();
            return null;
        }

        /**
         * Rebuilds all request data from the edit texts, writes the license info file, builds the
         * GetActivationCode_N SOAP request and stores the reply in serverResponse and activeDate
         * for onPostExecute.
         */
        @SuppressLint("MissingPermission")
        public void OnlineAct() {
            // Stays "" when neither branch below assigns it.
            String nativeImei = "";
            activationState = 0;
            serverResponse = "";
            customerName = nameEdit.getText().toString().trim();
            customerEmail = emailEdit.getText().toString().trim();
            dealerCode = dealerCodeEdit.getText().toString().trim();
            customerMobile = mobileEdit.getText().toString().trim();
            licenseKey = licenseCodeEdit.getText().toString().trim();
            installationCode = installationCodeEdit.getText().toString().trim();
            licenseInfo = "";
            licenseInfo = customerName;
            licenseInfo = licenseInfo + "$";
            licenseInfo = licenseInfo + customerEmail;
            licenseInfo = licenseInfo + "$";
            licenseInfo = licenseInfo + licenseKey;
            // The file is written before the SOAP call, so it holds these details whether or not
            // activation succeeds.
            saveLicInfo(licenseInfo, getApplicationContext());
            // On API 29 and above this builds "25", then ten single digits (each Build string's
            // length mod 10), then the first three digits of ANDROID_ID. For example, a BOARD of
            // length 7 contributes the digit 7.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String android_id = Settings.Secure.getString(activityContext.getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll("[^0-9]", "").substring(0, 3);
                nativeImei = "25" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)+android_id;
            } else {
                // Below API 29 the telephony device ID is used instead; that call needs the
                // READ_PHONE_STATE permission.
                TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    nativeImei = telephonyManager.getDeviceId();
                }
            }
            // Appending "4" gives exactly the seed string that onCreate passes to GetInst, so the
            // server receives the same device identity the installation code was derived from.
            String DeviceId = nativeImei + "4";
            SoapObject request1 = new SoapObject(NAMESPACE, METHOD_NAME1);
            request1.addProperty("LicenseCode", licenseKey);
            licenseKey.length();
            request1.addProperty("InstallationCode", installationCode);
            request1.addProperty("Name", customerName);
            request1.addProperty("Mobile", customerMobile);
            request1.addProperty("Email", customerEmail);
            request1.addProperty("IMEICode", DeviceId);
            request1.addProperty("DlrCode", dealerCode);
            // Records the display size in pixels as width x height, for example "1080x2220".
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String dpValue = String.valueOf(metrics.widthPixels) + "x" + String.valueOf(metrics.heightPixels);
            request1.addProperty("Resolution", dpValue);
            String Mobcompany = Build.MANUFACTURER;
            // Manufacturer and model are joined with no separator, so "M" and "X1" give "MX1".
            String Mobmodel = (Build.MANUFACTURER + Build.MODEL);
            String os_version = Build.VERSION.RELEASE;
            request1.addProperty("MobileCompany", Mobcompany);
            request1.addProperty("OSVersion", os_version);
            request1.addProperty("MobileModel", Mobmodel);
            // The MAC address of the current Wi-Fi connection is sent as OtherHWInfo.
            WifiInfo info;
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            info = manager.getConnectionInfo();
            request1.addProperty("OtherHWInfo", info.getMacAddress());
            request1.addProperty("DeviceId", DeviceId);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.setOutputSoapObject(request1);
            // With dotNet set, ksoap2 serializes the request in the form that .NET ASMX services
            // expect.
            envelope.dotNet = true;
            // Any exception from the call or the parsing is swallowed, leaving serverResponse and
            // activeDate with whatever was assigned before the failure.
            try {
                HttpTransportSE androidHttpTransport1 = new HttpTransportSE(URL);
                Log.e("Sam envelope :", "" + envelope);
                // A blocking network call, which is why it runs inside doInBackground.
                androidHttpTransport1.call(SOAP_ACTION1, envelope);
                Log.e("Sam envelope :", "" + androidHttpTransport1);
                // When the service returns a SOAP fault, bodyIn is not a SoapObject, so this cast
                // throws and the catch below leaves serverResponse empty.
                SoapObject response1 = (SoapObject) envelope.bodyIn;
                Log.e("Regis11 Response :", "" + response1);
                if (response1 != null) {

                    serverResponse = response1.getProperty(0).toString();
                    Log.d("Sam Response :", "" + serverResponse);
                    // Takes the characters from index 30 up to, but not including, the last one; a
                    // 60-character reply yields indexes 30 to 58. A reply shorter than 31
                    // characters throws here after serverResponse was already set, so activeDate
                    // keeps its earlier value.
                    activeDate = serverResponse.substring(30, serverResponse.length() - 1);
                    publishProgress(1);
                } else {
                    Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPreExecute() {
            // progressDialog must already have been built by validateFields, because this runs
            // before the worker thread starts.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("RegiPost Response:", "" + serverResponse);
            // A "#" anywhere in the reply is treated as success. The dialog stays open in that
            // case, and getExpiryDateFromServer dismisses it when its reply arrives.
            if (serverResponse.contains("#")) {
                loginEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                loginEditor.putString("LicKey", licenseKey);
                loginEditor.putString("ActiveDateFromServer", activeDate);
                loginEditor.putString("CustName", customerName);
                loginEditor.putString("CustEmail", customerEmail);
                loginEditor.putString("CustomerMobNo", customerMobile);
                loginEditor.putString("UpdateAlert", "1");
                loginEditor.putString("FreeTrialExpiry", " ");
                // commit writes synchronously, so ActiveDateFromServer is already stored when
                // getExpiryDateFromServer reads it back through loginPrefs.
                loginEditor.commit();
                Log.d("from server Sam", "" + serverResponse);
                SharedPreferences accountPrefs = getSharedPreferences("MyAccntPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = accountPrefs.edit();
                editor.putString("res_token", "no");
                editor.commit();
                // Passes the static application context, because Volley's queue here is created
                // from the context argument.
                getExpiryDateFromServer(activityContext, licenseKey);
            } else {
                progressDialog.dismiss();
            }
            // These three messages are compared case-insensitively against the whole reply; any
            // other text without "#" only dismisses the dialog, with no message.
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
            // The button is restored on every outcome, undoing the disabled "Activating..." state
            // set in validateFields.
            registerButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            registerButton.setText("Activate Now");
            registerButton.setEnabled(true);
        }

    }

    /**
     * Posts the key as form field activated_key and acts on the plain-text reply. "1" and "Key Not
     * Found / Invalid" both start a new UserActivation; "0" marks the key field as expired; any
     * other text is shown in a toast. Network errors are only logged.
     */
    private void checkKeyExpiry(Context mContext, final String activated_key) {
        // A new RequestQueue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url_send_otp = "https://www.license-portal.example/userinfomobile/KeyExpiryStatus.aspx";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_send_otp, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    SharedPreferences CDP = getSharedPreferences(MyPREFERENCES, prefsMode);
                    SharedPreferences.Editor editor = CDP.edit();
                    // The raw reply is saved as "Renewal" before the branching below, and onCreate
                    // reads it on later launches.
                    editor.putString("Renewal", response);
                    editor.commit();
                    if (response.equalsIgnoreCase("1")) {
                        UserActivation act = new UserActivation();
                        act.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else if (response.equalsIgnoreCase("0")) {
                        Toast.makeText(CorpRegWizard.this, "License key expired." + response, Toast.LENGTH_LONG).show();
                        licenseCodeEdit.setError("License key expired.");

                    } else if (response.equalsIgnoreCase("Key Not Found / Invalid")) {
                        UserActivation act1 = new UserActivation();
                        act1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(CorpRegWizard.this, "" + response, Toast.LENGTH_LONG).show();

                    }


                } catch (NullPointerException npe) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Log9", error.getMessage());
            }
        }) {
            // Overriding getParams makes Volley send the map as a URL-encoded form body with the
            // POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("activated_key", activated_key);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Collects internal and external storage sizes, an OS label, the manufacturer and model, and
     * total RAM, and writes them to "MyAccntPrefs". onCreate calls it inside a catch-all, so an
     * exception ends it early, but values already committed remain stored.
     */
    private void getDeviceDetails() {
        externalStoragePath = System.getenv("EXTERNAL_STORAGE");
        freeInternalSpace = KBMemoryData.getFreeInternalSpace(externalStoragePath);
        totalInternalSpace = KBMemoryData.getTotalInternalSpace(externalStoragePath);

        // Mode 0 is Context.MODE_PRIVATE, and the name matches accountPrefs, so this editor and
        // editor1 below write to the same file.
        SharedPreferences preferences = getSharedPreferences("MyAccntPrefs", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("IntrnalTotalSpace", totalInternalSpace);
        editor.putString("InternalFreeSpace", freeInternalSpace);
        editor.commit();

        // Reads the static activityContext, so it only works after onCreate has set it.
        storageDirectories = getStorageDirectories();
        boolean sdCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        boolean sdCardRemovable = Environment.isExternalStorageRemovable();
        File[] filesDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);
        // External sizes are recorded only when at least two external file directories exist, and
        // only for the entry at index 1 when it is non-null.
        if (filesDirs.length >= 2) {
            filesDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);
            for (int i = 0; i < filesDirs.length; i++) {
                if (filesDirs[i] != null) {
                    if (i == 1) {
                        // An empty storageDirectories array makes index 0 throw. That ends this
                        // method and is caught in onCreate, so the OS, model and RAM values below
                        // are not written.
                        String address = new File(storageDirectories[0]).toString();


                        String path = "";
                        if (address == null) {
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                path = activityContext.getExternalFilesDir(null).toString();
                            } else {
                                path = activityContext.getFilesDir().toString();
                            }

                            // Splitting "/storage/emulated/0/Android/..." on "/" gives "",
                            // "storage", and so on, so index 1 is "storage" and edt_path becomes
                            // "/storage/".
                            String external_dir = path.split("\\/")[1];
                            String edt_path = "/" + external_dir + "/";

                            File f = new File(edt_path);
                            File file[] = f.listFiles();
                            // Each pass assigns file[0], so address ends as the first entry listed
                            // in that directory.
                            for (File name : file) {
                                address = file[0].toString();
                            }
                        }
                        String totalSpace = KBMemoryData.getTotalExternalSpace(address);
                        String Free_Memory = KBMemoryData.getFreeExternalSpace(address);
                        editor.putString("ExternalTotalSpace", totalSpace);
                        editor.putString("ExternalFreeSpace", Free_Memory);
                        editor.commit();
                    }
                }
            }
        }
        // SDK levels 26 to 33 become readable labels, and 31 and 32 both become "12.0(S)". Any
        // other level keeps its number as text, so level 34 is stored as "34".
        String os_version = String.valueOf(Build.VERSION.SDK_INT);

        String ram_size = "";
        if (os_version.equalsIgnoreCase("33")) {
            os_version = "13.0(T)";
        } else if (os_version.equalsIgnoreCase("32")) {
            os_version = "12.0(S)";
        } else if (os_version.equalsIgnoreCase("31")) {
            os_version = "12.0(S)";
        } else if (os_version.equalsIgnoreCase("30")) {
            os_version = "11.0(R)";
        } else if (os_version.equalsIgnoreCase("29")) {
            os_version = "10.0(Q)";
        } else if (os_version.equalsIgnoreCase("28")) {
            os_version = "9.0(Pie)";
        } else if (os_version.equalsIgnoreCase("27")) {
            os_version = "8.1(Oreo)";
        } else if (os_version.equalsIgnoreCase("26")) {
            os_version = "8.0(Oreo)";
        }

        DeviceName.getDeviceName();
        String Mobcompany = Build.MANUFACTURER;
        String Mobmodel = Build.MODEL;
        // "#.##" keeps at most two decimals and drops trailing zeros, so 3.50 prints as "3.5".
        DecimalFormat precision = new DecimalFormat("#.##");
        String ram_size_unit = "";
        String ss = "";
        RandomAccessFile reader = null;
        try {
            // The first line of /proc/meminfo holds the total RAM in kB
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // The loop keeps the last run of digits on the line: "MemTotal:  3809344 kB" yields
            // "3809344".
            String load = reader.readLine();
            String digit = "";
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            while (m.find()) {
                digit = m.group(1);

            }
            reader.close();
            // A line with no digits leaves digit empty, and the NumberFormatException from
            // parseDouble is not caught by the IOException handler; it reaches onCreate's catch
            // instead.
            double ram = Double.parseDouble(digit);
            double mem_gb = ram / 1048576.0;
            double mem_mb = ram / 1024.0;
            double mem_tb = ram / 1073741824.0;
            // The thresholds are strict. 3809344 kB / 1048576 gives 3.63, stored as "3.63 GB",
            // while exactly 1048576 kB gives mem_gb 1.0, which is not above 1, so it prints "1024
            // MB".
            if (mem_tb > 1) {
                ram_size = precision.format(mem_tb);
                ram_size_unit = " TB";
                ss = "" + ram_size.concat(ram_size_unit);
            } else if (mem_gb > 1) {
                ram_size = precision.format(mem_gb);
                ram_size_unit = " GB";
                ss = "" + ram_size.concat(ram_size_unit);
            } else if (mem_mb > 1) {
                ram_size = precision.format(mem_mb);
                ram_size_unit = " MB";
                ss = "" + ram_size.concat(ram_size_unit);
            } else {
                ram_size = precision.format(ram);
                ram_size_unit = " KB";
                ss = "" + ram_size.concat(ram_size_unit);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // accountPrefs is assigned in onCreate before this method runs; it is the same
        // "MyAccntPrefs" file.
        SharedPreferences.Editor editor1 = accountPrefs.edit();

        editor1.putString("osVersion", os_version);
        editor1.putString("mobileCompany", Mobcompany);
        editor1.putString("mobileModel", Mobmodel);

        // ss stays "" when reading /proc/meminfo throws an IOException.
        editor1.putString("ramSize", ss);


        editor1.commit();


    }

    /**
     * Makes the name, email, dealer code, mobile, key label and register button visible; calling
     * it again has no further effect.
     */
    private void apkDowloadFromOtherSources() {
        nameView.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.VISIBLE);
        emailView.setVisibility(View.VISIBLE);
        emailEdit.setVisibility(View.VISIBLE);
        dealerCodeView.setVisibility(View.VISIBLE);
        dealerCodeEdit.setVisibility(View.VISIBLE);
        mobileView.setVisibility(View.VISIBLE);
        mobileEdit.setVisibility(View.VISIBLE);
        npvaKeyView.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);
    }

    /**
     * The order of steps matters. The layout and activityContext come first, and the typefaces
     * must be loaded before viewInitialise, which applies them and binds every view later code
     * uses. goDirectlyToNextActivity may call finish, but finish does not return early, so the
     * rest of onCreate still runs.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_reg_wizard);
        activityContext = getApplicationContext();
        accountPrefs = getSharedPreferences("MyAccntPrefs", Context.MODE_PRIVATE);
        rootLayout = findViewById(R.id.linearLayout);
        corpLayout = findViewById(R.id.ll_corp);
        regLayout = findViewById(R.id.ll_reg);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar on the line above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        viewInitialise();
        goDirectlyToNextActivity();

        try {
            String cpuABI = "";
            String hardName = "";
            String score;
            // Installation code seed: build-property lengths plus android_id digits on Q and above, the IMEI below
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                String android_id = Settings.Secure.getString(activityContext.getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll("[^0-9]", "").substring(0, 3);
                // On API 29 and above the seed is "25", ten length digits, three ANDROID_ID digits
                // and "4", 16 characters in all; OnlineAct rebuilds the same string as DeviceId.
                hardName = 25 + "";
                cpuABI = (Build.BOARD.length() % 10) + "" + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)+android_id;
                score = hardName + cpuABI + "4";
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

                // Without READ_PHONE_STATE this throws SecurityException; the catch below then
                // leaves the installation code field empty.
                score = telephonyManager.getDeviceId() + "4";

            }
            checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // GetInst is the native routine loaded by the static initializer; its result is shown
            // in the installation code field and later sent as InstallationCode.
            nativeInstallCode = GetInst(score.toString(), 1);
            installationCodeEdit.setText(nativeInstallCode);
        } catch (SecurityException se) {
        }
        loginEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
        // Stores the SDK level as text, for example "33".
        loginEditor.putString("API", Integer.toString(sdkVersion));
        loginEditor.commit();

        apkDowloadFromOtherSources();
        // "LoginPrefs" is the same file as MyPREFERENCES.
        SharedPreferences CDP2 = getBaseContext().getSharedPreferences("LoginPrefs", 0);
        String RenewalResponse = CDP2.getString("Renewal", "");
        if (RenewalResponse.equalsIgnoreCase("0")) {
            apkDowloadFromOtherSources();

        }


        SharedPreferences CDP1 = getBaseContext().getSharedPreferences(MyPREFERENCES, 0);
        String frimName = CDP1.getString("FirmName", "");
        String licKey = CDP1.getString("LicKey", "");
        String keyCount = CDP1.getString("KeyCount", "");
        // A stored firm name and key mean getLicKey succeeded on an earlier run, so the corporate
        // form is swapped for the registration form and the dealer code is hidden.
        if (!TextUtils.isEmpty(frimName) && !TextUtils.isEmpty(licKey)) {
            regLayout.setVisibility(View.VISIBLE);
            corpLayout.setVisibility(View.GONE);
            firmNameEdit.setText(frimName);
            firmNameView.setText("Firm Name                KeyCount: " + keyCount);
            dealerCodeView.setVisibility(View.GONE);
            dealerCodeEdit.setVisibility(View.GONE);
        }
        // Failures in the device-detail and device-ID lookups are ignored so the screen still
        // opens.
        try {

            getDeviceDetails();
        } catch (Exception e) {
        }

        try {
            getDeviceId(activityContext);
        } catch (Exception ex) {

        }
    }

    /**
     * Below API 29 this returns the telephony device ID, falling back to ANDROID_ID when that is
     * null; from API 29 it always returns ANDROID_ID. getLicKey sends the result as DeviceId.
     */
    public static String getDeviceId(Context context) {

        String deviceId;
        if (Build.VERSION.SDK_INT < 29) {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony.getDeviceId() != null) {
                deviceId = mTelephony.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } else {
            deviceId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return deviceId;
    }

    /**
     * Cancels any running activation when one is held, opens RegWizardUserOption and finishes this
     * activity so Back does not return to it.
     */
    @Override
    public void onBackPressed() {
        if (activationTask != null) {
            activationTask.cancel(true);
        }
        Intent intent = new Intent(this, RegWizardUserOption.class);
        startActivity(intent);
        finish();
    }

    /**
     * Binds every view, applies the typefaces, wires the listeners and prefills the form. For each
     * field the later setText wins: the EXP_Dt "name" value is replaced by "Helpname" even when
     * that is empty, and both give way to the LoginPrefs customer details when the saved name is
     * longer than one character.
     */
    public void viewInitialise() {
        ImageView logoImage = findViewById(R.id.imageView_logo);
        userRegTitleView = findViewById(R.id.custom_title_user_reg);
        userRegTitleView.setText("Registration Wizard");
        userRegTitleView.setVisibility(View.VISIBLE);
        userRegTitleView.setTypeface(boldTypeface);
        customTitleView = findViewById(R.id.custom_title);
        customTitleView.setVisibility(View.GONE);
        firmNameView = findViewById(R.id.tv_firm_name_and_key_count);
        firmNameView.setTypeface(regularTypeface);
        firmNameEdit = findViewById(R.id.etFirmName);
        firmNameEdit.setTypeface(regularTypeface);
        reqLicKeyButton = findViewById(R.id.btnReqLicKey);
        reqLicKeyButton.setTypeface(regularTypeface);
        reqLicKeyButton.setOnClickListener(this);
        corpIdEdit = findViewById(R.id.etCorpId);
        corpIdEdit.setTypeface(regularTypeface);
        corpIdTwoEdit = findViewById(R.id.etCorpId_two);
        corpIdTwoEdit.setTypeface(regularTypeface);
        corpPinEdit = findViewById(R.id.etCorpPin);
        corpPinEdit.setTypeface(regularTypeface);
        npvaKeyView = findViewById(R.id.tv_npvaKey);
        npvaKeyView.setTypeface(regularTypeface);

        // "EXP_Dt" holds the form draft under the Help* keys, written by onStop and the help link,
        // alongside the plain name, email and mobile keys.
        SharedPreferences CDP = getBaseContext().getSharedPreferences("EXP_Dt", 0);
        String Name = CDP.getString("name", "");
        String Email = CDP.getString("email", "");
        String Mobile = CDP.getString("mobile", "");
        String HName = CDP.getString("Helpname", "");
        String HEmail = CDP.getString("Helpemail", "");
        String HMobile = CDP.getString("Helpmobile", "");
        String HLic = CDP.getString("Helpkey", "");
        nameView = findViewById(R.id.tv_name);
        nameView.setTypeface(regularTypeface);
        emailView = findViewById(R.id.tv_email);
        emailView.setTypeface(regularTypeface);
        dealerCodeView = findViewById(R.id.tv_dealerCode);
        dealerCodeView.setTypeface(regularTypeface);

        mobileView = findViewById(R.id.tv_mobileNo);
        mobileView.setTypeface(regularTypeface);

        npvaKeyHideView = findViewById(R.id.tv_npvaKey_hide);
        npvaKeyHideView.setTypeface(regularTypeface);

        SharedPreferences CDP1 = getBaseContext().getSharedPreferences(MyPREFERENCES, 0);
        String CustName = CDP1.getString("CustName", "");
        // Only a saved customer name of two or more characters makes the LoginPrefs details
        // override the draft, as checked at the end of this block.
        int checkNameLen = CustName.length();
        String CustEmail = CDP1.getString("CustEmail", "");
        String CustMob = CDP1.getString("CustomerMobNo", "");
        String licKey = CDP1.getString("LicKey", "");
        nameEdit = findViewById(R.id.etName);
        nameEdit.setText(Name);
        nameEdit.setText(HName);
        nameEdit.setTypeface(regularTypeface);
        emailEdit = findViewById(R.id.etEmail);
        emailEdit.setText(Email);
        emailEdit.setText(HEmail);
        emailEdit.setTypeface(regularTypeface);
        mobileEdit = findViewById(R.id.etMobileNumber);
        mobileEdit.setText(Mobile);
        mobileEdit.setText(HMobile);
        mobileEdit.setTypeface(regularTypeface);
        dealerCodeEdit = findViewById(R.id.etDealerCode);
        dealerCodeEdit.setTypeface(regularTypeface);
        licenseCodeEdit = findViewById(R.id.etLicenseCode);
        try {
            // Show only the first 8 characters of the key, the rest as ####
            if (licKey.length() > 8) {
                String partKey = licKey.substring(0, 8);
                npvaKeyHideView.setText(partKey + "####");
            }
        } catch (Exception e) {
        }
        licenseCodeEdit.setText(licKey);
        licenseCodeEdit.setTypeface(regularTypeface);
        if (checkNameLen > 1) {
            nameEdit.setText(CustName);
            emailEdit.setText(CustEmail);
            mobileEdit.setText(CustMob);
            licenseCodeEdit.setText(licKey);
        }
        activationCodeEdit = findViewById(R.id.etActivationCode);
        activationCodeEdit.setTypeface(regularTypeface);
        installationCodeEdit = findViewById(R.id.etInstallationCode);
        installationCodeEdit.setTypeface(regularTypeface);
        registerButton = findViewById(R.id.btnRegister);
        registerButton.setTypeface(regularTypeface);
        registerButton.setOnClickListener(this);
        // Each edit of the email field rebuilds the seed and reruns GetInst, then writes the
        // result into the installation code field.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @SuppressLint("MissingPermission")
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String score;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String android_id = Settings.Secure.getString(activityContext.getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll("[^0-9]", "").substring(0, 3);

                        String hardName = 25 + "";
                        String cpuABI = (Build.BOARD.length() % 10) + "" + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + android_id;
                        score = hardName + cpuABI + "4";

                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);


                        score = telephonyManager.getDeviceId() + "4";
                    }
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

                    nativeInstallCode = GetInst(score.toString(), 1);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                // After a SecurityException, nativeInstallCode keeps its previous value, and that
                // value is written back to the field.
                installationCodeEdit.setText(nativeInstallCode);
            }
        });

        TextView anyHelp;
        anyHelp = findViewById(R.id.tvAnyHelp);
        anyHelp.setPaintFlags(anyHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        anyHelp.setTypeface(regularTypeface);
        // Saves the current form as the Help* draft before opening help, so viewInitialise can
        // refill it if this screen is created again.
        anyHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences MC = getBaseContext().getSharedPreferences("EXP_Dt", 0);
                SharedPreferences.Editor editor = MC.edit();
                editor.putString("Helpname", nameEdit.getText().toString().trim());
                editor.putString("Helpemail", emailEdit.getText().toString().trim());
                editor.putString("Helpmobile", mobileEdit.getText().toString().trim());
                editor.putString("Helpkey", licenseCodeEdit.getText().toString().trim());
                editor.commit();
                Intent intent = new Intent(CorpRegWizard.this, AnyHelpActivity.class);
                startActivity(intent);

            }
        });

        ImageView anyHelpIV = findViewById(R.id.iv_for_help);

        // The image opens the same help screen without saving the draft here; onStop still saves
        // it when this activity stops.
        anyHelpIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CorpRegWizard.this, AnyHelpActivity.class);
                startActivity(intent);
            }
        });

        corpIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves on only when the length is exactly 3, so pasting 4 characters at
                // once leaves focus in this field.
                if (s.length() == 3) {
                    corpIdTwoEdit.requestFocus();
                    corpIdTwoEdit.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        corpIdTwoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field uses a capital-letters text keyboard, and after the first
                // character it switches to a numeric one. A value such as "X1234" fills the second
                // part, and getLicKey sends it joined to the first with "-", as "ABC-X1234".
                if (s.length() >= 1)
                    corpIdTwoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                else
                    corpIdTwoEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // At 5 characters focus jumps to the PIN field.
                if (s.length() == 5) {
                    corpPinEdit.requestFocus();
                    corpPinEdit.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Runs each time the activity leaves the foreground and stores the trimmed form values as the
     * Help* draft that viewInitialise reads back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences CDP = getBaseContext().getSharedPreferences("EXP_Dt", 0);
        SharedPreferences.Editor editor = CDP.edit();
        editor.putString("Helpname", nameEdit.getText().toString().trim());
        editor.putString("Helpemail", emailEdit.getText().toString().trim());
        editor.putString("Helpmobile", mobileEdit.getText().toString().trim());
        editor.putString("Helpkey", licenseCodeEdit.getText().toString().trim());
        editor.commit();
    }

    /**
     * The register path requires an active network. It writes Renewal "1" and iTotFileCnt 500000
     * before validating, so those values are stored even when validation then rejects the form.
     * The corporate path needs both ID parts non-empty and a PIN of at least 4 characters of any
     * kind.
     */
    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            if (isNetworkConnected()) {
                loginEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
                loginEditor.putString("Renewal", "1");
                loginEditor.putInt("iTotFileCnt", 500000);
                loginEditor.commit();
                validateFields();
            } else {

                Snackbar snackbar = Snackbar.make(rootLayout, "No internet connection!", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                snackbar.show();
            }
        } else if (v == reqLicKeyButton) {
            if (TextUtils.isEmpty(corpIdEdit.getText().toString()) || TextUtils.isEmpty(corpIdTwoEdit.getText().toString())) {
                Toast.makeText(CorpRegWizard.this, "Please enter valid Corp ID..", Toast.LENGTH_SHORT).show();
            } else {
                if (corpPinEdit.getText().toString().length() >= 4) {
                    getLicKey();
                } else {
                    Toast.makeText(CorpRegWizard.this, "Please enter valid 4 digit pin..", Toast.LENGTH_SHORT).show();

                }
            }


        }
    }

    /**
     * Posts the corp ID, PIN and device ID with AndroidNetworking and expects a JSON object with
     * status, message and data. On a true status it switches to the registration form and, for
     * each data element, fills the firm, key and key count and commits them to "LoginPrefs". A
     * later element overwrites an earlier one, so the last one wins.
     */
    private void getLicKey() {
        String android_id = getDeviceId(activityContext);
        String corpId = corpIdEdit.getText().toString().trim() + "-" + corpIdTwoEdit.getText().toString().trim();
        // Writes to the same file as MyPREFERENCES, so onCreate finds FirmName and LicKey on the
        // next launch.
        loginEditor = getSharedPreferences("LoginPrefs", prefsMode).edit();
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);

        TextView progresText = progressDialog.findViewById(R.id.tv_success);
        mGoogleNow = progressDialog.findViewById(R.id.google_now);
        progresText.setText("Requesting Lic Key...");
        progresText.setTypeface(regularTypeface);
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        getResources().getIntArray(R.array.pocket_background_colors),
                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));
        progressDialog.show();
        AndroidNetworking.post("https://corp-keys.example/api/Validation/GetNewKey")
                .addBodyParameter("corpId", corpId)
                .addBodyParameter("mPin", corpPinEdit.getText().toString().trim())
                .addBodyParameter("DeviceId", android_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so a parsing failure does not
                        // leave it on screen.
                        progressDialog.dismiss();
                        Log.e("getLicKey_response", "" + response.optBoolean("status"));
                        try {
                            // A reply without a boolean "status" throws here; the catch below only
                            // logs it.
                            boolean status = response.getBoolean("status");
                            if (status) {
                                regLayout.setVisibility(View.VISIBLE);
                                corpLayout.setVisibility(View.GONE);
                                dealerCodeView.setVisibility(View.GONE);
                                dealerCodeEdit.setVisibility(View.GONE);
                                Toast.makeText(CorpRegWizard.this, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                                JSONArray jObjArray = response.getJSONArray("data");

                                for (int j = 0; j < jObjArray.length(); j++) {
                                    JSONObject message = jObjArray.getJSONObject(j);
                                    String firmName = message.getString("firmName");
                                    firmNameEdit.setText(firmName);
                                    String licKey = message.getString("keyNo");
                                    try {
                                        // Show only the first 8 characters of the key, the rest as ####
                                        if (licKey.length() > 8) {
                                            String partKey = licKey.substring(0, 8);
                                            npvaKeyHideView.setText(partKey + "####");
                                        }
                                    } catch (Exception e) {
                                    }
                                    licenseCodeEdit.setText(licKey);
                                    String keyCount = message.getString("totalKeys");
                                    firmNameView.setText("Firm Name                KeyCount:" + keyCount);
                                    loginEditor.putString("FirmName", firmName);
                                    loginEditor.putString("LicKey", licKey);
                                    loginEditor.putString("KeyCount", keyCount);
                                    loginEditor.putString("CorpId", corpId);
                                    // The PIN is read from the field when the reply arrives, not
                                    // when the request was sent.
                                    loginEditor.putString("CorpPin", corpPinEdit.getText().toString().trim());
                                    loginEditor.putString("DeviceId", android_id);
                                    loginEditor.commit();
                                }

                            } else {
                                Toast.makeText(CorpRegWizard.this, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception ex) {
                            Log.d("Log", ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("ALEX", anError.getMessage());
                        Toast.makeText(CorpRegWizard.this, "" + anError.getMessage(), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                });

    }

    /**
     * Checks run in a fixed order (name, email pattern, mobile, 12-character key) and the first
     * failure sets an error on its field and stops. On success the button is disabled, the dialog
     * is built but not yet shown, the contact details are saved and checkKeyExpiry starts the
     * server checks.
     */
    @SuppressLint("MissingPermission")
    private void validateFields() {
        boolean isValidMobile = isValidMobileNo(mobileEdit.getText().toString());
        if (nameEdit.getText().toString().length() == 0) {
            nameEdit.setError("Enter Name");
        } else if (emailEdit.getText().toString().trim().matches(emailPattern)) {
            if (emailEdit.getText().toString().trim().length() <= 0) {
                emailEdit.setError("Enter Valid Email Address");
            } else {
                // isValidMobileNo accepts, for example, "9876543210" and "919876543210".
                if (!isValidMobile || mobileEdit.getText().toString().length() < 10)
                    mobileEdit.setError("Enter Valid Mobile Number");
                else {
                    // The untrimmed key must be exactly 12 characters long.
                    if (licenseCodeEdit.getText().toString().length() < 12 || licenseCodeEdit.getText().toString().length() > 12) {
                        licenseCodeEdit.setError("Enter Valid License Key");
                    } else {
                        Log.d("Activation button click", "");
                        // Only UserActivation.onPostExecute re-enables the button.
                        registerButton.setBackgroundColor(Color.DKGRAY);
                        registerButton.setText("Activating...");
                        registerButton.setEnabled(false);

                        customerName = nameEdit.getText().toString().trim();
                        customerEmail = emailEdit.getText().toString().trim();
                        dealerCode = dealerCodeEdit.getText().toString().trim();
                        customerMobile = mobileEdit.getText().toString().trim();
                        licenseKey = licenseCodeEdit.getText().toString().trim();
                        installationCode = installationCodeEdit.getText().toString().trim();

                        // The dialog is shown later by UserActivation.onPreExecute, so nothing is
                        // displayed while checkKeyExpiry waits for its reply.
                        progressDialog = new Dialog(this);
                        progressDialog.setContentView(R.layout.material_custom_progress_dialog);

                        TextView progresText = progressDialog.findViewById(R.id.tv_success);
                        mGoogleNow = progressDialog.findViewById(R.id.google_now);
                        progresText.setText("Activating...");
                        progresText.setTypeface(regularTypeface);
                        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                                SmoothProgressBarUtils.generateDrawableWithColors(
                                        getResources().getIntArray(R.array.pocket_background_colors),
                                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));

                        try {
                            loginEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();

                            loginEditor.putString("CustName", customerName);
                            loginEditor.putString("CustEmail", customerEmail);
                            loginEditor.putString("CustomerMobNo", customerMobile);
                            loginEditor.commit();
                            // Sends the key text as typed, untrimmed, while the licenseKey field
                            // holds the trimmed copy.
                            checkKeyExpiry(activityContext, licenseCodeEdit.getText() + "");
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            emailEdit.setError("Enter Valid Email Address");
        }

    }

    /**
     * The " " defaults mark absent values. When a key and an activation date are both stored and
     * KeyType is not "one month", it records today's date (day-month-year) as "infodialog" and
     * goes straight to MainActivity. Keys marked "one month" by getExpiryDateFromServer therefore
     * keep the user on this screen on later launches.
     */
    private void goDirectlyToNextActivity() {
        // getExpiryDateFromServer reads through this field, so it relies on onCreate having called
        // this method.
        loginPrefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String key = loginPrefs.getString("LicKey", " ");
        String activeDate = loginPrefs.getString("ActiveDateFromServer", " ");
        String typeOfKey = loginPrefs.getString("KeyType", " ");
        // Otherwise lastScanDate is cleared.
        if (!key.equals(" ") && !activeDate.equals(" ") && !typeOfKey.equals("one month")) {
            SharedPreferences Info = getApplicationContext().getSharedPreferences(MyPREFERENCES, prefsMode);
            SharedPreferences.Editor editor = Info.edit();
            editor.putString("ScanStatus", "Scan Now");
            editor.commit();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String formattedDate = sdf.format(Calendar.getInstance().getTime());
            Log.d("formattedDate", "" + formattedDate);
            loginEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            loginEditor.putString("infodialog", formattedDate);
            loginEditor.commit();
            Intent i = new Intent(activityContext, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            loginEditor = getSharedPreferences(MyPREFERENCES, prefsMode).edit();
            loginEditor.putString("lastScanDate", "");
            loginEditor.commit();
        }
    }

    public static boolean isValidMobileNo(String str) {
        // Accepts 10 digits starting with 6 to 9, optionally preceded by 0 or 91.
        // The whole input must match.
        Pattern ps = Pattern.compile("(0|91)?[6-9][0-9]{9}");
        Matcher ms = ps.matcher(str);
        // find plus the equality check together require a full match: "98765432101" finds
        // "9876543210", which differs from the input, so it returns false.
        boolean status = ms.find() && ms.group().equals(str);
        return status;
    }

    /**
     * Only checks that some active network exists, not that a request will get through.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Writes buffer to licinfo.dat in app storage. When the deleted path is the one openFileOutput
     * writes to, append mode starts from an empty file and the file holds only buffer.
     */
    void saveLicInfo(String buffer, Context context) {
        try {
            String fileName = "/data/data/" + getApplicationContext().getPackageName() + "/files/licinfo.dat";
            File file = new File(fileName);

            file.delete();
            FileOutputStream fOut = context.openFileOutput("licinfo.dat",
                    Context.MODE_APPEND);


            String fileContents = buffer;
            BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(fOut));
            osw.write(fileContents);
            // Closing the writer flushes the buffered text into the file.
            osw.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Implemented in the native "scanwrap" library loaded by the static initializer; callers pass
     * the seed string and 1.
     */
    private native String GetInst(String s, int i);

    /**
     * From KitKat, each app external files directory is cut at "/Android" to its volume root;
     * "/storage/1234-ABCD/Android/data/pkg/files" becomes "/storage/1234-ABCD". A root is kept if
     * the volume is removable (Lollipop and up) or appears in SECONDARY_STORAGE. Before KitKat the
     * SECONDARY_STORAGE entries are split on the path separator and deduplicated, with no set
     * order.
     */
    public static String[] getStorageDirectories() {
        int m = Build.VERSION.SDK_INT;
        String[] arr = {};
        String[] rv = arr;
        String rawExternalStorage = System.getenv("SECONDARY_STORAGE");
        try {
            if (m >= Build.VERSION_CODES.KITKAT) {
                List<String> results = new ArrayList<>();
                // A null entry, as for an unavailable volume, throws NullPointerException in the
                // loop; rv is still the empty array then, so the method returns no directories.
                File[] externalDirs = activityContext.getExternalFilesDirs(null);
                for (File file : externalDirs) {
                    String path = file.getPath().split("/Android")[0];

                    boolean addPath = (m >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file))
                            || (rawExternalStorage != null && rawExternalStorage.contains(path));

                    if (addPath) {
                        results.add(path);
                    }
                }
                rv = results.toArray(new String[0]);
            } else {
                Set<String> rawStorageDirectories = new HashSet<>();
                if (!TextUtils.isEmpty(rawExternalStorage)) {
                    Collections.addAll(rawStorageDirectories, rawExternalStorage.split(File.pathSeparator));
                }
                rv = rawStorageDirectories.toArray(new String[rawStorageDirectories.size()]);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return rv;
    }

    /**
     * Cancels a dialog still on screen so it is not left attached to a destroyed window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Posts LicKey and stores the plain-text reply as KeyExpiryDate with KeyType "month_year". It
     * then reformats the expiry (yyyy-MM-dd) and activation dates to dd/MM/yyyy and counts the
     * days between them. Exactly 30 days changes KeyType to "one month". It then opens
     * MainActivity and finishes.
     */
    private void getExpiryDateFromServer(Context mContext, final String licKey) {
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        String url_send_otp = "https://www.license-portal.example/userinfomobile/KeyExpiryDate.aspx";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_send_otp, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    SharedPreferences CDP = getSharedPreferences(MyPREFERENCES, prefsMode);
                    SharedPreferences.Editor editor = CDP.edit();
                    editor.putString("KeyExpiryDate", response);
                    editor.putString("KeyType", "month_year");
                    editor.commit();
                    // Reads back through loginPrefs, the same file the commit above just wrote.
                    String expDate = loginPrefs.getString("KeyExpiryDate", " ");
                    String currDate = loginPrefs.getString("ActiveDateFromServer", " ");
                    String curDteS = null;
                    String expDteS = null;
                    // The " " default is not empty, so these blocks also run when a value is
                    // absent; a failed parse leaves its string null.
                    if (!expDate.isEmpty()) {
                        try {
                            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date serverDate = serverFormat.parse(expDate);
                            SimpleDateFormat desiredFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            expDteS = desiredFormat.format(serverDate);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (!currDate.isEmpty()) {
                        // Drops the last four characters, and the rest must match "MMM dd, yyyy
                        // HH:mm:ss"; month names are parsed in the default locale.
                        String currDateTrim = currDate.substring(0, currDate.length() - 4);
                        try {
                            SimpleDateFormat serverFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
                            Date serverDate = serverFormat.parse(currDateTrim);
                            SimpleDateFormat desiredFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                            curDteS = desiredFormat.format(serverDate);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    String myFormat = "dd/MM/yyyy";
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                    Date d1 = null;
                    try {
                        // A null curDteS or expDteS makes parse throw NullPointerException, which
                        // the outer catch takes, so MainActivity is not opened.
                        d1 = sdf.parse(curDteS);
                        Date d2 = null;
                        d2 = sdf.parse(expDteS);
                        long diff = d2.getTime() - d1.getTime();

                        // Milliseconds are converted to whole days with truncation; an activation
                        // on day 1 and an expiry on day 31 of the same month give 30, the only
                        // value that marks a one-month key.
                        long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        if (diffDays == 30) {
                            SharedPreferences Info = getSharedPreferences(MyPREFERENCES, prefsMode);
                            SharedPreferences.Editor editor1 = Info.edit();

                            editor1.putString("KeyType", "one month");
                            editor1.commit();

                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ExpDateFromServer", "2");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("LicKey", licKey);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    static {
        // Runs when the class is initialized, so the native GetInst is loaded before any instance
        // can call it.
        System.loadLibrary("scanwrap");
        url_send_otp = "https://license-portal.example/userinfomobile/SendOTPN.aspx?";
    }
}
