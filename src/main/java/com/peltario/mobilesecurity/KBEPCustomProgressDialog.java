/*
 * Static helpers for one app-wide progress dialog and a network check. showProgressBar builds a
 * new untitled dialog with the message and no background dim and stores it in the shared static
 * field; dismissProgressBar dismisses whichever dialog that field last received.
 */
package com.peltario.mobilesecurity;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class KBEPCustomProgressDialog {

    public static Dialog progressDialog = null;

    public static void showProgressBar(Context context, String strMessage, boolean cancelable){
        // Replaces the static reference without dismissing an earlier dialog, so only the most
        // recent one is reachable through dismissProgressBar.
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(cancelable);
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_progress_dialog, null);
        TextView txtMessage = (TextView) layout.findViewById(R.id.txtProgressMessage);
        txtMessage.setText(strMessage);
        progressDialog.setContentView(layout);
        progressDialog.show();
    }

    public static void dismissProgressBar(){
        // Null until the first showProgressBar call, so dismissing before any show does nothing.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * True only when an active network exists and reports both available and connected; no active
     * network gives false.
     */
    public static boolean isInternetAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if(activeNetwork != null) {
            isConnected = activeNetwork.isAvailable();
            if(!activeNetwork.isConnected()) {
                isConnected = false;
            }
        }

        if(!isConnected)
            return false;
        else
            return true;
    }
}
