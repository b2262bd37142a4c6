package com.peltario.mobilesecurity.fastscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.peltario.mobilesecurity.EicarDetector.EicarDetector;
import com.peltario.mobilesecurity.EicarDetector.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Sets the test device up as a phone has it for the scans, and waits for their background work. */
public final class ScanDevice {

    /** The user has given the app "All files access"; the phone's key store is there. */
    public static void grantAllFilesAccess() {
        FakeAndroidKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        int uid = app.getApplicationInfo().uid;
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Writes a text file holding the test string, taken from the detector's own encoded copy. */
    public static File writeTestVirusFile(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("header line\n" + FileUtils.decryptMsg(EicarDetector.eicarTestStringEnc,
                    EicarDetector.generateKey(EicarDetector.increyptionKey)) + "\n");
        }
        return file;
    }

    /** An APK whose classes.dex is stored as is, so its bytes stand in the file. */
    public static File writeApk(File file, String dexText) throws Exception {
        file.getParentFile().mkdirs();
        byte[] dex = dexText.getBytes(StandardCharsets.US_ASCII);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            ZipEntry entry = new ZipEntry("classes.dex");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(dex.length);
            CRC32 crc = new CRC32();
            crc.update(dex);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(dex);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
