/*
 * Helps the vulnerable-apps screen: counts non-system apps that were installed through the package
 * installer rather than by a listed installer, formats today's date, and sorts app entries by
 * name. getBadgeValue clears and rebuilds suspiciousPackages and badgeCount on every call, so both
 * fields reflect only the latest scan. sortByName reorders the list it is given in place.
 */
package com.peltario.mobilesecurity.vulnerableapps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Extra_Classes {
    Context context;
    ArrayList<String> suspiciousPackages = new ArrayList<>();
    /**
     * MATCH_UNINSTALLED_PACKAGES also returns apps that were uninstalled but kept their data.
     */
    int appFlags = PackageManager.GET_META_DATA |
            PackageManager.GET_SHARED_LIBRARY_FILES |
            PackageManager.MATCH_UNINSTALLED_PACKAGES;
    int badgeCount = 0;
    /**
     * Packages named here are never counted, whatever installed them.
     */
    String[] excludedPackages = {"com.npav.pretms","com.npav.tms","com.peltario.mobilesecurity"};
    /**
     * Apps whose installer is any of these are skipped before the exclusion check.
     */
    String[] trustedInstallers = {"com.android.vending","com.xiaomi.mipicks","android"};


    public Extra_Classes(Context context){
        this.context=context;
    }

    public int getBadgeValue() {

        suspiciousPackages.clear();
        badgeCount = 0;

        PackageManager manager = context.getPackageManager();

       List<ApplicationInfo> list = manager.getInstalledApplications(appFlags);
       for (ApplicationInfo item : list) {
            // Prefixing "" turns a null installer into the text "null", which matches no listed
            // installer and not the package installer, so such an app is never counted.
            String installer = "" + manager.getInstallerPackageName(item.packageName);

            try {
                ApplicationInfo myInfo = manager.getApplicationInfo(context.getPackageName(), 0);

                // Check for System Signed App
                int flags = item.flags; // get application flags
                // Masking keeps only the FLAG_SYSTEM bit; system apps land in the empty branch and
                // are skipped.
                flags = flags & ApplicationInfo.FLAG_SYSTEM; // mask out all flags but one
                if (flags == ApplicationInfo.FLAG_SYSTEM) {

                }else {
                    if(!Arrays.asList(trustedInstallers).contains(installer)){
                        try {
                            // Skip packages on the excluded list
                            if(!Arrays.asList(excludedPackages).contains(item.packageName)){
                                // Only apps whose installer equals this package name, ignoring
                                // case, are added.
                                if (installer.equalsIgnoreCase("com.google.android.packageinstaller")){
                                    suspiciousPackages.add(item.packageName);
                                    // badgeCount is a field that is only set when a match is
                                    // found. It is reset to zero at the start of each call, so
                                    // with no matches it stays zero.
                                    badgeCount=suspiciousPackages.size();

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return badgeCount;
    }

    /**
     * Returns today in the default time zone as two-digit day, two-digit month and four-digit
     * year, separated by dashes.
     */
    public String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDate = df.format(new Date());
        return currentDate;
    }

    /**
     * Sorts by name ascending, ignoring case, in place, and returns the same list. Each outer pass
     * swaps a smaller name into slot j. Example: [b, C, a] becomes [a, C, b] after j = 0, then [a,
     * b, C] after j = 1.
     */
    public ArrayList<Pojo_AppsDetail> sortByName(ArrayList<Pojo_AppsDetail> detailArrayList) {
        for (int j = 0; j < detailArrayList.size(); j++) {
            String name1 = (detailArrayList.get(j).getName());
            for (int k = j + 1; k < detailArrayList.size(); k++) {
                String name = detailArrayList.get(k).getName();
                if (name1.compareToIgnoreCase(name) > 0) {
                    Pojo_AppsDetail pojo_appsDetail1 = detailArrayList.get(j);
                    detailArrayList.set(j, detailArrayList.get(k));
                    detailArrayList.set(k, pojo_appsDetail1);
                    // name1 is refreshed after a swap so later comparisons in this pass use the
                    // new holder of slot j.
                    name1 = detailArrayList.get(j).getName();
                }
            }
        }
        return detailArrayList;
    }

}
