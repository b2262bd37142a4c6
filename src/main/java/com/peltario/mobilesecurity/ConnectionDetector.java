package com.peltario.mobilesecurity;

import android.content.Context;

/**
 * Tells whether the device has a usable network connection, as the screens check before they call
 * a server.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return KBEPCustomProgressDialog.isInternetAvailable(context);
    }
}
