/*
 * Wraps a usage presenter so callers can chain fetchFor(range), which forwards the range to
 * loadUsageData or throws IllegalStateException when no presenter was supplied.
 */
package com.peltario.mobilesecurity.appsusage;

public class UsageGenerator {
    private UsageContracts.Presenter mPresenter;

    UsageGenerator(UsageContracts.Presenter presenter) {
        this.mPresenter = presenter;
    }

    public void fetchFor(int range) {
        if (mPresenter != null) {
            mPresenter.loadUsageData(range);
        } else {
            throw new IllegalStateException("Your view must implement UsageContract.View");
        }
    }
}
