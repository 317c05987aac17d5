/*
 * Holds the waiting and reading helpers the tests share, and, as a test of its own, a manual run
 * against any server named by system properties. awaitLoaded pumps the main looper while polling
 * the newest ProgressDialog. rows builds every adapter row to read its text, so callers see what
 * the screen would show.
 */
package com.valbemex.sa.android.activities;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts CritHistoryReportActivity under Robolectric as Android starts the launcher activity,
 * with the settings of a signed-in phone taken from the properties url, username and password.
 * It prints the dates dialog's message and months; given the property month, it taps that month
 * and prints the rows the list then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws InterruptedException {
        // A property that is not set gives null, and putString with null removes the key, so the
        // screen starts as if that setting had never been saved.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString("SYSTEM_URL", System.getProperty("url"))
                .putString("username", System.getProperty("username"))
                .putString("password", System.getProperty("password")).commit();
        CritHistoryReportActivity activity = Robolectric.buildActivity(CritHistoryReportActivity.class).setup().get();
        awaitLoaded();
        Dialog dates = ShadowDialog.getLatestDialog();
        System.out.println("Dates dialog: " + ((TextView) dates.findViewById(R.id.textView1)).getText());
        ListView months = dates.findViewById(R.id.lvjobs);
        List<String> shown = rows(months);
        shown.forEach(month -> System.out.println("  " + month));
        String month = System.getProperty("month");
        // With no month property, or a month that is not listed, the run ends after printing the
        // months.
        if (month != null && shown.contains(month)) {
            months.performItemClick(null, shown.indexOf(month), 0);
            awaitLoaded();
            System.out.println("Records of " + ((TextView) activity.findViewById(R.id.jd_heder)).getText() + ":");
            // Line breaks inside a row become "; ", so each record prints on one line.
            rows((ListView) activity.findViewById(R.id.refundList)).forEach(row -> System.out.println("  " + row.replace("\n", "; ")));
        }
    }

    // Runs the main looper until the loading dialog shown last has closed.
    static void awaitLoaded() throws InterruptedException {
        // Picks the last ProgressDialog ever shown, which may already be closed. If none was ever
        // shown, get throws NoSuchElementException.
        Dialog loading = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog)
                .reduce((first, last) -> last).get();
        // Polls at most 1500 times, 20 ms apart, for about 30 seconds plus idle time. Each idle
        // runs what background tasks posted to the main thread, which lets their results arrive
        // and the dialog close.
        for (int i = 0; i < 1500 && loading.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("timed out", loading.isShowing());
    }

    // The text of each row that the list shows.
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Each row is built without a convertView, and the
        // cast needs the adapter's views to be TextViews, as simple_list_item_1 gives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return rows;
    }
}
