/*
 * Screen that lets the user pick a month from a server-supplied list of dates and shows that
 * month's history records in a list. onCreate builds the filter spinners, hides the filter panel,
 * loads the server base URL from preferences and, when online, starts DatesTask. DatesTask probes
 * the connection, switching the saved URL to https when the https probe succeeds, then fetches and
 * parses the date list and opens the date dialog. Choosing a date, or tapping the update icon once
 * the heading holds it, runs a RefundTask that posts the history request, parses the XML reply and
 * fills refundList. Spinner listeners write the shared fields valuePaid, valueApproved,
 * selectedType and isDetailed.
 */
package com.valbemex.sa.android.activities;

import DateTimePicker.MonthYearPicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvimex.sa.android.adapter.HistoryDatesAdapter;
import com.jalvimex.sa.android.adapter.historyAdapter;
import com.jalvimex.sa.android.data.HistoryFields;
import com.jalvimex.sa.android.data.RefundData;
import com.jalvimex.sa.android.data.RefundSerialize;
import com.jalvimex.sa.android.data.parser.Parser;
import com.jalvimex.sa.android.db.DBHelper;
import com.jalvimex.sa.android.dialog.Revamped_Loading_Dialog;
import com.jalvimex.sa.android.helper.Constants;
import com.jalvimex.sa.android.helper.Helper;
import com.jalvimex.sa.android.helper.UIHelper;
import com.jalvimex.sa.android.transport.Connector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Fields are written by spinner listeners and task callbacks on the UI thread and read by the
 * helper methods below; network methods are called only from AsyncTask background threads.
 */
public class CritHistoryReportActivity extends Activity implements OnClickListener {

    Spinner flow_type_spinner;
    TextView heading;
    String[] flow_type_list;
    MonthYearPicker picker_month_year;
    private ArrayList<String> allDates;
    private ImageView back_btn, updateButton;
    private ImageView filter_btn;
    private TextView updatedTime;
    /**
     * isDetailed holds the raw report-type spinner index (0 Detailed, 1 Summary, 2 Group By Flow
     * Type); monthVal and yearVal are set in onCreate to the current 1-based month and year.
     */
    protected int isDetailed, monthVal, yearVal;

    Spinner Report_type_Spinner, Paid_Filter_Spinner, Approved_filter_Spinner;
    String report_type_list[],
            Paid_filter_list[], Approved_filter_list[];
    boolean isApproved = false, isPaid = false;
    protected String selectedType = null;
    protected boolean isFilterShown = true;
    /**
     * valuePaid and valueApproved only ever hold the literals "All", "Yes" or "No"; filterResults
     * compares them with ==, so any new value must also be assigned from one of those literals for
     * its branches to match.
     */
    private String valuePaid = "All";
    String valueApproved = "All";
    /**
     * Placeholders only; onCreate overwrites both from the current Calendar before they are read.
     */
    int currentMonth = 1, currentYear = 2017;
    ListView refundList;
    View loaderlayout;
    private Button btnRefund, btnCancel;
    SharedPreferences myPrefs;
    ImageView crossButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        myPrefs = getSharedPreferences("pref", MODE_PRIVATE);
        myPrefs.getInt("language_arr_index", 0);
        // The saved index defaults to 0 when no language was chosen; the selected locale becomes
        // the JVM default and is pushed into the base context's resources so later string lookups
        // use that language.
        String languageToLoad = Constants.SETTINGS_LOCALE_VAL_ARR[myPrefs.getInt("language_arr_index", 0)];
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Posts an empty form to the history URL built for the given date and returns the raw response
     * text; it does network I/O, so it is called only from RefundTask.doInBackground.
     */
    private String HistoryListPost(String date) {
        String app_version = "";
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        try {
            app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
        }

        return Connector.postForm(Constants.getCritHistoryURL("12.0", date),
                paramList);
    }

    /**
     * Posts an empty form to the refund-type URL and returns the raw response text; like
     * HistoryListPost it must run off the UI thread.
     */
    private String RefundListTypesPost() {
        String app_version = "";
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        try {
            app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
        }

        return Connector.postForm(Constants.getRefundTypeListURL("9.7"),
                paramList);
    }

    /**
     * First back press closes an open filter panel; only when the panel is already hidden does it
     * finish the activity, matching the back button's listener.
     */
    @Override
    public void onBackPressed() {
        if (isFilterShown) {
            shohidefilter();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.history_report);
        } catch (Exception e) {
        }

        flow_type_spinner = findViewById(R.id.Flow_Type_Filter);
        picker_month_year = findViewById(R.id.DateTimePicker);

        Report_type_Spinner = findViewById(R.id.Report_Type_Filter);
        Paid_Filter_Spinner = findViewById(R.id.paidFilter);
        Approved_filter_Spinner = findViewById(R.id.ApprovedFilter);

        // The heading and the filter icon both reopen the date dialog, but only once DatesTask has
        // stored a non-null allDates; offline or after a failed parse they do nothing.
        heading = findViewById(R.id.jd_heder);
        heading.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allDates != null) {
                    showDates(CritHistoryReportActivity.this, allDates);
                }
            }
        });
        filter_btn = findViewById(R.id.filterbtn);
        filter_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (allDates != null) {
                    showDates(CritHistoryReportActivity.this, allDates);
                }
            }
        });
        back_btn = findViewById(R.id.back_button);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isFilterShown) {
                    shohidefilter();
                } else {

                    finish();
                }
            }
        });

        Calendar c = Calendar.getInstance();
        this.currentMonth = c.get(Calendar.MONTH) + 1; // +1 requires because it
        // starting with 0
        this.currentYear = c.get(Calendar.YEAR);
        // Entry 0 is a placeholder that filterResults treats as no flow-type filter; the other
        // labels are compared with each record's flow-type name after parseFlowTypes has replaced
        // links with names.
        flow_type_list = new String[18];
        this.flow_type_list[0] = "Not Selected";
        this.flow_type_list[1] = "Acquisition through review";
        this.flow_type_list[2] = "Cash";
        this.flow_type_list[3] = "Credit card withdrawal";
        this.flow_type_list[4] = "Credit card payment";
        this.flow_type_list[5] = "Survey payment";
        this.flow_type_list[6] = "Transportation payment";
        this.flow_type_list[7] = "Service payment";
        this.flow_type_list[8] = "Bonus payment";
        this.flow_type_list[9] = "Phone survey payment";
        this.flow_type_list[10] = "Reward";
        this.flow_type_list[11] = "Penalty";
        this.flow_type_list[12] = "&lt;font color=darkred&gt;Submission bonus&lt;/font&gt;";
        this.flow_type_list[13] = "Postal services";
        this.flow_type_list[14] = "SMS alerts charges Ђ";
        this.flow_type_list[15] = "Reduced payment due to disapproved review";
        this.flow_type_list[16] = "BC";
        this.flow_type_list[17] = "PS";

        // The order here fixes the meaning of isDetailed, since the listener stores the index, not
        // the text.
        this.report_type_list = new String[3];
        this.report_type_list[0] = "Detailed";
        this.report_type_list[1] = "Summary";
        this.report_type_list[2] = "Group By Flow Type";

        // Paid and Approved labels must keep the order All, Yes, No, because their listeners map
        // indexes 0, 1 and 2 to those literals.
        this.Paid_filter_list = new String[3];
        this.Paid_filter_list[0] = "All";
        this.Paid_filter_list[1] = "Yes";
        this.Paid_filter_list[2] = "No";

        this.Approved_filter_list = new String[3];
        this.Approved_filter_list[0] = "All";
        this.Approved_filter_list[1] = "Yes";
        this.Approved_filter_list[2] = "No";

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                UIHelper.getSpinnerLayoutSize(this, 0), flow_type_list);
        dataAdapter.setDropDownViewResource(UIHelper.getSpinnerLayoutSize(this, 0));
        // attaching data adapter to spinner
        flow_type_spinner.setAdapter(dataAdapter);
        flow_type_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int index, long id) {
                if (index == 0) {
                    selectedType = null;
                }
                selectedType = flow_type_list[index];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> reportTpAdpt = new ArrayAdapter<String>(this,
                UIHelper.getSpinnerLayoutSize(this, 0), report_type_list);
        dataAdapter.setDropDownViewResource(UIHelper.getSpinnerLayoutSize(this, 0));
        Report_type_Spinner.setAdapter(reportTpAdpt);
        Report_type_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {

                isDetailed = index;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> paidAdpt = new ArrayAdapter<String>(this,
                UIHelper.getSpinnerLayoutSize(this, 0), Paid_filter_list);
        dataAdapter.setDropDownViewResource(UIHelper.getSpinnerLayoutSize(this, 0));
        Paid_Filter_Spinner.setAdapter(paidAdpt);
        Paid_Filter_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {

                // Maps the index to the exact literals filterResults tests for; an index outside 0
                // to 2 leaves the previous value.
                if (index == 0) {
                    valuePaid = "All";
                } else if (index == 1) {
                    valuePaid = "Yes";

                } else if (index == 2) {
                    valuePaid = "No";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> approvedAdpt = new ArrayAdapter<String>(this,
                UIHelper.getSpinnerLayoutSize(this, 0), Approved_filter_list);
        dataAdapter.setDropDownViewResource(UIHelper.getSpinnerLayoutSize(this, 0));
        Approved_filter_Spinner.setAdapter(approvedAdpt);
        Approved_filter_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {

                // Same mapping as the paid spinner, feeding valueApproved.
                if (index == 0) {
                    valueApproved = "All";
                } else if (index == 1) {
                    valueApproved = "Yes";

                } else if (index == 2) {
                    valueApproved = "No";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        updatedTime = findViewById(R.id.update_time);
        updateButton = findViewById(R.id.update_button);
        updateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The heading only contains a slash after a date has been picked in the dialog, so
                // the update icon does nothing until then and afterwards reloads that same date.
                String date = heading.getText().toString();
                if (date != null && date.contains("/")) {
                    refresh_submit(date);
                }

            }
        });
        // The picker receives currentMonth - 1, the 0-based month; for March Calendar.MONTH gives
        // 2, currentMonth becomes 3, the picker gets 2 and monthVal is 3. The day is fixed at 1.
        picker_month_year.updateDate(this.currentYear, this.currentMonth - 1, 1);
        monthVal = this.currentMonth;
        yearVal = this.currentYear;

        Helper.changeTxtViewColor(heading);
        refundList = findViewById(R.id.refundList);
        btnRefund = findViewById(R.id.btnRefund);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
        loaderlayout = findViewById(R.id.refundLoader);
        shohidefilter();

        // Every URL is built on the server URL saved in preferences.
        Helper.setSystemURL(getSharedPreferences("pref", MODE_PRIVATE).getString("SYSTEM_URL", ""));
        // Offline, only the alert is shown and DatesTask never runs, so allDates stays null and
        // the heading and filter icon stay inert.
        if (IsInternetConnectted()) {
            new DatesTask().execute();
        } else {
            customAlert(this, getResources().getString(R.string.no_internet_connection_alret_message));
        }

        // Applies Helper's image styling to the three toolbar icons after the views are bound.
        loadViews();

    }

    /**
     * Shows a one-button alert with the given message; the window background is made transparent
     * so only the dialog layout's own drawing is visible.
     */
    public void customAlert(Context context, String msg) {
        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.custom_red_alert);
        TextView text = dialog.findViewById(R.id.textView1);
        text.setText(msg);
        Button dialogButton = dialog.findViewById(R.id.btnOk);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Toggles the filter panel: a shown panel is hidden and a hidden one shown. onCreate calls it
     * once while isFilterShown is still true, so the screen opens with the panel hidden.
     */
    protected void shohidefilter() {

        if (isFilterShown) {
            findViewById(R.id.scroller).setVisibility(View.GONE);
            findViewById(R.id.filterLayout).setVisibility(View.GONE);
            findViewById(R.id.Label).setVisibility(View.GONE);

            findViewById(R.id.montyearpicker).setVisibility(View.GONE);
            findViewById(R.id.flowTypeSp).setVisibility(View.GONE);
            findViewById(R.id.ReportTypeSp).setVisibility(View.GONE);
            findViewById(R.id.btnRefund).setVisibility(View.GONE);
            findViewById(R.id.PaidSp).setVisibility(View.GONE);
            findViewById(R.id.ApprovedSp).setVisibility(View.GONE);
            isFilterShown = false;
        } else {

            findViewById(R.id.Label).setVisibility(View.VISIBLE);
            findViewById(R.id.scroller).setVisibility(View.VISIBLE);
            findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);

            findViewById(R.id.montyearpicker).setVisibility(View.VISIBLE);
            findViewById(R.id.flowTypeSp).setVisibility(View.VISIBLE);
            findViewById(R.id.ReportTypeSp).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRefund).setVisibility(View.VISIBLE);
            findViewById(R.id.ApprovedSp).setVisibility(View.VISIBLE);
            findViewById(R.id.PaidSp).setVisibility(View.VISIBLE);

            isFilterShown = true;
        }
    }

    /**
     * Each call builds and starts a new RefundTask for the given date; the task shows the loading
     * dialog, fetches and parses in the background, then fills refundList.
     */
    public void refresh_submit(String updateDate) {

        // Local task class so it can capture the activity and reach its private HistoryListPost
        // and refundList.
        final class RefundTask extends AsyncTask<Void, Integer, ArrayList<HistoryFields>> {

            private String updateDate;

            public RefundTask(String updateDate) {
                super();
                this.updateDate = updateDate;
            }

            @Override
            protected void onPreExecute() {

                Revamped_Loading_Dialog.show_dialog(CritHistoryReportActivity.this, null);

            }

            @Override
            protected void onPostExecute(ArrayList<HistoryFields> histFields) {

                // The adapter is attached only when parsing produced a list; on null the
                // previously shown rows stay and only the loading dialog is hidden.
                historyAdapter histAdapt = new historyAdapter(CritHistoryReportActivity.this, histFields);
                if (histFields != null) {
                    refundList.setAdapter(histAdapt);
                }
                Revamped_Loading_Dialog.hide_dialog();
            }

            @Override
            protected ArrayList<HistoryFields> doInBackground(Void... params) {
                String histString = HistoryListPost(this.updateDate);
                // A reply containing a script tag is taken as a lost session: the stored
                // credentials are posted again and the history request is repeated exactly once,
                // and that second reply is used whatever it contains.
                if (histString.contains("<script>")) {
                    CritHistoryReportActivity.this.doLogin();
                    histString = CritHistoryReportActivity.this.HistoryListPost(this.updateDate);
                }
                RefundListTypesPost();

                Parser parser = new Parser();
                // tags starting with a digit are renamed so the parser accepts them
                for (int i = 0; i <= 9; i++) {
                    // Example: "<3abc>" becomes "<HIST3abc>" and "</3abc>" becomes "</HIST3abc>";
                    // opening and closing forms are replaced separately for each digit 0 to 9, and
                    // the "</" form is untouched by the first replace because "</" does not match
                    // "<" followed by a digit.
                    histString = histString.replace("<" + i, "<HIST" + i);
                    histString = histString.replace("</" + i, "</HIST" + i);
                }

                // Parses the rewritten text under the "history" root and returns the list the
                // parser collected in historyData.
                parser.parseXMLValues(histString, "history");
                return parser.historyData;

            }

        }

        new RefundTask(updateDate).execute();
    }

    /**
     * Builds a new list from refundListfields in order: a record first passes the flow-type check,
     * then the paid/approved pair chosen in the spinners, read from valuePaid and valueApproved,
     * with "1" meaning yes and "0" meaning no. Example: Approved Yes and Paid No keeps a record
     * whose approved flag is "1" and paid flag is "0" and drops everything else. The input list is
     * not changed.
     */
    public ArrayList<RefundData> filterResults(ArrayList<RefundData> refundListfields, boolean isPaid, boolean isApproved,
                                               String selectedType) {
        ArrayList<RefundData> newListData = new ArrayList<RefundData>();
        for (int i = 0; i < refundListfields.size(); i++) {
            // No flow filter when selectedType is null or the placeholder; otherwise the record's
            // flow-type value must equal the label exactly, so parseFlowTypes has to run first to
            // turn links into display names.
            if (selectedType != null && !selectedType.equals("Not Selected")) {
                if (!refundListfields.get(i).getFlowTypeLink().equals(selectedType)) {
                    continue;
                }
            }
            if (valueApproved == "Yes" && valuePaid == "Yes") {
                if (refundListfields.get(i).getPaid().equals("1")
                        && refundListfields.get(i).getApproved().equals("1")) {
                    newListData.add(refundListfields.get(i));
                }
            } else if (valueApproved == "Yes" && valuePaid == "No") {
                if (refundListfields.get(i).getApproved().equals("1")
                        && refundListfields.get(i).getPaid().equals("0")) {
                    newListData.add(refundListfields.get(i));
                }
            } else if (valueApproved == "No" && valuePaid == "Yes") {
                if (refundListfields.get(i).getApproved().equals("0")
                        && refundListfields.get(i).getPaid().equals("1")) {
                    newListData.add(refundListfields.get(i));
                }
            } else if (valueApproved == "All" && valuePaid == "Yes") {
                // With "All" on one side the other flag must still be exactly "0" or "1"; a record
                // with any other value there is dropped.
                if ((refundListfields.get(i).getApproved().equals("0")
                        || refundListfields.get(i).getApproved().equals("1"))
                        && refundListfields.get(i).getPaid().equals("1")) {
                    newListData.add(refundListfields.get(i));
                }
            } else if (valueApproved == "All" && valuePaid == "No") {
                if ((refundListfields.get(i).getApproved().equals("0")
                        || refundListfields.get(i).getApproved().equals("1"))
                        && refundListfields.get(i).getPaid().equals("0")) {
                    newListData.add(refundListfields.get(i));
                }

            } else if (valueApproved == "Yes" && valuePaid == "All") {
                if ((refundListfields.get(i).getPaid().equals("0") || refundListfields.get(i).getPaid().equals("1"))
                        && refundListfields.get(i).getApproved().equals("1")) {
                    newListData.add(refundListfields.get(i));
                }

            } else if (valueApproved == "No" && valuePaid == "All") {
                if ((refundListfields.get(i).getPaid().equals("0") || refundListfields.get(i).getPaid().equals("1"))
                        && refundListfields.get(i).getApproved().equals("0")) {
                    newListData.add(refundListfields.get(i));
                }
            } else if (valueApproved == "No" && valuePaid == "No") {
                if (refundListfields.get(i).getPaid().equals("0") && refundListfields.get(i).getApproved().equals("0")) {
                    newListData.add(refundListfields.get(i));
                }
            } else {
                // Reached only for All and All, which keeps every record that passed the flow-type
                // check.
                newListData.add(refundListfields.get(i));
            }

        }

        return newListData;
    }

    /**
     * For each record, takes the text between "<link>" and "</link>" in refundTypesStr and stores
     * it as the record's flow type. Example: link "7" and a string containing "<7>Cash</7>" gives
     * "Cash". Precondition: every record's link appears as a tag pair. A null string leaves the
     * list unchanged; the same list object is mutated and returned.
     */
    public ArrayList<RefundData> parseFlowTypes(String refundTypesStr, ArrayList<RefundData> refundFields) {

        if (refundTypesStr != null) {
            for (int i = 0; i < refundFields.size(); i++) {
                String startTag = "<" + refundFields.get(i).getFlowTypeLink() + ">";
                String endTag = "</" + refundFields.get(i).getFlowTypeLink() + ">";
                String flowTypeName = refundTypesStr.substring(refundTypesStr.indexOf(startTag) + startTag.length(),
                        refundTypesStr.indexOf(endTag));
                refundFields.get(i).setFlowTypeLink(flowTypeName);

            }
        }
        return refundFields;
    }

    /**
     * Reads a cached RefundSerialize stored under the key monthVal + "_" + yearVal for the saved
     * username; for monthVal 3 the key starts with "3_". Any exception is printed and null is
     * returned.
     */
    private RefundSerialize getRecord(int monthVal, int yearVal) {
        RefundSerialize serialize = null;
        try {
            SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
            serialize = (RefundSerialize) DBHelper.convertFromBytes((monthVal + "_" + yearVal),
                    prefs.getString("username", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialize;
    }

    /**
     * Stores newListData with an update-time string under the same month_year key and username
     * that getRecord reads.
     */
    private void saveRecord(int monthVal, int yearVal, ArrayList<RefundData> newListData) {
        try {
            Calendar cal = Calendar.getInstance();
            int seconds = cal.get(Calendar.SECOND);
            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            int minutes = cal.get(Calendar.MINUTE);
            int hour = cal.get(Calendar.HOUR);
            // Values are unpadded and Calendar.MONTH is 0-based and HOUR is 12-hour, so 9 minutes
            // 5 seconds past nine becomes "9:9:5" followed by the day, the 0-based month and the
            // year.
            String updatedTime = hour + ":" + minutes + ":" + seconds + " " + day + "/" + month + "/" + year;

            RefundSerialize serializeObj = new RefundSerialize(updatedTime, newListData);
            SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
            DBHelper.convertToBytes(serializeObj, monthVal + "_" + yearVal, prefs.getString("username", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the credentials plus the do_login flag and two fixed "1" flags, noRedir and is_app, to
     * the login URL and returns the raw reply.
     */
    private String loginPost(String user_name, String password, String do_login) {
        String loginUrl = Constants.getLoginURL();
        List<NameValuePair> loginCredentials = new ArrayList<NameValuePair>();

        loginCredentials.add(Helper.getNameValuePair("username", user_name));
        loginCredentials.add(Helper.getNameValuePair("password", password));
        loginCredentials.add(Helper.getNameValuePair("do_login", do_login));
        loginCredentials.add(Helper.getNameValuePair("noRedir", "1"));
        loginCredentials.add(Helper.getNameValuePair("is_app", "1"));
        return Connector.postForm(loginUrl, loginCredentials);

    }

    /**
     * Credentials come from preferences and default to empty strings when absent; callers in this
     * class ignore the reply and simply repeat their own request afterwards.
     */
    public String doLogin() {
        SharedPreferences myPrefs = getSharedPreferences("pref", MODE_PRIVATE);
        String user_name = myPrefs.getString("username", "");
        String password = myPrefs.getString("password", "");
        return loginPost(user_name, password, "1");

    }

    /**
     * True only when there is an active network that reports both connected and available.
     */
    public boolean IsInternetConnectted() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        } else if (!activeNetwork.isConnected()) {
            return false;
        } else if (!activeNetwork.isAvailable()) {
            return false;
        } else
            return true;
    }

    /**
     * Shows a full-height dialog listing the dates; tapping one closes the dialog, writes the date
     * into the heading and loads that month. With a null list the text line is changed to the
     * "unable to find dates" message.
     */
    public void showDates(final Context context, final ArrayList<String> result) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_history_dates);
        TextView text = dialog.findViewById(R.id.textView1);
        if (result == null) {
            text.setText(getResources().getString(R.string.unable_to_find_dates));
        }

        ListView lvDates = dialog.findViewById(R.id.lvjobs);
        HistoryDatesAdapter hisDates = new HistoryDatesAdapter(this, result);
        lvDates.setAdapter(hisDates);
        lvDates.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                dialog.dismiss();

                // The heading is set before loading so the update icon can later reload the same
                // date from the heading text.
                heading.setText(result.get(index));
                refresh_submit(result.get(index));

            }
        });
        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutParams params = dialog.getWindow().getAttributes();
        params.height = LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Clears QuestionnaireActivity.langid, then posts an empty form to the dates URL built with
     * the installed version name; if the package lookup fails the hard-coded default is passed
     * instead.
     */
    private String getDatesFromAPI() {

        QuestionnaireActivity.langid = null;
        String app_version = "5.96";
        try {
            app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (NameNotFoundException e1) {
        }

        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        String datesUrl = Constants.getCritHistoryURL(app_version);
        return Connector.postForm(datesUrl, paramList);
    }

    /**
     * Runs on the DatesTask background thread; a reply containing a script tag or the word "error"
     * triggers one login and one repeat of the request before parsing.
     */
    public ArrayList<String> getHistoryDates() {
        String response = this.getDatesFromAPI();
        if (response.contains("<script>") || response.contains("error")) {
            this.doLogin();
            response = this.getDatesFromAPI();
        }
        return this.parseHistoryDates(response);
    }

    /**
     * Returns null unless both "<Dates>" and "</Dates>" appear. The block starts after the first
     * "<Dates>" (7 characters) and ends one character before the last "</Dates>", and it is split
     * on CRLF.
     */
    private ArrayList<String> parseHistoryDates(String response) {
        if (response != null && response.contains("<Dates>") && response.contains("</Dates>")) {
            ArrayList<String> returnStr = new ArrayList<String>();
            String s = response.substring(response.indexOf("<Dates>") + 7, response.lastIndexOf("</Dates>") - 1);

            String[] allDates = s.split("\r\n");
            for (int i = 0; i < allDates.length; i++) {
                // Each line yields the text between the first "e>" and the last "</D":
                // "<Date>value</Date>" has "e>" at 4, so the start is 6, and "</D" at 11, giving
                // "value". Lines with no "</D" are dropped.
                int index = allDates[i].indexOf("e>") + 2;
                int lastindex = allDates[i].lastIndexOf("</D");
                String dateValues;
                if (index > 0 && lastindex > 0) {
                    dateValues = allDates[i].substring(index, lastindex);
                    returnStr.add(dateValues);
                }

            }

            return returnStr;
        }

        return null;

    }

    private void setHttps() {// set system url to https version
        if (myPrefs == null) {
            myPrefs = getSharedPreferences("pref", MODE_PRIVATE);
        }
        Editor editor = myPrefs.edit();
        String url = Helper.getSystemURL(); // get current system url
        url = url.replace("http://", "https://");
        editor.putString("SYSTEM_URL", url);// save new url in shared preferences
        editor.commit();
        Helper.setSystemURL(myPrefs.getString("SYSTEM_URL", ""));// set system url
    }

    private boolean checkConnectionPost() {

        String req_url = Constants.getcheckConnectionURL();
        // if it is not already https, try connection with https
        if (req_url != null && req_url.toLowerCase().contains("http://")) {
            boolean returnvalue = Connector.checkConnection(req_url.replace("http://", "https://"));
            if (returnvalue)// if connection is successful with https url
            {
                setHttps();// set new url with https
                return returnvalue;
            }
        }

        return Connector.checkConnection(req_url);

    }

    /**
     * Uses the application context, not the activity, for Helper's icon styling.
     */
    private void loadViews() {
        Context context = getApplicationContext();
        Helper.changeImageViewSrc(back_btn, context);
        Helper.changeImageViewSrc(updateButton, context);
        Helper.changeImageViewSrc(filter_btn, context);
    }

    /**
     * doInBackground probes the connection, which may switch the base URL to https, before
     * fetching dates so the date request uses the final URL. onPostExecute hides the loader,
     * stores the result in allDates and opens the date dialog even when the result is null.
     */
    public class DatesTask extends AsyncTask<String, Integer, ArrayList<String>> {
        String status;
        String OrderId;
        private boolean isdate;
        private String date;

        @Override
        protected void onPreExecute() {

            Revamped_Loading_Dialog.show_dialog(CritHistoryReportActivity.this,
                    getResources().getString(R.string.jd_please_alert_msg));

        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {

            Revamped_Loading_Dialog.hide_dialog();
            allDates = result;
            showDates(CritHistoryReportActivity.this, allDates);
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            CritHistoryReportActivity.this.checkConnectionPost();

            return CritHistoryReportActivity.this.getHistoryDates();

        }

    }

    @Override
    public void onClick(View v) {
    }
}
