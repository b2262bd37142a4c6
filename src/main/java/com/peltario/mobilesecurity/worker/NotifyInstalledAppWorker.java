/*
 * Runs as a WorkManager task that makes sure MyService is running. Each run checks MyService's
 * static running flag and, when it is false, sends a start request for the service using the
 * context kept from the constructor. Any exception raised along the way marks the run as failed;
 * otherwise it succeeds.
 */
package com.peltario.mobilesecurity.worker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.peltario.mobilesecurity.installappscan.InstalledAppListenerReceiver;
import com.peltario.mobilesecurity.installappscan.MyService;

public class NotifyInstalledAppWorker extends Worker {
    private Context context;
    private String  TAG = "MyService";
    public static boolean isServiceRunning = false;
    private String CHANNEL_ID = "NOTIFICATION_CHANNEL";
    private InstalledAppListenerReceiver myReceiver;
    public NotifyInstalledAppWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Kept so doWork can build the service intent and call startService with it.
        this.context = context;
        Log.e("Inside","NotifyInstalledAppWorker costructor");
    }
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try{
            Log.e("Inside","NotifyInstalledAppWorker doWork()");
            // Reads MyService's own static flag, not this class's isServiceRunning field, so it
            // reflects only that service's state.
            if(!MyService.isServiceRunning) {
                Log.e("Inside", "!MyService.isServiceRunning");
                Intent serviceIntent = new Intent(context, MyService.class);
                // startService may throw when the app is in the background on newer Android
                // versions; the catch below logs it and reports the run as failed.
                context.startService(serviceIntent);
                Log.e("Inside", "!MyService.isServiceRunning after context.startService(serviceIntent);");
            }
        }catch (Exception e){
            e.printStackTrace();
            return Result.failure();
        }
        // Success covers both the already-running case and a start request that did not throw; it
        // does not confirm the service actually started.
        return Result.success();
    }
    @Override
    public void onStopped() {
        super.onStopped();
    }
}
