/*
 * Checks the KBMemoryData figures for an internal and an external path against file-system stats
 * registered with ShadowStatFs. Space figures come back as megabyte counts in strings, and the two
 * memory-size calls as readable GB text.
 */
package com.peltario.mobilesecurity.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class KBMemoryDataTest {

    /**
     * 1024 * 1024 / 4 = 262144 blocks; at ShadowStatFs's 4096-byte block this is 1 GB.
     */
    private static final int GB_BLOCKS = 1024 * 1024 / 4; // blocks of 4 KB in one GB

    @Test
    public void figuresTheRegistrationAndSystemInfoScreensRead() {
        ShadowStatFs.registerStats("/sdcard", 16 * GB_BLOCKS, 4 * GB_BLOCKS, 4 * GB_BLOCKS);
        // 15 * GB_BLOCKS / 2 = 1966080 blocks, which is 7.5 GB: 7680 MB as space and "7.5 GB" as
        // memory size.
        ShadowStatFs.registerStats("/storage/ABCD-1234", 15 * GB_BLOCKS / 2, 2 * GB_BLOCKS, 2 * GB_BLOCKS);

        // 16 GB * 1024 = 16384 MB; the free figure is 4 * 1024 = 4096.
        assertEquals("16384", KBMemoryData.getTotalInternalSpace("/sdcard"));
        assertEquals("4096", KBMemoryData.getFreeInternalSpace("/sdcard"));
        assertEquals("7680", KBMemoryData.getTotalExternalSpace("/storage/ABCD-1234"));
        assertEquals("2048", KBMemoryData.getFreeExternalSpace("/storage/ABCD-1234"));
        assertEquals("7.5 GB", KBMemoryData.getTotalExternalMemorySize("/storage/ABCD-1234"));
        assertEquals("2 GB", KBMemoryData.getAvailableExternalMemorySize("/storage/ABCD-1234"));
    }
}
