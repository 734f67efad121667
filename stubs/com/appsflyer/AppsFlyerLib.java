// Stand-in for the AppsFlyer SDK, which no registry here serves: the members that the app calls. It
// records every call with android.util.Log under the tag "AppsFlyerLib" and sends nothing anywhere.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean collectIMEI;
    private boolean collectAndroidID;
    private boolean waitForCustomerUserId;
    private boolean trackingHeld;
    private String customerUserId;
    private final Map<String, String> campaign = new HashMap<>();

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        Log.i(TAG, "init key=" + devKey + " listener=" + (listener != null));
        return this;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
        Log.i(TAG, "setCollectIMEI " + collectIMEI);
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
        Log.i(TAG, "setCollectAndroidID " + collectAndroidID);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
        Log.i(TAG, "waitForCustomerUserId " + waitForCustomerUserId);
    }

    public void startTracking(Context context) {
        if (waitForCustomerUserId && customerUserId == null) {
            trackingHeld = true;
            Log.i(TAG, "startTracking held until a customer id is set");
            return;
        }
        track(context);
    }

    public void setCustomerIdAndTrack(String id, Context context) {
        customerUserId = id;
        Log.i(TAG, "setCustomerIdAndTrack id=" + customerUserId);
        if (trackingHeld) {
            trackingHeld = false;
            track(context);
        }
    }

    /**
     * Tests only: the campaign that this install's attribution will carry (null values are left out).
     */
    public void setTestCampaign(String mediaSource, String campaignName, String siteId, String status) {
        campaign.clear();
        putIfSet("media_source", mediaSource);
        putIfSet("campaign", campaignName);
        putIfSet("af_siteid", siteId);
        putIfSet("af_status", status);
    }

    private void putIfSet(String key, String value) {
        if (value != null) {
            campaign.put(key, value);
        }
    }

    /**
     * Unlike the real SDK, which receives conversion data from AppsFlyer's servers, this builds it
     * locally: the test campaign or af_status Organic, plus is_first_launch taken from a private
     * preferences file.
     */
    private void track(Context context) {
        SharedPreferences store = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        boolean firstLaunch = !store.getBoolean("launched", false);
        store.edit().putBoolean("launched", true).apply();
        final Map<String, String> conversionData = new HashMap<>();
        if (campaign.isEmpty()) {
            conversionData.put("af_status", "Organic");
        } else {
            conversionData.putAll(campaign);
        }
        conversionData.put("is_first_launch", String.valueOf(firstLaunch));
        Log.i(TAG, "tracking started key=" + devKey + " collectIMEI=" + collectIMEI + " collectAndroidID="
                + collectAndroidID + " customerUserId=" + customerUserId + " attribution=" + conversionData);
        // The listener is called later on the main looper, so tests must idle that looper before
        // the attribution arrives.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInstallConversionDataLoaded(conversionData);
                }
            }
        });
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences store = context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
        String uid = store.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            store.edit().putString("uid", uid).apply();
        }
        Log.i(TAG, "getAppsFlyerUID " + uid);
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
