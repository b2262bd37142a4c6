/*
 * Detects Home and Recents presses by listening for the system broadcast that closes system
 * dialogs and reading its reason extra. setOnHomePressedListener must run first, because it
 * creates the receiver and both startWatch and stopWatch do nothing until one exists. Calling
 * stopWatch without a matching startWatch makes unregisterReceiver throw IllegalArgumentException.
 */
package com.peltario.mobilesecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class KBHomeWatcher {
    private Context mContext;
    private IntentFilter mFilter;
    private KBOnHomePressedListener mListener;
    private InnerRecevier mRecevier;

    public KBHomeWatcher(Context context) {
        this.mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(KBOnHomePressedListener listener) {
        this.mListener = listener;
        mRecevier = new InnerRecevier();
    }

    public void startWatch() {
        if (mRecevier != null)
            mContext.registerReceiver(mRecevier, mFilter);
    }

    public void stopWatch() {
        if (mRecevier != null)
            mContext.unregisterReceiver(mRecevier);
    }

    class InnerRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    if (mListener != null) {
                        // The reason homekey maps to onHomePressed and recentapps to
                        // onHomeLongPressed; any other reason is ignored.
                        if (reason.equals("homekey"))
                            mListener.onHomePressed();
                        else if (reason.equals("recentapps"))
                            mListener.onHomeLongPressed();

                    }
                }
            }
        }
    }
}
