/*
 * Keeps at most one ProgressDialog in a static field, and showing a new one first dismisses the
 * one before.
 */
package com.jalvimex.sa.android.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog that shows while a request runs.
 */
public class Revamped_Loading_Dialog {

    private static ProgressDialog dialog;

    public static void show_dialog(Context context, String message) {
        hide_dialog();
        // The dialog is indeterminate and cannot be cancelled, so only hide_dialog closes it.
        dialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void hide_dialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
