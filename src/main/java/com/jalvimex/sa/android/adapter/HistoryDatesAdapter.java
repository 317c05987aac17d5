/*
 * Feeds a list of month texts to a ListView as one-line rows, each row showing its string as
 * given.
 */
package com.jalvimex.sa.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row a month in the dates dialog. A null list gives no rows.
 */
public class HistoryDatesAdapter extends ArrayAdapter<String> {

    public HistoryDatesAdapter(Context context, ArrayList<String> dates) {
        // Puts an empty list in place of null, so the adapter always has a backing list and
        // getCount gives 0.
        super(context, android.R.layout.simple_list_item_1, dates == null ? new ArrayList<String>() : dates);
    }
}
