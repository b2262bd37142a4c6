package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Holds one Toast, so a new message replaces the current text instead of queueing another toast.
 */
public class ToastUtil {
    private static ToastUtil mInstance;
    private Toast mToast;
    private static WeakReference<Context> mContext;

    private ToastUtil(Context context) {
        mContext = new WeakReference<>(context);
    }

    public static ToastUtil getInstance(Context context) {
        // The context is held weakly and the instance is rebuilt once that context has been
        // collected.
        if (mInstance == null || mContext.get() == null) {
            mInstance = new ToastUtil(context);
        }
        return mInstance;
    }

    public void showToast(int resId) {
        String msg = mContext.get().getResources().getString(resId);
        showToast(msg);
    }

    public void showToast(String message) {
        // The Toast is built from the application context of the context held at that moment.
        // Later calls only change its text and duration.
        if (mToast == null) {
            mToast = Toast.makeText(mContext.get().getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }
}
