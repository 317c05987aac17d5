/*
 * getSpinnerLayoutSize returns the same platform spinner row layout whatever context and size it
 * is given.
 */
package com.jalvimex.sa.android.helper;

import android.content.Context;

public class UIHelper {

    // The layout of the spinners' rows and drop-down rows.
    public static int getSpinnerLayoutSize(Context context, int size) {
        return android.R.layout.simple_spinner_item;
    }
}
