/*
 * Builds a package timeline in the background. generateTimeline shows progress and runs
 * FetchPackageTimelineDelegate on AsyncTask's shared thread pool with the package name. Its
 * callback hands the result to the view before hiding progress.
 */
package com.peltario.mobilesecurity.appsusage;

import android.os.AsyncTask;

import java.util.List;

public class TimelinePresenter implements TimelineContracts.Presenter{
    private TimelineContracts.View mView;

    public TimelinePresenter(TimelineContracts.View view) {
        mView = view;
    }

    private void deliverTimeline(List<List<TimeLine>> timeLineSequence) {
        mView.onTimelineGenerated(timeLineSequence);
        mView.hideProgress();
    }

    @Override
    public void generateTimeline(int type, String appPackage) {
        mView.showProgress();
        new FetchPackageTimelineDelegate((timeLineSequence) -> deliverTimeline(timeLineSequence), type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appPackage);
    }
}
