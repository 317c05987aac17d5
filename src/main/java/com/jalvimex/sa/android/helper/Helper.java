/*
 * Holds the server base URL in a static field and offers small shortcuts: wrapping a name and a
 * value in a NameValuePair, and colouring views with app_color.
 */
package com.jalvimex.sa.android.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbemex.sa.android.activities.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Helper {

    /**
     * Empty until setSystemURL is called, so URLs built before that have no host.
     */
    private static String systemURL = "";

    public static NameValuePair getNameValuePair(String name, String value) {
        return new BasicNameValuePair(name, value);
    }

    // The server's base URL, such as "http://host:port", that every URL of Constants starts with.
    public static String getSystemURL() {
        return systemURL;
    }

    public static void setSystemURL(String url) {
        systemURL = url;
    }

    public static void changeImageViewSrc(ImageView imageView, Context context) {
        // Sets the background colour to app_color and leaves the image itself unchanged.
        imageView.setBackgroundColor(context.getColor(R.color.app_color));
    }

    public static void changeTxtViewColor(TextView textView) {
        textView.setTextColor(textView.getContext().getColor(R.color.app_color));
    }
}
