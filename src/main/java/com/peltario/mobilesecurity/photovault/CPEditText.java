/*
 * An AppCompatEditText with just the code and XML-inflation constructors; it adds no behaviour of
 * its own.
 */
package com.peltario.mobilesecurity.photovault;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The PIN field of the vault's password screen. */
public class CPEditText extends AppCompatEditText {

    public CPEditText(Context context) {
        super(context);
    }

    public CPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
