/*
 * Runs the secure-payment screen: a staged loading animation, a grid of apps to launch, and a
 * badge counting nearby Wi-Fi networks that lack WPA2 or WPA3. onCreate starts a scan and
 * registers a one-shot receiver for the results. Depending on the API level, onStart and the tap
 * handler enable Wi-Fi, ask for fine location or start another scan. Permission request code 1
 * leads to onRequestPermissionsResult, which checks that location services are on before scanning.
 * Fields hold the views, the step counter of the loading sequence and the running count of open
 * networks, all updated on the main thread.
 */
package com.peltario.mobilesecurity.securepayment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.peltario.mobilesecurity.R;
import com.nex3z.notificationbadge.NotificationBadge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class MainActivitySecurePay extends AppCompatActivity implements View.OnClickListener
{
    ShimmerFrameLayout shimmerContainer;
    Receiver receiver;
    /**
     * Set once onStart has opened the Wi-Fi panel. Returning from the panel runs onStart again,
     * and this flag stops the panel from reopening while Wi-Fi stays off.
     */
    boolean wifiPanelRequested;
    WifiManager wifiManager;
    /**
     * loadingStep walks from 1 to 4 through the loading sequence in onCreate. wifiCount adds up
     * networks without WPA2 or WPA3, and nothing here resets it.
     */
    int loadingStep = 1,wifiCount=0;
    LocationManager locationManager;
    RecyclerView recyclerView;
    Adapter_SecureApp adapter;
    SecurePayExtra_Classes extraClasses;
    public static final String MyPREFERENCES = "LoginPrefs";
    GifImageView firstLoadingView, secondLoadingView, thirdLoadingView;
    TextView safeLaunchText;
    Typeface regularTypeface,mediumTypeface;
    RelativeLayout threeLayout;
    CardView wifiCardView;
    NotificationBadge notificationBadge;
    ArrayList<Pojo_Secure>wifiList=new ArrayList<>();
    TextView noDataText,appsText,deviceText,wifiText,safeText,customTitleText,appManagerTitleText;
    ImageView backArrowView;
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    int prefsMode = Activity.MODE_PRIVATE;
    /**
     * Filled from WifiManager when the scan broadcast arrives.
     */
    List<ScanResult> scanResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securepay);

        // Taken from the application context, so the service object is not tied to this activity.
        wifiManager= (WifiManager)getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        // Starts a scan at once. Its results arrive through the receiver registered further down.
        wifiManager.startScan();
        locationManager= (LocationManager)getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // Must be created before getView, which reads the app list from it. The typefaces below
        // must also exist before getView applies them.
        extraClasses=new SecurePayExtra_Classes(this);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        getView();
        // Timed loading sequence. After 1 s the outer runnable schedules the inner one 3 s later,
        // and the inner one then reruns every 1 s, advancing loadingStep once per run. Traced from
        // onCreate: at about 4 s the first image shows. At 5 s, step 2 schedules the second image
        // for 8 s. At 6 s, step 3 schedules the finish for 10 s, when the third image appears, the
        // shimmer stops and the Wi-Fi card and badge appear. The 6 s delay set by step 1 also
        // fires at 10 s, after the second image is already visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(loadingStep==1){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    secondLoadingView.setVisibility(View.VISIBLE);
                                }
                            },6000);
                            firstLoadingView.setVisibility(View.VISIBLE);

                            loadingStep++;
                        }
                        else if (loadingStep==2){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    secondLoadingView.setVisibility(View.VISIBLE);
                                }
                            },3000);
                            loadingStep++;
                        }
                        else if (loadingStep==3){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    thirdLoadingView.setVisibility(View.VISIBLE);
                                    shimmerContainer.stopShimmerAnimation();
                                    shimmerContainer.setVisibility(View.GONE);
                                    wifiCardView.setVisibility(View.VISIBLE);
                                    notificationBadge.setVisibility(View.VISIBLE);
                                }
                            },4000);
                            loadingStep++;
                        }
                        // After step 3, loadingStep is 4, so the inner runnable stops rescheduling
                        // itself.
                        if (loadingStep<4) {
                            handler.postDelayed(this,1000);
                        }
                    }
                },3000);
            }
        },1000);
        // The receiver unregisters itself after its first broadcast, so it only ever counts one
        // batch of scan results.
        receiver=new Receiver();
        IntentFilter intentFilter=new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(receiver,intentFilter);

        backArrowView = findViewById(R.id.imageView_backArrow);
        backArrowView.setVisibility(View.VISIBLE);
        backArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        customTitleText = findViewById(R.id.custom_title);
        customTitleText.setTypeface(mediumTypeface);
        customTitleText.setVisibility(View.GONE);
        appManagerTitleText = findViewById(R.id.custom_title_app_manager);
        appManagerTitleText.setText("Secure Payment");
        appManagerTitleText.setVisibility(View.VISIBLE);
        appManagerTitleText.setTypeface(mediumTypeface);

        appsText = findViewById(R.id.txt_apps);
        appsText.setTypeface(regularTypeface);

        deviceText = findViewById(R.id.txt_device);
        deviceText.setTypeface(regularTypeface);

        wifiText = findViewById(R.id.txt_wifi);
        wifiText.setTypeface(regularTypeface);

        safeText = findViewById(R.id.txt_safe);
        safeText.setTypeface(regularTypeface);

        noDataText = findViewById(R.id.txt_nodata);
        noDataText.setTypeface(regularTypeface);

        // The feature info dialog is shown only when the stored string equals today's date,
        // formatted as dd-MM-yyyy in the default locale.
        SharedPreferences prefsinfo = getBaseContext().getSharedPreferences(FEATURE_INFO, Context.MODE_PRIVATE);
        String infoDialogDate = prefsinfo.getString("infodialog_securepay_info", "");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String todaysDate = simpleDateFormat.format(date);
        if (infoDialogDate.equalsIgnoreCase(todaysDate)){
            showFeatureDetailDialog();
        }

        // Stores 3 under "SecurePay" in the login preferences. commit writes synchronously before
        // onCreate returns.
        SharedPreferences.Editor editor1 = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE).edit();
        editor1.putInt("SecurePay", 3);
        editor1.commit();

    }

    /**
     * Full-screen dialog. Closing it with the cancel icon or the back key overwrites the stored
     * date with a fixed value, so that value no longer matches today's date in onCreate's check.
     */
    private void showFeatureDetailDialog() {

        final Dialog dialog = new Dialog(MainActivitySecurePay.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.securpay_info);

        ImageView cancelIcon = dialog.findViewById(R.id.imgv_cancel);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor1 = getSharedPreferences(FEATURE_INFO, prefsMode).edit();
                editor1.putString("infodialog_securepay_info", "04-04-1990");
                editor1.commit();

                dialog.dismiss();

            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Acts only when the back key is released. Returning true consumes every key
                // event, so no other key reaches the dialog while it is open.
                if(keyCode==KeyEvent.KEYCODE_BACK&&keyEvent.getAction()==KeyEvent.ACTION_UP){
                    SharedPreferences.Editor editor1 = getSharedPreferences(FEATURE_INFO, prefsMode).edit();
                    editor1.putString("infodialog_securepay_info", "04-04-1990");
                    editor1.commit();


                    dialogInterface.dismiss();
                }
                return true;
            }
        });

        dialog.show();
    }

    /**
     * Binds the views, starts the shimmer and fills a four-column grid from the app list. The "no
     * data" text is shown when that list is empty.
     */
    private void getView() {
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        safeLaunchText = findViewById(R.id.txt_safe_launch);
        safeLaunchText.setTypeface(regularTypeface);
        firstLoadingView = findViewById(R.id.imgv_firstloading);
        secondLoadingView = findViewById(R.id.imgv_secondloading);
        thirdLoadingView = findViewById(R.id.imgv_thirdloading);
        threeLayout = findViewById(R.id.rl_three);
        threeLayout.setOnClickListener(this);
        noDataText=findViewById(R.id.txt_nodata);

        shimmerContainer = findViewById(R.id.shimmer_view_container);
        shimmerContainer.startShimmerAnimation();
        GifImageView firstloadingView = findViewById(R.id.imgv_firstwaitloading);
        GifImageView secondloadingView = findViewById(R.id.imgv_secondwaitloading);
        GifImageView thirdloadingView = findViewById(R.id.imgv_thirdwaitloading);
        wifiCardView = findViewById(R.id.card_view);

        notificationBadge=(NotificationBadge)findViewById(R.id.badge);

        wifiList.clear();
        wifiList=extraClasses.getBadgeValue();
        if (wifiList.size()<1){
            noDataText.setVisibility(View.VISIBLE);
        }
        adapter=new Adapter_SecureApp(wifiList,this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the rl_three row is handled. Below API 29, a disabled radio is switched on directly,
     * and an enabled one scans once fine location is granted. From API 29, an off radio is sent to
     * the system Wi-Fi panel instead, and with the permission granted a scan starts and
     * WifiListActivity opens. Any path that lacks the permission asks for it with request code 1.
     */
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.rl_three){
            int ver=Build.VERSION.SDK_INT;
            if (ver < 29) {
                if (wifiManager.isWifiEnabled()) {
                    if (ver >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }else {
                        wifiManager.startScan();
                    }
                } else {
                    wifiManager.setWifiEnabled(true);
                }

            }else if(ver>=29){
                if (wifiManager.isWifiEnabled()) {
                    if (ver >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }else {
                        wifiManager.startScan();
                        Intent intent = new Intent(this, WifiListActivity.class);
                        startActivity(intent);
                    }
                }
                else {
                    startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 1);
                }
            }
        }
    }

    /**
     * Counts open networks from the latest scan: each result whose capabilities string contains
     * neither WPA3 nor WPA2 adds one. For example, "[WPA2-PSK-CCMP][ESS]" is skipped while "[ESS]"
     * is counted. The badge is set on every pass of the loop, so it ends showing the final count.
     */
    class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            scanResults=wifiManager.getScanResults();
            // Unregistering here means later scans, started from onStart or the tap handler, do
            // not reach this receiver.
            unregisterReceiver(this);
            for (ScanResult wifiName : scanResults) {
                if (wifiName.capabilities.contains("WPA3") || wifiName.capabilities.contains("WPA2"))
                {
                    getString(R.string.SECURE);
                } else
                    wifiCount++;

                notificationBadge.setNumber(wifiCount);
                Log.e("WIFI Count","123"+wifiCount);
                Log.e("WIFI Count","123"+"WifiCount");
            }
        }
    }

    /**
     * Handles request code 1 from onStart and onClick. When the permission is granted, a scan
     * starts only if location services are on. On API 28 and above this is checked with
     * isLocationEnabled; older versions accept either the GPS or the network provider. Otherwise
     * the location settings screen opens. Any other request code goes to the superclass.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? !locationManager.isLocationEnabled()
                            : !(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } else {
                        wifiManager.startScan();
                        Toast.makeText(this, "Location Permission Allowed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please Allow Permission From Setting.", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs each time the screen comes back into view. Below API 29 it turns Wi-Fi on if it is off.
     * From API 29 it scans, or asks for location permission, when Wi-Fi is on; otherwise it opens
     * the Wi-Fi panel once per activity instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int ver = Build.VERSION.SDK_INT;
        if (ver < 29) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

        }else if(ver>=29){
            if (wifiManager.isWifiEnabled()) {
                if (ver >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

                } else {
                    wifiManager.startScan();
                }

            } else if (!wifiPanelRequested) {
                wifiPanelRequested = true;
                startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered after the first result.
        }
        super.onDestroy();
    }

}
