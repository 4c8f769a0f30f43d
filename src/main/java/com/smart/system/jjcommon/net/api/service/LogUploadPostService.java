/*
 * Uploads a log JSON body by POST to the log path and reports success as a Boolean. Query
 * parameters, including a timestamp and a signature, are fixed when the service is constructed.
 */
package com.smart.system.jjcommon.net.api.service;

import android.content.Context;

import com.smart.system.jjcommon.R;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.net.api.ApiException;
import com.smart.system.jjcommon.net.api.UrlBuilder;
import com.smart.system.jjcommon.net.api.http.HttpRequester;
import com.smart.system.jjcommon.device.DeviceInfo;
import com.smart.system.jjcommon.util.Md5Utils;
import com.smart.system.jjcommon.util.NetworkTypeUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogUploadPostService extends BasePostService<Boolean> {

    public LogUploadPostService(Context context) {
        super(context);
        AdLog.debug("LogUploadPostService", "LogUploadPostService -> ");
        long currentTime = System.currentTimeMillis();
        String channelId = UrlBuilder.getChannelId(context);
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", channelId));
        params.add(new BasicNameValuePair("shv", "4.8.2"));
        params.add(new BasicNameValuePair("t", String.valueOf(currentTime)));
        // Only channelId, the timestamp and DeviceInfo.getBuildVersion() are signed. The build
        // version itself is not sent as a parameter, and the n network type added afterwards is
        // not covered by the signature.
        String signature = channelId + "&" + currentTime + "&" + DeviceInfo.getBuildVersion();
        String sign = Md5Utils.md5Hex(signature);
        params.add(new BasicNameValuePair("s", sign.toUpperCase()));
        int networkType = NetworkTypeUtils.getNetworkType(context);
        params.add(new BasicNameValuePair("n", String.valueOf(networkType)));
    }

    @Override
    protected String getUrl() throws ApiException {
        return UrlBuilder.buildUrl(context, context.getString(R.string.smart_ads_api_log_path), params);
    }

    @Override
    protected Boolean parseResponse(HttpRequester.HttpResult result) throws ApiException {
        return parseResult(result);
    }

    /**
     * Returns true whenever a result reaches here, since postJson throws on every failure instead
     * of returning success false.
     */
    protected Boolean parseResult(HttpRequester.HttpResult result) throws ApiException {
        return result.success;
    }
}
