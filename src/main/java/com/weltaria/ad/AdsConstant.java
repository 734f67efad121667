package com.weltaria.ad;

/**
 * Job 1's and job 2's tests expect these two values in Toutiao's init log.
 */
public class AdsConstant {
    //Toutiao analytics: this app's name and numeric id (not final, so that an empty one can be tried)
    public static String TOUTIAO_APP_NAME = "Weltaria";
    public static String TOUTIAO_APP_ID = "175320";
}
