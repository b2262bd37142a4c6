/*
 * Loads one app's usage timeline off the main thread and returns it grouped in threes.
 * doInBackground asks DataManager for the timeline of the package in the first parameter over the
 * stored period code. It drops events of type 7 and 0 and puts a copy with type -1 before each
 * type-2 event. onPostExecute then passes the partitioned list to the callback on the UI thread.
 */
package com.peltario.mobilesecurity.appsusage;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FetchPackageTimelineDelegate extends AsyncTask<String, Void, List<List<TimeLine>>> {
    private WeakReference<Context> mContext;
    private OnTimeLineCallback mCallback;
    private int duration;

    public FetchPackageTimelineDelegate(OnTimeLineCallback callback, int days) {
        this.mContext = new WeakReference<>(BotMonitor.getMonitorContext());
        this.mCallback = callback;
        this.duration = days;
    }

    @Override
    protected List<List<TimeLine>> doInBackground(String... params) {
        List<TimeLine> timeLineList = DataManager.getInstance()
                .getTargetAppTimeline(this.mContext.get(), params[0], this.duration);

        // Raw list: holds both TimeLine entries and the AppData copies inserted below
        List finalList = new ArrayList<>();

        for (TimeLine timeLine : timeLineList) {
            if ((timeLine.mEventType == 7) || (timeLine.mEventType == 0)) {
                continue;
            }

            if (timeLine.mEventType == 2) {
                AppData appData = timeLine.copy();
                appData.mEventType = -1;
                finalList.add(appData);
            }

            finalList.add(timeLine);


        }
        // Lists.partition gives consecutive sublists of size 3, with the last one possibly
        // shorter; for example, 7 items give sizes 3, 3 and 1.
        return Lists.partition(finalList, 3);
    }

    @Override
    protected void onPostExecute(List<List<TimeLine>> timeLineList) {
        mCallback.onTimeLineFetched(timeLineList);
    }

    public interface OnTimeLineCallback {
        void onTimeLineFetched(List<List<TimeLine>> timeLineList);
    }
}
