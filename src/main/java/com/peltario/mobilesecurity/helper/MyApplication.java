package com.peltario.mobilesecurity.helper;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The app's Application class; its TAG names the app in log lines. It hands WorkManager its
 * configuration, so WorkManager starts on first use (the dashboard schedules the install watch).
 */
public class MyApplication extends Application implements Configuration.Provider {

    public static final String TAG = MyApplication.class.getSimpleName();

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
