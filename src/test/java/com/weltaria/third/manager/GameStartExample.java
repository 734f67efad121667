package com.weltaria.third.manager;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): the host's part under Robolectric and no more. The server stand-in is up,
 * UserApp starts from the manifest, an activity of the game comes to the front and the game's
 * calls run. Not in the plain test run: its name doesn't end in Test.
 */
public class GameStartExample extends AppTestBase {

    @BeforeClass
    public static void logToStdout() {
        // Every log line goes to standard output, so a run shows each SDK call.
        ShadowLog.stream = System.out;
    }

    @Test
    public void play() throws Exception {
        validDevice();
        awaitOnlineParams();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // The host calls the manager's onResume and onPause itself, beside the activity's own.
        AppsFlyerManager.instance().onResume(game.get());
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());

        // Six minutes of play, so the 30 s saves run twelve times.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        AppsFlyerManager.onEventByAds(app(), AppsFlyCommon.ACTION_LABEL_INTERS);
        AppsFlyerManager.onEventByAds(app(), AppsFlyCommon.ACTION_LABEL_VIDEO);
        AppsFlyerManager.onEventByAds(app(), AppsFlyCommon.ACTION_LABEL_INTERS);
        // As in job 6, where 123456 gives value=123; here the value is 185000.
        AppsFlyerManager.onEventDurationByAppsflyer(app(), "PLAYTIME", "lv3_olvn2", 185000);
        AppsFlyerManager.onEventRevenue(app(), 0.99f, "gem_pack", "iap", "USD");
        // The manager's onPause comes before the activity's pause.
        AppsFlyerManager.instance().onPause(game.get());
        game.pause();

        // The player comes back later.
        game.resume();
        // The day event is called again on each return to the front.
        AppsFlyerManager.instance().onResume(game.get());
        AppsFlyerManager.onEventNextDayStartByAppsflyer(app());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        AppsFlyerManager.instance().onPause(game.get());
        game.pause();

        // Waits for the first interstitial click to reach the server.
        awaitServer("/event {eventId=af_ad_click, label=inters_click}");
        // Longer than UPLOAD_DELAY_MS (1000), so uploads sent after that delay arrive before the
        // run ends.
        Thread.sleep(1500);//the play-time uploads wait a moment on their own thread
    }
}
