/*
 * Reaches the key, corporate and free trial wizards through RegWizardUserOption, and the renewal
 * screen through the dashboard tile. It fills their fields and checks each validation message and
 * each refused request. The key, corporate and renewal tests end by checking that no LicKey was
 * written. fromOptions, fill, waitFor and error share one pattern: look a view up on the given
 * activity by id, then act on it.
 */
package com.peltario.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.peltario.mobilesecurity.R;

import org.junit.Before;
import standin.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The key, corporate, free-trial and renewal wizards, started directly (behind the licence check),
 * against the stand-in server, whose licence pages always refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWizardsTest {

    private Application app;

    @Before
    public void setUpPhone() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Sets the same ANDROID_ID for every test, so the wizards always send the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c2b7d4e5f60");
    }

    /** Taps the registration options screen's view and returns the screen it starts. */
    private static <T extends android.app.Activity> T fromOptions(int viewId, Class<T> screen) {
        RegWizardUserOption options = Robolectric.buildActivity(RegWizardUserOption.class).setup().get();
        options.findViewById(viewId).performClick();
        Intent opened = shadowOf(options).getNextStartedActivity();
        // Intents without a component are skipped until one names an activity. The assertion then
        // checks that the activity is the expected screen.
        while (opened.getComponent() == null) {
            opened = shadowOf(options).getNextStartedActivity();
        }
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // The screen is built with the captured intent so that any extras set by the options
        // screen reach it.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }

    private static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the main looper run until the condition holds (the requests run on their own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 200 × 50 ms, about 10 s, then asserts, so a condition that never holds
        // fails right here.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static CharSequence error(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void keyWizardChecksFieldsAndTheActivationIsRefused() throws Exception {
        NPRegWizard wizard = fromOptions(R.id.btnEnterKey, NPRegWizard.class);
        // The installation code field is already filled once the wizard is created.
        assertFalse(((EditText) wizard.findViewById(R.id.etInstallationCode)).getText().toString().isEmpty());

        fill(wizard, R.id.etName, "Asha Rao");
        // An address without "@" gets the email error on register.
        fill(wizard, R.id.etEmail, "asha.example.com");
        wizard.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter Valid Email Address", error(wizard, R.id.etEmail).toString());

        fill(wizard, R.id.etEmail, "asha@example.com");
        fill(wizard, R.id.etMobileNumber, "9876543210");
        // A key starting "X-" is rejected. Keys must begin with "U-".
        fill(wizard, R.id.etLicenseCode, "X-1234567890");
        wizard.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter Key start with U-", error(wizard, R.id.etLicenseCode).toString());

        fill(wizard, R.id.etLicenseCode, "U-1234567890");
        wizard.findViewById(R.id.btnRegister).performClick();
        // With valid fields the wizard asks for confirmation, and it has already stored the name
        // in LoginPrefs. Confirming sends the activation, whose refusal shows "Invalid License
        // Number" and leaves LicKey absent.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Asha Rao", app.getSharedPreferences("LoginPrefs", 0).getString("CustName", null));
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Invalid License Number".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.getSharedPreferences("LoginPrefs", 0).getString("LicKey", null));
    }

    @Test
    public void mobileNumbersWithTheZeroOrNinetyOnePrefixAreValid() {
        // Ten digits after a leading 0, or after 91, are accepted. A ten-digit number starting
        // with 5 is not.
        assertTrue(NPRegWizard.isValidMobileNo("09876543210"));
        assertTrue(NPRegWizard.isValidMobileNo("919876543210"));
        assertFalse(NPRegWizard.isValidMobileNo("5876543210"));
    }

    @Test
    public void corporateWizardKeepsDeviceDetailsChecksCorpIdAndPinAndTheKeyRequestIsRefused() throws Exception {
        CorpRegWizard wizard = fromOptions(R.id.btnCorpId, CorpRegWizard.class);
        // Opening the wizard already stores Build.MODEL in MyAccntPrefs under mobileModel.
        assertEquals(android.os.Build.MODEL, app.getSharedPreferences("MyAccntPrefs", 0).getString("mobileModel", null));
        wizard.findViewById(R.id.btnReqLicKey).performClick();
        assertEquals("Please enter valid Corp ID..", ShadowToast.getTextOfLatestToast());

        fill(wizard, R.id.etCorpId, "ACME");
        fill(wizard, R.id.etCorpId_two, "D1234");
        // "123" is rejected because the pin must have four digits. "1234" passes and sends the
        // request.
        fill(wizard, R.id.etCorpPin, "123");
        wizard.findViewById(R.id.btnReqLicKey).performClick();
        assertEquals("Please enter valid 4 digit pin..", ShadowToast.getTextOfLatestToast());

        fill(wizard, R.id.etCorpPin, "1234");
        wizard.findViewById(R.id.btnReqLicKey).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Requesting Lic Key...", ((TextView) progress.findViewById(R.id.tv_success)).getText().toString());
        // The progress dialog hides when the reply arrives. Only after that is the refusal toast
        // checked.
        waitFor(() -> !progress.isShowing());
        assertEquals("Invalid Corp ID or mPin", ShadowToast.getTextOfLatestToast());
        assertNull(app.getSharedPreferences("LoginPrefs", 0).getString("LicKey", null));
    }

    @Test
    public void freeTrialChecksTheNumberAndTheRetrievedSmsFillsTheOtp() {
        FreeTrialRegWizard wizard = fromOptions(R.id.btnFreeTrial, FreeTrialRegWizard.class);
        // Five digits are too few, so the wizard shows a toast and sends no request.
        fill(wizard, R.id.edt_mobile_no, "98765");
        wizard.findViewById(R.id.btn_get_otp).performClick();
        assertEquals("Enter Valid Mobile Number.", ShadowToast.getTextOfLatestToast());

        // A successful SMS_RETRIEVED broadcast carries the message text. The wizard's receiver
        // takes the four-digit code 4821 out of it and puts it in the OTP field.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your trial OTP is 4821 FA+9qCX9VSu");
        app.sendBroadcast(sms);
        // Idling the main looper delivers the broadcast before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4821", ((EditText) wizard.findViewById(R.id.edt_otp)).getText().toString());
    }

    @Test
    public void renewalChecksFieldsAndTheRefusedActivationWritesNoKey() throws Exception {
        MDRenewalActivity renewal = ScreensTest.fromDashboard("Renewal", MDRenewalActivity.class);
        fill(renewal, R.id.etName, "Asha Rao");
        fill(renewal, R.id.etEmail, "asha@example.com");
        fill(renewal, R.id.etMobileNumber, "9876543210");
        // "U-123456789" has nine digits after the prefix and is rejected. "U-1234567890", with ten
        // digits, passes the check.
        fill(renewal, R.id.etLicenseCode, "U-123456789");
        renewal.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter Valid License Key", error(renewal, R.id.etLicenseCode).toString());

        fill(renewal, R.id.etLicenseCode, "U-1234567890");
        renewal.findViewById(R.id.btnRegister).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Activating...", ((TextView) progress.findViewById(R.id.tv_success)).getText().toString());
        waitFor(() -> !progress.isShowing());
        assertNull(app.getSharedPreferences("LoginPrefs", 0).getString("LicKey", null));
        // Drains every started intent. None may name a component, so the refused activation opens
        // no new screen.
        for (Intent started; (started = shadowOf(renewal).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
