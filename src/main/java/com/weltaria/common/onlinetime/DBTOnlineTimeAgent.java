package com.weltaria.common.onlinetime;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.weltaria.common.UserApp;

import java.util.ArrayList;

/**
 * Counts the seconds in which an activity of the app is in front. Every 30 s of play, and when the
 * activity leaves the front, it adds the new seconds to "liveTime" in UserApp's preferences and
 * calls each callback. UserApp's activity lifecycle callbacks drive it.
 */
public class DBTOnlineTimeAgent {
    private static final long SAVE_INTERVAL_MS = 30 * 1000;
    private static DBTOnlineTimeAgent instance;

    private final ArrayList<DBTOnlineTimeCallback> callbacks = new ArrayList<>();
    /**
     * Saves run on the main thread, as do onResume and onPause from the lifecycle callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long countedUntil = -1;//elapsedRealtime up to which play is counted, -1 when nothing is in front
    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveLiveTime();
            // Reposts itself, so saves repeat every 30 s until onPause removes it.
            handler.postDelayed(this, SAVE_INTERVAL_MS);
        }
    };

    public static synchronized DBTOnlineTimeAgent instance() {
        if (instance == null) {
            instance = new DBTOnlineTimeAgent();
        }
        return instance;
    }

    public void addTimeCallbck(DBTOnlineTimeCallback callback) {
        callbacks.add(callback);
    }

    public void onResume() {
        // Counting starts afresh from now. Time before this is never counted.
        countedUntil = SystemClock.elapsedRealtime();
        handler.postDelayed(saveTask, SAVE_INTERVAL_MS);
    }

    public void onPause() {
        // Removed before the last save, so no pending save runs after countedUntil is reset.
        handler.removeCallbacks(saveTask);
        // Saved before the reset, so the seconds since the last save still count.
        saveLiveTime();
        countedUntil = -1;
    }

    private void saveLiveTime() {
        int duration = (int) ((SystemClock.elapsedRealtime() - countedUntil) / 1000);
        // With countedUntil at -1 the duration above means nothing, so it is checked here.
        if (countedUntil < 0 || duration <= 0) {
            return;
        }
        // Advanced by whole seconds only, so the rest carries over. 30.7 s after a resume adds 30
        // s and keeps 0.7 s for the next save.
        countedUntil += duration * 1000L;
        long liveTime = Long.parseLong(UserApp.curApp().getSharePrefParamValue("liveTime", "0")) + duration;
        UserApp.curApp().setSharePrefParamValue("liveTime", String.valueOf(liveTime));
        // Iterates a copy, so a callback may add callbacks while being called.
        for (DBTOnlineTimeCallback callback : new ArrayList<>(callbacks)) {
            callback.onLiveTimeSave(liveTime, duration);
        }
    }
}
