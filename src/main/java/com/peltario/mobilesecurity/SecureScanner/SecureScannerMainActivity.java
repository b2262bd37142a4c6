/*
 * Scans a QR code through a camera activity and classifies the decoded text. Text that fits
 * URL_REGEX is hashed and checked against a bundled hash list and the stored URL history; other
 * text is shown in a sheet with a copy button. For URL text, a result sheet shows the first
 * extracted link, and when neither local check flags it the link is sent to a remote endpoint. The
 * endpoint's reply rewrites the sheet's verdict and stores returned domains in the local database.
 * The static isPhishing and IsMalicious flags and the resultText field carry state from scanUrl
 * into its posted runnable and then into the network callback.
 */
package com.peltario.mobilesecurity.SecureScanner;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.photovault.ComnMethods;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecureScannerMainActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView titleText,resultText, scanButton;
    Typeface mediumTypeface;
    private boolean allowManualInput;
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Filled by scanUrl from the raw resource on every scan; the list created in onCreate is
     * replaced before it is read.
     */
    List<String> phishingHashes;
    /**
     * Static, so the verdict outlives the activity instance; scanUrl only writes it inside its
     * loops, and the second loop runs only while it is false.
     */
    public static boolean IsMalicious;
    ImageView copyButton;
    /**
     * Loaded once in onCreate and only read afterwards, by the history loop in scanUrl.
     */
    List<String> historyUrls;
    // URL regex pattern
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
    /**
     * Preferences file name used in onCreate; it is opened with MODE_PRIVATE through the mode
     * field.
     */
    public static final String MyPREFERENCES = "LoginPrefs";
    SQLiteDb dbHelper;
    /**
     * Verdict text compared by exact string in scanUrl's runnable; only the value "Url is not
     * Secure" selects the local malicious branch.
     */
    public static String isPhishing = "";
    public static String phishingUrl = "";
    int mode = Activity.MODE_PRIVATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_scanner_main);
        // Safe-browsing setup is started here; nothing else in this class uses the client.
        SafetyNet.getClient(this).initSafeBrowsing();
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        dbHelper = new SQLiteDb(this);
        historyUrls = new ArrayList<>();
        // Must run before any scan result arrives, since scanUrl iterates this list directly.
        historyUrls = dbHelper.getAllUrls();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        titleText = toolbar.findViewById(R.id.custom_title);
        titleText.setText("Secure Scanner");
        titleText.setTypeface(mediumTypeface);

       ComnMethods.hideKeyboard(this);
        final ImageView backArrowImageView = toolbar.findViewById(R.id.imageView_backArrow);
        backArrowImageView.setVisibility(View.VISIBLE);
        backArrowImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 ComnMethods.hideKeyboard(SecureScannerMainActivity.this);
                finish();

            }
        });
        phishingHashes = new ArrayList<>();

        scanButton = findViewById(R.id.txt_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Without camera permission the scanner is not started; the user has to tap
                    // again after granting, since no permission callback is handled here.
                    int permissionCheck = ContextCompat.checkSelfPermission(SecureScannerMainActivity.this, Manifest.permission.CAMERA);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(SecureScannerMainActivity.this, QRScanActivity.class);
                        // Request code 13 is the value onActivityResult checks before reading the
                        // "result" extra.
                        startActivityForResult(intent, 13);
                    } else {
                        ActivityCompat.requestPermissions(SecureScannerMainActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        SharedPreferences pref = getSharedPreferences(MyPREFERENCES, mode);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SecurePay", 4);

        // commit writes synchronously, so the "SecurePay" value is stored before onCreate returns.
        editor.commit();
    }

    public  void onScanButtonClicked() {
    }

    /**
     * Returns every web-URL match in order of appearance; text with no match gives an empty array,
     * and callers that index [0] then throw.
     */
    public static String[] extractLinks(String text) {
        Log.d("Logg","URL extracted text : "+text);
        List<String> links = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            Log.d("Logg","URL extracted: " + url );
            links.add(url);
        }

        return links.toArray(new String[links.size()]);
    }

    private boolean isUrlAvailable(String url) {
        // Compile the regular expression pattern
        Pattern pattern = Pattern.compile(URL_REGEX, Pattern.CASE_INSENSITIVE);

        // Match the URL against the pattern
        Matcher matcher = pattern.matcher(url);

        // Check if the URL matches the pattern and return result
        boolean check = matcher.find();
        return check;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's default-charset bytes, or "" if
     * MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());

            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();

            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0..255 before formatting. For
                // example, byte -1 becomes 255, which gives "ff", and byte 10 gives "a", which the
                // padding loop turns into "0a".
                String hex = Integer.toHexString(b & 0xff);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Used for scanned text that is not a single URL: the text is shown as-is with a button that
     * copies the shown text to the clipboard.
     */
    private void showTextresult(final String url) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(SecureScannerMainActivity.this);
            dialog.setContentView(R.layout.secure_textscan_result);
            ImageView imgv_verified = dialog.findViewById(R.id.imgv_verified);
            Glide.with(SecureScannerMainActivity.this).asGif().load(R.drawable.verified).into(imgv_verified);

            final TextView urlText = dialog.findViewById(R.id.txt_url);
            copyButton = dialog.findViewById(R.id.imgv_copy);
            urlText.setText(url);

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", urlText.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(SecureScannerMainActivity.this, "Content copied to clipboard", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.d("Log", ex.getMessage());
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.d("Log", "Handler Exception : " + e.getMessage());
        }
    }

    private void SafeBrowsing(String uri) {
    }

    /**
     * Sends the link to the remote check and writes the verdict into resultText, so resultText
     * must already point at the open result sheet.
     */
    void checkDomainOnCloud(String uri)
    {
        String domain;
        if (uri.toLowerCase().contains("https://")) {
            domain = uri.replaceAll("(?i)https://", "");
        } else {
            if (uri.toLowerCase().contains("http://")) {
                domain = uri.replaceAll("(?i)http://", "");
            } else {
                domain = "";
            }
        }

        String param = domain+","+uri;

       Log.d("Log21","PAra : "+param);

        final ProgressDialog progressDialog = new ProgressDialog(SecureScannerMainActivity.this);
        progressDialog.setMessage("Please wait..");
        progressDialog.show();
        AndroidNetworking.post("https://antiphishing.example/api/check_domain")
                .addBodyParameter("domain_name",param)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.cancel();
                        try {
                            // A true "Status" means the server flagged the link; a missing key
                            // throws and is only logged, leaving the sheet's text unchanged.
                            boolean status = response.getBoolean("Status");
                            if (status) {
                                resultText.setText("We have scan the url and found Malicious.");
                                resultText .setTextColor(getResources().getColor(R.color.red));
                                // Each flagged record is saved through dbHelper with its domain,
                                // category id and category name.
                                JSONArray jsonArray = response.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsobj = jsonArray.getJSONObject(i);
                                    String domain, c_id, cat_name;
                                    domain = jsobj.getString("domain");
                                    c_id = jsobj.getString("c_id");
                                    cat_name = jsobj.getString("category_name");
                                    dbHelper.insertContact(domain,c_id,cat_name);
                                }

                            } else {

                                resultText.setText("We have scan the url and found Safe.");
                                resultText .setTextColor(getResources().getColor(R.color.green));
                                // The server's "message" is shown only on the safe branch.
                                Toast.makeText(SecureScannerMainActivity.this, "" + response.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception ex) {
                            Log.d("LogCheck ex 2", ex.getMessage());
                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.cancel();
                        Log.d("LogCheck1", error.getErrorDetail());

                    }
                });    }

    /**
     * Runs the hash check first and the history check only if the hash check did not flag the URL,
     * then builds the result sheet on a posted runnable. The cloud check is used only when neither
     * local check flagged the URL.
     */
    void scanUrl(final String url) {
        try {
            InputStream is  = getResources().openRawResource(R.raw.fishing_db);
            // The hash list is re-read from the raw resource on every scan; a missing resource is
            // the only exception caught at this level.
            phishingHashes = new CSVFile(is).read();

            // Only the first link found in the scanned text is hashed; text with no match throws
            // here before any check runs.
            String hashedURL = md5(extractLinks(url)[0]);
            for (int i = 0; i < phishingHashes.size(); i++) {
                try {
                    if (!hashedURL.isEmpty()) {

                        // A match stops the loop with the malicious verdict; otherwise each pass
                        // overwrites the verdict with "secure", so the final value depends on
                        // whether any entry matched.
                        if (phishingHashes.get(i).equals(hashedURL)) {
                            isPhishing = "Url is not Secure";
                            IsMalicious = true;
                            break;

                        } else {
                            isPhishing = "Url is Secure";
                            IsMalicious = false;
                        }
                    }

                } catch (Exception ex)

                {
                    Log.d("Log", ex.getMessage());
                }
            }
            // Compares the full scanned text, not the extracted link, against stored URLs by
            // exact, case-sensitive equality.
            for (int i = 0; !IsMalicious && i < historyUrls.size(); i++) {
                try {
                    if (!url.isEmpty()) {

                        if (historyUrls.get(i).equals(url)) {
                            Log.d("Log21","Mal Url ! , url found in sqlite db history");
                            isPhishing = "Url is not Secure";
                            IsMalicious = true;
                            break;

                        } else {
                            Log.d("Log21","Safe Url ! , url NOT found in sqlite db history");
                            isPhishing = "Url is Secure";
                            IsMalicious = false;
                        }
                    }

                } catch (Exception ex)

                {
                    Log.d("Log", ex.getMessage());
                }
            }
            // Posting defers building the sheet until the current callback has returned; the
            // verdict flags are already final by then.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BottomSheetDialog dialog = new BottomSheetDialog(SecureScannerMainActivity.this);
                        dialog.setContentView(R.layout.secure_scan_result);

                        ImageView imgv_verified = dialog.findViewById(R.id.imgv_verified);
                        TextView txt_url = dialog.findViewById(R.id.txt_url);
                        // Assigned before checkDomainOnCloud runs, because the network callback
                        // writes its verdict into this view.
                        resultText = dialog.findViewById(R.id.txt_url_result);
                        TextView txt_link = dialog.findViewById(R.id.txt_open_link);

                        Glide.with(SecureScannerMainActivity.this).asGif().load(R.drawable.verified).into(imgv_verified);
                        dialog.show();
                        txt_url.setText(extractLinks(url)[0]);
                        if (isPhishing.equals("Url is not Secure")) {

                            resultText.setText("We have scan the url and found Malicious.");
                            resultText.setTextColor(getResources().getColor(R.color.red));

                            Log.d("Log21","Local");
                        } else {
                            Log.d("Log21","checkPhishingUrlOnCloud");
                            // The cloud request starts only after the sheet is shown, so the sheet
                            // first shows the layout's default result text.
                            checkDomainOnCloud(extractLinks(url)[0]);
                        }

                        txt_link.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {

                                   // The link is extracted again on each tap; a scheme-less link
                                   // gives a Uri without a scheme, and any failure to start a
                                   // viewer is only logged.
                                   String link = extractLinks(url)[0];
                                   Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                   browserIntent.setData(Uri.parse(link));
                                startActivity(browserIntent);
                                } catch (Exception ex) {
                                    Log.d("Log", "" + ex.getMessage());
                                }

                            }
                        });
                    } catch (Exception e) {
                        Log.d("Log", "Handler Exception : " + e.getMessage());
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            Toast.makeText(this, "Scan failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the scanner started with request code 13 are handled; a cancelled scan
        // is ignored.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            final String result = data.getStringExtra("result");
            // URL-shaped results take the full scan path, and anything else goes to the plain text
            // sheet.
            if (isUrlAvailable(result)) {
                scanUrl(result);
            } else {

                showTextresult(result);
            }
        }

    }

}
