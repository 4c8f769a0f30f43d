package com.smart.system.jjcommon.net.api;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.net.api.service.AdConfigGetService;
import com.smart.system.jjcommon.net.api.service.LogUploadPostService;

import java.util.List;
import java.util.Map;

/**
 * 广告：相关配置信息，调用网络请求
 */
public class AdConfigApi {

    /**
     * Holds the application context, not the caller's context, so keeping the singleton for the
     * process lifetime does not retain an Activity.
     */
    private static AdConfigApi mInstance;
    private Context context;

    public AdConfigApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance. Later calls ignore their argument and
     * return the same object.
     */
    public static synchronized AdConfigApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdConfigApi(context);
        }
        return mInstance;
    }

    /**
     * Each call builds a new service, and with it a fresh timestamp and signature. The json is
     * sent as the raw JSON request body.
     */
    public boolean uploadLog(String json) throws ApiException {
        LogUploadPostService service = new LogUploadPostService(context.getApplicationContext());
        return service.execute(json);
    }

    /**
     * Returns null when the server answers with an empty body. A non-2xx status or an I/O failure
     * throws ApiException.
     */
    public Map<String, List<AdConfigData>> getAdConfig() throws ApiException {
        AdConfigGetService requester = new AdConfigGetService(context.getApplicationContext());
        return requester.fetch();
    }

}
