/*
 * Collects helpers for day counting between calendar dates, starting another package or reporting
 * a passed extra, a purchase prompt dialog, a package-installed check, and four fixed reorderings
 * of eight-character strings that implement GenericInterface. Each reordering method picks the
 * characters at indices 0 to 7 of its input in its own order and appends them to its own buffer
 * field, which nothing in this class resets, so a second call on the same object returns sixteen
 * characters with the first result as prefix. calculateDays parses two date strings into Calendars
 * and hands them to daysBetween.
 */
package com.peltario.mobilesecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class GenericData implements GenericInterface {

    /**
     * Accumulator for searchInternet; after two calls it holds sixteen characters, eight per call.
     */
    String searchBuffer = "";
    String reSearchBuffer = "";
    String dereSearchBuffer = "";
    String desearchBuffer = "";

    /**
     * Counts by adding one day at a time to a clone of startDate until it is no longer before
     * endDate, so the caller's Calendar is untouched and runtime grows with the span. A leftover
     * partial day counts as a whole one: 10:00 to 09:00 next day gives 1, 10:00 to 11:00 next day
     * gives 2, and a start at or after the end gives 0.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Returns 1 after toasting the "date" extra when extras exist, otherwise tries to start a
     * fixed package's launcher activity and returns 0 whether or not it started.
     */
    public int LaunchApp(Bundle extras, Context context, String r) {
        if (extras != null) {
            String mystring = extras.getString("date");
            Toast.makeText(context, "mystring" + mystring,
                    Toast.LENGTH_LONG).show();
            return 1;
        } else {
            Intent myintent = new Intent(Intent.ACTION_VIEW);
            PackageManager manager = context.getPackageManager();
            // getLaunchIntentForPackage gives null when the package is absent or has no launcher
            // entry, hence the check before startActivity.
            Intent i = manager.getLaunchIntentForPackage("com.example.app2");
            if (i != null) {
                context.startActivity(i);
            }
            return 0;

        }
    }

    /**
     * Ok opens a web page through ACTION_VIEW; Cancel cancels the dialog and finishes the given
     * activity, so callers pass the activity that should close when the user declines.
     */
    public void ShowDialog(final String msg, final Context context, final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                context);
        alert.setTitle("Please Purchase Android Net Protector  Mobile Security");
        // Concatenating with "" turns a null msg into the text "null" instead of a null message.
        alert.setMessage("" + msg);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                context.startActivity(browserIntent);
            }
        });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        activity.finish();

                    }
                });
        alert.show();
    }

    /**
     * The legacy Date(String) constructor throws IllegalArgumentException on text it cannot parse;
     * both Calendars use the default time zone before daysBetween counts.
     */
    public long calculateDays(String startDate, String endDate) {
        Date start = new Date(startDate);
        Date end = new Date(endDate);
        Calendar sDate = Calendar.getInstance();
        sDate.setTime(start);

        Calendar eDate = Calendar.getInstance();
        eDate.setTime(end);

        return daysBetween(sDate, eDate);

    }

    @Override
    public String dereSearchInternet(String strData) {
        // Takes input indices 6,3,4,5,7,0,2,1; input shorter than 8 characters throws
        // StringIndexOutOfBoundsException. Example: "abcdefgh" appends "gdefhacb".
        dereSearchBuffer = dereSearchBuffer + strData.charAt(6);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(3);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(4);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(5);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(7);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(0);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(2);
        dereSearchBuffer = dereSearchBuffer + strData.charAt(1);

        return dereSearchBuffer;
    }

    @Override
    public String desearchInternet(String strData) {
        // Takes indices 2,6,4,5,7,0,1,3; "abcdefgh" appends "cgefhabd". Input needs at least 8
        // characters.
        desearchBuffer = desearchBuffer + strData.charAt(2);
        desearchBuffer = desearchBuffer + strData.charAt(6);
        desearchBuffer = desearchBuffer + strData.charAt(4);
        desearchBuffer = desearchBuffer + strData.charAt(5);
        desearchBuffer = desearchBuffer + strData.charAt(7);
        desearchBuffer = desearchBuffer + strData.charAt(0);
        desearchBuffer = desearchBuffer + strData.charAt(1);
        desearchBuffer = desearchBuffer + strData.charAt(3);

        return desearchBuffer;
    }

    /**
     * Any lookup failure surfaces as NameNotFoundException and maps to false; a found package
     * gives true.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isValidate() {

        return false;
    }

    @Override
    public String reSearchInternet(String strData) {

        // Takes indices 5,7,6,1,2,3,0,4; "abcdefgh" appends "fhgbcdae". Input needs at least 8
        // characters.
        reSearchBuffer = reSearchBuffer + strData.charAt(5);
        reSearchBuffer = reSearchBuffer + strData.charAt(7);
        reSearchBuffer = reSearchBuffer + strData.charAt(6);
        reSearchBuffer = reSearchBuffer + strData.charAt(1);
        reSearchBuffer = reSearchBuffer + strData.charAt(2);
        reSearchBuffer = reSearchBuffer + strData.charAt(3);
        reSearchBuffer = reSearchBuffer + strData.charAt(0);
        reSearchBuffer = reSearchBuffer + strData.charAt(4);

        return reSearchBuffer;
    }

    @Override
    public String searchInternet(String strData) {

        // Takes indices 5,6,0,7,2,3,1,4; "abcdefgh" appends "fgahcdbe". Input needs at least 8
        // characters.
        searchBuffer = searchBuffer + strData.charAt(5);
        searchBuffer = searchBuffer + strData.charAt(6);
        searchBuffer = searchBuffer + strData.charAt(0);
        searchBuffer = searchBuffer + strData.charAt(7);
        searchBuffer = searchBuffer + strData.charAt(2);
        searchBuffer = searchBuffer + strData.charAt(3);
        searchBuffer = searchBuffer + strData.charAt(1);
        searchBuffer = searchBuffer + strData.charAt(4);

        return searchBuffer;
    }
}
