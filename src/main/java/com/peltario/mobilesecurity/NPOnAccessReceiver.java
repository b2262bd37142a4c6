/*
 * On each broadcast it stores the intent's data string in MainActivity.strPackToScn and, unless
 * that string contains a fixed substring, posts a notification and starts the NPFastScan activity;
 * when it does contain it, the shared field is reset to "#". notificationText and context are set
 * in onReceive before showNotification reads them.
 */
package com.peltario.mobilesecurity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NPOnAccessReceiver extends BroadcastReceiver {
    String notificationText;

    Context context;

    /**
     * A fixed id, so each new notification from this receiver replaces the previous one instead of
     * stacking.
     */
    public static int NOTIFICATION_ID = 251282;

    private void showNotification() {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens NPFastScan through the immutable PendingIntent set as
        // contentIntent.
        Notification notification = new Notification(R.drawable.basic_version_logo, notificationText,
                System.currentTimeMillis());

        Intent intent = new Intent(context, NPFastScan.class);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = activityIntent;
        nManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onReceive(Context context1, Intent intent) {
        Log.i("Chk :",intent.getAction());
        Log.i("AppScan",intent.getDataString());
        notificationText ="Krypton Scanning :"+intent.getDataString();
        MainActivity.strPackToScn=intent.getDataString();
        // getDataString may be null, and then this contains call throws NullPointerException.
        if(!MainActivity.strPackToScn.contains("krypton")){
            // Must be stored before showNotification, which reads the field rather than a
            // parameter.
            this.context = context1;
            showNotification();
            Intent serviceIntent = new Intent(context1, NPFastScan.class);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one from it.
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context1.startActivity(serviceIntent);
        }else{
            MainActivity.strPackToScn="#";
        }

    }

}
