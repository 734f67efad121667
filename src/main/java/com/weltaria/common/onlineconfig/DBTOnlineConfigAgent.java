package com.weltaria.common.onlineconfig;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import java.util.HashMap;

/**
 * The online params: fetched from the maker's server when the app starts and kept in
 * preferences, so that the last ones hold until the next fetch.
 */
public class DBTOnlineConfigAgent {
    private static final String SP_ONLINE_CONFIG = "dbt_online_config";

    public static void updateOnlineConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // requestServer blocks, hence the thread. A failed fetch gives null and keeps the
                // stored config.
                String config = BaseActivityHelper.requestServer("/config", new HashMap<String, String>());
                if (config != null) {
                    UserApp.curApp().setSharePrefParamValue(SP_ONLINE_CONFIG, config);
                }
            }
        }).start();
    }

    /**
     * The online param's value, "" when there is none.
     */
    public static String getConfigParams(String key) {
        // Parsed on every call. Until a fetch succeeds, the default "{}" has no keys, so every
        // param is "".
        JsonObject config = new Gson().fromJson(UserApp.curApp().getSharePrefParamValue(SP_ONLINE_CONFIG, "{}"), JsonObject.class);
        // A number comes back as its text: 120 gives "120".
        return config.has(key) ? config.get(key).getAsString() : "";
    }
}
