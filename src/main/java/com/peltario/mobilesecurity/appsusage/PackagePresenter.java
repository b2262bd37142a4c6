/*
 * Finds the usage data for one package. It first searches the list cached in UsageManager and
 * otherwise starts a background fetch with FetchAppUsageDelegate, whose result is cached before
 * the search. A matching entry is sent to the view along with the requested type.
 */
package com.peltario.mobilesecurity.appsusage;

import java.util.List;

public class PackagePresenter implements PackageContracts.Presenter {
    private final PackageContracts.View mView;

    public PackagePresenter(PackageContracts.View view) {
        mView = view;
    }

    @Override
    public void loadUsageForPackage(int type, String packageName) {
        FetchAppUsageDelegate delegate;
        if (UsageManager.getInstance() != null) {
            // With a non-empty cache the search is synchronous and returns before any delegate is
            // made. If no entry matches, progress is hidden and the view receives no data.
            if (UsageManager.getInstance().getAppUsageList() != null && UsageManager.getInstance().getAppUsageList().size() > 0) {
                mView.showProgress();
                for (AppData data : UsageManager.getInstance().getAppUsageList()) {
                    if (data.mPackageName.equals(packageName)) {
                        mView.getUsageForPackage(data, type);
                        mView.hideProgress();
                        return;
                    }
                }
                mView.hideProgress();
                return;
            } else {
                // Null or empty cache: the callback stores the fetched list and percent in
                // UsageManager, then reports the first entry whose package name matches.
                delegate = new FetchAppUsageDelegate(new FetchAppUsageDelegate.AppUsageCallback() {
                    @Override
                    public void onAppDataFetch(List<AppData> usages, long percent) {
                        UsageManager.getInstance().setAppUsageList(usages, percent);
                        for (AppData data : usages) {
                            if (data.mPackageName.equals(packageName)) {
                                mView.getUsageForPackage(data, type);
                                mView.hideProgress();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        mView.showProgress();
                    }
                });
            }
        } else {
            // Same callback as above, used when UsageManager has no instance.
            delegate = new FetchAppUsageDelegate(new FetchAppUsageDelegate.AppUsageCallback() {
                @Override
                public void onAppDataFetch(List<AppData> usages, long percent) {
                    UsageManager.getInstance().setAppUsageList(usages, percent);
                    for (AppData data : usages) {
                        if (data.mPackageName.equals(packageName)) {
                            mView.getUsageForPackage(data, type);
                            mView.hideProgress();
                            break;
                        }
                    }
                }

                @Override
                public void onPreExecute() {
                    mView.showProgress();
                }
            });
        }
        // Reached only on the two fetch paths, since the cached path always returns first; type is
        // passed on to the delegate.
        delegate.executeExecutor(type);

    }
}
