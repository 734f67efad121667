/*
 * Starts AppsFlyer tracking and then the Toutiao analytics SDK through one lazily created
 * singleton, in one of two modes chosen by the inherited checkDelayDone(). In immediate mode, once
 * the IMEI and pad-filter checks pass, it sets isAFReady and isDelayDone, starts AF and Toutiao,
 * and uploads online time straight away. In delayed mode it starts AF held back until a customer
 * user id arrives; delayDone later supplies the device id, sets isAFReady and posts the Toutiao
 * start to the main thread. The static event methods forward to the singleton's inherited
 * Protected variants.
 */
package com.weltaria.third.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.weltaria.ad.AdsConstant;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

/**
 * @description: 统计打点
 */
@Keep
public class AppsFlyerManager extends AppsFlyCommon {
    /**
     * Written only inside the lock in instance(); volatile, so the unlocked first null check sees
     * either null or the fully constructed instance.
     */
    private static volatile AppsFlyerManager instance;
    /**
     * Private monitor for creating the singleton, so no outside code can hold it.
     */
    private static final Object lock = new Object();

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static AppsFlyerManager instance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppsFlyerManager();
                }
            }
        }

        return instance;
    }

    private AppsFlyerManager() {
    }

    /**
     * Routes through the singleton so the overriding initProtected below is the one that runs.
     */
    public static void init(Application application) {
        instance().initProtected(application);
    }

    @Override
    protected void initProtected(Application application) {
        logD("AppsFlyer集成成功");
        // When the inherited isInitedAF flag is set, this returns before either mode and also
        // skips the callback registration at the end.
        if (isInitedAF) {
            log("已经初始化AF直接返回");
            return;
        }
        if (checkDelayDone()) {
            // If either check fails here, nothing is started and both flags keep their earlier
            // values, but the online-time callback is still registered below.
            if (checkAFIMEI() && checkPadFilter()) {
                logD("非延迟，直接初始化AF");
                isAFReady = true;
                isDelayDone = true;
                iniAF(application);
                initOtherSDK(application);
                uploadOnlineTimeInMain();
                logD("非延迟，直接初始化AF结束");
            }
        } else {
            isAFReady = false;
            isDelayDone = false;
            /**延迟初始化需要设置这个**/
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            iniAF(application);
            logD("延迟模式初始化AF，等待延迟结束，AF才开始工作");
        }

        // Runs after both modes, so the callback exists whether AF started now or is still
        // waiting.
        instance().registOnlineTimeCallback(application);
    }

    @Override
    protected void delayDone(final Application application) {
        // Same two checks as the immediate path; failing either keeps AF waiting and isAFReady
        // false.
        if (!checkAFIMEI()) {
            return;
        }

        if (!checkPadFilter()) {
            return;
        }

        logD("AF延迟结束");
        // The device id becomes the customer user id, which releases the wait set up in delayed
        // mode.
        AppsFlyerLib.getInstance().setCustomerIdAndTrack(UserApp.getDeviceId(false), application);
        isAFReady = true;
        logD("AF开始运行");
        initOtherSDKInMain(application);

        uploadOnlineTimeInMain();
    }

    /**
     * Both branches run initOtherSDK on the main thread: through the top activity when one exists,
     * otherwise by posting to the main looper.
     */
    private void initOtherSDKInMain(final Application application) {
        final Activity act = UserApp.getTopAct();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initOtherSDK(application);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initOtherSDK(application);
                }
            });
        }
    }

    private static void initOtherSDK(Application application) {
        log("开始初始化第三方SDK");
        // With an empty Toutiao name or id it shows a toast and schedules an app exit after 5000
        // ms, yet still goes on to the init call below.
        if (TextUtils.isEmpty(AdsConstant.TOUTIAO_APP_NAME) || TextUtils.isEmpty(AdsConstant.TOUTIAO_APP_ID)) {
            UserApp.LogD("AdsManager 头条统计的ID为空，请在AdsConstant中填写后再打包");
            UserApp.showToastEx(application, "AdsManager 头条统计的ID为空，请在AdsConstant中填写后再打包,应用将会在5秒后自动关闭", true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserApp.curApp().doAppExit();
                }
            }, 5000);
        }
        try {
            // The id string is turned into an int by TypeUtil.ObjectToInt; any exception from that
            // or from the init is logged and swallowed.
            ToutiaoAnalyticsManager.initToutiao(application, AdsConstant.TOUTIAO_APP_NAME, UserApp.getAppChannelStatic(), TypeUtil.ObjectToInt(AdsConstant.TOUTIAO_APP_ID));
        } catch (Exception e) {
            UserApp.LogD("AdsManager 头条统计出错");
        }
    }


    /**
     * 次日留存,第一次启动
     */
    public static void onEventNextDayStartByAppsflyer(Context context) {
        instance().onEventNextDayStartByAppsflyerProtected(context);
    }

    public static void onEventByAds(Context applicationContext, String actionLabel) {
        instance().onEventByAdsProtected(applicationContext, actionLabel);
    }

    public static void onEventDurationByAppsflyer(Context context, String eventType, String eventGroup, int duration) {
        instance().onEventDurationByAppsflyerProtected(context, eventType, eventGroup, duration);
    }

    /**
     * initProtected sets isDelayDone true only in immediate mode and false in delayed mode;
     * delayDone does not set it.
     */
    public void onPause(Context context) {
        //没有初始化的时候pause不做处理
        if (!(instance().isDelayDone)) {
            log("AF延迟没有结束onPause直接return");
            return;
        }
        ToutiaoAnalyticsManager.onPause(context);
    }

    public void onResume(Context context) {
        //没有初始化的时候resume不做处理
        if (!(instance().isDelayDone)) {
            log("AF延迟没有结束onResume直接return");
            return;
        }
        ToutiaoAnalyticsManager.onResume(context);
    }

    public static void onEventRevenue(Context context, Float revenue, String contentId, String contentType, String currencyType) {
        instance().onEventRevenueProtected(context, revenue, contentId, contentType, currencyType);
    }

    public static void onEvent(Context context, String eventName) {
        instance().onEventProtected(context, eventName);
    }
}
