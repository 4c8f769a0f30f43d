/*
 * Template for POST calls with a JSON body: subclasses fill params for the query string, supply
 * the URL and turn the HttpResult into their result type.
 */
package com.smart.system.jjcommon.net.api.service;

import android.content.Context;

import com.smart.system.jjcommon.net.api.ApiException;
import com.smart.system.jjcommon.net.api.http.HttpRequester;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POST 请求服务基类
 */
public abstract class BasePostService<T> {
    protected static String TAG = "BasePostService";

    protected Context context;
    protected List<NameValuePair> params;

    protected BasePostService(Context context) {
        this.context = context;
    }

    /**
     * content goes in the request body while params go in the URL. An HTTP or network error is
     * thrown as ApiException before parseResponse runs.
     */
    public T execute(String content) throws ApiException {
        HttpRequester requester = HttpRequester.getInstance(context);
        HttpRequester.HttpResult result = requester.postJson(getUrl(), content);
        return parseResponse(result);
    }

    protected abstract String getUrl() throws ApiException;

    protected abstract T parseResponse(HttpRequester.HttpResult result) throws ApiException;
}
