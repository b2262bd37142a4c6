/*
 * Shows a device report on one screen: model, OS release and API level, screen size, RAM, internal
 * and removable storage, battery level and charging state, IMEI for two slots, network generation
 * and carrier. onCreate binds every view through findViewById() first. deviceInformation() then
 * fills most rows in a fixed order of sections, each reading Build properties, procfs or sysfs
 * files, or platform services. The battery and network rows are filled during binding, and a
 * battery receiver keeps the battery rows updated. The static activityContext is set in onCreate
 * so that the static getStorageDirectories() can reach the application context.
 */
package com.peltario.mobilesecurity.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.helper.KBMemoryData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

public class SystemInfoActivity extends AppCompatActivity {
    /**
     * Set in onCreate before deviceInformation() runs. The static getStorageDirectories() reads
     * the application context through this field, so calling it earlier throws a
     * NullPointerException, which that method catches before returning an empty array.
     */
    static Context activityContext;
    Typeface typeface;
    TextView customTitle;
    RelativeLayout rootLayout;
    private Toolbar mToolbar;

    //Labels
    TextView modelLabel, osLabel, apiLabel, screenLabel, ramLabel, internalTotalSpace, internalFreeSpace, extTotalSpace, extFreeSpace,
            imeiLabel, imei2Label, networkType;

    //Values
    TextView modelName, osName, apiName, screenSize, ramSize, internalSpaceSize, extTotalSpaceSize, internalFreeSize, extFreeSpaceSize,
            imeiNumber, imei2Number, batteryLevel, batteryStatus, networkOperator;
    /**
     * Assigned only in the second-volume branch of deviceInformation(), so they stay null when
     * fewer than two external files directories exist.
     */
    String[] totalExternalMemoryParts;
    String[] storageDirectories;
    String totalExternalMemory;
    String availableExternalMemory;

    public static final String MyPREFERENCES = "LoginPrefs";
    /**
     * Name of the preferences file holding "infodialog_sys_info". onCreate compares that key with
     * today's date, and the dialog's close handlers overwrite it.
     */
    public static final String FEATURE_INFO = "FeatureInfoPrefs";
    /**
     * Mode used when the dialog handlers open FEATURE_INFO; onCreate opens the same file by
     * passing MODE_PRIVATE directly.
     */
    int preferenceMode = Context.MODE_PRIVATE;

    //Battery
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the extras of each ACTION_BATTERY_CHANGED broadcast, with -1 as the fallback
            // for a missing extra.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // The percentage is 100·level/scale as a float. For example, level 45 and scale 100
            // give 4500/100 = 45.0, shown as "45.0%".
            batteryLevel.setText(String.valueOf((float) (100 * level) / scale) + "%");
           // Status 2 is BatteryManager.BATTERY_STATUS_CHARGING. Every other status, including
           // full and discharging, shows "Not Charging".
           if(plugged==2){
              batteryStatus.setText("Charging");

           }
           else{
              batteryStatus.setText("Not Charging");
           }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);

        // Must come before deviceInformation(), whose storage section calls the static
        // getStorageDirectories(), which needs this field.
        activityContext = this;
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The action bar title is left empty because the layout's own title views are used
        // instead. findViewById() hides one of them and shows the system-info one.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        Typeface typeface01 = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Bold.ttf");
        Typeface typeface02 = Typeface.createFromAsset(getAssets(),"fonts/RobotoCondensed-Regular.ttf");

        getDeviceName();

        // Binds the views before anything writes to them, since deviceInformation() and the
        // Snackbar use fields assigned here. This call also fills the network rows and registers
        // the battery receiver.
        findViewById();

        // On API 28 and above (greater than O_MR1, which is 27), both IMEI rows are hidden,
        // although deviceInformation() still tries to fill them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            imeiLabel.setVisibility(View.GONE);
            imeiNumber.setVisibility(View.GONE);
            imei2Label.setVisibility(View.GONE);
            imei2Number.setVisibility(View.GONE);
        }

        modelName.setText(getDeviceName());
        // An IOException from the RAM read arrives here, and the later sections of
        // deviceInformation() (storage, battery, IMEI) are then not run.
        try {
            deviceInformation();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        SharedPreferences sharedpreferencesuserdetails = getBaseContext().getSharedPreferences(FEATURE_INFO, Context.MODE_PRIVATE);
        // Falls back to an empty string when the key was never written.
        String dialogOpen = sharedpreferencesuserdetails.getString("infodialog_sys_info", "");

        Date d = Calendar.getInstance().getTime();

        // Formats the date as a two-digit day, two-digit month and four-digit year joined by
        // hyphens, which is the same form the stored value must have in order to match.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String formattedDate = df.format(d);
        // The dialog opens only when the stored string equals today's formatted date, ignoring
        // case. Closing the dialog replaces the stored value with a fixed string, so later
        // launches compare against that constant instead.
        if (dialogOpen.equalsIgnoreCase(formattedDate)) {
            showFeatureDetailDialog();
        }


    }

    /**
     * Fills the OS, API, screen, RAM, storage and IMEI rows in sequence. The IOException it
     * declares can only come from the RAM section, because the CPU section catches every Exception
     * and the later sections throw no checked IOException.
     */
    private void deviceInformation() throws IOException {

        // Each if tests its own API levels, so at most one matches, and levels outside 8–33 leave
        // osName untouched. For example, API 29 with release "10" gives " 10 (Q)".
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion == 8) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Froyo)");
        }
        if (apiVersion == 9 || apiVersion == 10) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(GingerBread)");
        }
        if (apiVersion == 11 || apiVersion == 12 || apiVersion == 13) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(HoneyComb)");
        }
        if (apiVersion == 14 || apiVersion == 15) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Icecream SandWitch)");
        }
        if (apiVersion == 16 || apiVersion == 17 || apiVersion == 18) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(JellyBean)");
        }
        if (apiVersion == 19 || apiVersion == 20) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Kitkat)");
        }
        // This branch and the Oreo branch add no leading space, unlike the others.
        if (apiVersion == 21 || apiVersion == 22) {
            osName.setText(Build.VERSION.RELEASE + " " + "(Lollypop)");
        }
        if (apiVersion == 23) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Marshmallow)");
        }
        if (apiVersion == 24 || apiVersion == 25) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Nougat)");
        }
        if (apiVersion == 26 || apiVersion == 27) {
            osName.setText(Build.VERSION.RELEASE + " " + "(Oreo)");
        }
        if (apiVersion == 28) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Pie)");
        }
        if (apiVersion == 29) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Q)");
        }
        if(apiVersion == 30) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(R)");
        }
        if (apiVersion == 31) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Snow Cone)");
        }
        // API 32 reuses the Snow Cone label used for 31.
        if (apiVersion == 32) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Snow Cone)");
        }
        if (apiVersion == 33) {
            osName.setText(" " + Build.VERSION.RELEASE + " " + "(Tiramisu)");
        }

        apiName.setText("" + apiVersion);

        // Display Info
        Display display = getWindowManager().getDefaultDisplay();

        // Width and height in pixels are joined by "X". For example, 1080 and 2220 become
        // "1080X2220".
        String widthxheight = String.valueOf(display.getWidth()).concat("X").concat(String.valueOf(display.getHeight()));
        screenSize.setText(widthxheight);

        // CPU Cores
        int processors = Runtime.getRuntime().availableProcessors();

        //CPU
        try {
            RandomAccessFile readernew = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String load = readernew.readLine();

            // The loop keeps the last run of digits in the line. The sysfs value is in kHz, so
            // "2016000" gives freqGh 2.016, the largest unit whose quotient is over 1, and the
            // format "#.##" turns it into "2.02 GHz".
            Pattern pp = Pattern.compile("(\\d+)");
            Matcher mm = pp.matcher(load);
            String frequency = "";
            while (mm.find()) {
                frequency = mm.group(1);
            }

            DecimalFormat twoDForm = new DecimalFormat("#.##");
            double freqKh = Double.parseDouble(frequency);
            double freqMh = Double.parseDouble(frequency) / 1000;
            double freqGh = Double.parseDouble(frequency) / 1000000;
            double freqTh = Double.parseDouble(frequency) / 1000000000;
            // Units are tried from largest to smallest, and the first quotient over 1 wins. Any
            // failure, such as a missing file or an empty digit string that Double.parseDouble
            // rejects, is caught below.
            if (freqTh > 1) {
                frequency = twoDForm.format(freqTh).concat(" THz");
            } else if (freqGh > 1) {
                frequency = twoDForm.format(freqGh).concat(" GHz");
            } else if (freqMh > 1) {
                frequency = twoDForm.format(freqMh).concat(" MHz");
            } else {
                frequency = twoDForm.format(freqKh).concat(" KHz");
            }
            String cpu_cores = frequency;

            readernew.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        //RAM
        try {
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            // Reads only the first line of /proc/meminfo, which is the MemTotal line in kB. For
            // example, "MemTotal: 3809012 kB" gives 3809012, and 3809012/1048576 = 3.63, shown as
            // "3.63 GB".
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            // Only FileNotFoundException is caught below, so an IOException from readLine or close
            // propagates out to onCreate.
            reader.close();

            double valueinK = Double.parseDouble(value);
            double valueM = Double.parseDouble(value) / 1024;
            double valueG = Double.parseDouble(value) / 1048576;
            double valueT = Double.parseDouble(value) / 1073741824;
            if (valueT > 1) {
                value = twoDForm.format(valueT).concat(" TB");
                ramSize.setText(value);
            } else if (valueG > 1) {
                value = twoDForm.format(valueG).concat(" GB");
                ramSize.setText(value);
            } else if (valueM > 1) {
                value = twoDForm.format(valueM).concat(" MB");
                ramSize.setText(value);
            } else {
                value = twoDForm.format(valueinK).concat(" KB");
                ramSize.setText(value);
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        //External Memory - Total and Available.
        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Needs activityContext, which onCreate sets. An empty result makes the second-volume
        // branch fall back to the root split from its own files path.
        storageDirectories = getStorageDirectories();

        if (isSDPresent) {
            // Two or more entries mean there is a secondary volume beside the primary one. An
            // entry can be null for an unavailable volume, which is why each path is checked
            // before use.
            if (ContextCompat.getExternalFilesDirs(SystemInfoActivity.this, null).length >= 2) {

                File[] files = ContextCompat.getExternalFilesDirs(SystemInfoActivity.this, null);
                for (int i = 0; i < files.length; i++) {
                    File path = files[i];

                    if (path != null) {
                        // Only the second entry is used. The size comes from the first root found
                        // by getStorageDirectories(), or this entry's volume root when it found none.
                        if (i == 1) {
                            // For example, with no roots found and the path
                            // "/storage/sdcard1/Android/data/app/files", splitting at "/Android"
                            // yields "/storage/sdcard1".
                            File externalDir = new File(storageDirectories.length > 0 ? storageDirectories[0] : path.getPath().split("/Android")[0]);
                            String dir = externalDir.toString();

                            // Fallback: take the first entry of the storage root
                            if (dir == null) {
                                File sdcardStore = "mounted".equals(Environment.getExternalStorageState()) ? getExternalFilesDir(null) : getFilesDir();
                                String splitStr = "\\/";
                                String[] arry = sdcardStore.toString().split(splitStr);
                                splitStr = "/" + arry[1] + "/";
                                File sdcardFile = new File(splitStr);
                                File[] listaArchivos = sdcardFile.listFiles();
                                for (File archivo : listaArchivos) {
                                    dir = listaArchivos[0].toString();
                                }
                            }
                            // KBMemoryData returns a "number unit" string. The number is split off
                            // on whitespace and parsed, with a decimal comma read as a dot, so a
                            // non-numeric first token throws NumberFormatException here.
                            totalExternalMemory = KBMemoryData.getTotalExternalMemorySize(dir);
                            totalExternalMemoryParts = totalExternalMemory.split("\\s+");
                            double totalExternalMemoryFloat = Double.parseDouble(totalExternalMemoryParts[0].replace(",", "."));
                            availableExternalMemory = KBMemoryData.getAvailableExternalMemorySize(dir);
                            String[] availableExternalMemoryParts = availableExternalMemory.split("\\s+");
                            extTotalSpaceSize.setText(totalExternalMemory);
                            extFreeSpaceSize.setText(availableExternalMemory);

                        }

                    }
                }
            }
        } else {
            // Shown when primary external storage is not mounted, in which case the external size
            // rows are not written.
            Snackbar snkbar = Snackbar.make(rootLayout, "SD card not available!", Snackbar.LENGTH_LONG);
            snkbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            snkbar.show();
        }

        // Get the data for Internal Memory
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // kb conversion
        long toalDataK = (long) fs.getBlockSize() * (long) fs.getBlockCount() / 1024;
        // Free space multiplies the available blocks (those usable by apps) by the block size,
        // while the total above uses the full block count. Both are divided by 1024 to give KB,
        // and the long casts keep the product from overflowing int.
        long freeDataK = (long) fs.getAvailableBlocks() * (long) fs.getBlockSize() / 1024;
        // Each KB figure is divided by 1024, 1048576 and 1073741824 to give MB, GB and TB.
        double totalDataMB = (double) toalDataK / 1024;
        double totalDataGB = (double) toalDataK / 1048576;
        double totalDataTB = (double) toalDataK / 1073741824;

        double freeDataMB = (double) freeDataK / 1024;
        double freeDataGB = (double) freeDataK / 1048576;
        double freeDataTB = (double) freeDataK / 1073741824;

        DecimalFormat twoDForm = new DecimalFormat("#.##");
        String dataTotal = null;
        String toalBusy = null;
        // The first branch whose pair of tests passes sets both texts, so the order of branches
        // matters. For example, a 64 GB volume with 20 GB free is 67108864 KB total, so
        // totalDataGB is 64 and totalDataTB is 0.0625. The first five tests fail, and the GB/GB
        // branch shows " 64 GB" and " 20 GB".
        if (totalDataTB > 1 && freeDataTB > 1) {
            dataTotal = twoDForm.format(totalDataTB).concat(" TB");
            toalBusy = twoDForm.format(freeDataTB).concat(" TB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else if (totalDataTB > 1 && totalDataGB > 1) {
            dataTotal = twoDForm.format(totalDataTB).concat(" TB");
            toalBusy = twoDForm.format(totalDataGB).concat(" GB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);
        } else if (totalDataTB > 1 && totalDataMB > 1) {
            dataTotal = twoDForm.format(totalDataTB).concat(" TB");
            toalBusy = twoDForm.format(totalDataMB).concat(" MB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else if (totalDataGB > 1 && freeDataTB > 1) {
            dataTotal = twoDForm.format(totalDataGB).concat(" GB");
            toalBusy = twoDForm.format(freeDataTB).concat(" TB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else if (totalDataMB > 1 && freeDataTB > 1) {
            dataTotal = twoDForm.format(totalDataMB).concat(" MB");
            toalBusy = twoDForm.format(freeDataTB).concat(" TB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);
        } else if (totalDataGB > 1 && freeDataGB > 1) {
            dataTotal = twoDForm.format(totalDataGB).concat(" GB");
            toalBusy = twoDForm.format(freeDataGB).concat(" GB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else if (totalDataGB > 1 && freeDataMB > 1) {
            dataTotal = twoDForm.format(totalDataGB).concat(" GB");
            toalBusy = twoDForm.format(freeDataMB).concat(" MB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else if (totalDataMB > 1 && freeDataGB > 1) {
            dataTotal = twoDForm.format(totalDataMB).concat(" MB");
            toalBusy = twoDForm.format(freeDataGB).concat(" GB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else if (totalDataMB > 1 && freeDataMB > 1) {
            dataTotal = twoDForm.format(totalDataMB).concat(" MB");
            toalBusy = twoDForm.format(freeDataMB).concat(" MB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        } else {
            dataTotal = twoDForm.format(toalDataK).concat(" KB");
            toalBusy = twoDForm.format(freeDataK).concat(" KB");
            internalSpaceSize.setText(" " + dataTotal);
            internalFreeSize.setText(" " + toalBusy);

        }


        //BATTERY

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. This local variable shadows the batteryStatus TextView field.
        Intent batteryStatus = getApplication().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        //getImei
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId(int) is looked up by reflection on the runtime TelephonyManager class
            // and called for slot indexes 0 and 1. Any failure, such as a missing method or a
            // security exception wrapped in InvocationTargetException, is caught here. In that
            // case the first slot may already be set while the second is left as it was.
            @SuppressLint("PrivateApi") Class clazz = Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getMethod("getDeviceId", int.class);
            Log.d("SimData", method.toString());

            String myImei = (String) method.invoke(telephonyManager, 0);  //Get imei for slot 1
            Log.d("IMEI ", "first :" + myImei);
            imeiNumber.setText(myImei);

            String myImei_2 = (String) method.invoke(telephonyManager, 1);    //Get imei for slot 2
            Log.d("IMEI ", "Second :" + myImei_2);
            imei2Number.setText(myImei_2);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds and styles every row with the Roboto Regular typeface, so that typeface must be
     * created before this call, as onCreate does.
     */
    private void findViewById() {
        customTitle = findViewById(R.id.custom_title);
        customTitle.setTypeface(typeface);
        // The generic title is hidden and the system-info title just below is shown in its place.
        customTitle.setVisibility(View.GONE);

        //Toolbar custom_title_sys_info
        TextView sysInfoTitle = findViewById(R.id.custom_title_sys_info);
        sysInfoTitle.setVisibility(View.VISIBLE);
        sysInfoTitle.setTypeface(typeface);

        ImageView imgExit = findViewById(R.id.imageView_backArrow);
        imgExit.setVisibility(View.VISIBLE);

        // The back arrow in the toolbar finishes the activity.
        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Parent Layout
        rootLayout = findViewById(R.id.relativeLayout);

        // labels
        modelLabel = findViewById(R.id.tvModel);
        modelLabel.setTypeface(typeface);
        modelName = findViewById(R.id.tvModelName);
        modelName.setTypeface(typeface);

        osLabel = findViewById(R.id.tvOs);
        osLabel.setTypeface(typeface);
        osName = findViewById(R.id.tvOsName);
        osName.setTypeface(typeface);

        apiLabel = findViewById(R.id.tvApi);
        apiLabel.setTypeface(typeface);
        apiName = findViewById(R.id.tvApiName);
        apiName.setTypeface(typeface);

        screenLabel = findViewById(R.id.tvScreen);
        screenLabel.setTypeface(typeface);
        screenSize = findViewById(R.id.tvScreenSize);
        screenSize.setTypeface(typeface);

        ramLabel = findViewById(R.id.tvRam);
        ramLabel.setTypeface(typeface);
        ramSize = findViewById(R.id.tvRamSize);
        ramSize.setTypeface(typeface);
        // Internal
        internalTotalSpace = findViewById(R.id.tvInternalTotalSpace);
        internalTotalSpace.setTypeface(typeface);
        internalFreeSpace = findViewById(R.id.tvInternalFreeSpace);
        internalFreeSpace.setTypeface(typeface);

        internalSpaceSize = findViewById(R.id.tvInternalSpaceSize);
        internalSpaceSize.setTypeface(typeface);
        internalFreeSize = findViewById(R.id.tvInternalFreeSize);
        internalFreeSize.setTypeface(typeface);

        extTotalSpace = findViewById(R.id.tvExtTotalSpace);
        extTotalSpace.setTypeface(typeface);
        extTotalSpaceSize = findViewById(R.id.tvExtTotalSpaceSize);
        extTotalSpaceSize.setTypeface(typeface);
        extFreeSpace = findViewById(R.id.tvExtFreeSpace);
        extFreeSpace.setTypeface(typeface);
        extFreeSpaceSize = findViewById(R.id.tvExtFreeSpaceSize);
        extFreeSpaceSize.setTypeface(typeface);

        imeiLabel = findViewById(R.id.tvImei);
        imeiLabel.setTypeface(typeface);
        imeiNumber = findViewById(R.id.tvImeiNumber);
        imeiNumber.setTypeface(typeface);
        imei2Label = findViewById(R.id.tvImei2);
        imei2Label.setTypeface(typeface);
        imei2Number = findViewById(R.id.tvImeiNumber2);
        imei2Number.setTypeface(typeface);


        batteryLevel = findViewById(R.id.tvBatteryLevel);
        batteryLevel.setTypeface(typeface);
        batteryStatus = findViewById(R.id.tvBatteryStatus);
        batteryStatus.setTypeface(typeface);

        //networkType Values
        networkType = findViewById(R.id.tvNetworkType);
        networkType.setTypeface(typeface);
        // getNetworkClass returns null without READ_PHONE_STATE, and the row is set from that
        // result while binding.
        networkType.setText(getNetworkClass(SystemInfoActivity.this));

        networkOperator = findViewById(R.id.tvNetOperator);
        networkOperator.setTypeface(typeface);
        getNetworkOperator(SystemInfoActivity.this, networkOperator);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right away and
        // then keeps updating. It must come after batteryLevel and batteryStatus are bound,
        // because onReceive writes to them.
        this.registerReceiver(this.mBatInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Writes each active subscription's number and carrier as "number | (carrier)". Each pass of
     * the loop overwrites the text, so with two SIMs only the second one remains.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void getNetworkOperator(SystemInfoActivity systemInfoActivity, TextView networkOperator) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // Without the permission the subscription list cannot be read, and the view stays empty.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
        // No active SIM yields a null list
        if (subscription == null) {
            return;
        }
        for (int i = 0; i < subscription.size(); i++) {
            SubscriptionInfo info = subscription.get(i);
            networkOperator.setText(info.getNumber() + " | (" + info.getCarrierName() + ")");
        }

    }


    /**
     * Collects storage roots that are removable or listed in SECONDARY_STORAGE. From KitKat on, it
     * takes each app-specific external files directory and cuts it at "/Android" to get the root.
     * Before KitKat, it splits the environment variable instead.
     */
    public static String[] getStorageDirectories() {
        String[] storageDirectories = new String[0];
        // Final set of paths
        final Set<String> rv = new HashSet<>();
        // May be null, which is why both branches check it before use.
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Where we store list of directories found
                final List<String> keysValuesStr = new ArrayList<>();

                // Derive the storage roots from the application specific external directories
                for (final File file : activityContext.getApplicationContext().getExternalFilesDirs(null)) {
                    final String applicationSpecificAbsolutePath = file.getPath();
                    // Strip the "/Android/..." part to get the storage root
                    String storageDirectoryPath = applicationSpecificAbsolutePath.split("/Android")[0];
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file))
                            ||
                            (rawSecondaryStoragesStr != null && rawSecondaryStoragesStr.contains(storageDirectoryPath))) {
                        keysValuesStr.add(storageDirectoryPath);
                    }
                }
                // Converted only after the loop finishes, so an exception inside the loop returns
                // the initial empty array.
                storageDirectories = keysValuesStr.toArray(new String[]{});
            } else {
                if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                    // rawSecondaryStoragesStr holds a list of directories separated by the path separator
                    final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                    // The HashSet drops duplicates and does not keep the variable's order, so
                    // index 0 is not necessarily the first path listed.
                    Collections.addAll(rv, rawSecondaryStorages);
                }
                storageDirectories = rv.toArray(new String[rv.size()]);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
        return storageDirectories;
    }

    /**
     * Shows the full-screen feature info layout. Both ways of closing it store the fixed key value
     * with commit(), which writes synchronously before the dialog is dismissed.
     */
    private void showFeatureDetailDialog() {
        final Dialog dialog = new Dialog(SystemInfoActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.systeminformation_info);
        ImageView cancel = (ImageView) dialog.findViewById(R.id.imgv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedpreferencesuserdetails = getSharedPreferences(FEATURE_INFO, preferenceMode);
                SharedPreferences.Editor editor = sharedpreferencesuserdetails.edit();
                editor.putString("infodialog_sys_info", "04-04-1990");
                editor.commit();
                dialog.dismiss();
            }
        });

        // Returns true for every key, so no key reaches the dialog's default handling. The back
        // key saves and dismisses only when it is released.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SharedPreferences sharedpreferencesuserdetails = getSharedPreferences(FEATURE_INFO, preferenceMode);
                    SharedPreferences.Editor editor = sharedpreferencesuserdetails.edit();
                    editor.putString("infodialog_sys_info", "04-04-1990");
                    editor.commit();

                    arg0.dismiss();
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Joins the Build manufacturer and model with two spaces between them.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + "  " + model;
    }

    /**
     * Maps getNetworkType() to a generation label. Types not listed, such as NETWORK_TYPE_UNKNOWN
     * or NETWORK_TYPE_GSM, fall through to "Unknown".
     */
    public String getNetworkClass(Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(TELEPHONY_SERVICE);
        int networkType;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // No phone state permission: network type unavailable
            return null;
        }
        networkType = mTelephonyManager.getNetworkType();
        switch (networkType) {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                return "2G";
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return "3G";
            case NETWORK_TYPE_LTE:
                return "4G";
            case NETWORK_TYPE_NR:
                return "5G";
            default:
                return "Unknown";
        }
    }



}
