// Stand-in for Toutiao's applog SDK, which no registry here serves: keeps the config and the sessions,
// recording every call with android.util.Log under the tag "TeaAgent"; it sends nothing anywhere.
package com.ss.android.common.applog;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class TeaAgent {
    static final String TAG = "TeaAgent";
    private static TeaConfig config;
    private static long sessionStart = -1;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        Log.i(TAG, "init " + config);
    }

    public static void onResume(Context context) {
        if (config == null) {
            Log.i(TAG, "onResume ignored: not initialised");
            return;
        }
        sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "onResume session opened");
    }

    public static void onPause(Context context) {
        if (config == null) {
            Log.i(TAG, "onPause ignored: not initialised");
            return;
        }
        if (sessionStart < 0) {
            Log.i(TAG, "onPause ignored: no open session");
            return;
        }
        Log.i(TAG, "onPause session closed after " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
        sessionStart = -1;
    }
}
