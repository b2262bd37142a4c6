/*
 * Turns the SMS Retriever broadcast into a SmsRetrievedEvent on the default EventBus, which
 * delivers it to any registered subscriber. A success carries the message text, and a timeout sets
 * the event's timeout flag instead.
 */
package com.peltario.mobilesecurity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the SMS Retriever's broadcast and posts it to FreeTrialRegWizard as a SmsRetrievedEvent.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the retriever's action is handled; any other intent is ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            SmsRetrievedEvent event = new SmsRetrievedEvent();
            // Only SUCCESS and TIMEOUT post an event. Any other status code posts nothing, so
            // subscribers hear of neither.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    event.setSmsMessage(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                    EventBus.getDefault().post(event);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    event.setTimeout(true);
                    EventBus.getDefault().post(event);
                    break;
            }
        }
    }
}
