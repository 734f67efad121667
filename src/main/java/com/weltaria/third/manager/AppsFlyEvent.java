/*
 * Sends tt_register to AppsFlyer at most once per install. Four triggers share one path: the
 * play-time marks (time10, time40) and the ad callbacks (adInters, adVideo). A trigger that comes
 * before AppsFlyer is ready is dropped, not queued, so a later trigger can still send the event.
 */
package com.weltaria.third.manager;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

/**
 * Sends the AF event tt_register once per install: the first trigger that comes while AF is ready.
 */
public class AppsFlyEvent {
    private static final String SP_TT_REGISTER_UPED = "appsflyer_tt_register_uped";

    public static void onEventTTRegisterToAFByTime10(Context context) {
        onEventTTRegister(context, "time10");
    }

    public static void onEventTTRegisterToAFByTime40(Context context) {
        onEventTTRegister(context, "time40");
    }

    public static void onEventTTRegisterToAFByAdInters(Context context) {
        onEventTTRegister(context, "adInters");
    }

    public static void onEventTTRegisterToAFByAdVideo(Context context) {
        onEventTTRegister(context, "adVideo");
    }

    private static void onEventTTRegister(Context context, String trigger) {
        if (!AppsFlyerManager.instance().isAFReady) {
            AppsFlyCommon.log("AF没有准备好，tt_register不上报：" + trigger);
            return;
        }
        // The stored flag is a string, and only "true" in any letter case counts as already sent.
        if (TypeUtil.ObjectToBoolean(UserApp.getSharePrefParamValue(context, SP_TT_REGISTER_UPED, "false"))) {
            AppsFlyCommon.log("tt_register已经上报：" + trigger);
            return;
        }
        // The flag is stored before the event goes out, so a trigger that follows right after
        // finds it and stops.
        UserApp.setSharePrefParamValue(context, SP_TT_REGISTER_UPED, "true");
        AppsFlyerManager.onEvent(context, "tt_register");
        AppsFlyCommon.logD("上报tt_register事件：" + trigger);
    }
}
