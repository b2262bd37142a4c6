/*
 * Builds MainActivity and checks three things: setup enqueues exactly one unique work named
 * "NotifyInstalledApp", the Profile tile starts ProfileActivity, and the six-row drawer opens
 * AnyHelpActivity from row 1. tile returns the dashboard tile with that exact text, or throws an
 * AssertionError when none matches.
 */
package com.peltario.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.peltario.mobilesecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static TextView tile(MainActivity dashboard, String title) {
        ViewGroup tiles = dashboard.findViewById(R.id.ll_dashboard_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView tile = (TextView) tiles.getChildAt(i);
            if (tile.getText().toString().equals(title)) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void tileOpensItsScreenAndDrawerRowOpensHelp() throws Exception {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The returned future is read with get, which blocks until WorkManager answers. A size of
        // 1 means the work was queued once during setup.
        assertEquals(1, WorkManager.getInstance(dashboard).getWorkInfosForUniqueWork("NotifyInstalledApp").get().size());

        tile(dashboard, "Profile").performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());

        RecyclerView drawer = dashboard.findViewById(R.id.drawerList);
        // Without measure and layout the drawer has no child views to click.
        drawer.measure(0, 0);
        drawer.layout(0, 0, 800, 2000);
        assertEquals(6, drawer.getAdapter().getItemCount());
        drawer.getChildAt(1).performClick();
        opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AnyHelpActivity.class.getName(), opened.getComponent().getClassName());
    }
}
