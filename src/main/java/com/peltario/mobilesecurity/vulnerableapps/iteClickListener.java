/*
 * Callback contract reporting a clicked app's package name and request code.
 */
package com.peltario.mobilesecurity.vulnerableapps;

public interface iteClickListener {
    void itemClicked(String packageName, int requestCode);
}
