package com.weltaria.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Launch days and the requests to the maker's server (meta-data DBT_SERVER_URL).
 */
public class BaseActivityHelper {
    /**
     * Holds the first launch time in milliseconds as text. The tests' launchedDaysAgo writes the
     * same key.
     */
    private static final String SP_FIRST_LAUNCH_TIME = "dbt_first_launch_time";
    private static final long UPLOAD_DELAY_MS = 1000;

    /**
     * Whole calendar days since the first launch, which is recorded when first asked (0 that day).
     */
    public static int getLauncherDays(Context ctx) {
        // Counts midnights, not 24-hour spans. A first launch at 23:50 and now at 00:10 the next
        // day gives 1.
        long now = System.currentTimeMillis();
        // A stored value that isn't a number makes parseLong throw NumberFormatException.
        long first = Long.parseLong(UserApp.getSharePrefParamValue(ctx, SP_FIRST_LAUNCH_TIME, "0"));
        if (first == 0) {
            first = now;
            UserApp.setSharePrefParamValue(ctx, SP_FIRST_LAUNCH_TIME, String.valueOf(first));
        }
        // Rounded, so that a day with a daylight-saving change still counts as one.
        return (int) Math.round((startOfDay(now) - startOfDay(first)) / (24 * 60 * 60 * 1000.0));
    }

    /**
     * Local midnight of that day, in the device's default time zone.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Sends desc and params to the server, on its own thread after a short delay.
     */
    public static void uploadDownAndOpenInThreadDelay(String desc, Map<String, String> params) {
        // A copy, so the caller's map is left as it was. A "desc" key in params is replaced.
        Map<String, String> values = new HashMap<>(params);
        values.put("desc", desc);
        requestServerInThread("/upload", values, UPLOAD_DELAY_MS);
    }

    /**
     * The reply is dropped, and an interrupt during the wait cancels the request. A delay of 0
     * sends at once.
     */
    public static void requestServerInThread(final String path, final Map<String, String> params, final long delayMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                requestServer(path, params);
            }
        }).start();
    }

    /**
     * Sends a GET request to the server and gives its reply, null on a failure, which is logged.
     * Blocks: call it off the main thread.
     */
    public static String requestServer(String path, Map<String, String> params) {
        try {
            // Without DBT_SERVER_URL, getMetaData gives null and this throws; the catch below
            // turns that into null.
            StringBuilder url = new StringBuilder(UserApp.getMetaData("DBT_SERVER_URL")).append(path).append('?');
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as "key=". The query always ends in '&', or in '?' when
                // there are no params.
                String value = entry.getValue() == null ? "" : entry.getValue();
                url.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8")).append('&');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // An HTTP error status makes getInputStream throw, so error replies also give null.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decoded as UTF-8, whatever charset the server names.
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            UserApp.LogD(UserApp.TAG, "request to server failed: " + path + " " + e);
            return null;
        }
    }
}
