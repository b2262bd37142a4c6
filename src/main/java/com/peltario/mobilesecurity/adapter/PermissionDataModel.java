package com.peltario.mobilesecurity.adapter;

import java.util.ArrayList;

/**
 * One permission group row: its icon, name, "N Apps used" text and the labels of those apps.
 */
public class PermissionDataModel {
    private int imageResource;
    private String permissionName;
    private String appCount;
    private ArrayList<String> appList;

    public PermissionDataModel(int imageResource, String permissionName, String appCount, ArrayList<String> appList) {
        this.imageResource = imageResource;
        this.permissionName = permissionName;
        this.appCount = appCount;
        this.appList = appList;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public String getAppCount() {
        return appCount;
    }

    public ArrayList<String> getAppList() {
        return appList;
    }
}
