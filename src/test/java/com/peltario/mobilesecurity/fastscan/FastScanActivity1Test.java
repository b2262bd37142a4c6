package com.peltario.mobilesecurity.fastscan;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.peltario.mobilesecurity.database.SQLiteDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FastScanActivity1Test {

    @Test
    public void fastScanReportsThePlantedTestFile() throws Exception {
        ScanDevice.grantAllFilesAccess();
        File storage = Environment.getExternalStorageDirectory();
        File planted = ScanDevice.writeTestVirusFile(new File(storage, "Download/readme.txt"));
        new FileWriter(new File(storage, "Download/clean.txt")).append("nothing here\n").close();

        FastScanActivity1 activity = Robolectric.buildActivity(FastScanActivity1.class).setup().get();
        SQLiteDb database = new SQLiteDb(activity);
        ScanDevice.waitFor(() -> !database.getViruses().isEmpty());
        assertEquals(1, database.getViruses().size());
        assertEquals(planted.getPath(), database.getViruses().get(0).getZipFilePath());
    }
}
