/*
 * On any broadcast, sets MainActivity.strPackToScn to a fixed schedule tag and starts the
 * NPFastScan activity in a new task. The tag is written before the start, so it is already in
 * place when NPFastScan starts.
 */
package com.peltario.mobilesecurity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import junit.framework.Test;

public class NPOnChkDatabase extends BroadcastReceiver {
    String notificationText;

    Context context;

    /**
     * Differs from the id in NPOnAccessReceiver, so notifications from the two receivers would not
     * replace each other.
     */
    public static int NOTIFICATION_ID = 251281;

    /**
     * Posts a notification with the stored text; context must be set before the call.
     */
    private void showNotification() {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.basic_version_logo, notificationText,
                System.currentTimeMillis());

        Intent intent = new Intent(context, Test.class);
        PendingIntent activityIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        nManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onReceive(Context context1, Intent intent) {
        notificationText ="Scanner Schedule";

         this.context = context1;
        MainActivity.strPackToScn="StartScheduleYP:";
        Intent serviceIntent = new Intent(context1, NPFastScan.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed because context1 is a receiver's context, not an activity.
        context1.startActivity(serviceIntent);
    }

}
