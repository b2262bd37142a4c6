/*
 * Finds installed apps that are not system apps, were installed by the Play Store and appear in a
 * fixed list of payment package names, and builds a Pojo_Secure for each with its label, icon,
 * package name and APK size. getBadgeValue drives the scan and calls the static getApkSize for
 * each match, using the Context taken from whichever activity built the instance.
 */
package com.peltario.mobilesecurity.securepayment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurePayExtra_Classes {


    ArrayList<String> matchedPackageNames = new ArrayList<>();
    Context context;
    /**
     * Result list returned by getBadgeValue; it is never cleared, so a second call on the same
     * instance appends to the entries of the first.
     */
    ArrayList<Pojo_Secure> secureApps= new ArrayList<>();
    /**
     * Passed unchanged as the flags argument of getInstalledApplications.
     */
    int installedAppFlags = 9344;
    /**
     * Matched with exact, case-sensitive equality, so repeated entries do not change the result.
     */
    String[] knownPaymentPackages = {"com.phonepe.app","com.google.android.apps.nbu.paisa.user","net.one97.paytm","in.org.npci.upiapp","com.mobikwik_new","com.paypal.android.p2pmobile",
    "com.mobikwik_new","com.paytm.business","com.myairtelapp","com.freecharge.android","com.bharatpe.app","in.amazon.mShop.android.shopping","com.sbi.upi","com.enstage.wibmo.hdfc",
    "com.paytmmoney","com.snapwork.hdfc","com.paypal.android.p2pmobile","com.phonepe.app.business","com.freecharge.business"};

    public SecurePayExtra_Classes(MainActivitySecurePay mainActivitySecurePay) {
        this.context = mainActivitySecurePay;
    }

    public SecurePayExtra_Classes( SecureAppList_Activity secureAppList_activity) {
        this.context = secureAppList_activity;
    }


    /**
     * Reports the size of the app's base APK file in mebibytes, with at least two integer digits
     * and two decimals; for example 5,242,880 bytes gives 5.0, formatted as "05.00 MB". It throws
     * NameNotFoundException if the package is not installed.
     */
    public static String getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        File file = new File(context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir);
        double sizeBytes = file.length();
        DecimalFormat decimalFormat= new DecimalFormat("00.00");
        return decimalFormat.format(sizeBytes/(1024d*1024)) + " MB";

    }

    public  ArrayList<Pojo_Secure>  getBadgeValue() {
        matchedPackageNames.clear();
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(installedAppFlags);
        for (ApplicationInfo packageInfo : packages) {
            PackageManager pm = context.getPackageManager();
            try {
                // FLAG_SYSTEM is bit value 1, so this test passes only for apps without the system
                // flag.
                if ((packageInfo.flags & packageInfo.FLAG_SYSTEM) != 1) {
                    if ("com.android.vending".equals(pm.getInstallerPackageName(packageInfo.packageName))) {
                        // If the package is from PlayStore

                        if (Arrays.asList(knownPaymentPackages).contains(packageInfo.packageName)) {


                            // The name is recorded before the label, icon and size lookups, so if
                            // one of them throws, the name stays here but no Pojo_Secure is added.
                            matchedPackageNames.add(packageInfo.packageName);
                            int flag = matchedPackageNames.size();

                            Pojo_Secure secure= new Pojo_Secure();
                            String appname =  String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(
                                    packageInfo.packageName, PackageManager.GET_META_DATA)));
                            Drawable drawable = context.getPackageManager().getApplicationIcon(packageInfo.packageName);
                            secure.setName(appname);
                            secure.setIcon(drawable);
                            secure.setPackageName(packageInfo.packageName);

                            //app size
                            String size =getApkSize(this.context,packageInfo.packageName);
                            secure.setSize(size);

                            secureApps.add(secure);
                        }
                        // Logs every Play Store installed non-system app, matched or not.
                        Log.d("TAG123", packageInfo.packageName);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that disappears during the scan is skipped and the loop goes on.
                e.printStackTrace();
            }
        }

        return secureApps;
    }


}
