/*
 * Shows each HistoryFields record as one TextView row built on the standard one-line layout, with
 * the record name first and then a line for each field.
 */
package com.jalvimex.sa.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvimex.sa.android.data.HistoryFields;

import java.util.ArrayList;
import java.util.Map;

/**
 * One row a history record: its name, then one line a field. A null list gives no rows.
 */
public class historyAdapter extends ArrayAdapter<HistoryFields> {

    public historyAdapter(Context context, ArrayList<HistoryFields> records) {
        super(context, android.R.layout.simple_list_item_1,
                records == null ? new ArrayList<HistoryFields>() : records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView, and calling super keeps
        // convertView recycling and the row layout.
        TextView row = (TextView) super.getView(position, convertView, parent);
        HistoryFields record = getItem(position);
        StringBuilder text = new StringBuilder(record.getName());
        // Fields come out in the map's insertion order. A record named A with fields Date=1 and
        // Paid=0 reads "A\nDate: 1\nPaid: 0", and a record with no fields shows its name alone.
        for (Map.Entry<String, String> field : record.getFields().entrySet()) {
            text.append('\n').append(field.getKey()).append(": ").append(field.getValue());
        }
        row.setText(text);
        return row;
    }
}
