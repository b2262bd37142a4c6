/*
 * Declares a two-method contract for closing a dialog: dismiss or cancel.
 */
package com.peltario.mobilesecurity.duplicatefilefixer;

public interface DialogInterface {

    void dismiss();

    void cancel();
}
