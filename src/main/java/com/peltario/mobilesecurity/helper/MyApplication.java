package com.peltario.mobilesecurity.helper;

import android.app.Application;

/**
 * The app's Application class; its TAG names the app in log lines.
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();
}
