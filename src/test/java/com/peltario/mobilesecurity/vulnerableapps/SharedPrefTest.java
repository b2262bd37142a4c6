package com.peltario.mobilesecurity.vulnerableapps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    @Test
    public void scanScheduleWrittenByOneScreenIsReadByAnother() {
        new SharedPref(RuntimeEnvironment.getApplication()).setScanWeekly("Weekly", "3", "1700000000000");
        SharedPref reader = new SharedPref(RuntimeEnvironment.getApplication());
        assertEquals("Weekly", reader.getScanDailyWeekly());
        assertEquals("3", reader.getScanDay());

        SharedPref writer = new SharedPref(RuntimeEnvironment.getApplication());
        writer.setScanDaily("Daily", "1700000000000");
        writer.setAutoScan("10:30 AM");
        assertEquals("Daily", reader.getScanDailyWeekly());
        assertEquals("3", reader.getScanDay());
        assertEquals("10:30 AM", reader.getAutoScan());
    }
}
