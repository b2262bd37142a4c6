/*
 * Static helpers for the account screens: hiding the soft keyboard, one shared modal progress
 * dialog, and a circular crop handed to ProfileActivity. The dialog lives in a static field, so
 * only one is tracked at a time. showProgressDialog dismisses any earlier dialog before creating
 * the next. Callers pair it with hideProgressDialog on their reply and failure paths.
 */
package com.peltario.mobilesecurity.myaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltario.mobilesecurity.activity.ProfileActivity;

/**
 * Helpers shared by the account, trial and file screens.
 */
public class CommonMethods {

    private static ProgressDialog progressDialog;

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, a new View is used so getWindowToken still has an object to
            // call.
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the static field no longer refers to a
        // dialog built on an old Context.
        progressDialog = null;
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        return ProfileActivity.getCircleBitmap(bitmap);
    }
}
