/*
 * Plain holder for one installed app's label, package name, version name and code, and icon; each
 * field stays null or zero until its setter is called.
 */
package com.peltario.mobilesecurity.database.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the scan screens list it.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
