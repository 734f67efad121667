/*
 * Tests each job through UserApp's own startup. After each test, AppTestBase resets the singletons
 * and the received lines. Most tests set up a readable IMEI and restart with 240 s of stored play
 * time, so AppsFlyer is ready at once. Checks read the tagged log lines, the preferences and the
 * lines the server received. Server lines come from other threads, so those checks wait through
 * awaitServer.
 */
package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.weltaria.common.UserApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** One test for each job of ../shared/JOBS.md, through the app as UserApp joins it. */
public class JobsTest extends AppTestBase {

    @Test
    public void job1_startUpWithPlayTimeDoneStartsAFAndToutiaoAtOnce() throws Exception {
        // This is checked before restart, on the log from UserApp's own start, when no play time
        // was stored yet.
        assertTrue(logs(AF).contains("startTracking held until a customer id is set"));
        validDevice();
        restart(240);
        assertTrue(logs(AF).contains("setCollectIMEI true"));
        assertTrue(logs(AF).contains("setCollectAndroidID true"));
        assertTrue(logs(AF).stream().anyMatch(m -> m.startsWith("tracking started key= ")));
        assertTrue(logs(TT).contains("init appName=Weltaria channel=official aid=175320"));
        assertTrue(AppsFlyerManager.instance().isAFReady);
    }

    @Test
    public void job2_delayEndsAfterTheOnlineParamsMinutes() throws Exception {
        validDevice();
        awaitOnlineParams();
        // Only 90 s are played, so the delay must not be over yet. The 30 s that follow must end
        // it, and AppsFlyer then tracks with the Android ID as customer id.
        play(90);
        assertFalse(AppsFlyerManager.instance().isAFReady);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(logs(AF).contains("setCustomerIdAndTrack id=" + ANDROID_ID));
        assertTrue(AppsFlyerManager.instance().isAFReady);
        assertTrue(logs(TT).contains("init appName=Weltaria channel=official aid=175320"));
    }

    @Test
    public void job3_playTimeMarkSendsItsLevels() throws Exception {
        validDevice();
        restart(240);
        // 240 s stored plus 60 s played gives 300 s, 5 minutes. The step reached there must send
        // level 3 to AppsFlyer, Firebase and the server, and raise liveTimeUpedCount to 1.
        play(60);
        assertTrue(logs(AF).contains("trackEvent af_level_achieved {af_level=3}"));
        assertTrue(logs(AF).contains("trackEvent time_level_3 {up=1}"));
        assertTrue(logs(FB).contains("logEvent time_level_3 Bundle[{}]"));
        assertTrue(logs(FB).contains("logEvent level_up Bundle[{level_3=1}]"));
        awaitServer("/event {eventId=af_level_achieved, label=time_level_3}");
        assertEquals("1", app().getSharePrefParamValue("liveTimeUpedCount", "0"));
    }

    @Test
    public void job4_attributionIsStoredSetsUserPropertiesAndUploadsPlayTime() throws Exception {
        validDevice();
        // Split from restart: restart would reset the AppsFlyer library after the test campaign is
        // set and lose it.
        resetStatics();
        AppsFlyerLib.getInstance().setTestCampaign("fb", "spring", "12", "Non-organic");
        start(240);
        assertEquals("fb", app().getSharePrefParamValue("AF_MEDIA_SOURCE", null));
        assertEquals("spring", app().getSharePrefParamValue("AF_CAMPAIGN", null));
        assertEquals("12", app().getSharePrefParamValue("AF_SITE_ID", null));
        assertEquals("Non-organic", app().getSharePrefParamValue("AF_STATUS", null));
        String afid = app().getSharePrefParamValue("APPSFLY_ID", null);
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app()), afid);
        assertTrue(logs(FB).contains("setUserProperty user=Purchasers"));
        assertTrue(logs(FB).contains("setUserProperty tuiguang=fb_spring_12"));
        // The upload carries the 240 stored seconds in desc, along with the stored media source,
        // campaign and AppsFlyer id.
        awaitServer("/upload {afcampaign=spring, afid=" + afid + ", afsource=fb, desc=用户在线时长为(秒)240}");
    }

    @Test
    public void job5_adClickGoesEverywhereAndItsFirstClickIsLevel1() throws Exception {
        validDevice();
        restart(240);
        AppsFlyerManager.onEventByAds(app(), "inters_click");
        assertTrue(logs(AF).contains("trackEvent inters_click {up=1}"));
        assertTrue(logs(FB).contains("logEvent inters_click Bundle[{}]"));
        assertTrue(logs(AF).contains("trackEvent inters_click_level_1 {up=1}"));
        assertTrue(logs(FB).contains("logEvent inters_click_level_1 Bundle[{}]"));
        awaitServer("/event {eventId=af_ad_click, label=inters_click}");
        awaitServer("/event {eventId=af_ad_level_achieved, label=inters_click_level_1}");
        // The first interstitial click must raise the stored click level from 0 to 1.
        assertEquals(1, app().getSharePrefParamIntValue("inters_click_level", 0));
    }

    @Test
    public void job6_playDurationGoesToAFAndFirebase() throws Exception {
        validDevice();
        restart(240);
        AppsFlyerManager.onEventDurationByAppsflyer(app(), "PLAYTIME", "lv3_olvn2", 123456);
        String af = logs(AF).get(logs(AF).size() - 1);
        // The label part before "_", lv3, is joined to the event name with "&&" for AppsFlyer and
        // with "_" for Firebase.
        assertTrue(af, af.startsWith("trackEvent PLAYTIME&&lv3 {"));
        assertTrue(af, af.contains("af_revenue=1.23") && af.contains("af_currency=USD") && af.contains("af_quantity=1"));
        // The value 123456 must arrive as value=123 in Firebase and as af_revenue=1.23 in
        // AppsFlyer.
        assertTrue(logs(FB).contains("logEvent PLAYTIME Bundle[{value=123}]"));
        assertTrue(logs(FB).contains("logEvent PLAYTIME_lv3 Bundle[{value=123}]"));
    }

    @Test
    public void job7_dayOneOpenIsSentAndRemembered() throws Exception {
        validDevice();
        restart(240);
        // Moves the first-launch record one day back, so getLauncherDays returns 1.
        launchedDaysAgo(1);
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());
        assertTrue(logs(AF).contains("trackEvent day_1_start {up=1}"));
        assertTrue(logs(FB).contains("logEvent day_1_start Bundle[{}]"));
        assertEquals("true", app().getSharePrefParamValue("appsflyer_1_day_start_key", null));
    }

    @Test
    public void job8_revenueReachesAF() throws Exception {
        validDevice();
        restart(240);
        AppsFlyerManager.onEventRevenue(app(), 1.5f, "gem_pack", "iap", "USD");
        assertTrue(logs(AF).contains("trackEvent af_pay_purchase {af_currency=USD, af_revenue=1.5, af_content_id=iap, af_content_type=gem_pack}"));
    }

    @Test
    public void job9_anyEventReachesAF() throws Exception {
        // Runs with no device or restart, so the event must reach AppsFlyer without any setup.
        AppsFlyerManager.onEvent(app(), "level_start");
        assertTrue(logs(AF).contains("trackEvent level_start {up=1}"));
    }

    @Test
    public void job10_toutiaoSessionFollowsPauseAndResumeOnceTheDelayIsOver() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).get();
        AppsFlyerManager.instance().onResume(act);
        // Before restart the delay is not over, so a resume reaches TeaAgent not at all.
        assertTrue(logs(TT).isEmpty());
        validDevice();
        restart(240);
        AppsFlyerManager.instance().onResume(act);
        // Robolectric's clock moves with the idled looper, so the session lasts exactly 5000 ms.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        AppsFlyerManager.instance().onPause(act);
        assertTrue(logs(TT).contains("onResume session opened"));
        assertTrue(logs(TT).contains("onPause session closed after 5000 ms"));
    }

    @Test
    public void job11_toutiaoRegisterAndPurchaseReachToutiao() {
        ToutiaoAnalyticsManager.setRegister("wechat", true);
        ToutiaoAnalyticsManager.setPurchase("gem", "gem_pack", "g1", 2, "alipay", "CNY", true, 6);
        assertTrue(logs(TT).contains("setRegister method=wechat is_success=true"));
        assertTrue(logs(TT).contains("setPurchase content_type=gem content_name=gem_pack content_id=g1 content_num=2"
                + " payment_channel=alipay currency=CNY is_success=true currency_amount=6"));
    }

    @Test
    public void job12_ttRegisterIsSentOncePerInstall() throws Exception {
        validDevice();
        restart(240);
        // 240 s plus 360 s gives 600 s, the 10-minute mark. Together with the two ad clicks this
        // makes three triggers, yet only one tt_register may go out.
        play(6 * 60);//the 10-minute mark
        AppsFlyerManager.onEventByAds(app(), "inters_click");
        AppsFlyerManager.onEventByAds(app(), "video_click");
        assertEquals(1, count(AF, "trackEvent tt_register {up=1}"));
    }

    @Test
    public void job13_keyHelpersGiveEmptyWithThePlaceholderKey() {
        assertEquals("", AppsFlyerManager.instance().getBase64Encode("abc"));
        assertEquals("", AppsFlyerManager.instance().getBase64Decode("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5"));
    }
}
