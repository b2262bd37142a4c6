/*
 * Mutable holder pairing an SMS message with a timeout flag; until the setters run, the message is
 * null and the flag is false.
 */
package com.peltario.mobilesecurity.activity;

public class SmsRetrievedEvent {
    private String smsMessage;
    private boolean timeout;

    public String getSmsMessage() {
        return smsMessage;
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setSmsMessage(String smsMessage) {
        this.smsMessage = smsMessage;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

}
