/*
 * Fetches the ad configuration with a signed GET request and hands the reply to AdConfigManager.
 * The constructor fixes every query parameter, including the timestamp and its signature, so each
 * instance stands for one request. fetch() in BaseGetService then builds the URL, downloads the
 * body and calls parseResponse. A non-empty reply is parsed, its request time and raw JSON are
 * stored in AdConfigPreferences, and the manager's config map is returned.
 */
package com.smart.system.jjcommon.net.api.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.net.api.ApiException;
import com.smart.system.jjcommon.net.api.UrlBuilder;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.prefs.AdConfigPreferences;
import com.smart.system.jjcommon.util.DeviceUtils2;
import com.smart.system.jjcommon.util.Md5Utils;
import com.smart.system.jjcommon.stats.AdStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdConfigGetService extends BaseGetService<Map<String, List<AdConfigData>>> {

    public AdConfigGetService(Context context) {
        super(context);
        AdLog.debug("AdConfigDataGetServive", "run request -> ");
        // appId is read from the JJAdManager singleton at construction time, so it must already be
        // set before this service is created.
        String appId = JJAdManager.getInstance().mAppId;
        String imei = DeviceInfo.getImei(context);
        String channelId = DeviceInfo.getChannelId(context);
        String model = DeviceUtils2.getModel();
        int sdkVersion = Build.VERSION.SDK_INT;
        long timeStamp = System.currentTimeMillis();
        // The signature is the MD5 of imei&channelId&model&sdk&time&appId, joined in exactly that
        // order, and then upper-cased. Null fields become the text "null" inside the signed
        // string, but their parameters are then dropped from the URL by encodeParams.
        String signature = imei + "&" + channelId + "&" + model + "&" + sdkVersion + "&" + timeStamp + "&" + appId;
        String sign = Md5Utils.md5Hex(signature);
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("aid", appId));
        params.add(new BasicNameValuePair("u", imei));
        params.add(new BasicNameValuePair("v", channelId));
        params.add(new BasicNameValuePair("shv", "4.8.2"));
        params.add(new BasicNameValuePair("m", model));
        // The common parameters from UrlBuilder already include d with the same SDK level, so the
        // final query carries d twice.
        params.add(new BasicNameValuePair("d", String.valueOf(sdkVersion)));
        params.add(new BasicNameValuePair("t", String.valueOf(timeStamp)));
        params.add(new BasicNameValuePair("sv", String.valueOf(1)));
        params.add(new BasicNameValuePair("ploy", "1"));
        // The supported ad SDK codes are sent as one comma-separated value, TT,ZK,...,KJ, and are
        // not part of the signature.
        StringBuilder sdks = new StringBuilder();
        sdks.append("TT")
                .append(",").append("ZK")
                .append(",").append("GN")
                .append(",").append("TC")
                .append(",").append("SG")
                .append(",").append("PAD")
                .append(",").append("MOBGI")
                .append(",").append("PLB")
                .append(",").append("BD")
                .append(",").append("DN")
                .append(",").append("BMOB")
                .append(",").append("JD")
                .append(",").append("JJ")
                .append(",").append("SM")
                .append(",").append("TTGM")
                .append(",").append("OPPO")
                .append(",").append("VIVO")
                .append(",").append("XIAOMI")
                .append(",").append("UM")
                .append(",").append("KJ");
        params.add(new BasicNameValuePair("sdks", sdks.toString()));
        // The MD5 digest is upper-cased before sending. Only the six signed fields feed it, not
        // shv, sv, ploy or sdks.
        params.add(new BasicNameValuePair("s", sign.toUpperCase()));
    }

    @Override
    protected String getUrl() throws ApiException {
        return UrlBuilder.buildUrl(context, context.getString(R.string.smart_ads_api_spot_path), params);
    }

    @Override
    protected Map<String, List<AdConfigData>> parseResponse(String result) throws ApiException {
        return parseAdConfig(result);
    }

    /**
     * An empty or null body returns null without touching the stored config, the preferences or
     * the statistics.
     */
    protected Map<String, List<AdConfigData>> parseAdConfig(String result) throws ApiException {
        if (TextUtils.isEmpty(result)) {//empty
            AdLog.debug("AdConfigDataGetServive", "ad config parserJson empty.");
            return null;
        }
        try {
            // These steps run in order inside one try: if parsing throws, the request time and raw
            // JSON are not saved and no statistics are reported. Any exception here is only
            // printed, and the method still returns AdConfigManager.getConfigMap(), so a bad reply
            // never reaches the caller as an ApiException.
            AdConfigManager.parseAdConfig(result);
            AdConfigPreferences.getInstance(context.getApplicationContext()).markRequestTime();
            AdConfigPreferences.getInstance(context.getApplicationContext()).saveAdConfigJson(result);
            AdStatistics.reportAppStop(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AdConfigManager.getConfigMap();
    }
}
