/*
 * Turns the usage-stats event stream for a chosen range into per-app totals or into one app's
 * timeline. Both public queries first call getRange, which computes start and end in ms and also
 * writes the formatted dates to MyPrefsFile, then walk the events with one reused Event object.
 * Foreground and background events are paired per package to sum foreground time, and newAppData
 * adds the label and system flag from the package manager. getInstance hands out one shared
 * instance.
 */
package com.peltario.mobilesecurity.appsusage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Reads the usage events of a range (Duration) from the usage-stats service. */
public class DataManager {
    private static DataManager mInstance;

    /**
     * Creates the instance on first use; synchronized so two threads calling first at the same
     * moment still get one instance.
     */
    public static synchronized DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    /**
     * Start and end of a range in ms: today and yesterday from midnight, week, month and year back
     * from now. The range is kept in MyPrefsFile From/To for the screen.
     */
    private long[] getRange(Context context, int range) {
        Calendar end = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        // Start begins at today's midnight, so a range value matched by none of the branches below
        // covers midnight to now.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Called at 15:00 on the 10th, this gives 00:00 on the 9th to 00:00 on the 10th.
        if (range == Duration.YESTERDAY) {
            end.setTimeInMillis(start.getTimeInMillis());
            start.add(Calendar.DAY_OF_YEAR, -1);
        } else if (range == Duration.WEEK) {
            // The week starts at midnight seven days back, so it spans seven full days plus today
            // so far.
            start.add(Calendar.DAY_OF_YEAR, -7);
        } else if (range == Duration.MONTH) {
            start.add(Calendar.MONTH, -1);
        } else if (range == 4) {
            start.add(Calendar.YEAR, -1);
        }
        // For yesterday, To shows today's date, because end sits at today's midnight.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        context.getSharedPreferences("MyPrefsFile", 0).edit()
                .putString("From", format.format(start.getTime()))
                .putString("To", format.format(end.getTime()))
                .apply();
        // Returned as {start, end}; getApps and getTargetAppTimeline pass these two values
        // straight to queryEvents.
        return new long[]{start.getTimeInMillis(), end.getTimeInMillis()};
    }

    /** Usage per app in the range, most used first: foreground time, launches and last use. */
    public List<AppData> getApps(Context context, int range) {
        long[] time = getRange(context, range);
        // LinkedHashMap keeps first-launch order, and the stable sort below keeps that order among
        // apps with equal usage.
        Map<String, AppData> apps = new LinkedHashMap<>();
        // Holds the timestamp of each package's still-open foreground event; a key exists only
        // while a session is open.
        Map<String, Long> foreground = new HashMap<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(time[0], time[1]);
        // One Event is refilled by every getNextEvent, so nothing may keep a reference to it past
        // one loop pass.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String pkg = event.getPackageName();
            // Each foreground event counts as one launch; a second one before any background event
            // overwrites the stored start, and the earlier open interval is dropped.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground.put(pkg, event.getTimeStamp());
                AppData app = apps.get(pkg);
                if (app == null) {
                    app = newAppData(context, pkg);
                    apps.put(pkg, app);
                }
                app.mCount++;
                app.mEventTime = event.getTimeStamp();
            } else if (event.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND && foreground.containsKey(pkg)) {
                AppData app = apps.get(pkg);
                // remove returns the start and closes the session, e.g. foreground at 10:00:00 and
                // background at 10:05:30 adds 330000 ms; a repeated background event then adds
                // nothing.
                app.mUsageTime += event.getTimeStamp() - foreground.remove(pkg);
                app.mEventTime = event.getTimeStamp();
            }
        }
        List<AppData> list = new ArrayList<>(apps.values());
        // Sorted by mUsageTime, highest first.
        Collections.sort(list, (a, b) -> Long.compare(b.mUsageTime, a.mUsageTime));
        return list;
    }

    /** The usage events of one app in the range, oldest first; a background event carries the foreground time it ends. */
    public List<TimeLine> getTargetAppTimeline(Context context, String packageName, int range) {
        long[] time = getRange(context, range);
        List<TimeLine> timeLines = new ArrayList<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(time[0], time[1]);
        UsageEvents.Event event = new UsageEvents.Event();
        AppData app = newAppData(context, packageName);
        // -1 marks that no foreground event is open yet.
        long foreground = -1;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (!packageName.equals(event.getPackageName())) continue;
            TimeLine timeLine = new TimeLine();
            timeLine.mName = app.mName;
            timeLine.mPackageName = packageName;
            timeLine.mIsSystem = app.mIsSystem;
            // Every event of the package is kept, not just foreground and background ones; other
            // types carry no usage time.
            timeLine.mEventType = event.getEventType();
            timeLine.mEventTime = event.getTimeStamp();
            if (timeLine.mEventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = timeLine.mEventTime;
            } else if (timeLine.mEventType == UsageEvents.Event.MOVE_TO_BACKGROUND && foreground >= 0) {
                // E.g. foreground at 1000 ms and background at 61000 ms gives 60000 ms; resetting
                // to -1 stops a second background event from reusing that start.
                timeLine.mUsageForegroundTime = timeLine.mEventTime - foreground;
                timeLine.mUsageTime = timeLine.mUsageForegroundTime;
                foreground = -1;
            }
            timeLines.add(timeLine);
        }
        return timeLines;
    }

    private AppData newAppData(Context context, String packageName) {
        AppData app = new AppData();
        app.mPackageName = packageName;
        // The package name stays as the name when the package cannot be found.
        app.mName = packageName;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            app.mName = pm.getApplicationLabel(info).toString();
            // System apps are those with the FLAG_SYSTEM bit set in their flags.
            app.mIsSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // an uninstalled app keeps its package name
        }
        return app;
    }
}
