/*
 * Guards the photo vault behind a password: the text typed into the field is compared with the
 * value returned by SharedPreference.getPass, and a match opens VaultActivity. Storage access must
 * be in place before the password is even checked, through the all-files access settings screen on
 * Android R and later or the write permission below that, while onStart creates the hidden
 * PrivatePhoto folders once permissions are granted. When a removable volume is mounted, onCreate
 * also asks for tree access to it, and onActivityResult persists that grant. The forgot-password
 * dialog validates an email and sends it, with the license key read from LoginPrefs, to a remote
 * endpoint through Retrofit. Fields filled in onCreate (context, typeface, preferences, the
 * launcher) are used later by the dialog, the callbacks and the permission helpers, so onCreate
 * must run before any of them.
 */
package com.peltario.mobilesecurity.photovault;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.textfield.TextInputLayout;
import com.peltario.mobilesecurity.KBEPCustomProgressDialog;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.applock.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPasswordActivity extends AppCompatActivity {

    /**
     * Used both by the ACTION_OPEN_DOCUMENT_TREE picker on API 23 and by the StorageVolume access
     * intent; onActivityResult tells the two apart only by SDK level, not by request code.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 2;

    private static final String TAG = EnterPasswordActivity.class.getName();

    private Toolbar toolbar;

    private TextView forgotPassLink;

    private CPEditText cpEditTextPassword;

    private Button loginButton;

    private Context context;

    private Typeface typeface;

    /**
     * Registered in onCreate and launched by checkOrRequestPermission when all-files access is
     * missing; its result is passed to onManageStorageResult.
     */
    private ActivityResultLauncher<Intent> manageStorageLauncher;

    public static final String MyPREFERENCES="LoginPrefs";
    /**
     * Filled in onCreate: custEmail and custMobileNo fall back to a single space when absent, so
     * the masking in showForgotPassDialog is skipped for them, and licenseKey falls back to an
     * empty string.
     */
    SharedPreferences loginPreferences;
    String custEmail, custMobileNo, savedPassword, enteredPassword, licenseKey, email;
    Dialog forgotPassDialog;
    EditText emailInput, mobileNoInput;
    private String emailPattern =
            "[A-Za-z0-9._-]+@[A-Za-z]+\\.+[A-Za-z]+";


    /**
     * Builds a PrivatePhoto folder in two places, each holding an empty .nomedia marker. The two
     * try blocks are independent, so an IOException in the first only gets logged and the second
     * location is still attempted.
     */
    private void createPrivateDirectory() {
        try {
            // App-specific external files root; the empty type argument selects the root itself,
            // not a subfolder.
            File rootFolder = getExternalFilesDir("");
            File folder = new File(rootFolder.getAbsolutePath() + "/PrivatePhoto");
            if (!folder.exists()) {
                // The mkdirs result is not checked; if the folder could not be made, opening the
                // marker file below throws an IOException, which the catch logs.
                folder.mkdirs();
            }
            File noMedia = new File(folder, ".nomedia");
            // Opening the writer creates .nomedia, or truncates an existing one, leaving a
            // zero-length file because nothing is written.
            FileWriter fileWriter = new FileWriter(noMedia);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Private Folder Create: ",e );
        }

        try {
            // Public external storage root rather than the app's own directory, so success here
            // depends on the broader storage access this activity requests.
            File rootFolder = Environment.getExternalStoragePublicDirectory("");
            File folder = new File(rootFolder.getAbsolutePath() + "/PrivatePhoto");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File noMedia = new File(folder, ".nomedia");
            // Same empty .nomedia marker as above, this time written through a stream and a writer
            // that are both closed without any data written.
            FileOutputStream fileOutputStream = new FileOutputStream(noMedia);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception", "File write failed: " + e.getMessage());
        }
    }

    /**
     * Enqueues the call asynchronously, and Retrofit on Android delivers the callbacks on the main
     * thread, so toasts and startActivity are allowed there. Both callbacks dismiss the progress
     * bar that requestOtp showed. The body is compared case-insensitively: "SENT" opens the OTP
     * screen and the not-registered text shows a toast, while any other value is only logged. A
     * null body makes equalsIgnoreCase throw, which ends in the generic failure toast.
     */
    private void forgotpassDetails(String url) {
        Call<String> call = RetrofitClient.getInstance().forgotPassApi().forgotPass(url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                KBEPCustomProgressDialog.dismissProgressBar();
                try {
                    String code;
                    String value = response.body();

                    code = (value);

                    Log.d("forgotpassDetails", "" + code);
                    if (code.equalsIgnoreCase("SENT")) {
                        Toast.makeText(context, "OTP sent on your mail-Id.", Toast.LENGTH_SHORT).show();
                        Intent openActivity = new Intent(EnterPasswordActivity.this, ForgotPassVerifyOtp.class);
                        startActivity(openActivity);
                        forgotPassDialog.dismiss();
                    } else if (code.equalsIgnoreCase("ER#Email-id is not register")) {
                        Toast.makeText(context, "You Entered Wrong Mail-Id .", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to send OTP. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure: the throwable's message is shown directly to the
                // user.
                KBEPCustomProgressDialog.dismissProgressBar();
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Only reached from requestOtp, which has already set email and shown the progress bar. That
     * is why the offline branch dismisses the bar itself, since no Retrofit callback will run to
     * do it.
     */
    private void forgotpassOtpWebApi() {
        if (isNetworkConnected()) {
            try {
                // licenseKey and email are appended as the LicKey and Email query parameters
                // exactly as stored or typed, with no further processing.
                String forgotPassUrl =  "https://www.vendor.example/UserInfoMobile/ForgotPassSendOTP.aspx"+"?LicKey=" + licenseKey +"&Email="+email;
                forgotpassDetails(forgotPassUrl);
            } catch (NullPointerException e) {
                Log.d("", "" + e.getMessage());
            }
        }else {
            KBEPCustomProgressDialog.dismissProgressBar();
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Reaches StorageManager.getVolumeList and StorageVolume.getPath/isRemovable through
     * reflection, then returns the path of the first volume whose removable flag equals
     * is_removable. For example, with volumes [internal (false), card (true)] and is_removable
     * true, it returns the card path. It returns null when no volume matches or when the
     * reflection fails.
     */
    public static String getExternalStoragePath(@NonNull Context context, boolean is_removable) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String sdCardPath = null;
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(sm);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                // The reflective call returns a boxed Boolean, which is unboxed here for the
                // comparison.
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException
                | IllegalAccessException e) {
            e.printStackTrace();
        }
        // sdCardPath is never reassigned, so reaching this line always yields null.
        return sdCardPath;
    }


    private boolean hasReadPermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermissions() {
        return (ContextCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Treats any non-null active network as connected; whether that network actually reaches the
     * internet is not checked.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    private void closeActivity(View view) {
        ComnMethods.hideKeyboard(this);
        finish();
    }

    /**
     * Checks permission before the password. On R and later without all-files access,
     * checkOrRequestPermission has already opened the settings screen and returns false, so the
     * user must come back and tap login again. The trimmed input must equal savedPassword exactly.
     * On a match the vault opens and this activity finishes, so Back does not return to the
     * password screen.
     */
    private void attemptLogin(CPEditText cpEditTextPassword, View view) {
        ComnMethods.hideKeyboard(this);
        String inputedPassword = cpEditTextPassword.getText().toString().trim();

        boolean havePermission = checkOrRequestPermission();
        if(havePermission) {
            Log.e("Permission check","123");
            if (inputedPassword.equals(savedPassword)) {
                Intent intent = new Intent(getApplicationContext(), VaultActivity.class);
                startActivity(intent);
                finish();
            } else {
                // The input was trimmed, so a password made only of spaces gets the "Please Enter
                // Password" message rather than "Wrong Password".
                if (inputedPassword.length() <= 0) {
                    Toast.makeText(this, "Please Enter Password.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Wrong Password.", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            Log.e("Permission check","456");
            // On R and later the settings screen is already showing, so only a hint is needed.
            // Below R the write permission is requested with code 101, which
            // onRequestPermissionsResult sends to its default branch, so no folder is created from
            // that grant; onStart does it on the next start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Toast.makeText(this, "Please allow all files access to continue.", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            }

        }
    }

    private void dismissKeyboard(View view) {
        ComnMethods.hideKeyboard(this);
    }

    /**
     * Returns early when both checks pass; otherwise it requests with code 2, which
     * onRequestPermissionsResult sends to its default branch.
     */
    private void requestAppPermissions() {
        if (hasReadPermissions() && hasWritePermissions()) {
            return;
        }

        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    /**
     * The set checkPermissions verifies on every onStart; only the permissions still denied are
     * requested.
     */
    String[] requiredPermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES};
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Gathers every permission in requiredPermissions that is not yet granted. If any remain, it
     * requests them under MULTIPLE_PERMISSIONS and returns false, leaving folder creation to
     * onRequestPermissionsResult. It uses the context field, which onCreate sets before onStart
     * runs.
     */
    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * On R and later only all-files access counts, and when it is missing the system settings page
     * for this package is launched as a side effect. Below R it only checks the write permission
     * and requests nothing; attemptLogin makes that request.
     */
    private boolean checkOrRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                manageStorageLauncher.launch(intent);
                return false;
            }
        } else {
            int writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return writePermission == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Only MULTIPLE_PERMISSIONS, the code checkPermissions uses, leads to folder creation, and
     * only when write permission is now actually held. grantResults is empty when the request was
     * interrupted, which skips creation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                try {
                    if (grantResults.length > 0 && hasWritePermissions()) {
                        createPrivateDirectory();
                    }
                } catch (Exception e) {
                    Log.d("Log", e.getMessage());
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (checkPermissions()) {
            createPrivateDirectory();
        }
    }

    /**
     * Only reports the outcome with a toast; the login itself is not retried, so the user taps
     * login again after granting.
     */
    private void onManageStorageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Toast.makeText(getApplicationContext(), "PERMISSION GRANTED", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "PERMISSION DENIED", Toast.LENGTH_SHORT).show();

                }
            }
        }
    }


    private void onForgotPasswordClick(View view) {
        showForgotPassDialog();
    }

    /**
     * Shows the progress bar before calling forgotpassOtpWebApi because both its offline branch
     * and the Retrofit callbacks dismiss it. Only the email field is read here; the mobile number
     * field never reaches the request.
     */
    private void requestOtp(View view) {
        ComnMethods.hideKeyboard(forgotPassDialog);
        if (emailInput.getText().toString().trim().matches(emailPattern)
                && emailInput.getText().toString().trim().length()>0) {
            email = emailInput.getText().toString().trim();
            KBEPCustomProgressDialog.showProgressBar(context, "Fetching...", false);
            forgotpassOtpWebApi();
            forgotPassDialog.dismiss();
        }
        else {
            emailInput.setError("Enter Valid Email-Id");
        }
    }

    /**
     * Builds a new dialog on every call and reassigns emailInput and mobileNoInput to its views,
     * which requestOtp then reads. Exceptions from the masking steps are swallowed, so the hint
     * texts simply keep their layout defaults.
     */
    protected void showForgotPassDialog() {
        forgotPassDialog = new Dialog(context);
        forgotPassDialog.setContentView(R.layout.material_custom_forgot_pass);
        Button emailButton, mobileButton, getOtpButton;
        TextInputLayout mobileNoInputLayout, userIDTextInputLayout;
        mobileNoInputLayout = forgotPassDialog.findViewById(R.id.mobileNoTextInputLayout);
        userIDTextInputLayout = forgotPassDialog.findViewById(R.id.userIDTextInputLayout);
        TextView txtForgotPass = forgotPassDialog.findViewById(R.id.tv_Forgot_Password);
        txtForgotPass.setTypeface(typeface);
        TextView txtNote = forgotPassDialog.findViewById(R.id.tv_note);
        txtNote.setTypeface(typeface);
        TextView txtMobile = forgotPassDialog.findViewById(R.id.txt_mobile);
        txtMobile.setTypeface(typeface);
        try {
            // A number of at least 10 characters shows "****" plus characters 4 to 9; for example
            // "9876543210" becomes "****543210". Anything after the tenth character is dropped.
            if (custMobileNo.length()>=10) {
                txtMobile.setText("" + "****" + this.custMobileNo.substring(4, 10));
            }
        }catch (Exception ex)
        {
        }
        TextView txtor = forgotPassDialog.findViewById(R.id.txt_or);
        txtor.setTypeface(typeface);
        TextView txtEmail = forgotPassDialog.findViewById(R.id.txt_mail);
        txtEmail.setTypeface(typeface);
        try{
            int len = custEmail.length();
            if (len>=5)
            {
                txtEmail.setText("" + "****" + this.custEmail.substring(4, (len)));
            }
        }catch (Exception ex){
        }
        emailInput = forgotPassDialog.findViewById(R.id.userIDTextInputEditText);
        emailInput.setTypeface(typeface);
        mobileNoInput = forgotPassDialog.findViewById(R.id.mobileNoEditText);
        mobileNoInput.setTypeface(typeface);
        emailButton = (Button) forgotPassDialog.findViewById(R.id.email_button);
        emailButton.setTypeface(typeface);
        // The two buttons only toggle which input layout is visible; neither one changes what
        // requestOtp sends.
        emailButton.setOnClickListener(view -> {
            userIDTextInputLayout.setVisibility(View.VISIBLE);
            mobileNoInputLayout.setVisibility(View.GONE);
        });
        mobileButton = (Button) forgotPassDialog.findViewById(R.id.mobile_button);
        mobileButton.setTypeface(typeface);
        mobileButton.setOnClickListener(view -> {
            mobileNoInputLayout.setVisibility(View.VISIBLE);
            userIDTextInputLayout.setVisibility(View.GONE);
        });
        getOtpButton = (Button) forgotPassDialog.findViewById(R.id.getotp_button);
        getOtpButton.setTypeface(typeface);
        getOtpButton.setOnClickListener(view -> requestOtp(view));
        forgotPassDialog.show();
    }

    /**
     * A null intent goes straight to super. On API 23, the chosen tree is accepted only if its
     * lastModified equals that of the first removable storage from ComnMethods, and that path
     * returns without calling super. If anything throws, isAddNewPermission stays true and nothing
     * is persisted. On other versions the grant is always taken for a non-null tree URI.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE && resultCode == RESULT_OK) {
                boolean isAddNewPermission = true;
                try {
                    File removableStorageFile = (File) ComnMethods.getRemovabeStorages(context).get(0);
                    DocumentFile documentFile = DocumentFile.fromTreeUri(context, Objects.requireNonNull(data.getData()));
                    // lastModified serves as the test that the picked tree is the removable
                    // volume; a null DocumentFile or different timestamps mean a mismatch.
                    isAddNewPermission = documentFile == null || documentFile.lastModified() != removableStorageFile.lastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (!isAddNewPermission) {

                    getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    DocumentFile dirPhoto = DocumentFile.fromTreeUri(this, data.getData());
                    Log.d(TAG, "onActivityResult: " + (dirPhoto != null ? dirPhoto.getName() : null));
                }
                return;
            }
        } else {
            if (requestCode == REQUEST_CODE_OPEN_DOCUMENT_TREE && resultCode == RESULT_OK) {
                try {
                    Uri treeUri = data.getData();

                    if (treeUri != null) {
                        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Keeps only the read and write flags the result intent actually carries,
                        // since takePersistableUriPermission rejects flags that were not granted;
                        // such a rejection lands in the catch and shows a toast.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes instead of relying on default back handling, so leaving the password screen never
     * reveals an earlier vault screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Order matters: context, typeface and the preference values are set before any listener can
     * use them, and savedPassword is loaded before login can be pressed. When storage is mounted
     * and a removable volume exists, API 23 looks for a matching persisted grant and otherwise
     * opens the tree picker. On 8.0 and 8.1 permissions are requested again and
     * takeCardUriPermission is called, which makes no request on those versions. Other versions
     * from N onward call takeCardUriPermission.
     */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_enter_password);
        context = EnterPasswordActivity.this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        loginPreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        custEmail = loginPreferences.getString("CustEmail", " ");
        custMobileNo = loginPreferences.getString("CustomerMobNo", " ");
        licenseKey = loginPreferences.getString("LicKey", "");
        toolbar.findViewById(R.id.rl_back).setOnClickListener(view -> closeActivity(view));
        requestAppPermissions();
        SharedPreference sharedPreference = new SharedPreference();
        savedPassword = sharedPreference.getPass(context);
        cpEditTextPassword = (CPEditText) findViewById(R.id.txt_pin_enter_password);
        cpEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e(TAG, "afterTextChanged: cpEditTextPassword");
                enteredPassword = editable.toString();
            }
        });

        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(view -> attemptLogin(cpEditTextPassword, view));
        String state = Environment.getExternalStorageState();
        // true asks for a removable volume; null here, meaning no card or a failed lookup, skips
        // the whole card-access block.
        final String mCardPath = getExternalStoragePath(context, true);
        if (Environment.MEDIA_MOUNTED.equals(state) && mCardPath != null) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                try {
                    boolean isAllowed = false;
                    File removableStorageFile = (File) ComnMethods.getRemovabeStorages(context).get(0);
                    for (UriPermission persistedUri : context.getContentResolver().getPersistedUriPermissions()) {
                        // Only grants that include write access can count as existing access to
                        // the card.
                        if (!persistedUri.isWritePermission()) continue;
                        DocumentFile documentFile = DocumentFile.fromTreeUri(context,
                                persistedUri.getUri());
                        // Same lastModified comparison as in onActivityResult, so a grant for some
                        // other tree is skipped.
                        if (documentFile == null || documentFile.lastModified() != removableStorageFile.lastModified()) {
                            continue;
                        }

                        isAllowed = true;
                        break;
                    }
                    if (!isAllowed) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                requestAppPermissions();
                if (!mCardPath.isEmpty()) {
                    takeCardUriPermission(mCardPath);
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                if (!mCardPath.isEmpty()) {
                    takeCardUriPermission(mCardPath);
                }
            }


        }
        LinearLayout linearLayout = findViewById(R.id.ll_main);
        linearLayout.setOnClickListener(view -> dismissKeyboard(view));

        // Registered during onCreate, as the activity result API requires before the activity
        // starts; checkOrRequestPermission uses it later.
        manageStorageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onManageStorageResult);

        forgotPassLink = findViewById(R.id.txt_forgotpass);
        forgotPassLink.setOnClickListener(view -> onForgotPasswordClick(view));
    }

    /**
     * On N and later, finds the StorageVolume holding mCardPath and builds an access intent for
     * the whole volume (null directory). Its result comes back under
     * REQUEST_CODE_OPEN_DOCUMENT_TREE to the non-API-23 branch of onActivityResult.
     */
    public void takeCardUriPermission(String mCardPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(mCardPath);
            StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            StorageVolume volume = storageManager.getStorageVolume(file);
            Intent intent = null;
            // getStorageVolume gives null when the path lies on no known volume; the intent then
            // stays null and no request is made.
            if (volume != null) {
                intent = volume.createAccessIntent(null);
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == 27) {
                // no access request on Android 8.0 and 8.1
            } else if (intent != null) {
                try {
                    startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);

                } catch (ActivityNotFoundException e) {
                    // Raised when no activity handles the access intent; the user only sees its
                    // message and the card is not granted.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        }
    }

}
