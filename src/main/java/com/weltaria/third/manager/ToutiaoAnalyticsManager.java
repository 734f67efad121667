/*
 * Static wrappers over the Toutiao TeaAgent and EventUtils SDK calls, each logging its arguments
 * through UserApp.LogD before forwarding them. initToutiao builds a TeaAgent config from the app
 * name, channel and numeric app id; onPause and onResume pass lifecycle events on, and setRegister
 * and setPurchase report registration and purchase events.
 */
package com.weltaria.third.manager;

import android.content.Context;

import com.weltaria.common.UserApp;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class ToutiaoAnalyticsManager {

    /**
     * The name, channel and id go into the TeaConfigBuilder as app name, channel and aid, in that
     * order.
     */
    public static void initToutiao(Context context,String appName,String channel,int toutiaoId){
        UserApp.LogD("ToutiaoAnalyticsManager initToutiao toutiaoName:"+appName+" channel:"+channel +" toutiaoId:"+toutiaoId);
        // 初始化SDK
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(appName)
                .setChannel(channel)
                .setAid(toutiaoId)
                .createTeaConfig());
    }

    public static void onPause(Context context){
        UserApp.LogD("ToutiaoAnalyticsManager","onPause");
        TeaAgent.onPause(context);
    }

    public static void onResume(Context context){
        UserApp.LogD("ToutiaoAnalyticsManager","onResume");
        TeaAgent.onResume(context);
    }


    public static void setRegister(String method,boolean isSuccess){
        UserApp.LogD("ToutiaoAnalyticsManager setRegister method:"+method+ " is_success:"+isSuccess);
        EventUtils.setRegister(method,isSuccess);

    }

    /**
     * The amount is passed on as an int, so callers must convert any fractional value before
     * calling.
     */
    public static void setPurchase(String contentType, String contentName,String contentId,int contentNum, String paymentChannel,String currency,boolean success, int currencyAmount){
        UserApp.LogD("ToutiaoAnalyticsManager setRegister content_type:"+contentType+ " content_name:"+contentName+
                " content_id:"+contentId+" content_num:"+contentNum+" payment_channel:"+paymentChannel+" currency:"+currency+
                " is_success:"+success+" currency_amount:"+currencyAmount);
        EventUtils.setPurchase(contentType,contentName,contentId,contentNum,paymentChannel,currency,success,currencyAmount);
    }
}
