/*
 * Sends form posts and reachability checks with HttpURLConnection, on a fresh connection each
 * time, with a 10 second connect limit and a 30 second read limit. A process-wide CookieManager,
 * installed when the class loads, stores the cookies of every response, so a session set by one
 * post is sent with later requests to the same host.
 */
package com.jalvimex.sa.android.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Talks to the server over HTTP. The session cookie that the login sets is kept for the calls
 * after it.
 */
public class Connector {

    static {
        // This replaces any JVM-wide handler set before the class loads. A later setDefault call
        // replaces this one in turn and drops its stored cookies, which is how the tests end a
        // session.
        CookieHandler.setDefault(new CookieManager());
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /**
     * Posts the pairs as a form and returns the response body. Any failure returns a text that
     * holds "error", never null.
     */
    public static String postForm(String url, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined as name=value with '&', both parts UTF-8 URL-encoded, so name "a b"
            // with value "x&y" is sent as a+b=x%26y. An empty list sends an empty body.
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = open(url);
            // Turning on output makes the request a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Writing the body sends the request. getInputStream then waits for the answer and
            // throws for a status of 400 or more, which ends in the catch below.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response names.
            return body.toString("UTF-8");
        } catch (Exception e) {
            // The text starts with "error: " and then the exception, so callers check for the word
            // instead of catching. A null list or a null value in a pair also ends here.
            return "error: " + e;
        }
    }

    // True when the URL answers with HTTP 200.
    public static boolean checkConnection(String url) {
        try {
            // Sends a GET, since no output is set. Any status other than 200 gives false, and so
            // does an IOException such as a refused connection, a timeout or a malformed URL.
            return open(url).getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }
}
