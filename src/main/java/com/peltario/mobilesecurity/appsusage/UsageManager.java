/*
 * Holds the most recent usage list in one shared instance created on first use.
 */
package com.peltario.mobilesecurity.appsusage;

import java.util.List;

/** The last usage list fetched. */
public class UsageManager {
    private static UsageManager mInstance;
    private List<AppData> mAppUsageList;

    public static synchronized UsageManager getInstance() {
        if (mInstance == null) {
            mInstance = new UsageManager();
        }
        return mInstance;
    }

    public void setAppUsageList(List<AppData> list, long totalUsage) {
        // Only the list reference is stored, not a copy; totalUsage is not kept.
        mAppUsageList = list;
    }

    public List<AppData> getAppUsageList() {
        return mAppUsageList;
    }
}
