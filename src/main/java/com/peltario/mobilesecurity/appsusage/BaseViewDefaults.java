package com.peltario.mobilesecurity.appsusage;

/**
 * Default implementations for {@link BaseView} methods.
 *
 */
public final class BaseViewDefaults {

    public static void showProgress(BaseView baseView) {

    }

    public static void hideProgress(BaseView baseView) {

    }
}
