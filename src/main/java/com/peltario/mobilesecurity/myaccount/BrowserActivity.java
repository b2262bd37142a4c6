/*
 * Opens a registration page in a WebView, using the saved customer's name, email and mobile as
 * query parameters. It then polls the login endpoint every five seconds. The poll stops once a
 * stored status code of "1" appears, and a dialog then leads to OtpActivity. callLoginAPI writes
 * the "statuscode" key in MyAccntPrefs and the poll reads it, so results reach the poll through
 * preferences rather than through return values. onDestroy clears the handler so no tick runs
 * after the screen is gone.
 */
package com.peltario.mobilesecurity.myaccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peltario.mobilesecurity.ConnectionDetector;
import com.peltario.mobilesecurity.R;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrowserActivity extends AppCompatActivity {

    Context activityContext;
    ConnectionDetector connectionDetector;
    AlertDialog alertDialog;
    AlertDialog.Builder dialogBuilder;
    /**
     * Refreshed on every poll tick before deciding whether to call the API.
     */
    Boolean connected = false;
    SharedPreferences loginPrefs,accountPrefs;
    String username;
    Handler handler;
    /**
     * Same file name as MyAccountActivity.MyPref, so both screens read the customer details stored
     * there.
     */
    public static final String LoginPREFERENCES = "LoginPrefs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        activityContext = this;
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Holds username, statuscode and res; callLoginAPI writes them and the poll reads
        // statuscode back.
        accountPrefs = getSharedPreferences("MyAccntPrefs",MODE_PRIVATE);


        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Script, DOM storage, script-opened windows and database storage are all enabled for the
        // loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        // Replaced by the anonymous client set further down, before any URL is loaded.
        webView.setWebViewClient(new WebViewClient());

        loginPrefs = getSharedPreferences(LoginPREFERENCES, Context.MODE_PRIVATE);


        // Missing keys default to a single space. That space trims to an empty string, so split
        // yields one empty element and Name becomes "".
        String CustomerName = loginPrefs.getString("CustName", " ");
        String Email = loginPrefs.getString("CustEmail", " ");
        String Mobileno = loginPrefs.getString("CustomerMobNo", " ");
        String[] str_name = CustomerName.trim().split(" ");

        String Name="";

        // With one word the name is used as is. Otherwise only the first two words are kept:
        // "First Middle Last" gives "First+Middle". A double space gives an empty second element,
        // so "A  B" gives "A+".
        if (str_name.length == 1) {
            System.out.println(str_name[0]);
            Name = str_name[0];
        } else {
            System.out.println(" NAME "+str_name[1]);
            // The plus stands for a space in the query string; unlike email and mobile, Name is
            // not passed through Uri.encode.
            Name = str_name[0] + "+" + str_name[1];
            Log.d("NameWithAdd+", "" + Name);
        }
       String actual_iurl= "https://myaccount.vendor.example/registerapp?name="+ Name +
                "&email="+ Uri.encode(Email) +"&mobile="+ Uri.encode(Mobileno) +"";

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Loads every navigated link in this same WebView and returns true, so no other app
            // handles it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(actual_iurl);
        // Read once, so every poll tick sends this same username.
        username = accountPrefs.getString("username", " ");


        handler = new Handler();
        // Polls the login status every 5 seconds until the account is confirmed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connected = connectionDetector.isConnectingToInternet();

                User user = new User();
                user.setUserName(username);

                // Read from preferences because the API reply arrives asynchronously. For example,
                // tick one sends the login and its reply saves "1". Tick two, five seconds later,
                // reads "1", shows the dialog and returns without rescheduling, which ends the
                // poll.
                String statuscode = accountPrefs.getString("statuscode"," ");
                if (!statuscode.equalsIgnoreCase("1")) {
                    if (connected) {
                        callLoginAPI(user);
                    }
                }
                if(statuscode.equalsIgnoreCase("1")) {
                    showAlertDialog(R.layout.dialog_postive_layout);
                    return;
                }
                // Reached only while statuscode is not "1"; ticks without a connection just
                // reschedule.
                handler.postDelayed(this, 5000);
            }
        }, 5000);

    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable so the poll cannot touch this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends the login asynchronously. Only a reply with status "true" updates preferences, and
     * "false" changes nothing, so the poll keeps retrying in both cases until statuscode becomes
     * "1".
     */
    private void callLoginAPI(User user) {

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
                }
                if (onResStatus != null) {
                    if (onResStatus.equals("true")) {

                        SharedPreferences.Editor editor = accountPrefs.edit();
                        editor.putString("username", username);
                        // Any status code is stored, but only "1" stops the poll.
                        editor.putString("statuscode", onResStatusCode);
                        editor.putString("res", onRes_res);
                        editor.putString("oneTimeDeviceDataSend", "04/04/1990");
                        editor.apply();
                    } else if (onResStatus.equals("false")) {
                        ;

                    }
                } else {
                    try {
                        // With no parsed body, the server error body is read as JSON and its "msg"
                        // is shown; if that fails, the exception message is shown instead.
                        JSONObject errorJson = new JSONObject(response.errorBody().string());
                        Toast.makeText(activityContext, errorJson.getString("msg"), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Called on every reply path, and onFailure does the same.
                CommonMethods.hideProgressDialog();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                CommonMethods.hideProgressDialog();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The layout passed in must contain R.id.btnDialog. BadTokenException is swallowed when the
     * window can no longer show a dialog. The button dismisses the dialog, opens OtpActivity and
     * finishes this screen.
     */
    private void showAlertDialog(int alertydialogviewId){
        dialogBuilder = new AlertDialog.Builder(this);
        final View contactPopupView = getLayoutInflater().inflate(alertydialogviewId, null);

        Button btnDialog = contactPopupView.findViewById(R.id.btnDialog);

        dialogBuilder.setView(contactPopupView);       alertDialog = dialogBuilder.create();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }

        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                startActivity(new Intent(activityContext, OtpActivity.class));
                finish();
            }
        });
    }
}
