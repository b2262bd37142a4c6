/*
 * Broadcast receiver that launches FullSplashScreenActivity whenever it receives a broadcast;
 * which alarms or intents reach it is registered outside this class.
 */
package com.peltario.mobilesecurity.myaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peltario.mobilesecurity.activity.FullSplashScreenActivity;

public class MyAlarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("Loghgh", "Alarm Started");
        try
        {
            Intent intent1 = new Intent(context, FullSplashScreenActivity.class);
            // A receiver's context is not an activity, so starting one needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
        catch(Exception e)
        {

        }
    }
}
