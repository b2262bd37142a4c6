/*
 * Shows the privacy policy page in an embedded WebView. The page loads only if a connectivity
 * check in onCreate passes; otherwise a toast appears and the view stays empty. The back arrow,
 * the custom title and system back all open TermsAndCondiActivity and close this screen.
 */
package com.peltario.mobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.ConnectionDetector;
import com.peltario.mobilesecurity.R;

@SuppressWarnings("ALL")
public class PrivacyPolicyActivity extends AppCompatActivity {

    /**
     * Field initialisers run during construction, so this already refers to the activity by the
     * time the listeners and the toast use it.
     */
    Context context = this;
    private Toolbar mToolbar;
    Typeface mediumTypeface, regularTypeface;
    Boolean isConnected = false;
    ConnectionDetector connectionDetector;



    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; TermsAndCondiActivity is started
        // after it, so backing out opens that screen as well as closing this one.
        super.onBackPressed();
        startActivity(new Intent(context, TermsAndCondiActivity.class));
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        mediumTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        ImageView backArrow = (ImageView)findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,TermsAndCondiActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView titleView = (TextView)findViewById(R.id.custom_title);
        titleView.setVisibility(View.GONE);
        TextView title = (TextView)findViewById(R.id.custom_title_my_account);
        title.setTypeface(mediumTypeface);
        title.setVisibility(View.VISIBLE);
        title.setText("Terms and Conditions");
        // Tapping the heading does exactly what the back arrow does.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,TermsAndCondiActivity.class);
                startActivity(intent);
                finish();
            }
        });

        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Connectivity is sampled once here; nothing checks again or retries the load if the
        // network comes back later.
        isConnected = connectionDetector.isConnectingToInternet();

        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript, DOM storage and database storage are switched on, which lets the loaded page
        // run scripts and use web storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        // A plain WebViewClient keeps link clicks and redirects inside this WebView instead of
        // passing them to an external app.
        webView.setWebViewClient(new WebViewClient());
        if(!isConnected){
            Toast.makeText(context,"Please check internet connectivity.",Toast.LENGTH_SHORT).show();
        }else {
            webView.loadUrl("https://vendor.example/MobileSec_privacy_policy?");
        }
    }
}
