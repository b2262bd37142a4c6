/*
 * Tests NotifyInstalledAppWorker by calling doWork directly, not through WorkManager, and checking
 * the Result it returns. The first test follows a successful run through to a scan: the worker
 * starts MyService, the running service reacts to a package-install broadcast by opening
 * ScheduleScanDialog, and that dialog's fix button appears once its background scan finishes. The
 * second test makes startService throw, as Android does for background apps, and expects failure.
 */
package com.peltario.mobilesecurity.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.fastscan.ScanDevice;
import com.peltario.mobilesecurity.installappscan.MyService;
import com.peltario.mobilesecurity.schedulescan.ScheduleScanDialog;
import com.peltario.mobilesecurity.schedulescan.ScheduleScanDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class NotifyInstalledAppWorkerTest {

    @Test
    public void workerKeepsTheInstallWatchUpAndANewAppIsScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The run attempt count is 1; the remaining collaborators are null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);
        ListenableWorker.Result result = new NotifyInstalledAppWorker(app, parameters).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        // A successful run must have asked for MyService; the next started service is the intent
        // the worker sent.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), serviceIntent.getComponent().getClassName());

        // Run the service with the worker's own intent, so the test covers the service the worker
        // actually asked for.
        Robolectric.buildService(MyService.class, serviceIntent).create().startCommand(0, 1);
        assertTrue(MyService.isServiceRunning);
        // The dex text opens with the start of the DEX magic and then carries
        // ScheduleScanDialogTest's signature text, so the installed APK holds it uncompressed.
        File apk = ScanDevice.writeApk(new File(app.getCacheDir(), "new.apk"), "dex\n035 " + ScheduleScanDialogTest.signatureText());
        ScheduleScanDialogTest.install("com.example.newapp", apk);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        // Broadcasts are delivered on the main looper, so it must run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleScanDialog.class.getName(), scan.getComponent().getClassName());
        ScheduleScanDialog activity = Robolectric.buildActivity(ScheduleScanDialog.class, scan).setup().get();
        // waitFor gives up after 400 rounds of 50 ms (about 20 s) without failing. The assert on
        // the next line repeats the check, so a scan that never finishes fails the test.
        ScanDevice.waitFor(() -> activity.findViewById(R.id.but_fix_virus).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.but_fix_virus).getVisibility());
    }

    @Test
    public void aServiceStartRefusedInTheBackgroundIsNoSuccess() {
        // The first test leaves this static flag true. Clearing it lets this test begin from a
        // stopped service in either run order.
        MyService.isServiceRunning = false;
        // Android 8 and later refuse to start a service while the app is in the background
        ContextWrapper background = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null);
        // The IllegalStateException must come back as failure, not success and not a thrown
        // exception.
        assertEquals(ListenableWorker.Result.failure(), new NotifyInstalledAppWorker(background, parameters).doWork());
    }
}
