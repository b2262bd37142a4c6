/*
 * Shows nearby Wi-Fi networks, each labelled secure, insecure or open from its scan capabilities.
 * onCreate sets up the views and a progress dialog shown for four seconds. It then turns Wi-Fi on
 * or asks the user to, requests fine location permission when needed, starts a scan and registers
 * Receiver for scan-result broadcasts. Receiver rebuilds wifiList, which MyAdapter displays, from
 * each batch of results. onStart repeats the Wi-Fi and permission checks each time the activity
 * becomes visible, and onRequestPermissionsResult starts a scan once permission is granted and
 * location services are on.
 */
package com.peltario.mobilesecurity.securepayment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<Pojo_wifi> wifiList = new ArrayList<>();
    WifiManager wifiManager;
    LocationManager locationManager;
    Receiver receiver;
    List<ScanResult> scanResults;
    MyAdapter adapter;
    /**
     * Request code for the location permission request, matched by case 1 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode = 1;
    Typeface regularTypeface, mediumTypeface;
    private SmoothProgressBar mGoogleNow;
    ImageView backArrow;
    TextView customTitle;
    TextView customTitleAppManager;
    Dialog progressDialog;
    /**
     * Set once the Wi-Fi settings panel has been opened, so that onStart does not open it a second
     * time; onStart runs right after onCreate and again when the panel closes.
     */
    boolean wifiPanelRequested;

    Context context=this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);

        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        locationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        //for typeface
        final AssetManager am = getAssets();
        regularTypeface = Typeface.createFromAsset(am, "fonts/Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(am, "fonts/Roboto-Medium.ttf");

        TextView textView = progressDialog.findViewById(R.id.tv_success);
        textView.setTypeface(regularTypeface);

        //setting up progress bar
        mGoogleNow = progressDialog.findViewById(R.id.google_now);
        mGoogleNow.setSmoothProgressDrawableBackgroundDrawable(
                SmoothProgressBarUtils.generateDrawableWithColors(
                        getResources().getIntArray(R.array.pocket_background_colors),
                        ((SmoothProgressDrawable) mGoogleNow.getIndeterminateDrawable()).getStrokeWidth()));


        backArrow = findViewById(R.id.imageView_backArrow);
        backArrow.setVisibility(View.VISIBLE);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        customTitle = findViewById(R.id.custom_title);
        customTitle.setTypeface(mediumTypeface);
        customTitle.setVisibility(View.GONE);

        customTitleAppManager = (TextView) findViewById(R.id.custom_title_app_manager);
        customTitleAppManager.setText("Insecure WiFi");
        customTitleAppManager.setVisibility(View.VISIBLE);
        customTitleAppManager.setTypeface(mediumTypeface);
        customTitleAppManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //end of custom title

        progressDialog.show();
        // Dismisses the dialog after a fixed 4000 ms, whether or not any scan results have
        // arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 4000);

        // Below Android 11 the activity turns Wi-Fi on itself. From Android 11 on it opens the
        // system Wi-Fi panel instead, and checks location permission and scans only when Wi-Fi is
        // already on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            }

        } else {
            if (!wifiManager.isWifiEnabled()) {
                //Intent to open the settings panel for wifi
                wifiPanelRequested = true;
                startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 1);
            } else {
                //location permission not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Scan results need fine location permission, so a scan starts here only when
                    // it is already granted; otherwise the grant callback starts it.
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, permissionRequestCode);
                    } else {
                        wifiManager.startScan();
                    }
                } else {
                    wifiManager.startScan();
                }
            }
        }


        recyclerView= findViewById(R.id.recyclerview);
        receiver = new Receiver();
        IntentFilter intentFilters = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active for
        // the whole activity lifetime, including while the activity is in the background.
        registerReceiver(receiver,intentFilters);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is set after registration, but broadcasts to this receiver are delivered on
        // the main thread only after onCreate returns, so adapter is ready before onReceive can
        // run.
        adapter = new MyAdapter(this,wifiList);
        recyclerView.setAdapter(adapter);


    }

    /**
     * Handles each SCAN_RESULTS_AVAILABLE_ACTION broadcast by reading the current results from
     * WifiManager and turning each one into a Pojo_wifi holding the SSID and a status string.
     */
    class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("TAg1234","INside receiver");

            // Each broadcast replaces the list with the latest batch of results, including scans
            // started later from onStart or after a permission grant.
            scanResults = wifiManager.getScanResults();
            //replace the previous batch
            wifiList.clear();
            adapter.notifyDataSetChanged();
            for (ScanResult scanResult:scanResults){
                String status = "";
                Log.d("TAG!@#",scanResult.capabilities);

                // WPA3 and WPA2 are checked first because their labels also contain "WPA". For
                // example, "[WPA2-PSK-CCMP][ESS]" is secure, "[WPA-PSK-TKIP][ESS]" and
                // "[WEP][ESS]" are insecure, and "[ESS]" falls through to open.
                if(scanResult.capabilities.contains("WPA3") || scanResult.capabilities.contains("WPA2")){
                    status = getString(R.string.SECURE);
                }else if (scanResult.capabilities.contains("WPA")){
                    status = getString(R.string.UNSECURE);
                    Log.d("TAG!@#","WPA : " + status);
                }
                else if(scanResult.capabilities.contains("WEP")){
                    status = getString(R.string.UNSECURE);
                    Log.d("TAG!@#","WEP : " + status);
                }else{
                    //open network
                    status = getString(R.string.OPEN_UNSECURE);
                    Log.d("TAG!@#","OPEN : " + status);
                }
                Log.d("TAG1200",scanResult.SSID);
                Log.d("TAG1200",scanResult.BSSID);
                // Results are listed per access point, so an SSID broadcast by several access
                // points becomes several rows.
                Pojo_wifi wifi = new Pojo_wifi();
                wifi.setWifiName(scanResult.SSID);
                wifi.setSecureStatus(status);
                wifiList.add(wifi);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * isLocationEnabled needs API 28, which the annotation records.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With permission granted but location services off, the user is sent to
                    // location settings and no scan starts here. On return, onStart finds the
                    // permission granted and Wi-Fi on, and starts the scan.
                    if (!locationManager.isLocationEnabled()) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        return;
                    }
                    Toast.makeText(this, "Location Permission Allowed", Toast.LENGTH_SHORT).show();
                    wifiManager.startScan();
                } else {
                    // A denial only shows a toast; onStart asks again the next time the activity
                    // becomes visible.
                    Toast.makeText(this, "Please Allow Permission From Setting.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Repeats the checks from onCreate every time the activity becomes visible, so returning
        // from the Wi-Fi panel or location settings with everything enabled starts a fresh scan.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

        } else {
            if (!wifiManager.isWifiEnabled()) {
                //Intent to open the settings panel for wifi
                if (!wifiPanelRequested) {
                    wifiPanelRequested = true;
                    startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 1);
                }
            } else {
                //location permission not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, permissionRequestCode);
                    } else {
                        wifiManager.startScan();
                    }
                } else {
                    wifiManager.startScan();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the unconditional registerReceiver in onCreate; unregistering a receiver that
        // was never registered throws.
        unregisterReceiver(receiver);
        super.onDestroy();
    }


}
