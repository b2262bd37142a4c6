/*
 * Tests the photo vault: PIN entry, the info dialog, the all files access path, resetting a
 * forgotten PIN by OTP, making a new PIN, and moving photos into and out of the vault. STORAGE
 * lies in a temp folder named from the process id with each digit shifted to a letter, so pid 4207
 * gives "pvphone-ecah". setUp runs AsyncTasks inline, empties that folder, points Robolectric's
 * storage at it and registers Phone.MediaProvider as "media". photo() writes a file and adds a
 * matching MediaStore image row, so the picker lists it.
 */
package com.peltario.mobilesecurity.photovault;

import static com.peltario.mobilesecurity.securepayment.MainActivitySecurePayTest.fromDashboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltario.mobilesecurity.R;
import com.peltario.mobilesecurity.applock.SharedPreference;
import com.peltario.mobilesecurity.view.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {
    // internal storage as on a phone: the vault keeps a photo's folder below ".../0" (the first '0' of
    // the path); one folder per test JVM, named without digits
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "pvphone-"
            + Long.toString(ProcessHandle.current().pid()).chars().mapToObj(c -> String.valueOf((char) (c - '0' + 'a')))
            .collect(java.util.stream.Collectors.joining()) + "/storage/emulated/0");
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work now runs on the calling thread, so its results are already there when
        // performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Delete and then recreate, so every test starts with an empty storage folder.
        delete(STORAGE);
        STORAGE.mkdirs();
        // The storage directory, the public directory, the mounted state and the external dir list
        // all point at the same folder, so each storage lookup the vault makes lands there.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(STORAGE.getPath());
        // Registered under the "media" authority, so MediaStore queries reach Phone.MediaProvider
        // and see the rows photo() adds.
        Robolectric.setupContentProvider(Phone.MediaProvider.class, "media");
    }

    @After
    public void tearDown() {
        // Three getParentFile steps go from .../pvphone-x/storage/emulated/0 up to pvphone-x,
        // removing the whole folder for this JVM.
        delete(STORAGE.getParentFile().getParentFile().getParentFile());
    }

    private static void delete(File f) {
        // listFiles gives null for a plain file or a missing path, so the recursion stops there
        // and only delete runs; failed deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    private File photo(String folder, String name, String content) throws IOException {
        File f = new File(STORAGE, folder + "/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes());
        }
        // BUCKET_ID is the parent path and BUCKET_DISPLAY_NAME the folder name, so photos in one
        // folder share a bucket. That is how the picker lists DCIM and Pictures as folders; _ID
        // comes from the file name's hash.
        Phone.media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f, MediaStore.Images.Media._ID, f.getName().hashCode(),
                MediaStore.Images.Media.DISPLAY_NAME, f.getName(), MediaStore.Images.Media.BUCKET_ID, f.getParent(),
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName(),
                MediaStore.Images.Media.DATE_ADDED, 0, MediaStore.Images.Media.ORIENTATION, 0);
        return f;
    }

    @Test
    public void theVaultPinOpensTheVaultAndAWrongPinDoesNot() {
        new SharedPreference().setPass(app, "2468");
        EnterPasswordActivity screen = Robolectric.buildActivity(EnterPasswordActivity.class,
                fromDashboard("Photo Vault", EnterPasswordActivity.class)).setup().get();
        // Drops activities started while setting up, so the next checks see only what the login
        // click starts.
        shadowOf(app).clearNextStartedActivities();
        CPEditText pin = screen.findViewById(R.id.txt_pin_enter_password);

        pin.setText("1111");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("Wrong Password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Spaces around the right PIN are still accepted.
        pin.setText(" 2468 ");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(VaultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theVaultExplainsItselfOnTheDayRegistrationAsksAndNotOnceClosed() {
        // Today's date in the dd-MM-yyyy form the preference uses; a stored date equal to today
        // makes the vault show its info dialog on open.
        String today = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault()).format(new java.util.Date());
        android.content.SharedPreferences prefs = app.getSharedPreferences(VaultActivity.FEATURE_INFO, 0);
        prefs.edit().putString("infodialog_photovault_info", today).commit();
        Robolectric.setupActivity(VaultActivity.class);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.imgv_cancel).performClick();
        assertFalse(info.isShowing());
        // Closing the dialog stores a past date, so it is not shown again.
        assertEquals("04-04-1990", prefs.getString("infodialog_photovault_info", ""));
        Robolectric.setupActivity(VaultActivity.class);
        // The latest dialog is still the first one, so the second open showed none.
        assertEquals(info, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAllFilesAccessTheRightPinOpensItsSettings() {
        new SharedPreference().setPass(app, "2468");
        android.app.AppOpsManager appOps = (android.app.AppOpsManager) app.getSystemService(Application.APP_OPS_SERVICE);
        // MODE_ERRORED denies all files access to this app's uid.
        shadowOf(appOps).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        EnterPasswordActivity screen = Robolectric.setupActivity(EnterPasswordActivity.class);
        shadowOf(app).clearNextStartedActivities();
        ((CPEditText) screen.findViewById(R.id.txt_pin_enter_password)).setText("2468");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // A second getNextStartedActivity returns null, so the settings screen was started exactly
        // once.
        assertNull(shadowOf(app).getNextStartedActivity()); // opened once
        // opened for a result, which the screen reads when the user comes back
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("PERMISSION DENIED", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 s, idling the main looper on each pass.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aForgottenPinIsResetWithTheOtpSentByMail() throws Exception {
        StandInServer.start();
        String mail = "portal.user@mail.example";
        File issued = new File(StandInServer.data(), "received/otp/" + mail + ".txt");
        // Removing any old OTP file means isFile below proves the OTP was issued during this test.
        issued.delete();
        // CustEmail is set to the same mail the dialog is given; the later attempt with a
        // different mail is refused.
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("CustEmail", mail).putString("LicKey", "K-1").commit();
        EnterPasswordActivity screen = Robolectric.buildActivity(EnterPasswordActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        screen.findViewById(R.id.txt_forgotpass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userIDTextInputEditText)).setText(mail);
        dialog.findViewById(R.id.getotp_button).performClick();
        Intent[] next = new Intent[1];
        // A lambda may only capture effectively final locals, so a one-slot array holds the intent
        // it pops.
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ForgotPassVerifyOtp.class.getName(), next[0].getComponent().getClassName());

        // the stand-in issued an OTP to that mail; checking it (ForgotPassVerifyOtp's Apache HttpClient over
        // https) cannot run under Robolectric, whose android-all holds an older org.apache.http.conn.ssl
        assertTrue(issued.isFile());

        // A second attempt with an unknown mail must toast an error and start nothing.
        screen.findViewById(R.id.txt_forgotpass).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userIDTextInputEditText)).setText("nobody@mail.example");
        dialog.findViewById(R.id.getotp_button).performClick();
        idleUntil(() -> "You Entered Wrong Mail-Id .".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You Entered Wrong Mail-Id .", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewPinOfFourCharactersConfirmedTwiceReplacesTheOldOne() {
        new SharedPreference().setPass(app, "2468");
        ReCreatePasswordActivity create = Robolectric.setupActivity(ReCreatePasswordActivity.class);
        EditText pin = create.findViewById(R.id.et_password), confirm = create.findViewById(R.id.et_cnfpass);
        // Three characters are rejected with "Invalid input" on the PIN field.
        pin.setText("135");
        confirm.setText("135");
        create.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Invalid input", pin.getError().toString());
        pin.setText("1357");
        // When the two fields differ, nothing is saved and the screen stays open.
        confirm.setText("1358");
        create.findViewById(R.id.btn_proceed).performClick();
        assertEquals("2468", new SharedPreference().getPass(app));
        assertFalse(create.isFinishing());
        // The trailing space is ignored in the comparison, and "1357" is what gets saved.
        confirm.setText("1357 ");
        create.findViewById(R.id.btn_proceed).performClick();
        assertEquals("1357", new SharedPreference().getPass(app));
        assertEquals(EnterPasswordActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photosPickedMoveIntoTheVaultAndBackOut() throws IOException {
        File beach = photo("DCIM", "beach.jpg", "beach");
        File cat = photo("Pictures", "cat.jpg", "cat");
        File dog = photo("Pictures", "dog.jpg", "dog");
        VaultActivity vault = Robolectric.setupActivity(VaultActivity.class);
        RecyclerView grid = vault.findViewById(R.id.rv_vault_list);
        assertEquals(0, grid.getAdapter().getItemCount());

        // The fab shows the add button, which starts the picker for a result.
        vault.findViewById(R.id.add_fab).performClick();
        vault.findViewById(R.id.btnAddToVault).performClick();
        Intent pick = shadowOf(vault).getNextStartedActivityForResult().intent;
        ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, pick).setup().get();
        RecyclerView photos = picker.findViewById(R.id.rv_image_pick);
        // With no folder chosen, all three photos are listed.
        assertEquals(3, photos.getAdapter().getItemCount());
        picker.findViewById(R.id.tv_folder).performClick();
        RecyclerView folders = picker.findViewById(R.id.rv_folder);
        layout(folders);
        // Position 0 is All, so position 2 is Pictures.
        assertEquals(3, folders.getAdapter().getItemCount()); // All, DCIM, Pictures
        folders.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Pictures", ((TextView) picker.findViewById(R.id.tv_folder)).getText().toString());
        assertEquals(2, photos.getAdapter().getItemCount());
        layout(photos);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Two photos picked out of at most nine.
        assertEquals("2/9", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
        picker.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Passes the picker's result intent back to the vault as the user's return would.
        shadowOf(vault).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // A moved photo ends up under PrivatePhoto/<its folder name>/<its file name>.
        File vaultCat = new File(STORAGE, "PrivatePhoto/Pictures/cat.jpg");
        assertTrue(vaultCat.exists() && new File(STORAGE, "PrivatePhoto/Pictures/dog.jpg").exists());
        // The picked photos were moved rather than copied, and the unpicked beach photo stays
        // where it was.
        assertFalse(cat.exists() || dog.exists());
        assertTrue(beach.exists());
        assertEquals(2, ((RecyclerView) vault.findViewById(R.id.rv_vault_list)).getAdapter().getItemCount());

        RecyclerView vaultGrid = vault.findViewById(R.id.rv_vault_list);
        layout(vaultGrid);
        // The grid's order is not fixed, so the cat row is found by its path.
        int catRow = ((PhotosVaultAdapter) vaultGrid.getAdapter()).items.get(0).getPath().endsWith("cat.jpg") ? 0 : 1;
        vaultGrid.findViewHolderForAdapterPosition(catRow).itemView.findViewById(R.id.i_view_cbx).performClick();
        vault.findViewById(R.id.btnRemoveFromVault).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by confirming the removal.
        ShadowLooper.idleMainLooper();
        assertTrue(cat.exists());
        assertFalse(vaultCat.exists());
        assertTrue(new File(STORAGE, "PrivatePhoto/Pictures/dog.jpg").exists());
        // After removal the vault starts itself again.
        assertEquals(VaultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Gives the RecyclerView a size so its view holders exist and can be clicked.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }
}
