/*
 * Runs CritHistoryReportActivity under Robolectric against a real HTTP server process, which is
 * started once for the class and stopped after it. Before each test, the server URL and the
 * credentials of user ana are written into the "pref" shared preferences, and the cookies are
 * reset. Tests start the screen, wait on its loading dialog through StartScreen.awaitLoaded, and
 * then read dialogs and lists as the row texts that StartScreen.rows builds. After each test,
 * finishTasks drains the background tasks, so one test's requests cannot reach into the next.
 */
package com.valbemex.sa.android.activities;

import static com.valbemex.sa.android.activities.StartScreen.awaitLoaded;
import static com.valbemex.sa.android.activities.StartScreen.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvimex.sa.android.data.RefundData;
import com.jalvimex.sa.android.transport.Connector;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CritHistoryReportActivityTest {

    private static Process server;
    private static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // Takes a port that the OS reports as free at this moment, so runs in parallel do not
        // clash on a fixed number.
        int port = freePort();
        // Runs the server source file directly with the current JVM's java launcher, passing the
        // port and the data file. The paths are relative to the working directory, and inheritIO
        // sends the server's output to the test console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HistoryServer.java",
                String.valueOf(port), "stubs/history.txt").inheritIO().start();
        serverUrl = "http://127.0.0.1:" + port;
        // Tries to connect up to 300 times, 100 ms apart, which is about 30 seconds.
        // try-with-resources closes each probe socket, and the first connect that succeeds ends
        // the wait.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        // Reached only when no connect succeeded, and it fails every test in the class.
        throw new IllegalStateException("the stand-in server did not start");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void signIn() {
        // A fresh CookieManager drops any session cookie left by the previous test, so each test
        // has to log in again.
        CookieHandler.setDefault(new CookieManager());
        // commit writes synchronously, so the activity sees these values as soon as it starts.
        prefs().edit().putString("SYSTEM_URL", serverUrl).putString("username", "ana").putString("password", "secret")
                .commit();
    }

    // Lets the tasks that a test started finish before the next test.
    @After
    public void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so this countDown runs only after
        // every AsyncTask queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
        // Then runs, on the main looper, what those tasks posted back, such as their result
        // handling, so no late result touches the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private static CritHistoryReportActivity launch() {
        // setup runs the activity through create, start, resume and becoming visible, so its
        // start-up loading has already begun when this returns.
        return Robolectric.buildActivity(CritHistoryReportActivity.class).setup().get();
    }

    private static Dialog awaitDates() throws InterruptedException {
        // Takes the newest dialog once loading ends, so it relies on the dates dialog being the
        // last one shown.
        awaitLoaded();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textView1)).getText().toString();
    }

    private static ListView list(Dialog dialog) {
        return dialog.findViewById(R.id.lvjobs);
    }

    private static void pick(Dialog dates, int index) {
        // Clicks the row at that index directly on the ListView. No row view is passed, so the
        // click listener gets a null view.
        list(dates).performItemClick(null, index, 0);
    }

    private static List<String> records(CritHistoryReportActivity activity) {
        return rows((ListView) activity.findViewById(R.id.refundList));
    }

    @Test
    public void opensWithLoadingDialogThenListsTheUsersMonths() throws Exception {
        launch();
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        Dialog dates = awaitDates();
        assertTrue(dates.isShowing());
        assertEquals(Arrays.asList("3/2018", "4/2018"), rows(list(dates)));
        // https does not answer on the stand-in, so http is kept
        assertEquals(serverUrl, prefs().getString("SYSTEM_URL", ""));
    }

    @Test
    public void offlineShowsOnlyTheRedAlert() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null is how Robolectric reports the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        CritHistoryReportActivity activity = launch();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.no_internet_connection_alret_message), text(alert));
        alert.findViewById(R.id.btnOk).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void pickingAMonthShowsItsRecordsUnderRenamedTags() throws Exception {
        CritHistoryReportActivity activity = launch();
        Dialog dates = awaitDates();
        pick(dates, 0);
        assertFalse(dates.isShowing());
        assertEquals("3/2018", ((TextView) activity.findViewById(R.id.jd_heder)).getText().toString());
        awaitLoaded();
        assertEquals(Arrays.asList(
                "HIST101\nDate: 02.03.2018\nFlowType: Cash\nAmount: 1200.00\nPaid: 1\nApproved: 1",
                "HIST102\nDate: 15.03.2018\nFlowType: Bonus payment\nAmount: 300.00\nPaid: 0\nApproved: 1"),
                records(activity));
    }

    @Test
    public void wrongPasswordOrServerDownSaysUnableToFindDates() throws Exception {
        // A port that was free a moment ago serves as a URL with nothing listening. postForm to it
        // must return an error text and not throw.
        String down = "http://127.0.0.1:" + freePort();
        assertTrue(Connector.postForm(down + "/login", new ArrayList<>()).contains("error"));
        // A wrong password on the running server and an unreachable server must both end in the
        // same state: the dates dialog with the unable_to_find_dates message and no rows, closed
        // by its OK button.
        for (String url : Arrays.asList(serverUrl, down)) {
            prefs().edit().putString("SYSTEM_URL", url).putString("password", "wrong").commit();
            CritHistoryReportActivity activity = launch();
            Dialog dates = awaitDates();
            assertEquals(activity.getString(R.string.unable_to_find_dates), text(dates));
            assertEquals(0, list(dates).getCount());
            dates.findViewById(R.id.btnOk).performClick();
            assertFalse(dates.isShowing());
        }
    }

    @Test
    public void headingAndFilterIconReopenTheMonthsOnceArrived() throws Exception {
        CritHistoryReportActivity activity = launch();
        activity.findViewById(R.id.jd_heder).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog first = awaitDates();
        first.findViewById(R.id.btnOk).performClick();
        for (int id : new int[] { R.id.jd_heder, R.id.filterbtn }) {
            activity.findViewById(id).performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            assertNotSame(first, again);
            assertTrue(again.isShowing());
            assertEquals(rows(list(first)), rows(list(again)));
            again.dismiss();
        }
    }

    @Test
    public void refreshReloadsTheMonthInTheHeadingOnlyOncePicked() throws Exception {
        CritHistoryReportActivity activity = launch();
        Dialog dates = awaitDates();
        activity.findViewById(R.id.update_button).performClick();
        assertSame(dates, ShadowDialog.getLatestDialog());
        pick(dates, 1);
        awaitLoaded();
        ListView list = activity.findViewById(R.id.refundList);
        Object shown = list.getAdapter();
        activity.findViewById(R.id.update_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        awaitLoaded();
        assertNotSame(shown, list.getAdapter());
        assertEquals(1, records(activity).size());
        assertTrue(records(activity).get(0).startsWith("HIST103\nDate: 09.04.2018"));
    }

    @Test
    public void backIconAndBackKeyCloseTheScreen() {
        CritHistoryReportActivity activity = launch();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationChangeAppliesTheSavedLanguage() {
        ActivityController<CritHistoryReportActivity> controller = Robolectric
                .buildActivity(CritHistoryReportActivity.class).setup();
        CritHistoryReportActivity activity = controller.get();
        prefs().edit().putInt("language_arr_index", 1).commit();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertSame(activity, controller.get());
        assertEquals("U redu", activity.getString(R.string.ok));
        prefs().edit().remove("language_arr_index").commit();
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals("OK", activity.getString(R.string.ok));
    }

    @Test
    public void filterResultsKeepsTheFlowTypeAndParseFlowTypesNamesIt() {
        CritHistoryReportActivity activity = launch();
        RefundData cash = new RefundData("1", "1", "1");
        RefundData bonus = new RefundData("2", "1", "1");
        ArrayList<RefundData> records = new ArrayList<RefundData>(Arrays.asList(cash, bonus));
        assertEquals(Arrays.asList(bonus), activity.filterResults(records, false, false, "2"));
        assertSame(records, activity.parseFlowTypes("<Types><1>Cash</1><2>Bonus payment</2></Types>", records));
        assertEquals("Cash", cash.getFlowTypeLink());
        assertEquals("Bonus payment", bonus.getFlowTypeLink());
    }

    @Test
    public void filterResultsKeepsThePaidAndApprovedChoices() {
        CritHistoryReportActivity activity = launch();
        ArrayList<RefundData> records = new ArrayList<RefundData>();
        for (String flags : new String[] { "00", "01", "10", "11" }) {
            // Each two-letter code gives paid and then approved, so "10" means paid "1" and
            // approved "0".
            records.add(new RefundData("1", flags.substring(0, 1), flags.substring(1)));
        }
        Spinner paid = activity.findViewById(R.id.paidFilter);
        Spinner approved = activity.findViewById(R.id.ApprovedFilter);
        // choice 0 is All, 1 Yes, 2 No
        for (int p = 0; p < 3; p++) {
            for (int a = 0; a < 3; a++) {
                // Calls the listeners directly instead of setSelection, so filterResults must take
                // the choices from what the listeners received.
                paid.getOnItemSelectedListener().onItemSelected(paid, null, p, p);
                approved.getOnItemSelectedListener().onItemSelected(approved, null, a, a);
                List<RefundData> expected = new ArrayList<RefundData>();
                for (RefundData record : records) {
                    if ((p == 0 || record.getPaid().equals(p == 1 ? "1" : "0"))
                            && (a == 0 || record.getApproved().equals(a == 1 ? "1" : "0"))) {
                        expected.add(record);
                    }
                }
                assertEquals("paid " + p + ", approved " + a, expected,
                        activity.filterResults(records, false, false, "Not Selected"));
            }
        }
    }

    @Test
    public void monthsAreReadFromTheDatesBlockSkippingBlankLines() throws Exception {
        // parseHistoryDates is private, so reflection reaches it. The activity is built but not
        // set up, so no load runs during this test.
        Method parse = CritHistoryReportActivity.class.getDeclaredMethod("parseHistoryDates", String.class);
        parse.setAccessible(true);
        CritHistoryReportActivity activity = Robolectric.buildActivity(CritHistoryReportActivity.class).get();
        // The CRLF and blank lines between entries are skipped, and the months keep the order of
        // the document. An error text instead of a Dates block gives null.
        assertEquals(Arrays.asList("3/2018", "12/2017"),
                parse.invoke(activity, "<Dates>\r\n\r\n<Date>3/2018</Date>\r\n\r\n<Date>12/2017</Date>\r\n</Dates>"));
        assertEquals(null, parse.invoke(activity, "error: connection refused"));
    }

    @Test
    public void lostSessionLogsInAgainOnceForTheRecords() throws Exception {
        // The months load first. Then the cookies are dropped to lose the session, and picking a
        // month must still show two records, which needs the screen to log in again by itself.
        CritHistoryReportActivity activity = launch();
        Dialog dates = awaitDates();
        CookieHandler.setDefault(new CookieManager());
        pick(dates, 0);
        awaitLoaded();
        Object shown = ((ListView) activity.findViewById(R.id.refundList)).getAdapter();
        assertEquals(2, records(activity).size());
        // with the session lost and a wrong password, the one retry gets the script page again,
        // which does not parse, so the list keeps what it showed
        CookieHandler.setDefault(new CookieManager());
        prefs().edit().putString("password", "wrong").commit();
        activity.findViewById(R.id.update_button).performClick();
        awaitLoaded();
        // The very same adapter object proves that the failed reload left the list untouched.
        assertSame(shown, ((ListView) activity.findViewById(R.id.refundList)).getAdapter());
    }
}
