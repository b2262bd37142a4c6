/*
 * Holds one row of the app manager. Every value is set once in the constructor and then only read
 * through getters. The text fields are shown as given. app_size keeps the APK size in KB as a
 * number next to the appSize text, so a list can be sorted by size without parsing text.
 */
package com.peltario.mobilesecurity.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the app manager: icon, package, label, size, install date and data size texts, and the
 * APK size in KB used for sorting.
 */
public class AppDataModelManager {

    private Drawable imagename;
    private String packageName;
    private String appName;
    private String appSize;
    private String installDate;
    private String dataSize;
    /**
     * Sort on this rather than appSize: a text comparison puts "10 KB" before "9 KB".
     */
    private double app_size;

    public AppDataModelManager(Drawable imagename, String packageName, String appName, String appSize,
                               String installDate, String dataSize, double app_size) {
        this.imagename = imagename;
        this.packageName = packageName;
        this.appName = appName;
        this.appSize = appSize;
        this.installDate = installDate;
        this.dataSize = dataSize;
        this.app_size = app_size;
    }

    public Drawable getImagename() {
        return imagename;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getInstallDate() {
        return installDate;
    }

    public String getDataSize() {
        return dataSize;
    }

    public double getApp_size() {
        return app_size;
    }
}
