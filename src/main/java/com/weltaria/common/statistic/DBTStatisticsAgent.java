/*
 * Sends one event as a GET to /event on a new thread without delay; a failure is only logged, and
 * the caller never learns of it.
 */
package com.weltaria.common.statistic;

import com.weltaria.common.BaseActivityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Events for the maker's server.
 */
public class DBTStatisticsAgent {

    public static void onEvent(String eventId, String label) {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("label", label);
        BaseActivityHelper.requestServerInThread("/event", params, 0);
    }
}
