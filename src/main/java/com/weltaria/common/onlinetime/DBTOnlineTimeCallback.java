package com.weltaria.common.onlinetime;

/**
 * Called on the main thread, after the new total is stored.
 */
public interface DBTOnlineTimeCallback {
    /**
     * @param liveTime         the stored play time, in seconds
     * @param liveTimeDuration the seconds just added to it
     */
    void onLiveTimeSave(Long liveTime, int liveTimeDuration);
}
