/*
 * Builds ad-related report events and sends each one down two paths. reportEvent passes a numeric
 * code and an ordered value list to LoggerFacade, while AdEventDispatcher sends a named event with
 * a parameter map to Umeng and TalkingData. The logger path is filtered: the four codes in
 * eventCodes always pass, and other codes pass only while neither reporter is available. Response,
 * expose and click reports also split the config's sourceChain on "+" and send the padded parts
 * through reportCpOwner. Splash timing needs a call order: markSplashBegin must run before
 * reportSplashSkip, which consumes the mark.
 */
package com.smart.system.jjcommon.stats;

import static com.smart.system.jjcommon.stats.AdEventDispatcher.dispatchEvent;

import android.content.Context;
import android.os.SystemClock;

import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.stats.logger.LoggerFacade;
import com.smart.system.jjcommon.util.NetworkTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 补充一些 跟广告有关的上报事件
 */
public class AdStatistics {
    /**
     * Sentinel for "no splash begin recorded". elapsedRealtime never returns a negative value, so
     * -1 cannot collide with a real mark.
     */
    static long unsetTime = -1l;

    /**
     * Static and unsynchronized; it holds the last mark until reportSplashSkip consumes it.
     */
    private static long splashBeginTime = unsetTime;

    // 记录开始绘制时间.
    public static void markSplashBegin() {
        // elapsedRealtime counts from boot, so the measured duration is unaffected by changes to
        // the wall clock.
        splashBeginTime = SystemClock.elapsedRealtime();
    }

    // 无论上报渠道是否可用都要记录的事件
    private final static int[] eventCodes = new int[]{
            8020003,
            8020004,
            8020005,
            8020006
    };

    /**
     * Linear scan of the four listed codes; any other code returns false.
     */
    private static boolean isTrackedEvent(int eventCode) {
        for (int code : eventCodes) {
            if (eventCode == code) {
                return true;
            }
        }
        return false;
    }

    private static void reportEvent(Context context, int eventCode, List<String> values) {
        // Example: code 8020007 returns here when Umeng is available, 8020005 always continues,
        // and any code continues while both reporters are unavailable.
        if (!isTrackedEvent(eventCode) && (UmengReporter.isAvailable() || TalkingDataReporter.isAvailable())) {
            return;
        }
        // The values are copied into a fresh list, so the logger does not hold the caller's list.
        List<String> tagValues = new ArrayList<>();
        tagValues.addAll(values);
        LoggerFacade.logEvent(context, eventCode, tagValues);
    }

    /**
     * 启动上报
     */
    public static void reportAppStart(Context context) {
        // Logger values are positional: app id, a fixed code, then network type. The dispatcher
        // label uses the same fixed code.
        List<String> values = new ArrayList<>();
        values.add(JJAdManager.getInstance().mAppId);
        values.add(String.valueOf(4080002));
        values.add(String.valueOf(NetworkTypeUtils.getNetworkType(context)));
        reportEvent(context, 8020001, values);
        dispatchEvent(context, "", String.valueOf(4080002));
    }

    /**
     * app 退出
     */
    public static void reportAppStop(Context context) {
        // Same layout as reportAppStart but without the network type.
        List<String> values = new ArrayList<>();
        values.add(JJAdManager.getInstance().mAppId);
        values.add(String.valueOf(4080002));
        reportEvent(context, 8020002, values);
        dispatchEvent(context, "", String.valueOf(4080002));
    }

    /**
     * 广告请求（广告请求上报）
     */
    public static void reportAdRequest(Context context, AdConfigData config, String posId, boolean fromCache) {
        // A null config ends the call before anything is reported on either path.
        if (config == null) return;
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        // The source field joins partner, partner type and sourceTag with "-". It leaves out
        // sourceChain, which the response, expose and click reports include.
        values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceTag);
        values.add(String.valueOf(NetworkTypeUtils.getNetworkType(context)));
        reportEvent(context, 8020003, values);
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceTag);
        // fromCache only selects the dispatcher event name; the logger value list is identical
        // either way.
        if (fromCache) {
            dispatchEvent(context, "", adEventParams);
        } else {
            dispatchEvent(context, "req_ad", adEventParams);
        }
    }

    /**
     * 广告请求（广告请求上报）
     */
    public static void reportAdRequestAdapter(Context context, AdConfigData config, String posId, int reason) {
        // Builds the same value list and logger code as reportAdRequest. The dispatcher event also
        // carries the reason as a string and always goes out as req_ad_adapter.
        if (config == null) return;
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceTag);
        values.add(String.valueOf(NetworkTypeUtils.getNetworkType(context)));
        reportEvent(context, 8020003, values);
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceTag);
        adEventParams.put("ad_req_reason", String.valueOf(reason));
        dispatchEvent(context, "req_ad_adapter", adEventParams);
    }

    /**
     * 广告请求（班牌广告请求）
     *
     * @param agency 运营机构
     */
    public static void reportGroupRequest(Context context, String agency, String posId, boolean fromCache) {
        // Group requests carry no config, so the agency takes the ad id slot and the ad type slot
        // is left blank, with placeholder text in the parameter map.
        List<String> values = new ArrayList<>();
        values.add(agency);
        values.add("");
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        reportEvent(context, 8020012, values);
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", agency);
        adEventParams.put("adType", "unkonw");
        adEventParams.put("pos_id", posId);
        adEventParams.put("", "unkonw");
        if (fromCache) {
            dispatchEvent(context, "prreq_group_ad", adEventParams);
        } else {
            dispatchEvent(context, "req_group_ad", adEventParams);
        }
    }

    /**
     * 广告请求返回
     *
     * @param preLoad 预加载
     */
    public static void reportAdResponse(Context context, AdConfigData config, String posId, boolean preLoad, int error, String errorMsg, long showTiming) {
        // Converts the int error with String.valueOf and delegates to the String overload.
        reportAdResponse(context, config, posId, preLoad, String.valueOf(error), errorMsg, showTiming);
    }

    /**
     * 广告请求返回
     */
    public static void reportAdResponse(Context context, AdConfigData config, String posId, boolean preLoad, String error, String errorMsg, long showTiming) {
        // The literals false and -1 select the overload that takes (boolean savecache, int
        // reason). Plain responses are therefore logged under 8020004 and dispatched as
        // resp_ad_adapter, with savecache off and reason -1.
        reportAdResponseAdapter(context, config, posId, preLoad, error, errorMsg, showTiming, false, -1);
    }

    /**
     * 广告请求返回
     *
     * @param usecache 是否使用缓存数据
     */
    public static void reportAdResponseAdapter(Context context, AdConfigData config, String posId, boolean preLoad, String error, String errorMsg, long showTiming, boolean fromCache, boolean usecache) {
        // Only this response overload returns early on a null config. It logs under 8020015.
        if (config == null) return;
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceChain + "-" + config.sourceTag);
        // The error gets a prefix showing where it came from: "20" for preload, "10" otherwise.
        // For example, preLoad true with error "3" gives "203", and preLoad false with "-1" gives
        // "10-1".
        String realError = (preLoad ? "20" : "10") + error;
        values.add(realError);
        reportEvent(context, 8020015, values);
        // split takes a regular expression, so "+" must be escaped. The first part feeds the
        // dispatcher's source field, and sourceChain must be non-null.
        String[] sourceParts = config.sourceChain.split("\\+");
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        // The combined source string is cut to at most 250 bytes by truncateUtf8, as is the error
        // message below.
        adEventParams.put("", truncateUtf8(config.getPartner() + "" + config.getPartnerType() + "" + sourceParts[0] + "" + config.sourceTag, 250));
        adEventParams.put("errorcode", realError);
        adEventParams.put("errmsg", truncateUtf8(errorMsg, 250));
        // The cache flag only fills the ad_use_cache value. fromCache separately chooses the event
        // name below.
        adEventParams.put("ad_use_cache", usecache ? "usecache" : "");
        if (fromCache) {
            dispatchEvent(context, "", adEventParams);
        } else {
            dispatchEvent(context, "resp_ad", adEventParams);
        }
    }

    /**
     * This overload does not check config, so both the config and its sourceChain must be
     * non-null.
     */
    public static void reportAdResponseAdapter(Context context, AdConfigData config, String posId, boolean preLoad, String error, String errorMsg, long showTiming, boolean savecache, int reason) {
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceChain + "-" + config.sourceTag);
        String realError = (preLoad ? "20" : "10") + error;
        values.add(realError);
        reportEvent(context, 8020004, values);
        String[] sourceParts = config.sourceChain.split("\\+");
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", truncateUtf8(config.getPartner() + "" + config.getPartnerType() + "" + sourceParts[0] + "" + config.sourceTag, 250));
        adEventParams.put("errorcode", realError);
        adEventParams.put("errmsg", truncateUtf8(errorMsg, 250));
        adEventParams.put("ad_save_cache", savecache ? "save_cache" : "unsave_cache");
        adEventParams.put("ad_save_reason", String.valueOf(reason));
        dispatchEvent(context, "resp_ad_adapter", adEventParams);
        // 补齐为 4 段
        if (sourceParts.length == 2) {
            sourceParts = Arrays.copyOf(sourceParts, 4);
            sourceParts[2] = "";
            sourceParts[3] = "";
        }
        if (sourceParts.length == 3) {
            sourceParts = Arrays.copyOf(sourceParts, 4);
            sourceParts[3] = "";
        }
        reportCpOwner(context, config.getAdId(), "", sourceParts);
    }

    public static void reportCpOwner(Context context, String adId, String eventId, String[] arr) {
        try {
            // The check requires at least two parts, but the body reads indexes 0 to 3, so callers
            // pad to four first. An unpadded array of two or three parts throws
            // ArrayIndexOutOfBoundsException, the catch swallows it, and nothing is sent.
            if (arr.length > 1) {
                AdEventParams adEventParams = new AdEventParams();
                adEventParams.put("", adId);
                adEventParams.put("", arr[0]);
                adEventParams.put("", arr[1]);
                adEventParams.put("", arr[2]);
                adEventParams.put("cp_owner", arr[3]);
                dispatchEvent(context, eventId, adEventParams);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a blank string for null input or on any exception. getBytes uses the platform
     * default charset, which is UTF-8 on Android, so the count is in UTF-8 bytes.
     */
    private static String truncateUtf8(String msg, int maxBytes) {
        String str = "";
        try {
            if (msg != null) {
                byte[] bytes = msg.getBytes();
                int length = bytes.length;
                if (length > maxBytes) {
                    int position = maxBytes;
                    // 不在 UTF-8 字符中间截断：退到被截字符的首字节
                    while (position > 0 && (bytes[position] & 0xC0) == 0x80) {
                        position--;
                    }
                    str = new String(bytes, 0, position);
                } else {
                    str = msg;
                }
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 广告请求返回（班牌广告请求返回）
     *
     * @param posId      广告位id
     * @param error      本地错误码
     */
    public static void reportGroupAdResponse(Context context, String groupId, AdConfigData config, String posId, boolean preLoad, String error, String errorMsg, long showTiming, boolean fromCache) {
        // With preLoad true the report describes the config and needs it non-null. Otherwise it
        // describes the group by groupId and never reads config.
        if (preLoad) {
            List<String> values = new ArrayList<>();
            values.add(config.getAdId());
            values.add(String.valueOf(config.getAdType()));
            values.add(JJAdManager.getInstance().mAppId);
            values.add(posId);
            values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceChain);
            // preLoad is already true in this branch, so the prefix is always "20". The else
            // branch below always gets "10".
            String realError = (preLoad ? "20" : "10") + error;
            values.add(realError);
            values.add(errorMsg);
            reportEvent(context, 8020013, values);
            String[] sourceParts = config.sourceChain.split("\\+");
            AdEventParams adEventParams = new AdEventParams();
            adEventParams.put("", config.getAdId());
            adEventParams.put("adType", config.getAdType());
            adEventParams.put("pos_id", posId);
            adEventParams.put("", config.getPartner() + "-" + config.getPartnerType() + "-" + sourceParts[0]);
            adEventParams.put("errorcode", truncateUtf8(realError, 250));
            adEventParams.put("errmsg", truncateUtf8(errorMsg, 250));
            if (fromCache) {
                dispatchEvent(context, "preresp_group_ad", adEventParams);
            } else {
                dispatchEvent(context, "resp_group_ad", adEventParams);
            }
        } else {
            List<String> values = new ArrayList<>();
            values.add(groupId);
            values.add("");
            values.add(JJAdManager.getInstance().mAppId);
            values.add(posId);
            values.add(String.valueOf(4080002));
            String realError = (preLoad ? "20" : "10") + error;
            values.add(realError);
            values.add(errorMsg);
            reportEvent(context, 8020013, values);
            AdEventParams adEventParams = new AdEventParams();
            adEventParams.put("", groupId);
            adEventParams.put("adType", "unkonw");
            adEventParams.put("pos_id", posId);
            adEventParams.put("", "unkonw");
            adEventParams.put("errorcode", truncateUtf8(realError, 250));
            adEventParams.put("errmsg", truncateUtf8(errorMsg, 250));
            if (fromCache) {
                dispatchEvent(context, "preresp_group_ad", adEventParams);
            } else {
                dispatchEvent(context, "resp_group_ad", adEventParams);
            }
        }
    }

    /**
     * 广告请求返回（班牌广告请求返回）
     */
    public static void reportGroupAdResponse(Context context, String groupId, AdConfigData config, String posId, boolean preLoad, int error, String errorMsg, long showTiming, boolean fromCache) {
        reportGroupAdResponse(context, groupId, config, posId, preLoad, String.valueOf(error), errorMsg, showTiming, fromCache);
    }

    /**
     * 广告展现（广告被填充上报）
     */
    public static void reportAdExpose(Context context, AdConfigData config, String posId) {
        // Logged under 8020005, one of the codes that reach the logger even when a reporter is
        // available. The config and its sourceChain must be non-null.
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceChain + "-" + config.sourceTag);
        reportEvent(context, 8020005, values);
        String[] sourceParts = config.sourceChain.split("\\+");
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", truncateUtf8(config.getPartner() + "" + config.getPartnerType() + "" + sourceParts[0] + "" + config.sourceTag, 250));
        dispatchEvent(context, "ad_exp", adEventParams);
        // 补齐为 4 段
        if (sourceParts.length == 2) {
            sourceParts = Arrays.copyOf(sourceParts, 4);
            sourceParts[2] = "";
            sourceParts[3] = "";
        }
        if (sourceParts.length == 3) {
            sourceParts = Arrays.copyOf(sourceParts, 4);
            sourceParts[3] = "";
        }
        reportCpOwner(context, config.getAdId(), "", sourceParts);
    }

    /**
     * 广告点击（广告点击上报）
     */
    public static void reportAdClick(Context context, AdConfigData config, String posId) {
        // Same flow as reportAdExpose plus the network type, logged under 8020006 and dispatched
        // as ad_click.
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(config.getPartner() + "-" + config.getPartnerType() + "-" + config.sourceChain + "-" + config.sourceTag);
        values.add(String.valueOf(NetworkTypeUtils.getNetworkType(context)));
        reportEvent(context, 8020006, values);
        String[] sourceParts = config.sourceChain.split("\\+");
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", truncateUtf8(config.getPartner() + "" + config.getPartnerType() + "" + sourceParts[0] + "" + config.sourceTag, 250));
        dispatchEvent(context, "ad_click", adEventParams);
        // 补齐为 4 段
        if (sourceParts.length == 2) {
            sourceParts = Arrays.copyOf(sourceParts, 4);
            sourceParts[2] = "";
            sourceParts[3] = "";
        }
        if (sourceParts.length == 3) {
            sourceParts = Arrays.copyOf(sourceParts, 4);
            sourceParts[3] = "";
        }
        reportCpOwner(context, config.getAdId(), "", sourceParts);
    }

    /**
     * 广告关闭
     */
    public static void reportAdClose(Context context, AdConfigData config, String posId) {
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        // Close reports leave sourceChain and sourceTag out of the source field. 8020007 is not a
        // tracked code, so the logger sees it only while neither reporter is available.
        values.add(config.getPartner() + "-" + config.getPartnerType());
        reportEvent(context, 8020007, values);
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", config.getPartner() + "-" + config.getPartnerType());
        dispatchEvent(context, "ad_close", adEventParams);
    }

    /**
     * 开屏广告跳过
     *
     * @param showTiming 显示时间（毫秒）
     */
    private static void reportSplashSkipEvent(Context context, AdConfigData config, String posId, int skipType, long showTiming) {
        // showTiming arrives in milliseconds, computed by reportSplashSkip.
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(String.valueOf(skipType));
        values.add(String.valueOf(showTiming));
        reportEvent(context, 8020009, values);
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("splash_skip_type", skipType);
        adEventParams.put("show_time", showTiming);
        dispatchEvent(context, "splash_skip", adEventParams);
    }

    /**
     * 开屏广告跳过
     */
    public static void reportSplashSkip(Context context, AdConfigData config, String posId, int skipType) {
        // With no mark, either never set or already consumed by an earlier skip, nothing is
        // reported at all.
        if (splashBeginTime == unsetTime) {
            AdLog.log("AdStatictis", "SPLASH AD showBeginTime INVALID.");
            return;
        }
        long stop = SystemClock.elapsedRealtime();
        // Example: a mark at 10000 ms and a skip at 13500 ms give a showTiming of 3500.
        long showTiming = stop - splashBeginTime;
        reportSplashSkipEvent(context, config, posId, skipType, showTiming);
        // Reset after reporting, so a second skip for the same splash is dropped until
        // markSplashBegin runs again.
        splashBeginTime = unsetTime;
    }

    /**
     * 自采广告点击（广告点击上报）
     * --- ad_my_click
     */
    public static void reportAdMyClick(Context context, AdConfigData config, String posId) {
        // Same layout as reportAdClick but without sourceChain and sourceTag, logged under 8020011
        // and dispatched as ad_my_click.
        List<String> values = new ArrayList<>();
        values.add(config.getAdId());
        values.add(String.valueOf(config.getAdType()));
        values.add(JJAdManager.getInstance().mAppId);
        values.add(posId);
        values.add(String.valueOf(4080002));
        values.add(config.getPartner() + "-" + config.getPartnerType());
        values.add(String.valueOf(NetworkTypeUtils.getNetworkType(context)));
        reportEvent(context, 8020011, values);
        AdEventParams adEventParams = new AdEventParams();
        adEventParams.put("", config.getAdId());
        adEventParams.put("adType", config.getAdType());
        adEventParams.put("pos_id", posId);
        adEventParams.put("", config.getPartner() + "-" + config.getPartnerType());
        dispatchEvent(context, "ad_my_click", adEventParams);
    }
}
