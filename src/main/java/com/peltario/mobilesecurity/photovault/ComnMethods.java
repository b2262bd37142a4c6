/*
 * Static helpers for the vault screens. Both public hideKeyboard overloads pass a window and the
 * focused view to one private routine, so activities and dialogs go through the same steps.
 * getRemovabeStorages only forwards to UtilityMethods and lets its checked exceptions propagate to
 * the caller.
 */
package com.peltario.mobilesecurity.photovault;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.peltario.mobilesecurity.duplicatefilefixer.UtilityMethods;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ComnMethods {

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, activity.getWindow(), activity.getCurrentFocus());
    }

    public static void hideKeyboard(Dialog dialog) {
        hideKeyboard(dialog.getContext(), dialog.getWindow(), dialog.getCurrentFocus());
    }

    private static void hideKeyboard(Context context, Window window, View focus) {
        if (window != null) {
            // ALWAYS_HIDDEN stops the window from showing the keyboard when it next gains focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // With no focused view there is no window token to pass, so only the input mode above is
        // changed.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static List<File> getRemovabeStorages(Context context)
            throws PackageManager.NameNotFoundException, ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return UtilityMethods.getRemovabeStorages(context);
    }
}
