/*
 * Checks the user's scan schedule each time the service is started, and when a scan is due either
 * posts a notification that opens AvScannerActivity (Android 10 and later) or starts that activity
 * directly (Android 9 and earlier). The schedule comes from SharedPref. The value "Daily" fires on
 * every start, and any other value fires only when today matches the stored day of the week. After
 * that check, and whatever its outcome, the service downloads a malware list from a web API on a
 * background thread and inserts each entry into SQLiteDb. The database field is set in
 * onStartCommand and later read by the network callback.
 */
package com.peltario.mobilesecurity.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.avscanner.AvScannerActivity;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.vulnerableapps.SharedPref;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanService extends Service {

    /**
     * Reassigned on every onStartCommand. The asynchronous response callback in getAllMalWare
     * reads it later, so it writes through the instance from the most recent start.
     */
    SQLiteDb database;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Log777","inside onBind ScanService");
        // Returning null means clients cannot bind. The service is only used in started form.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Log777","Inside onStartCommand");
        database = new SQLiteDb(getApplicationContext());
        SharedPref sharedPref = new SharedPref(this);
        // Custom layout used as the whole notification body in both notification branches below.
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.layout_schedule_notification);
        try {
            // SDK_INT above P means Android 10 and newer. Those versions get a notification, while
            // older ones get a direct activity launch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ){
                // Any value other than exactly "Daily" falls to the weekly branch. If this throws,
                // the catch below logs it, and the malware download still runs.
                if (sharedPref.getScanDailyWeekly().equals("Daily")) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "777")
                            .setSmallIcon(R.drawable.basic_version_logo)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContent(notificationLayout);
                    mBuilder.setAutoCancel(true);
                    Intent intent2 = new Intent(this, AvScannerActivity.class);
                    // Tapping the notification opens AvScannerActivity. Unlike the direct-launch
                    // branches, this intent carries no "imFrom" extra.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
                    mBuilder.setContentIntent(pendingIntent);
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = mBuilder.build();
                    // Fixed id 0, so each new scan notification replaces the previous one instead
                    // of stacking.
                    mNotificationManager.notify(0, notification);
                }else {
                    // Weekly schedule: only notify on the configured day of the week
                    Calendar calendar2 = Calendar.getInstance();
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the stored day must use
                    // that numbering. For example, a stored "2" fires only on Mondays. A
                    // non-numeric value makes parseInt throw, and the catch below handles it.
                    if (calendar2.get(Calendar.DAY_OF_WEEK)!=Integer.parseInt(sharedPref.getScanDay())){
                        Log.d("Log777","ALARM : FALSE");
                    }else {
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "777")
                                .setSmallIcon(R.drawable.basic_version_logo)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContent(notificationLayout);
                        mBuilder.setAutoCancel(true);
                        Intent intent2 = new Intent(this, AvScannerActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
                        mBuilder.setContentIntent(pendingIntent);
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = mBuilder.build();
                        mNotificationManager.notify(0, notification);
                    }
                }
            }else{
                Log.d("Log777","else 80");
                if (sharedPref.getScanDailyWeekly().equals("Daily")) {
                    Log.d("Log777","Inside ELSE");
                    Intent intent1 = new Intent();
                    intent1.setClass(this, AvScannerActivity.class);
                    intent1.putExtra("imFrom","imFromNotification");
                    // A Service is not an Activity context, so starting an activity from it
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }else {
                    Log.d("Log777","else 88");
                    Calendar calendar2 = Calendar.getInstance();
                    if (calendar2.get(Calendar.DAY_OF_WEEK)!=Integer.parseInt(sharedPref.getScanDay())){
                        Log.d("Log777","ALARM : FALSE");
                    }else {
                        Log.d("Log777","ALARM : TRUE");
                        Intent intent1 = new Intent();
                        intent1.setClass(this, AvScannerActivity.class);
                        // The daily and weekly paths both add this extra, so the activity can tell
                        // a scheduled launch apart from an ordinary one.
                        intent1.putExtra("imFrom","imFromNotification");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    }
                }
            }
        }catch (Exception e){
            // Any failure in the schedule logic, such as a bad preference value, stops only the
            // notification or launch. Execution continues to the download below.
            Log.d("Log777",e.getMessage());
        }
        // Runs on every start, whether or not a scan was due today.
        getAllMalWare();
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. It may then
        // call onStartCommand again with a null intent, which this method does not read.
        return Service.START_STICKY;
    }
    /**
     * Starts a thread that only enqueues a GET request with AndroidNetworking. The library
     * delivers the result to the listener asynchronously, so this method returns immediately.
     */
    private void getAllMalWare(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AndroidNetworking.get("https://mobilemalware.example/api/getall")
                        .setTag("test")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Expected shape: a boolean "Status". If it is true, "Data" is
                                    // an array of objects with Mal_Type, Mal_Package and Mal_Hash.
                                    // If it is false, "Message" is present. A missing key throws
                                    // JSONException, which the outer catch logs.
                                    if (response.getBoolean("Status")){
                                        Log.d("LogSplash1",response.toString());
                                        JSONArray jsonArray = response.getJSONArray("Data");
                                        for (int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonObject= jsonArray.getJSONObject(i);
                                            // Only an SQLiteException on a single row is caught
                                            // here, so the loop goes on to the next entry. A
                                            // JSONException from a missing field escapes to the
                                            // outer catch and skips every remaining entry.
                                            try {
                                                // Every row downloaded here is stored with the fixed
                                                // source label "Lab".
                                                database.addLabMalware(jsonObject.getString("Mal_Type"), jsonObject.getString("Mal_Package"),jsonObject.getString("Mal_Hash"), "Lab");
                                            }catch (SQLiteException e){
                                                Log.d("LogSplash1",e.getMessage());
                                            }
                                        }
                                    }else {
                                        Log.d("LogSplash2",response.getString("Message"));
                                    }

                                }catch (Exception e){
                                    Log.d("LogSplash2",e.getMessage());
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // String.valueOf turns a null error message into the text "null"
                                // for logging.
                                Log.d("LogSplash3",String.valueOf(anError.getMessage()));
                            }
                        });
            }
        });
        thread.start();
    }
}
