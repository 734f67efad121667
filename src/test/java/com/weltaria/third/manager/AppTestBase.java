package com.weltaria.third.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.ss.android.common.applog.TeaAgent;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.server.DBTServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the tests and the start example: the server stand-in up before the app starts, the
 * device, restarts, the records, and the statics reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final int SERVER_PORT = 18686;//DBT_SERVER_URL in the manifest
    /**
     * Passes checkIMEI; see the worked example there.
     */
    static final String VALID_IMEI = "490154203237518";
    static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /**
     * The log tags that logs() and count() read, one per SDK.
     */
    static final String AF = "AppsFlyerLib";
    static final String FB = "FirebaseAnalytics";
    static final String TT = "TeaAgent";

    @BeforeClass
    public static void startServer() throws Exception {
        DBTServer.start(SERVER_PORT);
    }

    /**
     * Robolectric makes a new UserApp per test but keeps statics, so they are reset here.
     */
    @After
    public void resetStaticsAfterTest() throws Exception {
        resetStatics();
        // Cleared so that awaitServer sees only this test's lines.
        DBTServer.received.clear();
    }

    static UserApp app() {
        return UserApp.curApp();
    }

    /** A phone with a valid IMEI that the app may read, and an Android ID. */
    static void validDevice() {
        // Without this grant, getIMEI gets a SecurityException and gives "".
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(VALID_IMEI);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /** Waits for the online params that UserApp.onCreate fetched from the server stand-in. */
    static void awaitOnlineParams() throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s. Returns without failing if the param never arrives.
        for (int i = 0; i < 100 && DBTOnlineConfigAgent.getConfigParams("g_startAFDelayTime").isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /** An activity of the game comes to the front and is played for these seconds. */
    static ActivityController<Activity> play(int seconds) {
        // setup resumes the activity, so UserApp's callbacks start the play-time count. Idling
        // moves the clock and runs the 30 s saves; play(90) runs three.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return game;
    }

    /** The first launch was this many days ago (BaseActivityHelper's record). */
    static void launchedDaysAgo(int days) {
        // getLauncherDays rounds the difference between midnights, so this gives exactly days.
        long time = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        app().setSharePrefParamValue("dbt_first_launch_time", String.valueOf(time));
    }

    /** A new start of the app's analytics (what UserApp.onCreate calls) with this play time stored. */
    static void restart(int liveTimeSeconds) throws Exception {
        // Reset first, so init makes new instances instead of reusing this test's.
        resetStatics();
        start(liveTimeSeconds);
    }

    static void start(int liveTimeSeconds) {
        // Stored before init, so init reads this play time.
        app().setSharePrefParamValue("liveTime", String.valueOf(liveTimeSeconds));
        AppsFlyerManager.init(app());
        // Runs what init posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Statics outlive a test under Robolectric: the singletons, the click counters, the stand-ins' state. */
    static void resetStatics() throws Exception {
        setStatic(AppsFlyerManager.class, "instance", null);
        setStatic(DBTOnlineTimeAgent.class, "instance", null);
        setStatic(AppsFlyerLib.class, "instance", null);
        setStatic(TeaAgent.class, "config", null);
        setStatic(TeaAgent.class, "sessionStart", -1L);
        setStatic(UserApp.class, "topAct", null);
        AppsFlyCommon.intersClickNum = 0;
        AppsFlyCommon.videoClickNum = 0;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        // A renamed field makes this throw NoSuchFieldException, and the test fails.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** What a stand-in recorded under its tag, one message a call. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Keeps only the message; the tag is dropped.
            messages.add(item.msg);
        }
        return messages;
    }

    static int count(String tag, String message) {
        // Counts exact matches only.
        return Collections.frequency(logs(tag), message);
    }

    /** Waits up to 5 s for the server stand-in to receive this line. */
    static void awaitServer(String line) throws InterruptedException {
        // Waits up to 100 × 50 ms = 5 s, then fails, listing what was received.
        for (int i = 0; i < 100 && !DBTServer.received.contains(line); i++) {
            Thread.sleep(50);
        }
        assertTrue("server received " + line + " in " + DBTServer.received, DBTServer.received.contains(line));
    }
}
