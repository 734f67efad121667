/*
 * Runs once when the app starts. It records itself in curApp, follows which activity is resumed,
 * and drives the play-time counter from resume and pause. It then starts the online-param fetch
 * and the AppsFlyer setup. The static helpers read curApp, so they work only after onCreate has
 * run. All preference helpers, static or not, use one private store, so they see the same values.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.third.manager.AppsFlyerManager;

/**
 * The app's start (named in the manifest): one preference store, the activity in front, the
 * manifest's settings and the device ids.
 */
public class UserApp extends Application {
    public static final String TAG = "UserApp";
    private static final String SHARE_PREF_NAME = "dbt_share_pref";

    /**
     * Set in onCreate. getMetaData, getIMEI and getDeviceId use it without a null check, so
     * calling them before onCreate throws NullPointerException.
     */
    private static UserApp curApp;
    /**
     * Null while no activity of the app is resumed.
     */
    private static Activity topAct;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first. The fetch thread started below reads the server URL through
        // getMetaData and saves the reply through curApp(), and both need this field.
        curApp = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topAct = activity;
                // Each resume starts a new count of play time from now.
                DBTOnlineTimeAgent.instance().onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears the record only when the paused activity is the one recorded, so a pause
                // that arrives after another activity's resume leaves the newer one in place.
                if (topAct == activity) {
                    topAct = null;
                }
                // Saves the seconds played since the last save and stops the 30 s saves until the
                // next resume.
                DBTOnlineTimeAgent.instance().onPause();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The fetch runs on its own thread, so the last stored params stay in use until the reply
        // arrives, and they also stay if the request fails.
        DBTOnlineConfigAgent.updateOnlineConfig();
        AppsFlyerManager.init(this);
    }

    public static UserApp curApp() {
        return curApp;
    }

    public static Activity getTopAct() {
        return topAct;
    }

    /**
     * Every key lives in this one file. A key written as a string must also be read as a string,
     * because SharedPreferences throws ClassCastException when the stored type differs.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharePrefParamValue(Context ctx, String key, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    public static void setSharePrefParamValue(Context ctx, String key, String value) {
        // apply writes to disk in the background, but reads made after it already see the new
        // value.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public String getSharePrefParamValue(String key, String defaultValue) {
        return getSharePrefParamValue(this, key, defaultValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        setSharePrefParamValue(this, key, value);
    }

    public int getSharePrefParamIntValue(String key, int defaultValue) {
        return prefs(this).getInt(key, defaultValue);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        prefs(this).edit().putInt(key, value).apply();
    }

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void showToastEx(final Context ctx, final String msg, final boolean isLong) {
        // The toast is posted to the main looper, so any thread may call this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void doAppExit() {
        LogD("doAppExit");
        if (topAct != null) {
            topAct.finish();
        }
        // Kills the process right after asking the front activity to finish, so that activity's
        // later lifecycle callbacks may never run.
        Process.killProcess(Process.myPid());
    }

    /**
     * A meta-data setting of the manifest, null when there is none.
     */
    public static String getMetaData(String key) {
        try {
            // metaData is null when the manifest has no meta-data. Bundle.getString gives null for
            // a missing key or a value that is not a string, such as a bare number.
            Bundle metaData = curApp.getPackageManager()
                    .getApplicationInfo(curApp.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppChannelStatic() {
        return getMetaData("DBT_CHANNEL");
    }

    /**
     * TelephonyManager's device id, "" where the device refuses it or has none.
     */
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) curApp.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service or no device id, the result is "" rather than null.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogD(TAG, "getIMEI refused: " + e.getMessage());
            return "";
        }
    }

    /**
     * The Android ID; with preferIMEI, the IMEI where it is a valid one.
     */
    public static String getDeviceId(boolean preferIMEI) {
        if (preferIMEI) {
            String imei = getIMEI();
            // An empty or malformed IMEI fails checkIMEI, so a refused or missing IMEI falls back
            // to the Android ID.
            if (CommonUtil.checkIMEI(imei)) {
                return imei;
            }
        }
        return Settings.Secure.getString(curApp.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
