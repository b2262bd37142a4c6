/*
 * Holds one app row for the list adapter: an icon drawable, an app name, a single permission
 * string and an array of permission strings. The three-argument constructor leaves the array null.
 * The no-argument constructor leaves every field null until the setters are called.
 */
package com.peltario.mobilesecurity.adapter;

import android.graphics.drawable.Drawable;

public class AppDataModel {
    private Drawable imageneme;
    private String appName;
    private String permissionName;
    /**
     * The adapter's bind loop reads this array and needs it to be non-null.
     */
    private String[] permissionList;

    public AppDataModel() {

    }

    public AppDataModel(Drawable imageneme, String appName, String permissionName) {
        this.imageneme = imageneme;
        this.appName = appName;
        this.permissionName = permissionName;
    }

    public AppDataModel(Drawable imageneme, String appName, String permissionName, String[] permissionList) {
        this.imageneme = imageneme;
        this.appName = appName;
        this.permissionName = permissionName;
        // Stores the caller's array reference; no copy is made.
        this.permissionList = permissionList;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getImageneme() {
        return imageneme;
    }

    public String[] getPermissionList() {
        return permissionList;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setImageneme(Drawable imageneme) {
        this.imageneme = imageneme;
    }

    public void setPermissionList(String[] permissionList) {
        this.permissionList = permissionList;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }
}
