/*
 * Template for GET calls: subclasses fill params and supply the URL and a parser, and fetch()
 * sends the request through the shared HttpRequester and parses the UTF-8 body.
 */
package com.smart.system.jjcommon.net.api.service;

import android.content.Context;

import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.net.api.ApiException;
import com.smart.system.jjcommon.net.api.http.HttpRequester;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * GET 请求服务基类
 */
public abstract class BaseGetService<T> {
    protected static String TAG = "BaseGetService";
    protected Context context;
    protected List<NameValuePair> params;

    protected BaseGetService(Context context) {
        this.context = context;
    }

    /**
     * getUrl() is evaluated on each call, but params are built once in the subclass constructor,
     * so a repeated fetch reuses the same timestamp and signature.
     */
    public T fetch() throws ApiException {
        HttpRequester requester = HttpRequester.getInstance(context);
        String result = requester.getString(getUrl());
        AdLog.debug(TAG, result);
        return parseResponse(result);
    }

    protected abstract String getUrl() throws ApiException;

    protected abstract T parseResponse(String result) throws ApiException;
}
