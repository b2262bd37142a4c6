/*
 * Two callbacks by which a view shows and hides its progress indicator.
 */
package com.peltario.mobilesecurity.appsusage;

public interface BaseView {
    void showProgress();

    void hideProgress();
}
