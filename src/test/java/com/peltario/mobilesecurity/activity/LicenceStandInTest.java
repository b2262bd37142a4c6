/*
 * Sends the key wizard's referral code and the free trial's OTP steps to StandInServer. The
 * refusals must come back as an alert titled "Wrong Referral Code?" and as toasts, and no
 * FreeTrialExpiry may be stored. Each test starts the server and sets the same ANDROID_ID first.
 * await lets replies reach the main looper.
 */
package com.peltario.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peltario.mobilesecurity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The key wizard's referral check and the free trial (through DefaultHttpClient) reach the licence
 * pages at the code's own URLs, which the hosts setting points at the stand-in server; it refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceStandInTest {

    @Before
    public void setUpPhone() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Sets a fixed ANDROID_ID in Settings.Secure, so every request carries the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c2b7d4e5f60");
    }

    @Test
    public void referralCodeIsRefused() throws Exception {
        NPRegWizard wizard = Robolectric.buildActivity(NPRegWizard.class).setup().get();
        ((EditText) wizard.findViewById(R.id.etName)).setText("Asha Rao");
        ((EditText) wizard.findViewById(R.id.etEmail)).setText("asha@example.com");
        ((EditText) wizard.findViewById(R.id.etMobileNumber)).setText("9876543210");
        ((EditText) wizard.findViewById(R.id.etLicenseCode)).setText("U-1234567890");
        ((EditText) wizard.findViewById(R.id.etReferralCode)).setText("AB12CD");
        // All fields are filled, so the click sends the request. The test waits until the latest
        // dialog is specifically an AlertDialog and reads its title from appcompat's alertTitle
        // view.
        wizard.findViewById(R.id.btnRegister).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog wrongCode = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wrong Referral Code?", ((TextView) wrongCode.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** Runs the main looper until the condition holds (the replies come from the server's threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 150 × 100 ms, about 15 s. Unlike the waitFor helpers in the other tests,
        // it does not assert, so a timeout shows up as the next assertion failing.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void freeTrialOtpIsRefused() throws Exception {
        FreeTrialRegWizard wizard = Robolectric.buildActivity(FreeTrialRegWizard.class).setup().get();
        ((EditText) wizard.findViewById(R.id.edt_mobile_no)).setText("9876543210");
        wizard.findViewById(R.id.btn_get_otp).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected toast begins with a space and is matched exactly.
        assertEquals(" ER#Free trial is not available", ShadowToast.getTextOfLatestToast());

        ((EditText) wizard.findViewById(R.id.edt_otp)).setText("1234");
        // The OTP is typed by the test rather than received. The refusal must show "Enter correct
        // OTP.", and the null default on the next read tells an absent FreeTrialExpiry from an
        // empty one.
        wizard.findViewById(R.id.btn_verify_otp).performClick();
        await(() -> "Enter correct OTP.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Enter correct OTP.", ShadowToast.getTextOfLatestToast());
        assertNull(wizard.getSharedPreferences("LoginPrefs", 0).getString("FreeTrialExpiry", null));
    }
}
