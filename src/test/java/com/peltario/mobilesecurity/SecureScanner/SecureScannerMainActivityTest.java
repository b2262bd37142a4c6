/*
 * Robolectric tests of SecureScannerMainActivity, which judges a URL read from a QR code.
 * showToCamera encodes the text as a QR image and saves it as a grey-scale PGM frame; scan taps
 * scan, runs the QRScanActivity the scanner started for a result, hands that result back and waits
 * for the verdict text in the result dialog. Tests compare verdicts for URLs on the bundled list,
 * URLs checked with the server StandInServer runs, and hosts kept from earlier cloud finds.
 */
package com.peltario.mobilesecurity.SecureScanner;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.database.SQLiteDb;
import com.peltario.mobilesecurity.fastscan.ScanDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SecureScannerMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts a QR code of the text in front of the camera (its stand-in frame). */
    private void showToCamera(String text) throws Exception {
        // One module per pixel on a 200 by 200 grid.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The P5 header gives width 200, height 200 and maximum grey 255; binary pixels follow,
        // one byte each, row by row.
        frame.write(("P5 200 200 255\n").getBytes());
        // Set modules become black (0) and the rest white (255), so 200 × 200 = 40,000 bytes
        // follow the header.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) frame.write(code.get(x, y) ? 0 : 255);
        Files.write(new File(app.getFilesDir(), "camera_frame.pgm").toPath(), frame.toByteArray());
    }

    /** Taps "scan", lets the QR reader read the camera and returns the verdict the scanner shows. */
    private String scan(SecureScannerMainActivity scanner, String text) throws Exception {
        showToCamera(text);
        scanner.findViewById(R.id.txt_scan).performClick();
        // The scanner starts the reader for a result, and that same intent is used to build
        // QRScanActivity as it was launched.
        Intent reader = shadowOf(scanner).getNextStartedActivityForResult().intent;
        Activity qr = Robolectric.buildActivity(QRScanActivity.class, reader).setup().get();
        // The reader's result code and data are delivered to the scanner as if the reader had
        // finished.
        shadowOf(scanner).receiveResult(reader, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView verdict = null;
        // Every shown dialog is searched, and the last one holding txt_url_result is used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.txt_url_result) != null) verdict = dialog.findViewById(R.id.txt_url_result);
        }
        // An effectively final copy is needed for the lambda below.
        TextView shown = verdict;
        // The verdict may be filled in after the dialog opens, so the text is polled until it is
        // not empty.
        ScanDevice.waitFor(() -> shown.getText().length() > 0);
        return shown.getText().toString();
    }

    @Test
    public void qrCodeOfAListedPhishingUrlIsReportedMalicious() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SecureScannerMainActivity scanner = Robolectric.buildActivity(SecureScannerMainActivity.class,
                fromDashboard("Secure Scanner", SecureScannerMainActivity.class)).setup().get();
        assertEquals("We have scan the url and found Malicious.", scan(scanner, "http://phishing.example/login"));
    }

    @Test
    public void unlistedUrlsGoToTheCloudCheckAndItsFindsAreKept() throws Exception {
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SecureScannerMainActivity scanner = Robolectric.buildActivity(SecureScannerMainActivity.class).setup().get();
        assertEquals("We have scan the url and found Safe.", scan(scanner, "https://www.example.org/news"));
        assertEquals("We have scan the url and found Malicious.", scan(scanner, "https://fake-bank-verify.example/login"));
        // Only the host of the flagged URL is stored in SQLiteDb, not the whole link.
        assertEquals("fake-bank-verify.example", new SQLiteDb(app).getAllUrls().get(0));

        // with a history, a URL of the bundled list is still found by the list
        scanner = Robolectric.buildActivity(SecureScannerMainActivity.class).setup().get();
        // A fresh activity, built once history exists, still reports a URL on the bundled list.
        assertEquals("We have scan the url and found Malicious.", scan(scanner, "http://bank-verify.example/account"));
    }

    @Test
    public void aLinkWrittenInCapitalsIsCheckedToo() throws Exception {
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SecureScannerMainActivity scanner = Robolectric.buildActivity(SecureScannerMainActivity.class).setup().get();
        // The capitalised link gets the same verdict as its lower-case form in the test above.
        assertEquals("We have scan the url and found Malicious.", scan(scanner, "HTTPS://FAKE-BANK-VERIFY.EXAMPLE/LOGIN"));
    }
}
