/*
 * Holds an app's icon drawable and name for display, with a no-argument constructor and setters or
 * a constructor that sets both.
 */
package com.peltario.mobilesecurity.adapter;

import android.graphics.drawable.Drawable;

public class PermissionAppDataModel {


    private Drawable imageneme;
    private String appName;

    public String getAppName() {
        return appName;
    }
    public Drawable getImageneme() {
        return imageneme;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setImageneme(Drawable imageneme) {
        this.imageneme = imageneme;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public PermissionAppDataModel(){
        super();
    }

    public PermissionAppDataModel(Drawable imageneme, String appName){
        super();
        this.imageneme= imageneme;
        this.appName=appName;
    }
    }
