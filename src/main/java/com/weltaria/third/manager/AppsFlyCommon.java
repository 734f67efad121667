/*
 * Wires AppsFlyer attribution and event tracking into the app, alongside parallel reports to
 * Firebase (through DBTClient's FirebaseManager) and to DBTStatisticsAgent. iniAF registers a
 * conversion listener; its install callback stores attribution fields in shared preferences, sets
 * Firebase user properties and uploads online time. Play-time ticks reach OnlineTimeHander through
 * DBTOnlineTimeAgent; the handler fires time-tier events read from an asset JSON and ends the
 * start-up delay through checkDelayDone and the subclass's delayDone. Most AppsFlyer sends return
 * early while isAFReady is false, but the Firebase and DBT sends do not check it. Counters, tier
 * progress, per-day flags and filter decisions live in shared preferences, so they survive
 * restarts.
 */
package com.weltaria.third.manager;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.onlinetime.DBTOnlineTimeCallback;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract  class AppsFlyCommon {

    public static final String TAG = "AppsFlyerManager";

    /**
     * Stored as an int: 0 means not yet decided, 1 means kept and 2 means filtered out;
     * checkPadFilter writes and reads it.
     */
    public static final String sp_dbt_appsflyer_pad_filtered = "dbt_appsflyer_pad_filtered";//用于平板当前用户是否有效用户标志
    /**
     * Uses the same 0/1/2 scheme as the tablet flag, for users whose IMEI fails
     * CommonUtil.checkIMEI; checkAFIMEI owns it.
     */
    private static final String sp_dbt_appsflyer_error_imei_user ="dbt_appsflyer_error_imei_user";//用于判断是否是IMEI号异常用户（按40%上报数据）
    
    /**
     * checkDelayDone multiplies this by 60, and a non-empty online parameter g_startAFDelayTime
     * replaces it.
     */
    public static final int DEFAUT_DELAY_TIME=4;//默认4分钟,以分钟为单位
    protected boolean isInitedAF = false;//判断初始化了AF
    protected boolean isDelayDone=false;//不用延时或者延时完成
    /**
     * Only read in this class, so it stays false unless a subclass sets it; every gated AppsFlyer
     * send checks it.
     */
    protected boolean isAFReady=false;//判断AF可以正常功能的标志

    //以下是获取AF渠道来源等参数的信息
    protected String appsfly_id;
    /**
     * These stay null until the install conversion callback fills them; appsfly_id is filled
     * lazily by getAppsFlyerId.
     */
    protected String af_status;
    protected String af_media_source;
    protected String af_campaign;
    protected String af_site_id;
    protected String af_is_first_launch;
    //以下是广告相关
    public  static final String ACTION_LABEL_INTERS = "inters_click";//点击插屏广告Action Label
    public  static final String ACTION_LABEL_VIDEO = "video_click";//点击激励广告Action Label
    /**
     * The EVENT_LABEL_* and SP_EVENT_LABEL_* pairs hold identical strings, so the SP label that
     * onEventByAdsProtected passes in matches the EVENT label comparisons in onEventAddClickNum.
     */
    public static final String EVENT_LABEL_INTERS = "inters_click_level";
    public static final String EVENT_LABEL_VIDEO = "video_click_level";
    public static final String SP_EVENT_LABEL_INTERS = "inters_click_level";
    public static final String SP_EVENT_LABEL_VIDEO = "video_click_level";

    /**
     * Read index by index together with ads_clcik_levels: the 10th click matches index 3 and
     * reports level 4. A count that is absent here, such as 4, reports nothing.
     */
    public static final int[] ads_clcik_nums={1,3,5,10,20,50,100,200,500,1000};//用于点击次数统计阶梯
    public static final int[] ads_clcik_levels={1,2,3,4 , 5 , 6,7,8,9,10};//用于和次数阶梯对应，和上一个对应

    /**
     * These counters are static, so every instance shares them. A value of 0 also makes
     * onEventAddClickNum reload them from preferences.
     */
    public static int intersClickNum=0;//插屏点击次数
    public static int videoClickNum=0;//视频点击次数

    /**
     * Key and IV for AESCrypt, used by getBase64Encode and getBase64Decode.
     */
    private     String key = "YOUR_AES_KEY_HERE";
    private   String iv="0000000000000000";

    public AppsFlyCommon(){
        isInitedAF = false;
        isDelayDone=false;
        isAFReady=false;
    }

    /**
     * Subclass hook for its own initialisation sequence.
     */
    protected abstract void initProtected(Application application);

    /**
     * 初始化AF，开始跟踪
     * @param application
     */
    protected void iniAF(Application application) {

         // The dev key is stored reversed and AES-encrypted. getBase64Decode restores it, or
         // yields an empty string if decryption throws.
         String af_key_dbt = getBase64Decode("=4chI2RBczRQXrMRqkAeW92luHSKHBZOtlOnLdCXh9F5");
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            // When an install attribution request returns successfully with attribution data,
            // the conversionData map is not EMPTY.
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                logD("onInstallConversionDataLoaded:  " + conversionData);
                // Only these five keys are read and all others are ignored. A key absent from the
                // map leaves the field's earlier value unchanged.
                for (String key : conversionData.keySet()) {
                    if ("media_source".equals(key)) {
                        af_media_source = conversionData.get(key);
                    } else if ("campaign".equals(key)) {
                        af_campaign = conversionData.get(key);
                    } else if ("af_siteid".equals(key)) {
                        af_site_id = conversionData.get(key);
                    } else if ("is_first_launch".equals(key)) {
                        af_is_first_launch = conversionData.get(key);
                    } else if ("af_status".equals(key)) {
                        af_status = conversionData.get(key);
                    }
                }

                // The values are persisted for readers elsewhere. The APPSFLY_ID write also primes
                // the appsfly_id cache.
                UserApp.curApp().setSharePrefParamValue("AF_MEDIA_SOURCE", af_media_source);
                UserApp.curApp().setSharePrefParamValue("AF_CAMPAIGN", af_campaign);
                UserApp.curApp().setSharePrefParamValue("APPSFLY_ID", getAppsFlyerId());
                UserApp.curApp().setSharePrefParamValue("AF_SITE_ID", af_site_id);
                UserApp.curApp().setSharePrefParamValue("AF_STATUS", af_status);

                //第一次安装时及时反馈给FB,首次安装参数分类
                if (!TextUtils.isEmpty(af_status)) {
                    // Any status containing "Organic" counts as organic. Every other non-empty
                    // status counts as paid.
                    if (af_status.contains("Organic")) {
                        setUserPropertyForFB("user", "Originals");//自然量用户
                    } else {
                        setUserPropertyForFB("user", "Purchasers");//投放用户
                    }
                } else {
                    setUserPropertyForFB("user", "Unknow");//未知用户
                }

                //第一次安装时及时反馈给FB,用户归因参数
                StringBuilder csb = new StringBuilder();
                if (!TextUtils.isEmpty(af_media_source)) {
                    csb.append(af_media_source);
                }
                if (!TextUtils.isEmpty(af_campaign)) {
                    if (!TextUtils.isEmpty(csb.toString())) {
                        csb.append("_");
                    }
                    csb.append(af_campaign);
                }
                if (!TextUtils.isEmpty(af_site_id)) {
                    if (!TextUtils.isEmpty(csb.toString())) {
                        csb.append("_");
                    }
                    csb.append(af_site_id);
                }
                setUserPropertyForFB("tuiguang", csb.toString());

                //上传在线时长新增事件，位置放在AF中，因为上传需要用到appsflyUID
                uploadOnlineTime();
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                logD("onInstallConversionFailure:  " + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                logD("onAppOpenAttribution:  " + conversionData);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                logD("onAttributionFailure:  " + errorMessage);
            }
        };

        // init must come before startTracking. checkCollectIMEI runs between the two so its
        // collection flags are in place before tracking starts.
        AppsFlyerLib.getInstance().init(af_key_dbt, conversionDataListener, application);
        checkCollectIMEI();//检测是否上报IMEI号
        AppsFlyerLib.getInstance().startTracking(application);
        isInitedAF = true;

    }

    protected void  uploadOnlineTimeInMain(){

    }

    private  String getAppsFlyerId(){
        // Only a non-empty result is cached, so an empty ID is fetched again on the next call.
        if(TextUtils.isEmpty(appsfly_id)) {
            appsfly_id=AppsFlyerLib.getInstance().getAppsFlyerUID(UserApp.curApp());//设置AF的ID
            log("af_id:"+appsfly_id);
        }return appsfly_id;
    }

    /**
     * 非google渠道开启AF的IMEI和AndroidID采集
     */
    protected void checkCollectIMEI(){
        // Collection stays off when the channel is null or contains "google".
        if (UserApp.getAppChannelStatic()!=null
                &&!UserApp.getAppChannelStatic().contains("google")){
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
        }
    }



    /**
     * 带上AF的ID、媒体和渠道参数，上报用户在线时长
     */
    protected void uploadOnlineTime(){
        log("开始上报用户在线时长");
        // The stored play time is in seconds, defaults to "0" and appears only in the upload
        // message text.
        String liveTimeStr = UserApp.curApp().getSharePrefParamValue("liveTime", "0");
        // Any exception from the ID lookup or the upload helper is printed and swallowed, so the
        // caller (the install callback) always completes.
        try {
            String afid=getAppsFlyerId();
            HashMap<String, String> params=new HashMap<>();
            params.put("afid",afid);
            params.put("afsource",af_media_source);
            params.put("afcampaign",af_campaign);
            log("获取AF的参数为："+params);
            BaseActivityHelper.uploadDownAndOpenInThreadDelay("用户在线时长为(秒)" + liveTimeStr,params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 用于Activity注册在线时间监听，需要注意的是，注册一次，获取到配置文件的数据和用户在线时长进行比较，之后每次获取在线时长到后台，就对比一次
     * @param context
     */
    protected void registOnlineTimeCallback(Context context){
        // If the asset is missing or unreadable, conf is null and datas stays an empty list. With
        // a stored count of 0, the handler then stops at its completion check on every tick.
        AppsFlyerStatis conf=getAppsFlyerStatis();
        ArrayList<AppsFlyerStatis.EventItem> datas=new ArrayList<>();
        if(conf!=null) {
            // The pad list is used only when it is non-empty and the screen is large or bigger.
            // Otherwise the phone list is used.
            if (conf.getPad()!=null&&!conf.getPad().isEmpty()&&isTabletDevice(UserApp.curApp())
                    ){
                log("判断类型是平板，启用平板的配置数据");
                datas=conf.getPad();
            }else{
                log("判断类型是手机，启用手机的配置数据");
                datas=conf.getPhone();
            }
        }
        log("配置的的数据条数："+datas.size());
        // OnlineTimeHander writes this count as a decimal string after each tier it sends, so
        // registration resumes where an earlier run stopped.
        String liveTimeUpedCountStr = UserApp.curApp().getSharePrefParamValue("liveTimeUpedCount", "0");
        log("已上传的数据条数："+liveTimeUpedCountStr);
        int liveTimeUpedCount=Integer.valueOf(liveTimeUpedCountStr);
        DBTOnlineTimeAgent.instance().addTimeCallbck(new OnlineTimeHander(datas,liveTimeUpedCount));
    }


    /**
     * Receives play-time ticks holding the total seconds and the seconds added since the previous
     * tick. It holds the configured tiers and how many of them have been reported. Each tick can
     * report at most one tier.
     */
    private  class OnlineTimeHander implements DBTOnlineTimeCallback {
        private ArrayList<AppsFlyerStatis.EventItem> needUpEventList;
        private  int upedCount;
        private OnlineTimeHander(ArrayList<AppsFlyerStatis.EventItem> needUpEventList, int upedCount){
            this.upedCount=upedCount;
            this.needUpEventList=needUpEventList;
        }

        @Override
        public void onLiveTimeSave(Long liveTime, int liveTimeDuration) {

            // The window (liveTime - liveTimeDuration, liveTime] contains 600 s on exactly one
            // tick. For example, total 610 with increment 30 gives 580 < 600 <= 610, which fires;
            // the next tick at 640 starts at 610 and does not fire.
            if(10*60>liveTime-liveTimeDuration&&10*60<=liveTime&&isAFReady){
                logD("游戏时长到10分钟尝试上报tt_register事件");
                AppsFlyEvent.onEventTTRegisterToAFByTime10(UserApp.curApp());
            }

            if(40*60>liveTime-liveTimeDuration&&40*60<=liveTime&&isAFReady){
                logD("游戏时长到40分钟尝试上报tt_register事件");
                AppsFlyEvent.onEventTTRegisterToAFByTime40(UserApp.curApp());

            }

            // The 10- and 40-minute checks above run before this return, so they still fire after
            // all tiers are done.
            if(needUpEventList.size()==upedCount) {
                log("数据已上报完成");
                return;
            }
            // The delay is only checked while tiers remain. isDelayDone is set before delayDone is
            // called, so this instance calls delayDone at most once.
            if(!isDelayDone){
                if(checkDelayDone()){
                    isDelayDone=true;
                    delayDone(UserApp.curApp());
                }
            }

            // Tier minutes become seconds: minTime 2.5 gives 150 s, which fires on a tick covering
            // (120, 180]. Each entry in getEvents is a level string parsed with Integer.valueOf
            // and sent to all three back ends.
            for(AppsFlyerStatis.EventItem eventItem:needUpEventList){
                double eventTime=eventItem.getMinTime()*60;
                if(eventTime>liveTime-liveTimeDuration&&eventTime<=liveTime){
                    log("捕获配置数据与当前在线时长一致开始统计");
                    for(String level:eventItem.getEvents()){
                        onEventTimeStaticByAppsflyer(UserApp.curApp(),Integer.valueOf(level));
                        onEventTimeStaticByFB(UserApp.curApp(),Integer.valueOf(level));
                        onEventTimeStaticByDBT(UserApp.curApp(),Integer.valueOf(level));
                    }
                    // upedCount counts matched tiers, not list positions. break stops after the
                    // first tier that falls in this tick's window.
                    upedCount++;
                    UserApp.curApp().setSharePrefParamValue("liveTimeUpedCount",""+upedCount);
                    log("总上报的数量："+upedCount);
                    log("剩余报的数量："+(needUpEventList.size()-upedCount));
                    break;
                }
            }
        }

    }

    /**
     * Returns true once the stored play time reaches the delay. The default 4 minutes gives 240 s;
     * a configured "2.5" gives 150 s; an unparsable value keeps 4. The play time comes from the
     * "liveTime" preference, not from the tick.
     */
    protected boolean checkDelayDone() {
        double delayTime=DEFAUT_DELAY_TIME;
        String g_startAFDelayTime = DBTOnlineConfigAgent.getConfigParams("g_startAFDelayTime");
        // The if has no braces, so it governs the whole try block.
        if (!TextUtils.isEmpty(g_startAFDelayTime))
            try {
                delayTime = Double.valueOf(g_startAFDelayTime);
                logD("获取到在线参数配置的延时时长delayTime："+delayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

        delayTime=delayTime*60.0;//转化为秒
        log("延时时长（秒）delayTime："+delayTime);
        String liveTimeStr = UserApp.curApp().getSharePrefParamValue("liveTime", "0");
        int liveTime = Integer.valueOf(liveTimeStr);
        log("获取用户游戏时长（秒）liveTimeStr："+liveTimeStr);
        log("判断用户游戏时长是否满足结束延时的要求："+(liveTime>=delayTime));
        if (liveTime >= delayTime) {
            return true;
        }
        return false;
    }

    /**
     * 初始化时长分层的数据
     */
    private AppsFlyerStatis getAppsFlyerStatis(){
        // try-with-resources closes all three readers. Lines are joined without separators, which
        // JSON parsing tolerates. An IOException makes the method return null.
        try (InputStream is = UserApp.curApp().getAssets().open("AppUserTimeConfig.json");
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader br = new BufferedReader(isr)) {
            String line;
            String res = "";
            while ((line = br.readLine()) != null) {
                res += line;
            }
            log("解析配置数据成功："+res);
            Gson gson = new Gson();
            return gson.fromJson(res, AppsFlyerStatis.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from OnlineTimeHander once the play time passes the delay from checkDelayDone.
     */
    protected abstract void delayDone(Application application);


    /**
     * Sends the click to the three back ends (the AppsFlyer send is gated by isAFReady), then
     * advances the per-type click tier, then tries tt_register for that ad type. Labels other than
     * the two constants are still sent but are neither counted nor used for tt_register.
     */
    protected void onEventByAdsProtected(Context context, String actionLabel) {

        onEventClickByAF(context, actionLabel);

        onEventClickByFB(context, actionLabel);

        onEventClickByDBT(context, actionLabel);
        if (ACTION_LABEL_INTERS.equals(actionLabel)) {//插屏广告累计

            onEventAddClickNum(context, SP_EVENT_LABEL_INTERS);

        } else if (ACTION_LABEL_VIDEO.equals(actionLabel)) {//视频广告累计

            onEventAddClickNum(context, SP_EVENT_LABEL_VIDEO);


        }



        if (ACTION_LABEL_INTERS.equals(actionLabel)) {
            logD("插屏点击尝试上报tt_register事件");
            AppsFlyEvent.onEventTTRegisterToAFByAdInters(context);
        }


        if (ACTION_LABEL_VIDEO.equals(actionLabel)) {
            logD("视频点击尝试上报tt_register事件");
            AppsFlyEvent.onEventTTRegisterToAFByAdVideo(context);
        }
    }

    private void onEventClickByAF(Context context, String  actionLabel){

        if(!isAFReady){
            log("AF延迟没有结束onEventClickByAF直接return");
            return;
        }
        Map<String, Object> uaValues = new HashMap<>();
        // A fixed "up": 1 value map goes with each simple AppsFlyer counter event in this class.
        uaValues.put("up", 1);
        logD("上报给AF服务器事件点击事件：" +  actionLabel);
        AppsFlyerLib.getInstance().trackEvent(context,  actionLabel, uaValues);

    }

    private void onEventClickByFB(Context context, String actionLabel){
        HashMap<String, Object> parmas = new HashMap<String, Object>();
        logFB("上报给FB服务器事件点击事件：" + actionLabel);
        DBTClient.getManager(FirebaseManager.class).onEventDuration(actionLabel, parmas);
    }

    private void setUserPropertyForFB(String name, String value) {
        DBTClient.getManager(FirebaseManager.class).setUserProperty(name, value);

    }
    private void onEventClickByDBT(Context context, String actionLabel) {
        logD("上报给DBT服务器事件点击事件：" + actionLabel);
        DBTStatisticsAgent.onEvent("af_ad_click", actionLabel);
    }

    private void onEventAddClickNum(Context context, String evnetLabel){
        logD("广告点击触发次数累计，事件名：" + evnetLabel);
        // Both counters are loaded from preferences whichever label arrives; a stored 0 is simply
        // reloaded on later calls.
        if(intersClickNum==0)
            intersClickNum= UserApp.curApp().getSharePrefParamIntValue(SP_EVENT_LABEL_INTERS,0);
        if(videoClickNum==0)
            videoClickNum=UserApp.curApp().getSharePrefParamIntValue(SP_EVENT_LABEL_VIDEO,0);
        int num=0;
        //因为处理点击阶梯统计的方式都一样，所以才有下面这段代码，不然需要写两次
        if(EVENT_LABEL_INTERS.equals(evnetLabel)){
            intersClickNum++;
            num=intersClickNum;
            UserApp.curApp().setSharePrefParamIntValue(SP_EVENT_LABEL_INTERS,intersClickNum);
        }else if(EVENT_LABEL_VIDEO.equals(evnetLabel)){
            videoClickNum++;
            num=videoClickNum;
            UserApp.curApp().setSharePrefParamIntValue(SP_EVENT_LABEL_VIDEO,videoClickNum);
        }else{
            logD("不支持的点击累计统计，事件名：" + evnetLabel);
            return;
        }

        //检测阶梯数据是否一致，一致就上报
        for(int i=0;i<ads_clcik_nums.length;i++){
            if(num==ads_clcik_nums[i]){
                onEventClickNumStaticByAppsflyer(context,evnetLabel,ads_clcik_levels[i]);
                onEventClickNumStaticByFB(context,evnetLabel,ads_clcik_levels[i]);
                onEventClickNumStaticByDBT(context,evnetLabel,ads_clcik_levels[i]);
                break;
            }
        }

    }



    /**
     * 按点击次数阶梯上报AF事件
     * @param context
     * @param actionLabel
     * @param level
     */
    private void onEventClickNumStaticByAppsflyer(Context context, String  actionLabel, int level){

        if(!isAFReady){
            log("AF延迟没有结束onEventClickNumStaticByAppsflyer直接return");
            return;
        }
        Map<String, Object> uaValues = new HashMap<>();
        uaValues.put("up", 1);
        String eventName= actionLabel+"_"+level;

        AppsFlyerLib.getInstance().trackEvent(context,eventName, uaValues);
        logD("上报给AF服务器时长累计事件：" + eventName);
    }

    private void onEventClickNumStaticByFB(Context context, String  actionLabel, int level){
        DBTClient.getManager(FirebaseManager.class)
                .onEventDuration(actionLabel+"_"+level, new Bundle());
        logFB("上报给Firebase服务器时长累计事件：" + actionLabel);
    }


    private void onEventClickNumStaticByDBT(Context context, String  actionLabel, int level){
        String gapLabel=actionLabel+"_"+level ;
        logD("上报给DBT服务器事件点击累计事件：" +gapLabel );
        DBTStatisticsAgent.onEvent("af_ad_level_achieved", gapLabel);

    }

    protected void onEventDurationByAppsflyerProtected(Context context,String category, String id, int duration) {

        // An empty category sends nothing.
        if(category.isEmpty()){
            return;
        }
        //去掉id中的_olvn后缀
        if (id.contains("_olvn")){
            id = id.split("_olvn")[0];
        }
        // The category is matched case-insensitively, but the original casing is passed on to the
        // event names. Categories other than PLAYTIME and USER_TIME send nothing.
        String at = category.toUpperCase();
        if(at.equals("PLAYTIME")){

            Map<String, Object> eventValue = new HashMap<>();
            // Adds an entry under a fresh random UUID key with value 1 alongside the revenue
            // fields.
            eventValue.put(UUID.randomUUID().toString(),1);
            // Integer division first, then scaling. A duration of 123456 ms gives 123, then 1.23.
            eventValue.put("af_revenue",duration/1000/100.0f);
            eventValue.put("af_currency","USD");
            eventValue.put("af_quantity",1);
            onEventDurationByAF(context,eventValue,category, id, duration);
            onEventDurationByFB(context,category, id, duration);

        }else if(at.equals("USER_TIME")){
            logFB(String.format(Locale.ENGLISH, "Firebase上传USER_TIME时长,(%s:%d)", id, duration));
            Map<String, Object> eventValue = new HashMap<>();
            // Only Firebase receives USER_TIME, as whole seconds: 65500 ms gives 65.
            eventValue.put("value", duration/1000);
            DBTClient.getManager(FirebaseManager.class).onEventDuration(category, eventValue);
        }

    }
    /**
     * 上报游戏时长事件给AF，事件名为category&&id
     * @param context
     * @param eventValue
     * @param category
     * @param id
     * @param duration
     */
    protected void onEventDurationByAF(Context context,Map<String, Object> eventValue,String category, String id, int duration){
        if(!isAFReady){
            log("AF延迟没有结束onEventDurationByAppsflyerProtected直接return");
            return;
        }
        logD(String.format(Locale.ENGLISH, "AppsFlyer上传游戏时长,(%s:%d)", id, duration));
        // The event name joins category and id with "&&", for example "PLAYTIME&&stage3".
        String eventName= category +"&&"+id;
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);

    }

    protected void onEventDurationByFB(Context context, String category, String id, int duration){
        logFB(String.format(Locale.ENGLISH, "Firebase上传游戏时长,(%s:%d)", id, duration));
        Map<String, Object> eventValue = new HashMap<>();
        // The same seconds map is sent twice: once under the category and once under category_id.
        eventValue.put("value", duration/1000);
        DBTClient.getManager(FirebaseManager.class).onEventDuration(category, eventValue);
        DBTClient.getManager(FirebaseManager.class).onEventDuration(category+"_"+id, eventValue);
    }


    /**
     * 在线时长阶梯统计上报AF
     * @param context
     * @param level
     */
    private void onEventTimeStaticByAppsflyer(Context context, int level){
        if(!isAFReady){
            log("AF延迟没有结束onEventTimeStaticByAppsflyer直接return");
            return;
        }
        // Each time tier produces two AppsFlyer events: af_level_achieved carrying the level, and
        // a time_level_N counter.
        Map<String, Object> uaValues = new HashMap<>();
        uaValues.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", uaValues);
        Map<String, Object> timeValues = new HashMap<>();
        timeValues.put("up", 1);
        AppsFlyerLib.getInstance().trackEvent(context, "time_level_" + level, timeValues);
        log("上报给AF服务器时长累计事件：" + level);

    }

    private void onEventTimeStaticByFB(Context context, int level){
        logFB("上报给Firebase服务器时长累计事件：" + level);
        DBTClient.getManager(FirebaseManager.class).onEventDuration("time_level_" + level, new Bundle());
        Bundle parmas = new Bundle();
        // level_up carries one flag key per tier, such as level_3 = 1 for tier 3.
        parmas.putInt("level_" + level, 1);
        DBTClient.getManager(FirebaseManager.class).onEventDuration("level_up", parmas);
    }


    private void onEventTimeStaticByDBT(Context context, int level) {
        logD("上报给DBT服务器时长累计事件：" + level);
        DBTStatisticsAgent.onEvent("af_level_achieved", "time_level_" + level);

    }

    protected void onEventNextDayStartByAppsflyerProtected(Context context){
        // The flag key is per launch day, so each of days 1 to 7 reports once. The flag is written
        // only in onEventNextDayStartAF after its isAFReady check passes, so until then both sends
        // repeat on each call. For example, day 2 uses key "appsflyer_2_day_start_key" and label
        // "day_2_start".
        int days= BaseActivityHelper.getLauncherDays(context);

        String sharePrefKey = String.format(Locale.ENGLISH, "appsflyer_%d_day_start_key", days);
        // The flag is stored as the string "true" or "false" and parsed with TypeUtil.
        String sharePrefValue = UserApp.getSharePrefParamValue(context, sharePrefKey, String.valueOf(false));
        boolean hasUped = TypeUtil.ObjectToBoolean(sharePrefValue);
        if (!hasUped) {
            if (days >=1 && days <= 7) {
                String eventLabel = String.format(Locale.ENGLISH, "day_%d_start", days);
                onEventNextDayStartAF(context, eventLabel, days,sharePrefKey);//Appsflyer
                onEventNextDayStartFB(context, eventLabel, days,sharePrefKey);//Firebase
            }else{
                logD(String.format(Locale.ENGLISH, "第%d天打开，不用上报", days));
            }

        }else {
            UserApp.LogD(TAG, String.format(Locale.ENGLISH, "%d日留存已经上报",days));
        }



    }

    protected void onEventNextDayStartAF(Context context, String eventLabel, int days,String sharePrefKey) {
        if(!isAFReady){
            log("AF延迟没有结束onEventNextDayStartByAppsflyer直接return");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("up", 1);
        AppsFlyerLib.getInstance().trackEvent(context, eventLabel, map);
        UserApp.setSharePrefParamValue(context, sharePrefKey, String.valueOf(true));
        logD(String.format(Locale.ENGLISH, "Appsflyer上报%d日留存", days));
    }

    protected void onEventNextDayStartFB(Context context, String eventLabel, int days,String sharePrefKey) {
        Bundle params = new Bundle();
        DBTClient.getManager(FirebaseManager.class).onEventDuration(eventLabel, params);
        logFB(String.format(Locale.ENGLISH, "Firebase上报%d日留存", days));
    }

    /**
     * The amount, product name and payment_login go out as af_revenue, af_content_type and
     * af_content_id under the event af_pay_purchase.
     */
    protected void onEventRevenueProtected(Context context, Float amount, String product_name, String payment_login, String currency) {
        if(!isAFReady){
            log("AF延迟没有结束onEventRevenueProtected直接return");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue", amount);
        map.put("af_content_type",product_name);
        map.put("af_content_id",payment_login);
        map.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(context, "af_pay_purchase", map);
        logD("触发了收入统计contentId/amount/currency/：" + payment_login + "," + amount + "," + currency + ";");
    }

    /**
     * Unlike the other AppsFlyer sends here, this one does not check isAFReady.
     */
    public void onEventProtected(Context context, String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("up", 1);
        AppsFlyerLib.getInstance().trackEvent(context, action, map);
    }


    protected static void log(String content) {
        Log.i(TAG, content);
    }

    //print log simply
    protected static void logD(String content) {
        Log.d(TAG, content);

    }

    //print firebase log simply
    protected static void logFB(String content) {
        Log.d("DBT-Friebase", content);
    }

    /**
     * The decision is drawn once and persisted: a random value from 1 to 60 keeps the tablet
     * (stored 1), and 61 to 100 filters it (stored 2). Returns false only for a filtered tablet;
     * non-tablets always pass.
     */
    protected boolean checkPadFilter(){
        //判断平板拦截
        if(isTabletDevice(UserApp.curApp())) {
            int isFilterPadApp=UserApp.curApp().getSharePrefParamIntValue(sp_dbt_appsflyer_pad_filtered,0);
            if(isFilterPadApp==0){
                int filterRate =  CommonUtil.getRandom(1,100);
                logD("平板用户-随机过滤用户随机数:"+filterRate);
                if(filterRate<=60){
                    isFilterPadApp=1;
                }else{
                    isFilterPadApp=2;
                }
                UserApp.curApp().setSharePrefParamIntValue(sp_dbt_appsflyer_pad_filtered,isFilterPadApp);
            }
            if(isFilterPadApp==2){
                logD("平板用户-被过滤了");
                return false;
            }else{
                logD("平板用户-不被过滤");
            }
        }
        //判断过滤结束
        return  true ;
    }

    /**
     * A valid IMEI is stored as 1 straight away. An invalid one draws 1 to 40 to be kept (1) or 41
     * to 100 to be blocked (2). Once a non-zero value is stored it is reused without rechecking,
     * and only 2 returns false.
     */
    protected boolean checkAFIMEI() {
        int isImeiErrorUser = UserApp.curApp().getSharePrefParamIntValue(sp_dbt_appsflyer_error_imei_user, 0);
        if(isImeiErrorUser==0) {
            String imei = UserApp.getIMEI();
            if (!CommonUtil.checkIMEI(imei)) {
                int random=CommonUtil.getRandom(1,100);
                if(random<=40){//<=40是认为有效用户，>40是认为无效
                    isImeiErrorUser=1;
                }else{
                    isImeiErrorUser=2;
                }
                UserApp.curApp().setSharePrefParamIntValue(sp_dbt_appsflyer_error_imei_user, isImeiErrorUser);
                UserApp.LogD(TAG, "imei is error:" +imei+", random = "+random);
            }else{
                UserApp.curApp().setSharePrefParamIntValue(sp_dbt_appsflyer_error_imei_user,1);
            }
        }
        if(isImeiErrorUser==2){//需要拦截
            logD("IMEI号校验失败,不初始化AF");
            return false;
        }

        return true;
    }
    private boolean isTabletDevice(Context context) {// 判断是否是平板
        // Masks the screen-size bits, so LARGE and XLARGE layouts count as tablets and SMALL and
        // NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Encrypts with the fields' key and IV, then reverses the string. getBase64Decode undoes both
     * steps in the opposite order. Each method returns an empty string if AESCrypt throws.
     */
    public  String getBase64Encode(String str) {
        try {
            return CommonUtil.getReverseString(AESCrypt.encrypt(str,key,iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public   String getBase64Decode(String str) {
        try {
            return new String(AESCrypt.decrypt(CommonUtil.getReverseString(str), key, iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
