/*
 * Upgrade screen that styles its views with Roboto fonts and wires up two purchase buttons. Each
 * button opens its own fixed payment URL through ACTION_VIEW when a network is present and shows a
 * toast otherwise. A text link opens NPRegWizard instead and closes this screen. onCreate must set
 * the layout, the context and both typefaces before it calls the no-argument findViewById(),
 * because that method uses all three. The back arrow only finishes this screen, while system back
 * also starts MainActivity.
 */
package com.peltario.mobilesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltario.mobilesecurity.R;

public class PurchaseBannerActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Set in onCreate rather than at declaration. The click handlers read it at tap time, when it
     * already refers to this activity.
     */
    Context context;
    TextView titleView, upgradeNowText, haveKeyText;
    Button buy999Button, buy550Button;
    Typeface mediumTypeface, regularTypeface;

    /**
     * A private no-argument overload. The calls inside it pass an id, so they resolve to the
     * inherited findViewById(int) rather than back to this method.
     */
    private void findViewById() {

        titleView = (TextView) findViewById(R.id.custom_title);
        titleView.setVisibility(View.GONE);
        TextView titleSystemInfo = (TextView) findViewById(R.id.custom_title_sys_info);
        titleSystemInfo.setVisibility(View.VISIBLE);
        titleSystemInfo.setText("Upgrade to Pro");
        titleSystemInfo.setTypeface(mediumTypeface);

        // Unlike onBackPressed, this only closes the screen, returning to whichever activity lies
        // beneath it.
        ImageView backArrow = (ImageView) findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        upgradeNowText = (TextView) findViewById(R.id.txt_upgrade_now);
        upgradeNowText.setTypeface(regularTypeface);
        haveKeyText = (TextView) findViewById(R.id.txt_have_key);
        haveKeyText.setTypeface(regularTypeface);
        buy550Button = (Button) findViewById(R.id.btn_buy_550);
        buy550Button.setTypeface(regularTypeface);
        buy999Button = (Button) findViewById(R.id.btn_buy_999);
        buy999Button.setTypeface(regularTypeface);

        buy999Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
            // ACTION_VIEW hands the URL to whichever app handles web links, so the payment takes
            // place outside this app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/online/payment?cart=U2FsdGVkX19m3ntNGMH5x1wK4y25MT9%2F6A%2Bb2WMGWqOnTsF8t%2BEkNQTEu1puAAJK&returnurl=https:%2F%2Fvendor.example%2Fbuynow&src=https:%2F%2Fvendor.example%2Fbuynow&app=vendor.example.web")));
                } else {
                    Toast.makeText(context, "No internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        });


        buy550Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/online/payment?cart=U2FsdGVkX18DrMD3r88dUdrfxSnQpxJ2KSJU2v1loAE%3D&returnurl=https:%2F%2Fvendor.example%2Fbuynow#mobilesec&src=https://vendor.example/buynow#mobilesec&app=vendor.example.web")));
                } else {
                    Toast.makeText(context, "No internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        });
        upgradeNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Upgrade Now", "Upgrade Now");
                // This activity is finished after NPRegWizard starts, so backing out of the wizard
                // won't return here.
                Intent intent = new Intent(context, NPRegWizard.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever a default network is reported at all. It doesn't check
        // isConnected() or test whether the internet can be reached; a null from
        // getActiveNetworkInfo means there is no default network.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; MainActivity is started afterwards, so system back
        // lands there.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_banner);
        context = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        // This call must stay after setContentView and both createFromAsset calls, because it
        // looks up views in the layout and applies both typefaces to them.
        findViewById();
    }
}
