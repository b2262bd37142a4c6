/*
 * Runs DataManager.getApps for one range on the AsyncTask thread pool and hands the list plus the
 * sum of every app's usage time to an AppUsageCallback. The callback's onPreExecute runs before
 * the work and onAppDataFetch after it, both on the main thread.
 */
package com.peltario.mobilesecurity.appsusage;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

/** Fetches the usage list of a range (Duration) off the main thread. */
public class FetchAppUsageDelegate extends AsyncTask<Integer, Void, List<AppData>> {
    private final AppUsageCallback mCallback;
    private final WeakReference<Context> mContext;
    private long mTotalUsage;

    public FetchAppUsageDelegate(AppUsageCallback callback) {
        mCallback = callback;
        // The context comes from BotMonitor at construction, so that provider must already be
        // created.
        mContext = new WeakReference<>(BotMonitor.getMonitorContext());
    }

    public void executeExecutor(int range) {
        // The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
        // queueing behind them.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, range);
    }

    @Override
    protected void onPreExecute() {
        mCallback.onPreExecute();
    }

    @Override
    protected List<AppData> doInBackground(Integer... range) {
        List<AppData> apps = DataManager.getInstance().getApps(mContext.get(), range[0]);
        for (AppData app : apps) {
            // The total is built on the worker thread and read in onPostExecute; an AsyncTask runs
            // once, so the sum starts from zero.
            mTotalUsage += app.mUsageTime;
        }
        return apps;
    }

    @Override
    protected void onPostExecute(List<AppData> apps) {
        mCallback.onAppDataFetch(apps, mTotalUsage);
    }

    public interface AppUsageCallback {
        void onAppDataFetch(List<AppData> usages, long totalUsage);

        void onPreExecute();
    }
}
