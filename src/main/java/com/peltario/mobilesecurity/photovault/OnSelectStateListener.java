/*
 * Callback reporting a new selected state together with its item.
 */
package com.peltario.mobilesecurity.photovault;

public interface OnSelectStateListener<T> {
    void OnSelectStateChanged(boolean state, T file);
}
