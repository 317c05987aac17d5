/*
 * Builds every server URL at call time from Helper.getSystemURL. A URL set through setSystemURL
 * applies from the next call, and with none set the results are bare paths such as /login.
 */
package com.jalvimex.sa.android.helper;

/**
 * The app's locales and the server's URLs, each built on the saved system URL.
 */
public class Constants {

    // The languages the app's strings come in; index 0 is the default.
    public static final String[] SETTINGS_LOCALE_VAL_ARR = { "en", "sr" };

    public static String getLoginURL() {
        return Helper.getSystemURL() + "/login";
    }

    public static String getcheckConnectionURL() {
        return Helper.getSystemURL() + "/check_connection";
    }

    // The months that hold history records.
    public static String getCritHistoryURL(String version) {
        return Helper.getSystemURL() + "/crit_history?version=" + version;
    }

    // The history records of one month, given as "M/YYYY".
    public static String getCritHistoryURL(String version, String date) {
        return getCritHistoryURL(version) + "&date=" + date;
    }

    public static String getRefundTypeListURL(String version) {
        return Helper.getSystemURL() + "/refund_types?version=" + version;
    }
}
