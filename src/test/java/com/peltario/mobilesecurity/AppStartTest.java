/*
 * Robolectric test that, unless a start activity is named, checks the first-run path. The launcher
 * must end on the terms screen, and after its continue button is pressed a fresh launch must end
 * on registration. start follows a chain of started activities, report prints an outline of the
 * visible views and renders the decor view to a PNG, and describe builds that outline by walking
 * the view tree recursively.
 */
package com.peltario.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltario.mobilesecurity.activity.RegWizardUserOption;
import com.peltario.mobilesecurity.activity.TermsAndCondiActivity;

import org.junit.Test;
import standin.StandInServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host does: the manifest's launcher activity (or the activity named by the
 * system property start.activity, e.g. "activity.MainActivity"), following the screens it starts,
 * then prints what the last screen shows and saves a screenshot to target/start/. The servers the
 * app calls are answered by the stand-in server (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherLeadsToTermsOnFirstStartThenToRegistration() throws Exception {
        // Started before any screen is built, so it is already running when the first activity
        // comes up.
        StandInServer.start();
        String named = System.getProperty("start.activity", "");
        Activity shown = start(named.isEmpty() ? launcherIntent()
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.peltario.mobilesecurity." + named));
        report(shown);
        // A named activity is only reported; the assertions below apply to the launcher run alone.
        if (!named.isEmpty()) {
            return;
        }
        assertEquals(TermsAndCondiActivity.class, shown.getClass());

        shown.findViewById(R.id.btn_continiue).performClick();
        // Launching again after the click must pass the terms screen, so the click has to leave an
        // effect that outlives the activity.
        assertEquals(RegWizardUserOption.class, start(launcherIntent()).getClass());
    }

    private static Intent launcherIntent() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity resolved for this package; get(0) throws if none is
        // declared.
        ResolveInfo launcher = pm.queryIntentActivities(main, 0).get(0);
        return main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name));
    }

    /** Starts the activity and each one it hands on to, and returns the last. */
    private static Activity start(Intent intent) throws Exception {
        Activity activity = null;
        // Stops when nothing further was started, when the started intent names no component, or
        // after five hops, so a screen that keeps restarting cannot loop forever.
        for (int hop = 0; intent != null && intent.getComponent() != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the main looper three seconds so delayed posts, such as a timed hand-off to
            // the next screen, fire before the next start is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Pops the next started intent; it is null when the screen started nothing, which ends
            // the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        describe(root, text);
        System.out.println(text);

        File dir = new File("target/start");
        dir.mkdirs();
        // The decor view is measured and laid out by hand at a fixed 1080x1920 so draw has a size
        // without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children, so the outline
        // lists only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        // Views with text print that text, tagged [button] when clickable; clickable views without
        // text are named by class, and clickable groups are left out because their children are
        // listed instead.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.isClickable() ? "  [button] " : "  ").append(((TextView) view).getText()).append(' ').append(id).append('\n');
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            out.append("  [clickable ").append(view.getClass().getSimpleName()).append("] ").append(id).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
