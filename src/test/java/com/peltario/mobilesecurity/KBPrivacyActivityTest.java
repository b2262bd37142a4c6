/*
 * Robolectric tests of the privacy screen's two tabs and its info dialog. setUp makes AsyncTask
 * work run inline and installs one fake app requesting camera, SMS and internet permissions. Each
 * test opens the screen, finds a tab's list through the fragment manager, builds rows on demand
 * with row, and follows a row's click into the detail activity it starts. Both tabs are expected
 * to agree on the same two permission groups for that app.
 */
package com.peltario.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KBPrivacyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask bodies run on the calling thread instead of a pool, so background loads
        // complete without waiting on other threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.chat", "Chat", android.Manifest.permission.CAMERA, android.Manifest.permission.READ_SMS,
                android.Manifest.permission.SEND_SMS, android.Manifest.permission.INTERNET);
    }

    /**
     * Registers a package with the shadow package manager, giving it only a name, a label and its
     * requested permissions.
     */
    private void install(String packageName, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The row view the list shows at the position, bound by its adapter. */
    static View row(RecyclerView list, int position) {
        // Builds and binds a fresh holder instead of reading a laid-out child, so any position can
        // be read even when it is off screen.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private KBPrivacyActivity open() {
        KBPrivacyActivity privacy = Robolectric.buildActivity(KBPrivacyActivity.class).setup().get();
        // Lets posted work, such as the results of the background loads, run for 300 ms of looper
        // time before the lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return privacy;
    }

    private RecyclerView list(KBPrivacyActivity privacy, Class<?> tab, int id) {
        for (Fragment fragment : privacy.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        // Fails with the tab class when no fragment of that type is attached.
        throw new AssertionError(tab);
    }

    @Test
    public void byAppListsTheGroupsEachAppUsesAndOpensTheApp() {
        RecyclerView apps = list(open(), ViewByAppFragment.class, R.id.my_recycler_view);
        // Walks rows until the one labelled Chat, since other installed packages can come before
        // it.
        int chat = 0;
        while (!text(row(apps, chat), R.id.textViewAppName).equals("Chat")) {
            chat++;
        }
        row(apps, chat).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AppPermisDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Chat's four requested permissions are expected to count as two, one per group (camera
        // and SMS), with the spacing exactly as the screen formats it.
        assertEquals("2  permissions used", detail.getStringExtra("permissioncount"));

        AppPermisDetailActivity perApp = Robolectric.buildActivity(AppPermisDetailActivity.class, detail).setup().get();
        assertEquals("Chat", ((TextView) perApp.findViewById(R.id.textAppName)).getText().toString());
        ExpandableListView groups = perApp.findViewById(R.id.expandable_permissions);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // The first child of the first group is its description text, which must match the string
        // for whichever of the two groups comes first.
        View description = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        String group = (String) groups.getExpandableListAdapter().getGroup(0);
        assertEquals(app.getString(group.equals("SMS") ? R.string.smsinfo : R.string.camerainfo), ((TextView) description).getText().toString());
    }

    @Test
    public void byPermissionListsTheGroupsAndOpensTheirApps() {
        RecyclerView groups = list(open(), ViewByAppPermFragment.class, R.id.my_recycler_view_perm);
        int sms = 0;
        while (!text(row(groups, sms), R.id.textViewAppName).equals("SMS")) {
            sms++;
        }
        // Only Chat requests SMS permissions, so the SMS row must count one app.
        assertEquals("1 Apps used", text(row(groups, sms), R.id.textViewPermissionCount));
        row(groups, sms).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("SMS", detail.getStringExtra("permissionname"));

        PermissionDetailActivity smsApps = Robolectric.buildActivity(PermissionDetailActivity.class, detail).setup().get();
        assertEquals(app.getString(R.string.smsinfo), ((TextView) smsApps.findViewById(R.id.textpermissionDesc)).getText().toString());
        RecyclerView apps = smsApps.findViewById(R.id.my_recycler_view_perm_app);
        assertEquals(1, apps.getAdapter().getItemCount());
        assertEquals("Chat", text(row(apps, 0), R.id.textViewAppName));
    }

    @Test
    public void infoDialogShowsOnTheDayItIsSetForUntilClosed() {
        // Stores today's date in dd-MM-yyyy form under the key the screen checks, which is
        // expected to make the dialog appear on open.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        app.getSharedPreferences("FeatureInfoPrefs", 0).edit().putString("infodialog_privacycontrol_info", today).commit();
        open();
        Dialog info = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Keeps the last shown dialog that has the close icon, since other dialogs may be
            // shown as well.
            info = shown.findViewById(R.id.imgv_cancel) != null ? shown : info;
        }
        assertTrue(info.isShowing());
        info.findViewById(R.id.imgv_cancel).performClick();
        assertFalse(info.isShowing());
        // Closing must overwrite the stored day with a fixed value that is not today.
        assertEquals("04-04-1990", app.getSharedPreferences("FeatureInfoPrefs", 0).getString("infodialog_privacycontrol_info", ""));
    }
}
