/*
 * Forwards events and user properties to Firebase Analytics through the app's context, so it needs
 * UserApp.onCreate to have run.
 */
package com.weltaria.common.managers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.UserApp;

import java.util.Map;

/**
 * Hands events and user properties on to Firebase Analytics.
 */
public class FirebaseManager {

    public void onEventDuration(String name, Map<String, Object> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Integer and Long keep their exact type, and any other Number becomes a double. For
            // example, Float 1.5f becomes 1.5.
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                // Anything else, null included, is stored as its String.valueOf text, so a null
                // value becomes "null".
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        onEventDuration(name, bundle);
    }

    public void onEventDuration(String name, Bundle params) {
        FirebaseAnalytics.getInstance(UserApp.curApp()).logEvent(name, params);
    }

    public void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(UserApp.curApp()).setUserProperty(name, value);
    }
}
