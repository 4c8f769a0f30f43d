/*
 * Builds request URLs as base address plus path plus a query string: device fields common to every
 * request come first, then the caller's own pairs after an ampersand. Pairs with a null or empty
 * value are dropped before UTF-8 form encoding. The base address switches between a test and a
 * production navigation URL by EnvironmentFlags.
 */
package com.smart.system.jjcommon.net.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.game.environment.EnvironmentFlags;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.device.NavUrls;
import com.smart.system.jjcommon.util.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 广告：网络请求工具
 */
public class UrlBuilder {

    public static String buildUrl(Context context, String path, List<NameValuePair> params) {
        // No '?' is inserted here, so the base URL or the path must already end with the query
        // separator before the common parameters are appended directly after it.
        String preUrl = getBaseUrl() + path;// 地址
        StringBuilder builder = new StringBuilder(preUrl);
        // 拼接基础参数
        builder.append(buildCommonParams(context));
        // A null or empty list adds nothing, not even the ampersand; a list whose values are all
        // null or empty still adds a trailing '&'.
        if (params != null && params.size() > 0) {
            builder.append("&");
            builder.append(encodeParams(params, "utf-8"));
        }
        return builder.toString();
    }

    private static String buildCommonParams(Context context) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // 基础参数
        params.add(new BasicNameValuePair("dn", DeviceUtils2.getModel()));
        params.add(new BasicNameValuePair("d", String.valueOf(Build.VERSION.SDK_INT)));
        // DeviceInfo.getOaid is sent under the key "ch", and DeviceInfo.getOperatorCode under "mcc".
        // The keys do not follow the getter names.
        params.add(new BasicNameValuePair("ch", DeviceInfo.getOaid(context)));
        params.add(new BasicNameValuePair("lan", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("mcc", DeviceInfo.getOperatorCode(context)));
        params.add(new BasicNameValuePair("f", String.valueOf(8020000)));

        return encodeParams(params, "utf-8");
    }

    /**
     * Skips null pairs and pairs whose value is null or empty, then joins the rest as key=value
     * with '&'; for example [(u, null), (ploy, 1)] gives ploy=1.
     */
    private static String encodeParams(List<? extends NameValuePair> parameters, String encoding) {
        List<NameValuePair> tmpList = new ArrayList<NameValuePair>();
        if (parameters != null) {
            for (NameValuePair parameter : parameters) {
                if (parameter != null && !TextUtils.isEmpty(parameter.getValue())) {
                    tmpList.add(parameter);
                }
            }
        }
        return URLEncodedUtils.format(tmpList, "utf-8");
    }

    private static String getBaseUrl() {
        if (TextUtils.isEmpty("")) {//true
            // Chooses NavUrls.testNavUrl when the test environment flag is set, otherwise
            // NavUrls.navUrl.
            boolean isTest = EnvironmentFlags.isTestEnvironment();
            if (isTest) {
                return NavUrls.testNavUrl;
            } else {
                return NavUrls.navUrl;
            }
        }
        return "";

    }

    public static String getChannelId(Context context) {
        return DeviceInfo.getChannelId(context);
    }

}
