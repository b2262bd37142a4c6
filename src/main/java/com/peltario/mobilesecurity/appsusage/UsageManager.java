package com.peltario.mobilesecurity.appsusage;

import java.util.List;

/** The last usage list fetched and its total time. */
public class UsageManager {
    private static UsageManager mInstance;
    private List<AppData> mAppUsageList;
    private long mTotalUsage;

    public static synchronized UsageManager getInstance() {
        if (mInstance == null) {
            mInstance = new UsageManager();
        }
        return mInstance;
    }

    public void setAppUsageList(List<AppData> list, long totalUsage) {
        mAppUsageList = list;
        mTotalUsage = totalUsage;
    }

    public List<AppData> getAppUsageList() {
        return mAppUsageList;
    }
}
