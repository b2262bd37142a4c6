/*
 * Shows a help screen of support contacts and links each call icon to the dialer and each chat
 * icon to WhatsApp with a prefilled support message. onCreate does all the setup. It finds the
 * views, applies two asset fonts and builds an Android version label. It also reads the app
 * version, device name and the registration details saved in the "EXP_Dt" preferences, and the
 * click listeners capture these values. Phone numbers are read from their text views only when an
 * icon is clicked. Back navigation opens RegWizardUserOption and closes this screen.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jaredrummler.android.device.DeviceName;
import com.peltario.mobilesecurity.R;

import java.net.URLEncoder;

public class AnyHelpActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    /**
     * Looked up in onCreate. The phone-number views among them are read by the listeners at click
     * time, so the number dialed or messaged is whatever text the view then shows.
     */
    TextView activationHelpTitle, secondTitle, techHelpClickText, globalPhoneText, techGlobalPhoneText, activationContactNameText, techContactNameText1, techContactNameText2, techPhoneText1, techPhoneText2, orText1, orText2, activationClickText, supportTeamText, activationPhoneText, orText;
    /**
     * Holds this activity as a Context for the listeners and package lookups; it is assigned near
     * the start of onCreate, before any listener is registered.
     */
    Context context;

    /**
     * Asks the PackageManager for the package's info and discards it: success means installed
     * (true), and a NameNotFoundException means absent (false).
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Replaces the default back behaviour: it starts RegWizardUserOption and finishes this
     * activity, so this activity is not left on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(AnyHelpActivity.this, RegWizardUserOption.class);
        startActivity(i);
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Typeface boldTypeface,regularTypeface;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_any_help);
        context = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run first, or getSupportActionBar below has no toolbar-backed
        // action bar to return.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        // createFromAsset throws if a font file is missing, so these paths must match files
        // bundled under assets/fonts.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        ImageView iv_logo = findViewById(R.id.imageView_logo);
        iv_logo.setVisibility(View.VISIBLE);
        TextView tv_toolbartitle =  findViewById(R.id.custom_title);
        tv_toolbartitle.setTypeface(boldTypeface);

        activationHelpTitle = findViewById(R.id.tvTitle_activ_help);
        activationHelpTitle.setTypeface(boldTypeface);

        activationClickText = findViewById(R.id.tvTitle_activ_help_click);
        activationClickText.setTypeface(regularTypeface);

        supportTeamText = findViewById(R.id.tvTitle_activ_help_kryptonTeam);
        supportTeamText.setTypeface(regularTypeface);

        globalPhoneText = findViewById(R.id.tv_mobile_activ_help_glob);
        globalPhoneText.setTypeface(regularTypeface);

        activationContactNameText = findViewById(R.id.tv_vikram);
        activationContactNameText.setTypeface(regularTypeface);

        activationPhoneText = findViewById(R.id.tv_mobile_activ_help);
        activationPhoneText.setTypeface(regularTypeface);

        orText = findViewById(R.id.tv_or);
        orText.setTypeface(regularTypeface);

        secondTitle = findViewById(R.id.tvTitle2);
        secondTitle.setTypeface(boldTypeface);

        techHelpClickText = findViewById(R.id.tvTitle_tech_help_click);
        techHelpClickText.setTypeface(regularTypeface);

        TextView techHelpTeamText = findViewById(R.id.tvTitle_tech_help_nTeam);

        techGlobalPhoneText = findViewById(R.id.tv_mobile_tech_globle);
        techGlobalPhoneText.setTypeface(regularTypeface);

        techContactNameText1 = findViewById(R.id.tv_sagar);
        techContactNameText1.setTypeface(regularTypeface);

        techPhoneText1 = findViewById(R.id.tv_mobile_tech1);
        techPhoneText1.setTypeface(regularTypeface);

        orText1 = findViewById(R.id.tv_or1);
        orText1.setTypeface(regularTypeface);

        techContactNameText2 = findViewById(R.id.tv_sudhir);
        techContactNameText2.setTypeface(regularTypeface);

        techPhoneText2 = findViewById(R.id.tv_mobile_tech2);
        techPhoneText2.setTypeface(regularTypeface);

        orText2 = findViewById(R.id.tv_or2);
        orText2.setTypeface(regularTypeface);


        //Activation phone to call start here............................
        ImageView active_help_callbtn = findViewById(R.id.active_help_calling1);
        active_help_callbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user must still
                // press call. For example, view text 12345 gives the URI tel:12345.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activationPhoneText.getText()));
                context.startActivity(intent);
                ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

            }
        });
        //Activation phone to call end here............................

        //Activation phone to whatsapp start here............................
        ImageView iv_whatsapp_to_call = findViewById(R.id.iv_whatsapp_activation_help);
        //Activation phone to whatsapp end here............................

        //Tech phone to call start here............................
        ImageView tech_callBtn_1 = findViewById(R.id.tv_tech_calling1);
        tech_callBtn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialer flow as the activation icon, using the first technical number's
                // current text.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + techPhoneText1.getText()));
                context.startActivity(intent);
                ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

            }
        });
        //Tech phone to call end here............................

        //Tech phone to call start here............................
        ImageView tech_callBtn_2 = findViewById(R.id.iv_tech_calling2);
        tech_callBtn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialer flow, using the second technical number's current text.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + techPhoneText2.getText()));
                context.startActivity(intent);
                ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);

            }
        });
        //Tech phone to call end here............................

        //Technical mobile to whatsapp start here............................
        ImageView tech_to_whatsapp = findViewById(R.id.iv_whatsapp_tech1);
        ImageView tech_to_whatsapp2 = findViewById(R.id.iv_whatsapp_tech2);


        // Turns the API level into the version label used in the chat message. For example,
        // SDK_INT 30 takes the "30" branch and becomes "11.0(R)" with API level 30. A level with
        // no branch, such as 25, keeps the plain string "25" as its label.
        int sdkVersionInt = Build.VERSION.SDK_INT;
        String sdkAndroidversion = String.valueOf(sdkVersionInt);

        if (sdkAndroidversion.equalsIgnoreCase("33")) {
            sdkAndroidversion = "13.0(Tiramisu)";
            sdkVersionInt = 33;
        } else if (sdkAndroidversion.equalsIgnoreCase("32")) {
            sdkAndroidversion = "12.0(S)";
        } else if (sdkAndroidversion.equalsIgnoreCase("31")) {
            sdkAndroidversion = "12.0(S)";
            sdkVersionInt = 31;
        } else if (sdkAndroidversion.equalsIgnoreCase("30")) {
            sdkAndroidversion = "11.0(R)";
            sdkVersionInt = 30;
        } else if (sdkAndroidversion.equalsIgnoreCase("29")) {
            sdkAndroidversion = "10.0(Q)";
            sdkVersionInt = 29;
        } else if (sdkAndroidversion.equalsIgnoreCase("28")) {
            sdkAndroidversion = "9.0(Pie)";
            sdkVersionInt = 28;
        } else if (sdkAndroidversion.equalsIgnoreCase("27")) {
            sdkAndroidversion = "8.1(Oreo)";
            sdkVersionInt = 27;
        } else if (sdkAndroidversion.equalsIgnoreCase("26")) {
            sdkAndroidversion = "8.0(Oreo)";
            sdkVersionInt = 26;
        }

        // Readable device name from the DeviceName library, sent as the Model line of the message.
        String dEviceesNamee = DeviceName.getDeviceName();

        PackageInfo pinfo = null;
        try {
            // Looks up this app's own package to get versionName for the message.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;

        // Registration details saved under these keys. A missing key reads as an empty string, so
        // the message still builds with blank fields.
        SharedPreferences preferences = getBaseContext().getSharedPreferences("EXP_Dt", Context.MODE_PRIVATE);

        String fName = preferences.getString("Helpname", "");
        String eEmailId = preferences.getString("Helpemail", "");
        String mobileNumberr = preferences.getString("Helpmobile", "");
        String regKey = preferences.getString("Helpkey", "");

        // Effectively final copies, needed because anonymous listeners may only capture locals
        // that are never reassigned, and sdkAndroidversion and sdkVersionInt are reassigned above.
        String finalSdkAndroidversion1 = sdkAndroidversion;
        int finalSdkVersionInt1 = sdkVersionInt;
        String finalDEviceesNamee1 = dEviceesNamee;
        tech_to_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AnyHelpActivity.this.context;
                // Tries the WhatsApp Business package first, then the standard app. If neither is
                // installed, a toast is shown and the package name becomes an empty string before
                // the intent is built.
                String packageName = "com.whatsapp.w4b";
                if(!isAppInstalled(context,packageName) )
                {
                    packageName = "com.whatsapp";
                    if(!isAppInstalled(context,packageName) ) {
                        Toast.makeText(AnyHelpActivity.this.context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                        packageName = "";
                    }
                }
                try
                {
                    // The phone part is the fixed prefix plus the view's text, left unencoded.
                    // Only the message body is URL-encoded as UTF-8, so each newline becomes %0A
                    // and each space becomes +. The body lists app version, OS label, API level,
                    // model and the saved registration fields.
                    String urls = "https://api.whatsapp.com/send?phone=" + "+91" + techPhoneText1.getText() + "&text=" + URLEncoder.encode("Hi,\nI want help for Krypton Total Mobile Security.\n\nApp Version : " + versionName + ",\nAndroid OS : " + (finalSdkAndroidversion1) + ",\nAPI Level : " + String.valueOf(finalSdkVersionInt1) + ",\nModel : " + finalDEviceesNamee1 + ",\n\nName : " + (fName) + ",\nMobile : " + (mobileNumberr) + ",\nKey : " + (regKey) + ",\nE-mail : " + (eEmailId) + ".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Restricting the intent to the chosen package makes the link open in that app
                    // rather than in whatever else handles the URL.
                    i.setPackage(packageName);
                    i.setData(Uri.parse(urls));
                    // resolveActivity returns null when no activity matches, so startActivity is
                    // skipped instead of throwing ActivityNotFoundException.
                    if (i.resolveActivity(AnyHelpActivity.this.context.getPackageManager()) != null) {
                        startActivity(i);
                    }
                }
                catch (Exception e)
                {
                    // Covers the checked UnsupportedEncodingException from encode and any runtime
                    // failure while building or starting the intent. Failures are only logged, and
                    // the user sees nothing.
                    e.printStackTrace();
                }
            }
        });

        //Technical mobile to whatsapp end here............................

        //Technical mobile to whatsapp start here............................
        tech_to_whatsapp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AnyHelpActivity.this.context;
                // Same package preference as above: the Business app first, then the standard app,
                // else a toast and an empty package name.
                String packageName = "com.whatsapp.w4b";
                if(!isAppInstalled(context,packageName) )
                {
                    packageName = "com.whatsapp";
                    if(!isAppInstalled(context,packageName) ) {
                        Toast.makeText(AnyHelpActivity.this.context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                        packageName = "";
                    }
                }
                try {
                    // Identical message body to the first technical link; only the number taken
                    // from the view differs.
                    String urls = "https://api.whatsapp.com/send?phone=" + "+91" + techPhoneText2.getText() + "&text=" + URLEncoder.encode("Hi,\nI want help for Krypton Total Mobile Security.\n\nApp Version : " + versionName + ",\nAndroid OS : " + (finalSdkAndroidversion1) + ",\nAPI Level : " + String.valueOf(finalSdkVersionInt1) + ",\nModel : " + finalDEviceesNamee1 + ",\n\nName : " + (fName) + ",\nMobile : " + (mobileNumberr) + ",\nKey : " + (regKey) + ",\nE-mail : " + (eEmailId) + ".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setPackage(packageName);
                    i.setData(Uri.parse(urls));
                    // Guards startActivity the same way, so a click that resolves nothing simply
                    // does nothing.
                    if (i.resolveActivity(AnyHelpActivity.this.context.getPackageManager()) != null) {
                        startActivity(i);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        //Technical mobile to whatsapp end here............................

        //Activation phone to whatsapp start here............................
        ImageView iv_sim_line_note_help_activation = findViewById(R.id.iv_whatsapp_mobile_activ_help_glob);
        // A second set of effectively final copies with the same values as the first set. The two
        // listeners below capture these.
        String finalSdkAndroidversion = sdkAndroidversion;
        int finalSdkVersionInt = sdkVersionInt;
        String finalDEviceesNamee = dEviceesNamee;



        iv_sim_line_note_help_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AnyHelpActivity.this.context;
                // Package choice repeats the other chat listeners: the Business app first, then
                // the standard app, else a toast and an empty package name.
                String packageName = "com.whatsapp.w4b";
                if(!isAppInstalled(context,packageName) ) {
                    packageName = "com.whatsapp";
                    if(!isAppInstalled(context,packageName) ) {
                        Toast.makeText(AnyHelpActivity.this.context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                        packageName = "";
                    }
                }
                try {
                    // Unlike the technical links, no prefix is added, so globalPhoneText must
                    // already hold the number in the form the link expects. The encoded body also
                    // starts with the fixed line #1001 before the usual greeting and device
                    // details.
                    String urls = "https://api.whatsapp.com/send?phone=" + globalPhoneText.getText() + "&text=" + URLEncoder.encode("#1001" + "\nHi,\nI want help for Krypton Total Mobile Security.\n\nApp Version : " + versionName + ",\nAndroid OS : " + (finalSdkAndroidversion) + ",\nAPI Level : " + String.valueOf(finalSdkVersionInt) + ",\nModel : " + finalDEviceesNamee + ",\n\nName : " + (fName) + ",\nMobile : " + (mobileNumberr) + ",\nKey : " + (regKey) + ",\nE-mail : " + (eEmailId) + ".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setPackage(packageName);
                    i.setData(Uri.parse(urls));
                    // Launches only when some activity resolves the view intent.
                    if (i.resolveActivity(AnyHelpActivity.this.context.getPackageManager()) != null) {
                        startActivity(i);
                    }
                }
                catch (Exception e)
                {
                    // Encoding or launch failures are logged only.
                    e.printStackTrace();
                }
            }
        });
        //Activation phone to whatsapp end here............................

        //Technical global phone to whatsapp start here............................
        ImageView tech_to_whatsapp_globle = findViewById(R.id.iv_whatsapp_tech1_globle);
        // Sends the same #1001 message to the same globalPhoneText number as the listener above.
        // Its only difference is the icon it is attached to.
        tech_to_whatsapp_globle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = AnyHelpActivity.this.context;
                String packageName = "com.whatsapp.w4b";
                if(!isAppInstalled(context,packageName) )
                {
                    packageName = "com.whatsapp";
                    if(!isAppInstalled(context,packageName) ) {
                        Toast.makeText(AnyHelpActivity.this.context, "whatsApp is not installed", Toast.LENGTH_LONG).show();
                        packageName = "";
                    }
                }
                try {
                    // Built exactly like the previous link, from globalPhoneText and the second
                    // set of captured values.
                    String urls = "https://api.whatsapp.com/send?phone=" + globalPhoneText.getText() + "&text=" + URLEncoder.encode("#1001" + "\nHi,\nI want help for Krypton Total Mobile Security.\n\nApp Version : " + versionName + ",\nAndroid OS : " + (finalSdkAndroidversion) + ",\nAPI Level : " + String.valueOf(finalSdkVersionInt) + ",\nModel : " + finalDEviceesNamee + ",\n\nName : " + (fName) + ",\nMobile : " + (mobileNumberr) + ",\nKey : " + (regKey) + ",\nE-mail : " + (eEmailId) + ".\n\nScreen status : Registration Wizard,\nActivation not yet completed.", "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setPackage(packageName);
                    i.setData(Uri.parse(urls));
                    // As elsewhere, startActivity runs only when the intent resolves.
                    if (i.resolveActivity(AnyHelpActivity.this.context.getPackageManager()) != null) {
                        startActivity(i);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        //Technical global phone to whatsapp end here............................
    }

}
