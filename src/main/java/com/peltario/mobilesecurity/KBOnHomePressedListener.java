/*
 * Callbacks from KBHomeWatcher for a Home press and a Recents press respectively.
 */
package com.peltario.mobilesecurity;

public interface KBOnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
