/*
 * Drives the account portal screens against StandInServer, started before each test, and checks
 * the alarm receiver. Login tests fill the email field on MyAccountActivity, click log in, and
 * wait with ScreensTest.waitFor until an activity start or a dialog appears. The test then builds
 * the started activity itself from that intent. The OTP test reads the code from the file the
 * server writes under its data folder. Browser tests seed SharedPreferences first, then inspect
 * the confirmation dialog or the URL the WebView loaded.
 */
package com.peltario.mobilesecurity.myaccount;

import static com.peltario.mobilesecurity.activity.ScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.activity.FullSplashScreenActivity;
import com.peltario.mobilesecurity.activity.MainActivity;
import com.peltario.mobilesecurity.activity.ScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/** The account portal log-in (against the stand-in portal) and the alarm that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountPortalTest {

    /**
     * The account the server answers as known; its OTP file is named after it.
     */
    private static final String ACCOUNT = "portal.user@mail.example";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void knownUserLogsInWithTheOtpThePortalSent() throws Exception {
        MyAccountActivity account = ScreensTest.fromDashboard("My Account", MyAccountActivity.class);
        EditText user = account.findViewById(R.id.et_email_or_mobile);
        // An empty field is rejected locally with a field error before any request is made.
        user.setText("");
        account.findViewById(R.id.btn_login).performClick();
        assertEquals("emailOrmobile required", user.getError().toString());

        user.setText(ACCOUNT);
        account.findViewById(R.id.btn_login).performClick();
        // Login answers after network work; peekNextStartedActivity leaves the intent queued so
        // the next line can take it.
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());

        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, next).setup().get();
        // The server saves the OTP it sent under received/otp/<account>.txt in its data folder;
        // the test types that code back in.
        File sent = new File(StandInServer.data(), "received/otp/" + ACCOUNT + ".txt");
        ((EditText) otp.findViewById(R.id.et_otp)).setText(new String(Files.readAllBytes(sent.toPath())).trim());
        otp.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        // After verification, res_token holds the account name.
        assertEquals(ACCOUNT, app.getSharedPreferences("MyAccntPrefs", 0).getString("res_token", null));
    }

    @Test
    public void unknownUserIsOfferedTheRegistrationPage() throws Exception {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ((EditText) account.findViewById(R.id.et_email_or_mobile)).setText("someone.new@mail.example");
        account.findViewById(R.id.btn_login).performClick();
        // An unknown account gets an AlertDialog, and its yes button leads to BrowserActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserPollsUntilTheAccountIsConfirmedThenStops() throws Exception {
        // The browser polls the portal for the account stored under "username".
        app.getSharedPreferences("MyAccntPrefs", 0).edit().putString("username", ACCOUNT).commit();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // idleFor advances the main looper clock by 5 s so delayed polls posted by the browser get
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The poll writes statuscode "1" once the account is confirmed.
        waitFor(() -> "1".equals(app.getSharedPreferences("MyAccntPrefs", 0).getString("statuscode", null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog confirmed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmed.isShowing());

        // Five more seconds pass and the latest dialog is still the same one, so polling stopped
        // and no second dialog opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(confirmed, ShadowDialog.getLatestDialog());
        confirmed.findViewById(R.id.btnDialog).performClick();
        assertEquals(OtpActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browserSendsTheStoredEmailAndNumberUnchanged() throws Exception {
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("CustName", "Asha Rao")
                .putString("CustEmail", "asha+pc@mail.example").putString("CustomerMobNo", "+919876543210").commit();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        // Takes the query from "&email=" on, puts one parameter per line, then URL-decodes it.
        // Decoding turns a raw '+' into a space, so "asha+pc" sent unencoded would read "asha pc"
        // and fail the check; only a percent-encoded '+' survives.
        String query = URLDecoder.decode(url.substring(url.indexOf("&email=")).replace("&", "\n"), "UTF-8");
        // The leading newline makes email match as a whole parameter, with mobile directly after
        // it; the query is the failure message.
        assertTrue(query, query.contains("\nemail=asha+pc@mail.example\nmobile=+919876543210"));
    }

    @Test
    public void alarmOpensTheAppThroughTheSplash() {
        // An empty intent is enough: the receiver starts the splash screen with no extras.
        new MyAlarm().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullSplashScreenActivity.class.getName(), started.getComponent().getClassName());
    }
}
