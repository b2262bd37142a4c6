package com.peltario.mobilesecurity.activity;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchSmokeTest {
    @Test
    public void startAll() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
        String[] names = {"activity.MDRenewalActivity", "activity.PurchaseBannerActivity", "activity.SystemInfoActivity", "activity.WeakSettingScan",
            "myaccount.MyAccountActivity", "myaccount.BrowserActivity", "myaccount.OtpActivity", "activity.NPRegWizard", "activity.CorpRegWizard",
            "activity.FreeTrialRegWizard", "activity.AnyHelpActivity", "activity.ProfileActivity", "activity.MainActivity"};
        StringBuilder fails = new StringBuilder();
        for (String n : names) {
            try {
                Class<? extends Activity> c = Class.forName("com.peltario.mobilesecurity." + n).asSubclass(Activity.class);
                Robolectric.buildActivity(c).setup().get();
                ShadowLooper.idleMainLooper();
                System.out.println("OK " + n);
            } catch (Throwable t) {
                t.printStackTrace();
                fails.append(n).append(": ").append(t).append('\n');
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try { main.onDrawerItemSelected(null, 2); ShadowLooper.idleMainLooper(); System.out.println("OK about"); } catch (Throwable t) { t.printStackTrace(); fails.append("about ").append(t).append('\n'); }
        System.out.println("FAILS:\n" + fails);
    }
}
