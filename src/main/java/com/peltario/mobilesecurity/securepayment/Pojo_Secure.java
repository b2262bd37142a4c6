/*
 * Plain holder for one app entry: an icon, a display name, a size text and a package name, all
 * filled through setters. The app list adapter reads the name and icon for display and the package
 * name to launch the app.
 */
package com.peltario.mobilesecurity.securepayment;

import android.graphics.drawable.Drawable;

public class Pojo_Secure
{

    private Drawable Icon;
    private String Name;
    private String Size;
    private String PackageName;


    public Drawable getIcon()
    {
        return Icon;
    }
    public String getName() {
        return Name;
    }
    public String getPackageName() {
        return PackageName;
    }
    public String getSize() {
        return Size;
    }


    public void setIcon(Drawable icon) {
        Icon = icon;
    }
    public void setName(String name) {
        Name = name;
    }
    public void setPackageName(String packageName) {
        PackageName = packageName;
    }
    public void setSize(String size) {
        Size = size;
    }


}
