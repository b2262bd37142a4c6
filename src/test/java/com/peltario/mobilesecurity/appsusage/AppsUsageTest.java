/*
 * Tests the apps-usage feature under Robolectric: the PIN gate, the usage-access check, the
 * per-app usage list for a picked range, the cached lookup for one package and the event timeline.
 * setUp registers the BotMonitor provider and makes AsyncTask bodies run inline on the caller. It
 * also computes today's local midnight and installs a labelled "Maps" package, so CHAT has no
 * label and shows as its package name. Each test seeds events into the shadow UsageStatsManager
 * before the screen or presenter reads them, then idles the main looper so posted results reach
 * the views or callbacks.
 */
package com.peltario.mobilesecurity.appsusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.applock.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsUsageTest {
    /**
     * MAPS gets an installed label in setUp and CHAT does not, which is why rows show "Maps" for
     * one and the raw package name for the other.
     */
    private static final String MAPS = "com.example.maps", CHAT = "com.example.chat";
    /**
     * One minute in milliseconds; offsets and expected durations are built from it, so 10 * MIN is
     * 600000.
     */
    private static final long MIN = 60_000;
    private Application app;
    private UsageStatsManager usm;
    /**
     * Start of today in local time, used to place a session wholly on the previous day.
     */
    private long midnight;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a phone creates the manifest's providers when the app starts; Robolectric leaves it to the test
        Robolectric.setupContentProvider(BotMonitor.class, "com.peltario.mobilesecurity.botmonitor");
        // Without this the task bodies would wait for a background executor; the posted results
        // still need the main looper idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        usm = (UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE);
        // Zeroing every field below the day turns a time such as 14:35:12.345 into 00:00:00.000 of
        // the same date.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        midnight = c.getTimeInMillis();
        // The label set here is what the list and the timeline show instead of the package name.
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = MAPS;
        info.name = "Maps";
        info.nonLocalizedLabel = "Maps";
        shadowOf(app.getPackageManager()).installPackage(packageInfo(info));
    }

    private static android.content.pm.PackageInfo packageInfo(ApplicationInfo info) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = info.packageName;
        p.applicationInfo = info;
        return p;
    }

    /**
     * Adds one session as a foreground event at from and a background event at to; the screen
     * counts to - from as usage, so use(MAPS, now - 30 * MIN, now - 20 * MIN) adds 10 minutes.
     */
    private void use(String pkg, long from, long to) {
        shadowOf(usm).addEvent(pkg, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent(pkg, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid, which the usage screen checks before
     * reading stats.
     */
    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void theAppsUsagePinOpensTheUsageScreenAndAWrongOneDoesNot() {
        EnterPassword screen = Robolectric.buildActivity(EnterPassword.class,
                fromDashboard("Apps Usage", EnterPassword.class)).setup().get();
        EditText pin = screen.findViewById(R.id.et_passwod);
        Button login = screen.findViewById(R.id.btnLogin);

        // No PIN is stored beforehand here, so 4321 is rejected with a toast while 1234 is
        // accepted and finishes the gate.
        pin.setText("4321");
        login.performClick();
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        pin.setText("1234");
        login.performClick();
        assertEquals(MDMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theUsageScreenKeepsAPinAlreadySet() {
        // A PIN saved before the screen opens must still be there after its setup, so setup does
        // not overwrite an existing one.
        new SharedPreference().setPassAppsUsage(app, "5678");
        Robolectric.buildActivity(MDMainActivity.class).setup();
        assertEquals("5678", new SharedPreference().getPassAppsUsage(app));
    }

    @Test
    public void withoutUsageAccessTheScreenAsksForIt() {
        // MODE_DEFAULT counts as no access, so the screen starts the usage-access settings page.
        setUsageAccess(AppOpsManager.MODE_DEFAULT); // as on a phone before the user allows it
        Robolectric.buildActivity(MDMainActivity.class).setup();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, asked.getAction());
    }

    @Test
    public void listsTheTimeEachAppWasUsedInTheRangePicked() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        // Expected today: Maps 10 + 5 = 15 minutes over 2 launches, shown "15:00"; Chat 1 minute,
        // shown "01:00"; Chat's 2 hours end before midnight and belong to yesterday only.
        use(MAPS, now - 30 * MIN, now - 20 * MIN);   // today: 10 min, twice
        use(MAPS, now - 15 * MIN, now - 10 * MIN);
        use(CHAT, now - 9 * MIN, now - 8 * MIN);     // today: 1 min
        use(CHAT, midnight - 3 * 60 * MIN, midnight - 60 * MIN); // yesterday: 2 h
        // A background event with no foreground before it adds neither time nor a launch, so Maps
        // stays at 15:00 and 2 launches.
        shadowOf(usm).addEvent(MAPS, now - 5 * MIN, UsageEvents.Event.MOVE_TO_BACKGROUND); // no start: no time

        ActivityController<MDMainActivity> controller = Robolectric.buildActivity(MDMainActivity.class).setup();
        MDMainActivity screen = controller.get();
        // Lets the posted load result reach the adapter before the rows are read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Maps", row(list, 0, R.id.tv_app_name));
        assertEquals("15:00", row(list, 0, R.id.tv_usage_time));
        assertEquals("2 launches", row(list, 0, R.id.tv_launch_count));
        assertEquals(CHAT, row(list, 1, R.id.tv_app_name));
        assertEquals("01:00", row(list, 1, R.id.tv_usage_time));

        Spinner spinner = screen.findViewById(R.id.spinner);
        // Only Chat's session from three hours to one hour before midnight falls in yesterday,
        // giving 2 hours; the expected "2:00:00" gains an hours field that "15:00" lacks.
        spinner.setSelection(Duration.YESTERDAY);
        // Advances the paused clock by two seconds so delayed work posted after the selection runs
        // too.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(CHAT, row(list, 0, R.id.tv_app_name));
        assertEquals("2:00:00", row(list, 0, R.id.tv_usage_time));
        String from = ((TextView) screen.findViewById(R.id.tv_start_date)).getText().toString();
        String to = ((TextView) screen.findViewById(R.id.tv_to_date)).getText().toString();
        // Both labels carry a prefix with two spaces followed by a date, and the start and end
        // texts must differ.
        assertTrue(from, from.startsWith("From  ") && from.length() > 8);
        assertTrue(to, to.startsWith("To  ") && !to.equals(from));
    }

    /**
     * Measuring and laying out makes the list create view holders; without it
     * findViewHolderForAdapterPosition finds none.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theUsageOfOneAppIsFetchedOnceThenTakenFromTheLastList() {
        long now = System.currentTimeMillis();
        use(MAPS, now - 30 * MIN, now - 20 * MIN);
        // Clears the singleton's cached list so the first request has to read the events.
        UsageManager.getInstance().setAppUsageList(null, 0);
        List<AppData> found = new ArrayList<>();
        PackagePresenter presenter = new PackagePresenter(new PackageContracts.View() {
            @Override
            public void getUsageForPackage(AppData usageData, int type) {
                found.add(usageData);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
        // The first request reads the 10-minute session from the events and reports it once.
        presenter.loadUsageForPackage(Duration.TODAY, MAPS);
        ShadowLooper.idleMainLooper();
        assertEquals(1, found.size());
        assertEquals(10 * MIN, found.get(0).mUsageTime);

        // A second 5-minute session is added; the answer still being 10 minutes, delivered without
        // idling the looper, shows the cached list answered.
        use(MAPS, now - 15 * MIN, now - 10 * MIN); // not fetched again: the cached list answers
        presenter.loadUsageForPackage(Duration.TODAY, MAPS);
        assertEquals(2, found.size());
        assertEquals(10 * MIN, found.get(1).mUsageTime);
    }

    @Test
    public void theTimelineOfAnAppComesInRowsOfThreeWithEachBackgroundEventMarked() {
        long now = System.currentTimeMillis();
        // Of these five events only the four for MAPS belong to its timeline; CHAT's event is
        // dropped.
        shadowOf(usm).addEvent(MAPS, now - 50 * MIN, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent(MAPS, now - 45 * MIN, UsageEvents.Event.USER_INTERACTION);
        shadowOf(usm).addEvent(MAPS, now - 40 * MIN, UsageEvents.Event.MOVE_TO_BACKGROUND);
        shadowOf(usm).addEvent(CHAT, now - 35 * MIN, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent(MAPS, now - 30 * MIN, UsageEvents.Event.MOVE_TO_FOREGROUND);
        List<List<TimeLine>> result = new ArrayList<>();
        new TimelinePresenter(new TimelineContracts.View() {
            @Override
            public void onTimelineGenerated(List<List<TimeLine>> timeLineList) {
                result.addAll(timeLineList);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        }).generateTimeline(Duration.TODAY, MAPS);
        ShadowLooper.idleMainLooper();

        // Four events in rows of three give 2 rows, of 3 and 1.
        assertEquals(2, result.size());
        List<Object> events = new ArrayList<>(result.get(0));
        events.addAll(result.get(1));
        assertEquals(4, events.size());
        int[] types = new int[4];
        for (int i = 0; i < 4; i++) types[i] = ((AppData) events.get(i)).mEventType;
        // Foreground and background keep their platform codes 1 and 2, while the user-interaction
        // event appears with type -1.
        org.junit.Assert.assertArrayEquals(new int[]{1, -1, 2, 1}, types);
        // The background entry carries the foreground span before it, from 50 to 40 minutes ago,
        // which is 10 minutes.
        assertEquals(10 * MIN, ((TimeLine) events.get(2)).mUsageForegroundTime);
        assertEquals("Maps", ((AppData) events.get(0)).mName);
    }
}
