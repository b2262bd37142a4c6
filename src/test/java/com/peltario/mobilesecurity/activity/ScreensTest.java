/*
 * Starts the purchase, help, profile, system information and weak setting screens, either through
 * the dashboard tile helper or directly, and checks what they show and which intents they send.
 * Device state is set through Robolectric shadows before each screen is built: package manager
 * entries, Build fields, sticky battery broadcasts, storage volumes through Phone, and Settings
 * values. fromDashboard and waitFor are public static because other tests in the package reuse
 * them. setUpPhone starts StandInServer and sets the same ANDROID_ID before every test.
 */
package com.peltario.mobilesecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest;
import com.peltario.mobilesecurity.view.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Purchase, help, profile, system information and weak settings screens, started directly. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Application app;

    @Before
    public void setUpPhone() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c2b7d4e5f60");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the dashboard's tile of that title and returns the screen it starts. */
    public static <T extends Activity> T fromDashboard(String title, Class<T> screen) {
        // MainActivitySecurePayTest.fromDashboard supplies the intent the tile starts. This helper
        // then builds the screen with that intent and runs it through setup.
        return Robolectric.buildActivity(screen, MainActivitySecurePayTest.fromDashboard(title, screen)).setup().get();
    }

    /** Runs the main looper until the condition holds (background replies land there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 50 ms and idles the main looper, for up to 200 passes or about 10 s.
        // The final assertion fails when the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void purchaseBannerBuysInTheShopOrOpensTheKeyWizard() {
        PurchaseBannerActivity banner = fromDashboard("Upgrade to Pro", PurchaseBannerActivity.class);
        // The buy button opens an ACTION_VIEW link to the payment page, with a cart parameter in
        // its query.
        banner.findViewById(R.id.btn_buy_999).performClick();
        Intent shop = shadowOf(banner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString().startsWith("https://vendor.example/online/payment?cart="));

        // Upgrade now starts NPRegWizard and finishes the banner.
        banner.findViewById(R.id.txt_upgrade_now).performClick();
        assertEquals(NPRegWizard.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(banner.isFinishing());
    }

    @Test
    public void helpDialsTheNumberAndWritesOnWhatsAppWithTheMarketName() throws Exception {
        // The help message is expected to name the device by a readable model name derived from
        // these Build values rather than by the raw model code.
        ShadowBuild.setModel("SM-G991B");
        ShadowBuild.setDevice("o1s");
        // The package, a chat activity and an https view filter on the chat host make the send
        // link resolve to that package, which the message intent must name.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        links.addDataAuthority("api.whatsapp.com", null);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, links);

        AnyHelpActivity help = Robolectric.buildActivity(AnyHelpActivity.class).setup().get();
        help.findViewById(R.id.active_help_calling1).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses the number shown in tv_mobile_activ_help, prefixed with "tel:".
        assertEquals("tel:" + text(help, R.id.tv_mobile_activ_help), dial.getDataString());

        help.findViewById(R.id.iv_whatsapp_tech1).performClick();
        Intent message = shadowOf(help).getNextStartedActivity();
        assertEquals("com.whatsapp", message.getPackage());
        assertTrue(message.getDataString().startsWith("https://api.whatsapp.com/send?phone=+91" + text(help, R.id.tv_mobile_tech1) + "&text="));
        // The text parameter is URL-encoded, so it is decoded before the model line is searched
        // for.
        assertTrue(URLDecoder.decode(message.getDataString(), "UTF-8").contains("Model : Galaxy S21 5G,"));
    }

    @Test
    public void profileShowsTheLicenceChangesTheEmailByOtpAndStoresThePickedPhoto() throws Exception {
        // The activation time and the expiry are stored in two different formats, and the screen
        // must show both as day/month/year.
        app.getSharedPreferences("LoginPrefs", 0).edit()
                .putString("CustName", "Asha Rao").putString("CustEmail", "asha@example.com")
                .putString("CustomerMobNo", "9876543210").putString("LicKey", "U-1234567890")
                .putString("ActiveDateFromServer", "Jan 05, 2026 10:15:30 IST").putString("KeyExpiryDate", "2027-01-05")
                .commit();
        ProfileActivity profile = fromDashboard("Profile", ProfileActivity.class);
        assertEquals("05/01/2026", text(profile, R.id.txt_activatedate));
        assertEquals("05/01/2027", text(profile, R.id.txt_expiredate));
        assertEquals("asha@example.com", text(profile, R.id.txt_email));

        ((EditText) profile.findViewById(R.id.et_email)).setText("asha.example.com");
        // An address without "@" is refused with a toast before any request is sent.
        profile.findViewById(R.id.tv_getotpemail).performClick();
        assertEquals("Valid email is required!", ShadowToast.getTextOfLatestToast());
        ((EditText) profile.findViewById(R.id.et_email)).setText("asha.rao@mail.example");
        profile.findViewById(R.id.tv_getotpemail).performClick();
        // The server writes the OTP it would send to received/otp/<licence key>.txt under
        // StandInServer.data(). The test reads that file back, trims it and types it in.
        waitFor(() -> "Otp sent to email.".equals(ShadowToast.getTextOfLatestToast()));
        File sent = new File(StandInServer.data(), "received/otp/U-1234567890.txt");
        ((EditText) profile.findViewById(R.id.et_otpemail)).setText(new String(Files.readAllBytes(sent.toPath())).trim());
        profile.findViewById(R.id.tv_verifyemail).performClick();
        // A correct OTP replaces CustEmail in LoginPrefs, which is the condition the test waits
        // on.
        waitFor(() -> "asha.rao@mail.example".equals(app.getSharedPreferences("LoginPrefs", 0).getString("CustEmail", null)));

        // An 8 × 8 PNG is registered as the content of a media URI, and the pick result returns
        // that URI. The profile must store the image as Base64 under ProfileImage, which
        // FragmentDrawer.decodeBase64 can turn back into an image.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/internal/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        profile.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        String stored = app.getSharedPreferences("LoginPrefs", 0).getString("ProfileImage", "");
        assertNotNull(FragmentDrawer.decodeBase64(stored));
    }

    @Test
    public void systemInformationShowsTheDeviceAndItsBattery() {
        // The broadcast is sticky, so the screen receives it when it registers at creation. A
        // level of 45 on a scale of 50 gives 45 / 50 = 90.0%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        SystemInfoActivity info = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), text(info, R.id.tvApiName));
        assertEquals("90.0%", text(info, R.id.tvBatteryLevel));
        assertEquals("Charging", text(info, R.id.tvBatteryStatus));
    }

    @Test
    public void systemInformationOpensWithoutThePhoneStatePermission() {
        // A battery broadcast with no extras is still sent. With the phone state permission
        // denied, the operator field must stay empty while the screen still opens.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(app.getSystemService(SubscriptionManager.class)).setReadPhoneStatePermission(false);
        SystemInfoActivity info = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        assertEquals("", text(info, R.id.tvNetOperator));
    }

    @Test
    @Config(shadows = Phone.Volumes.class)
    public void systemInformationShowsASecondVolumeThatIsNotRemovable() {
        Phone.storage(16, 4);
        // System.nanoTime keeps the directory name unique. The volume registered for it has 8 ×
        // GB_BLOCKS blocks in total, and the screen reports it as "8 GB".
        File second = ShadowEnvironment.addExternalDir(System.nanoTime() + "/usb");
        ShadowStatFs.registerStats(second, 8 * Phone.GB_BLOCKS, 2 * Phone.GB_BLOCKS, 2 * Phone.GB_BLOCKS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        SystemInfoActivity info = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        assertEquals("8 GB", text(info, R.id.tvExtTotalSpaceSize));
    }

    @Test
    @Config(shadows = Phone.Volumes.class)
    public void systemInformationShowsACardSizeWithADecimalComma() {
        Locale locale = Locale.getDefault();
        // Under the German locale, 15 × GB_BLOCKS / 2 blocks, that is 7.5 GB, must print with a
        // decimal comma as "7,5 GB". The finally block restores the default locale so later tests
        // are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Phone.storage(16, 4);
            File sd = Phone.sdCard(8, 2);
            ShadowStatFs.registerStats(sd, 15 * Phone.GB_BLOCKS / 2, 5 * Phone.GB_BLOCKS / 2, 5 * Phone.GB_BLOCKS / 2);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
            SystemInfoActivity info = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
            assertEquals("7,5 GB", text(info, R.id.tvExtTotalSpaceSize));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void weakSettingsShowWhatIsOnAndOpenItsSettings() {
        // the screen reads this Global key through Settings.Secure, which a phone answers from Global
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // With USB debugging and unknown sources both on, only the USB debugging row is checked
        // here. The developer options row must stay hidden, and a click opens the development
        // settings.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        WeakSettingScan scan = fromDashboard("Weak Setting Scan", WeakSettingScan.class);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_turn_off_usb_deb).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.ll_turn_off_developer_option).getVisibility());
        scan.findViewById(R.id.ll_turn_off_usb_deb).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(scan).getNextStartedActivity().getAction());
    }

    @Test
    public void profilePhotoIsPickedFromTheUsersPictures() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_image).performClick();
        // The picker is pointed at the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(profile).getNextStartedActivity().getData());
    }

    @Test
    public void aPhoneWithNoWeakSettingSaysSo() {
        // With default settings nothing counts as weak, so the no-weak message shows and the
        // unknown sources row is hidden.
        WeakSettingScan scan = Robolectric.buildActivity(WeakSettingScan.class).setup().get();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.txt_no_weak_found).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.ll_turn_off_unknown_sources).getVisibility());
    }

    @Test
    public void sideloadingCountsAsWeakOnlyWhileItIsAllowed() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        WeakSettingScan scan = Robolectric.buildActivity(WeakSettingScan.class).setup().get();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_turn_off_unknown_sources).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.txt_no_weak_found).getVisibility());
        scan.findViewById(R.id.ll_turn_off_unknown_sources).performClick();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(scan).getNextStartedActivity().getAction());

        // The screen is built again after the setting changes, because each screen reads the
        // settings when it is created.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        scan = Robolectric.buildActivity(WeakSettingScan.class).setup().get();
        assertEquals(View.GONE, scan.findViewById(R.id.ll_turn_off_unknown_sources).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.txt_no_weak_found).getVisibility());
    }
}
