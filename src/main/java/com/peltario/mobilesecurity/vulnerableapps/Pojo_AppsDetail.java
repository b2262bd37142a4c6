/*
 * Plain holder for one installed app's id, display name, package name, size text, installer
 * package and icon, filled through setters. Adapter_AppDetails reads the name, package, size and
 * icon for each row, and Extra_Classes.sortByName orders entries by name.
 */
package com.peltario.mobilesecurity.vulnerableapps;

import android.graphics.drawable.Drawable;

public class Pojo_AppsDetail {
    private int Id;
    private String Name, PackageName, Size,packageInstaller;
    private Drawable Icon;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public Drawable getIcon() {
        return Icon;
    }

    public void setIcon(Drawable icon) {
        Icon = icon;
    }

    public String getPackageInstaller() {
        return packageInstaller;
    }

    public void setPackageInstaller(String packageInstaller) {
        this.packageInstaller = packageInstaller;
    }
}
