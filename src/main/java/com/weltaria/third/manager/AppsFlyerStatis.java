package com.weltaria.third.manager;

import java.util.ArrayList;

/**
 * The Gson model of assets/AppUserTimeConfig.json: the play-time steps for phones and for pads.
 */
public class AppsFlyerStatis {
    /**
     * Gson fills these through the fields. A key missing from the file leaves its list null.
     */
    private ArrayList<EventItem> phone;
    private ArrayList<EventItem> pad;

    public ArrayList<EventItem> getPhone() {
        return phone;
    }

    public ArrayList<EventItem> getPad() {
        return pad;
    }

    public static class EventItem {
        /**
         * A double, so a step may fall on part of a minute.
         */
        private double minTime;//minutes of play
        private ArrayList<String> events;//level numbers

        public double getMinTime() {
            return minTime;
        }

        public ArrayList<String> getEvents() {
            return events;
        }
    }
}
