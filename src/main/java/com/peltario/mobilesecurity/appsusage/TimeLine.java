/*
 * AppData extended with a foreground usage time; copy builds a new TimeLine, assigns it the listed
 * fields including mUsageForegroundTime, and returns it typed as TimeLine.
 */
package com.peltario.mobilesecurity.appsusage;

public class TimeLine extends AppData{

    public long mUsageForegroundTime;
    @Override
    public TimeLine copy() {
        TimeLine timeLine = new TimeLine();
        timeLine.mName = mName;
        timeLine.mPackageName = mPackageName;
        timeLine.mEventTime = mEventTime;
        timeLine.mUsageTime = mUsageTime;
        timeLine.mEventType = mEventType;
        timeLine.mIsSystem = mIsSystem;
        timeLine.mCount = mCount;
        timeLine.mUsageForegroundTime = mUsageForegroundTime;
        return timeLine;
    }

}
