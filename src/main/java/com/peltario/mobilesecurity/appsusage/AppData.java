package com.peltario.mobilesecurity.appsusage;

/** One app's usage in a range, or one usage event of a timeline. */
public class AppData {
    public String mName;
    public String mPackageName;
    public long mEventTime;
    public long mUsageTime;
    public int mEventType;
    public boolean mIsSystem;
    public int mCount;

    public AppData copy() {
        AppData appData = new AppData();
        appData.mName = mName;
        appData.mPackageName = mPackageName;
        appData.mEventTime = mEventTime;
        appData.mUsageTime = mUsageTime;
        appData.mEventType = mEventType;
        appData.mIsSystem = mIsSystem;
        appData.mCount = mCount;
        return appData;
    }
}
