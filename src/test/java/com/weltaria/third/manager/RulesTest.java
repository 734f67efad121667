package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.appsflyer.AppsFlyerLib;
import com.weltaria.ad.AdsConstant;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The rules that the jobs rest on, related cases grouped. */
public class RulesTest extends AppTestBase {
    /**
     * Stored decision of the IMEI check: 0 means not drawn yet, 1 kept and 2 filtered, as the
     * first test shows.
     */
    private static final String IMEI_USER = "dbt_appsflyer_error_imei_user";

    @Test
    public void imeiCheckDrawsOnceKeepsItsDecisionAndPhonesAreNotFiltered() {
        AppsFlyerManager manager = AppsFlyerManager.instance();
        boolean kept = manager.checkAFIMEI();//no IMEI on this device: a draw
        assertEquals(kept ? 1 : 2, app().getSharePrefParamIntValue(IMEI_USER, 0));
        // Flips the stored decision; the next check must then return the opposite, which proves it
        // reads the stored value instead of drawing again.
        app().setSharePrefParamIntValue(IMEI_USER, kept ? 2 : 1);
        assertEquals(!kept, manager.checkAFIMEI());

        app().setSharePrefParamIntValue(IMEI_USER, 0);
        // With a device set up by validDevice(), the check no longer draws: it keeps the device
        // and stores 1.
        validDevice();
        assertTrue(manager.checkAFIMEI());
        assertEquals(1, app().getSharePrefParamIntValue(IMEI_USER, 0));

        // On a phone the pad filter keeps the device without storing a decision, so the key stays
        // 0.
        assertTrue(manager.checkPadFilter());
        assertEquals(0, app().getSharePrefParamIntValue(AppsFlyCommon.sp_dbt_appsflyer_pad_filtered, 0));
    }

    @Test
    public void blockedDeviceNeverStartsAF() throws Exception {
        // Marks this device as filtered before any start, so neither start below may begin
        // tracking.
        app().setSharePrefParamIntValue(IMEI_USER, 2);
        restart(240);
        play(5 * 60);
        restart(0);
        play(5 * 60);
        assertFalse(logs(AF).stream().anyMatch(m -> m.startsWith("tracking started") || m.startsWith("setCustomerIdAndTrack")));
        assertFalse(AppsFlyerManager.instance().isAFReady);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletDrawsOnceAndUsesThePadList() throws Exception {
        AppsFlyerManager manager = AppsFlyerManager.instance();
        boolean kept = manager.checkPadFilter();
        assertEquals(kept ? 1 : 2, app().getSharePrefParamIntValue(AppsFlyCommon.sp_dbt_appsflyer_pad_filtered, 0));
        app().setSharePrefParamIntValue(AppsFlyCommon.sp_dbt_appsflyer_pad_filtered, kept ? 2 : 1);
        assertEquals(!kept, manager.checkPadFilter());

        // After 60 seconds no mark has fired yet; 60 more seconds reach the pad list's first mark.
        play(60);
        assertFalse(logs(FB).contains("logEvent time_level_1 Bundle[{}]"));//the phone list's 1-minute mark
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(logs(FB).contains("logEvent time_level_1 Bundle[{}]"));//the pad list's 2-minute mark
    }

    @Test
    public void delayIsFourMinutesWithoutAParamOrWithOneThatDoesNotParse() throws Exception {
        awaitOnlineParams();
        // One config lacks the param and one holds a value that does not parse; both must fall
        // back to 240 seconds.
        for (String config : new String[]{"{}", "{\"g_startAFDelayTime\":\"soon\"}"}) {
            app().setSharePrefParamValue("dbt_online_config", config);
            app().setSharePrefParamValue("liveTime", "239");
            // 239 is one second short; 240 is enough, so the bound is inclusive.
            assertFalse(config, AppsFlyerManager.instance().checkDelayDone());
            app().setSharePrefParamValue("liveTime", "240");
            assertTrue(config, AppsFlyerManager.instance().checkDelayDone());
        }
    }

    @Test
    public void eachPlayTimeMarkIsSentOnceAcrossStarts() throws Exception {
        validDevice();
        ActivityController<Activity> game = play(6 * 60);
        game.pause();
        // Six minutes of play in the first start have stored three sent items.
        assertEquals("3", app().getSharePrefParamValue("liveTimeUpedCount", "0"));
        restart(6 * 60);
        game.resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // Across both starts every mark from level 1 to 5 reaches the event log exactly once, so
        // the second start does not resend the levels it already sent.
        for (int level = 1; level <= 5; level++) {
            assertEquals(1, count(FB, "logEvent time_level_" + level + " Bundle[{}]"));
        }
        assertEquals(0, count(AF, "trackEvent time_level_1 {up=1}"));//before AF was ready
        assertEquals(1, count(AF, "trackEvent time_level_5 {up=1}"));
        assertEquals("4", app().getSharePrefParamValue("liveTimeUpedCount", "0"));//the 10-minute mark is one item of two levels
    }

    @Test
    public void clickStepsCountEachKindAcrossStarts() throws Exception {
        validDevice();
        restart(240);
        for (int i = 0; i < 3; i++) {
            AppsFlyerManager.onEventByAds(app(), "inters_click");
        }
        // Reset by hand so the next clicks count on from the stored total rather than from memory.
        AppsFlyCommon.intersClickNum = 0;//a new process
        AppsFlyerManager.onEventByAds(app(), "inters_click");
        AppsFlyerManager.onEventByAds(app(), "inters_click");
        AppsFlyerManager.onEventByAds(app(), "video_click");
        for (int level = 1; level <= 3; level++) {
            assertEquals(1, count(AF, "trackEvent inters_click_level_" + level + " {up=1}"));
        }
        // Five clicks give only three levels, each once, so a level is not sent per click.
        assertEquals(3, logs(AF).stream().filter(m -> m.startsWith("trackEvent inters_click_level_")).count());
        // The stored total includes the clicks made before the in-memory reset.
        assertEquals(5, app().getSharePrefParamIntValue("inters_click_level", 0));
        assertEquals(1, count(AF, "trackEvent video_click_level_1 {up=1}"));
        // Video clicks keep their own total, apart from the interstitial one.
        assertEquals(1, app().getSharePrefParamIntValue("video_click_level", 0));
    }

    @Test
    public void userTimeGoesToFirebaseOnlyAndAnEmptyTypeSendsNothing() throws Exception {
        validDevice();
        restart(240);
        int afCalls = logs(AF).size();
        // 5999 is reported as 5, so the remainder is dropped instead of rounding to 6.
        AppsFlyerManager.onEventDurationByAppsflyer(app(), "USER_TIME", "lv1", 5999);
        assertTrue(logs(FB).contains("logEvent USER_TIME Bundle[{value=5}]"));
        int fbCalls = logs(FB).size();
        AppsFlyerManager.onEventDurationByAppsflyer(app(), "", "lv1", 5999);
        // afCalls was taken before the USER_TIME call, so this shows that neither call reached
        // AppsFlyer.
        assertEquals(afCalls, logs(AF).size());
        assertEquals(fbCalls, logs(FB).size());
    }

    @Test
    public void dayOpensOnlyForDaysOneToSevenAndRememberedOnceAFSendsThem() throws Exception {
        // Day 0 and day 8 both fall outside days 1 to 7, so neither sends a day event.
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());//day 0
        launchedDaysAgo(8);
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());
        assertFalse(logs(FB).stream().anyMatch(m -> m.startsWith("logEvent day_")));

        launchedDaysAgo(7);
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());//AF not ready yet
        // Not yet ready, so day 7 is not remembered and stays eligible for a later send.
        assertEquals("false", app().getSharePrefParamValue("appsflyer_7_day_start_key", "false"));
        validDevice();
        restart(240);
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());
        // Firebase logs the day on every call, while AppsFlyer gets it once because the key is set
        // after the first send.
        assertEquals(2, count(FB, "logEvent day_7_start Bundle[{}]"));
        assertEquals(1, count(AF, "trackEvent day_7_start {up=1}"));
    }

    @Test
    public void ttRegisterBeforeAFIsReadyIsNotSentNorRemembered() throws Exception {
        // This click comes before AppsFlyer is ready; the video click after the restart still
        // sends tt_register, so the first one was not remembered.
        AppsFlyerManager.onEventByAds(app(), "inters_click");
        validDevice();
        restart(240);
        AppsFlyerManager.onEventByAds(app(), "video_click");
        assertEquals(1, count(AF, "trackEvent tt_register {up=1}"));
    }

    @Test
    public void attributionWithoutCampaignIsOrganicAndWithoutStatusUnknown() throws Exception {
        validDevice();
        restart(240);
        assertEquals("Organic", app().getSharePrefParamValue("AF_STATUS", null));
        assertTrue(logs(FB).contains("setUserProperty user=Originals"));
        // An organic install has no media source, so the property is set empty.
        assertTrue(logs(FB).contains("setUserProperty tuiguang="));

        resetStatics();
        // Media source "fb" and site id "12" with no status, which gives Unknow and the source and
        // site joined by an underscore.
        AppsFlyerLib.getInstance().setTestCampaign("fb", null, "12", null);
        start(240);
        assertTrue(logs(FB).contains("setUserProperty user=Unknow"));
        assertTrue(logs(FB).contains("setUserProperty tuiguang=fb_12"));
    }

    @Test
    public void emptyToutiaoIdToastsSkipsToutiaoAndExitsAfterFiveSeconds() throws Exception {
        String id = AdsConstant.TOUTIAO_APP_ID;
        // The id is a static shared by all tests, so the finally block restores it for the tests
        // that follow.
        AdsConstant.TOUTIAO_APP_ID = "";
        try {
            validDevice();
            restart(240);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("AdsManager 头条统计的ID为空"));
            assertFalse(logs(TT).stream().anyMatch(m -> m.startsWith("init")));
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            // Four seconds after the toast the process is still alive; one more second kills it.
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            AdsConstant.TOUTIAO_APP_ID = id;
        }
    }

    @Test
    public void checkIMEIWantsFifteenDigitsWithTheLuhnCheckDigitNotAllOne() {
        assertTrue(CommonUtil.checkIMEI(VALID_IMEI));
        // Fifteen digits that still fail, so length alone is not enough.
        assertFalse(CommonUtil.checkIMEI("490154203237517"));
        assertFalse(CommonUtil.checkIMEI("000000000000000"));
        // Fourteen digits, one short.
        assertFalse(CommonUtil.checkIMEI("49015420323751"));
    }

    @Test
    public void typeUtilReadsNumbersAndTrue() {
        assertEquals(175320, TypeUtil.ObjectToInt("175320"));
        // A Long is narrowed to int rather than rejected.
        assertEquals(7, TypeUtil.ObjectToInt(7L));
        // Bad text throws instead of giving a default.
        assertThrows(NumberFormatException.class, () -> TypeUtil.ObjectToInt("12a"));
        // Upper-case "TRUE" is accepted, so the string comparison ignores case.
        assertTrue(TypeUtil.ObjectToBoolean("TRUE"));
        assertTrue(TypeUtil.ObjectToBoolean(Boolean.TRUE));
        assertFalse(TypeUtil.ObjectToBoolean("false"));
    }
}
