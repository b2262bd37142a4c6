/*
 * Bridges the usage view and a background app-usage fetch. loadUsageData starts a
 * FetchAppUsageDelegate with the given executor value, which shows progress before the fetch. On
 * completion it stores the list and total in the UsageManager singleton, then hands them and the
 * executor value to the view and hides progress.
 */
package com.peltario.mobilesecurity.appsusage;

import java.util.List;

public class UsagePresenter implements UsageContracts.Presenter {

    private final UsageContracts.View mView;

    public UsagePresenter(UsageContracts.View usageView) {
        mView = usageView;
    }


    @Override
    public void loadUsageData(final int executor) {
        new FetchAppUsageDelegate(new FetchAppUsageDelegate.AppUsageCallback() {
            @Override
            public void onAppDataFetch(List<AppData> list, long totalUsage) {
                UsageManager.getInstance().setAppUsageList(list, totalUsage);
                mView.getUsageData(list, totalUsage, executor);
                mView.hideProgress();
            }

            @Override
            public void onPreExecute() {
                mView.showProgress();
            }
        }).executeExecutor(executor);
    }
}
