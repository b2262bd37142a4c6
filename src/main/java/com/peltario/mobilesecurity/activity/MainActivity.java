/*
 * Builds the dashboard. onCreate sets up the toolbar and drawer, enqueues a periodic background
 * work item, then fills a LinearLayout with one tile per destination through the two addTile
 * overloads. Most tiles start an activity, and two swap a fragment into the body container through
 * showFragment, which pushes a back-stack entry. A back-stack listener shows the tiles only while
 * that stack is empty, so any fragment hides them and popping the last one brings them back.
 * Drawer taps arrive in onDrawerItemSelected as a position.
 */
package com.peltario.mobilesecurity.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.worker.NotifyInstalledAppWorker;

import java.util.concurrent.TimeUnit;
import com.peltario.mobilesecurity.myaccount.MyAccountActivity;

/**
 * The dashboard a registered user lands on. Its tiles open the app's screens and fragments; the
 * drawer (FragmentDrawer) holds home, help, about, rate, share and exit.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {

    private Toolbar mToolbar;
    /**
     * addTile appends to this container in call order, so the order of the addTile calls in
     * onCreate is the on-screen order; the back-stack listener also hides and shows this view.
     */
    private LinearLayout tiles;
    /**
     * Loaded once in onCreate and shared by every tile addTile builds; it must be set before the
     * first addTile call.
     */
    private Typeface regularTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dashboard);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar that setSupportActionBar just installed. The
        // empty title leaves the custom_title view as the only visible title.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        TextView title = findViewById(R.id.custom_title);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // The drawer is a fragment declared in the layout, so it exists once setContentView has
        // run. setUp ties it to the DrawerLayout and toolbar, and registering this activity routes
        // item taps to onDrawerItemSelected.
        FragmentDrawer drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);

        // keeps the watch for newly installed apps running
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("NotifyInstalledApp", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(NotifyInstalledAppWorker.class, 15, TimeUnit.MINUTES).build());

        // Must be assigned before the listener below runs and before the first addTile call, since
        // both read it.
        tiles = findViewById(R.id.ll_dashboard_tiles);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Opening Settings pushes one entry (count 1) and hides the tiles, and Back pops
                // it (count 0) and shows them again.
                boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
                tiles.setVisibility(home ? View.VISIBLE : View.GONE);
            }
        });

        // registration, account and settings screens
        addTile("Profile", ProfileActivity.class);
        addTile("Renewal", MDRenewalActivity.class);
        addTile("Update", MDUpdateActivity.class);
        addTile("Upgrade to Pro", PurchaseBannerActivity.class);
        addTile("Weak Setting Scan", WeakSettingScan.class);
        addTile("My Account", MyAccountActivity.class);
        // Settings and Refer and Earn use the listener overload because they show a fragment
        // inside this activity instead of starting another one.
        addTile("Settings", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingsFragment());
            }
        });
        addTile("Refer and Earn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(ReferAndEarnFragment.newInstance("", ""));
            }
        });

        // the older home screen and its tools
        addTile("Classic Home", com.peltario.mobilesecurity.MainActivity.class);
        addTile("Tool Box", com.peltario.mobilesecurity.NPTToolActivity.class);
        addTile("Task Killer", com.peltario.mobilesecurity.TKMain.class);
        addTile("Scan Settings", com.peltario.mobilesecurity.NPScanSet.class);
        addTile("Scan Option", com.peltario.mobilesecurity.NPScanOpt.class);

        // scanners
        addTile("Fast Scan", com.peltario.mobilesecurity.fastscan.FastScanActivity1.class);
        addTile("Full Scan", com.peltario.mobilesecurity.avscanner.AvScannerActivity.class);
        addTile("Scan Apps", com.peltario.mobilesecurity.schedulescan.ScheduleScanDialog.class);
        addTile("Schedule Scan", com.peltario.mobilesecurity.schedulescan.ScheduleScanActivity.class);
        addTile("Secure Scanner", com.peltario.mobilesecurity.SecureScanner.SecureScannerMainActivity.class);

        // space analyser, media lists, storage browsers, app manager
        addTile("Space Analyser", com.peltario.mobilesecurity.view.KBFileManagerActivity.class);
        addTile("App Manager", com.peltario.mobilesecurity.view.AppActivity.class);

        // photo vault, apps usage, duplicate file fixer
        addTile("Photo Vault", com.peltario.mobilesecurity.photovault.EnterPasswordActivity.class);
        addTile("Apps Usage", com.peltario.mobilesecurity.appsusage.EnterPassword.class);
        addTile("Duplicate File Fixer", com.peltario.mobilesecurity.duplicatefilefixer.DffMainActivity.class);

        // secure payment, Wi-Fi, vulnerable apps
        addTile("Secure Payment", com.peltario.mobilesecurity.securepayment.MainActivitySecurePay.class);
        addTile("Payment Apps", com.peltario.mobilesecurity.securepayment.SecureAppList_Activity.class);
        addTile("Vulnerable Apps", com.peltario.mobilesecurity.vulnerableapps.VulnerableApp.class);
    }

    /**
     * Wraps the class in a listener that starts it as a new activity on tap, then defers to the
     * listener overload.
     */
    private void addTile(String title, final Class<?> screen) {
        addTile(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void addTile(String title, View.OnClickListener onClick) {
        // Inflated with attachToRoot false, so the tile gets the parent's layout params but is not
        // yet attached; addView then attaches it exactly once. With true, inflate would return the
        // parent rather than the TextView, and the cast would fail.
        TextView tile = (TextView) LayoutInflater.from(this).inflate(R.layout.dashboard_tile, tiles, false);
        tile.setText(title);
        tile.setTypeface(regularTypeface);
        tile.setOnClickListener(onClick);
        tiles.addView(tile);
    }

    /**
     * Replaces whatever fragment is in container_body and records the change on the back stack.
     * Back then undoes it, and the back-stack listener keeps the tiles hidden until then.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // Positions 0 to 5 are handled, and any other position does nothing.
        switch (position) {
            case 0:
                // Pops every entry, so the count drops to 0 and the listener shows the tiles
                // again; on an empty stack it changes nothing.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case 1:
                startActivity(new Intent(this, AnyHelpActivity.class));
                break;
            case 2:
                showFragment(new AboutUsFragment());
                break;
            case 3:
                // Builds the store link from this app's own package name and hands it to whichever
                // app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            case 4:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                // The chooser lets the user pick which app receives the plain-text link.
                startActivity(Intent.createChooser(share, "Share via"));
                break;
            case 5:
                // Finishes this activity and every activity below it in the task that shares its
                // affinity, so the whole stack of app screens closes, not only the dashboard.
                finishAffinity();
                break;
        }
    }
}
