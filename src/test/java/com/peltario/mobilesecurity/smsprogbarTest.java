/*
 * Checks that smsprogbar keeps waiting while MainActivity.waitState is not 2, then finishes and
 * leaves the field at 0. A background thread sets the value after 300 ms while the test polls.
 */
package com.peltario.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class smsprogbarTest {

    @Test
    public void waitsUntilTheHomeScreenSignalsTwo() throws Exception {
        // The static field is reset first so an earlier test's value cannot end the wait at once.
        MainActivity.waitState = 0;
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            MainActivity.waitState = 2;
        }).start();
        smsprogbar waiting = Robolectric.buildActivity(smsprogbar.class).setup().get();
        // Polls for up to about 2 s, sleeping for real so the thread can run and idling the looper
        // so the screen can react.
        for (int i = 0; i < 100 && !waiting.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(waiting.isFinishing());
        assertEquals(0, MainActivity.waitState);
    }
}
