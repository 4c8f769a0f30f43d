/*
 * Wraps one shared OkHttpClient for blocking GET and JSON POST calls that return the response body
 * as a UTF-8 string. The client is built once, when the singleton is created, with 30-second
 * connect, read and write timeouts, the platform's default X509 trust manager and the default
 * hostname verifier. Each request carries the User-Agent from UserAgentCacheUtil. Any failure,
 * including a non-2xx status, reaches the caller as an ApiException with code 1, and the response
 * is closed on every path.
 */
package com.smart.system.jjcommon.net.api.http;

import android.content.Context;

import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.net.api.ApiException;
import com.smart.system.jjcommon.util.CommonUtils;
import com.smart.game.network.useragent.UserAgentCacheUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class HttpRequester {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HttpRequester mInstance;
    private OkHttpClient client;
    private Context context;

    /**
     * 使用系统默认的证书校验
     */
    X509TrustManager trustManager = createSystemTrustManager();

    /**
     * 校验：系统默认的主机名校验
     */
    HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * The first caller's context is kept for the life of the singleton; later calls ignore their
     * argument.
     */
    public static HttpRequester getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HttpRequester.class) {
                if (mInstance == null) {
                    mInstance = new HttpRequester(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Field initializers run before this body, so trustManager and hostnameVerifier are already
     * set when init() hands them to the client builder.
     */
    private HttpRequester(Context context) {
        this.context = context;
        init();
    }

    /**
     * Initialising the default TrustManagerFactory with a null KeyStore loads the system's
     * installed CA certificates, and the first X509TrustManager found is returned. If none exists
     * or the factory fails, it throws IllegalStateException, which makes construction of the
     * HttpRequester fail.
     */
    private static X509TrustManager createSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("No system X509TrustManager available");
    }

    /**
     * OkHttp takes the trust manager alongside the socket factory, so the same trustManager
     * instance the factory was initialised with is passed in both places.
     */
    private void init() {
        client = new OkHttpClient.Builder()
                // 连接超时
                .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                .readTimeout(30000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(createSslSocketFactory(), trustManager)
                .hostnameVerifier(hostnameVerifier).build();
    }

    /**
     * Unlike createRequestBuilder, this neither logs the User-Agent nor can add a gzip header;
     * only postJson uses it.
     */
    private Request.Builder newRequestBuilder(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        String userAgent = UserAgentCacheUtil.getUserAgent(context);
        requestBuilder.header("User-Agent", userAgent);
        return requestBuilder;
    }

    /**
     * 创建请求构建器
     *
     * @param url  地址
     * @param gzip 是否请求 gzip 压缩
     */
    private Request.Builder createRequestBuilder(String url, boolean gzip) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // 请求头中添加：User-Agent 信息
        String userAgent = UserAgentCacheUtil.getUserAgent(context);
        requestBuilder.header("User-Agent", userAgent);
        AdLog.debug("RequestApi", "User-Agent:" + UserAgentCacheUtil.getUserAgent(context));
        // gzip is false at the only call site, so getString sends no explicit Accept-Encoding
        // header.
        if (gzip) {
            // 请求头中添加信息：开启 gzip 压缩
            requestBuilder.header("Accept-Encoding", "gzip,deflate");
        }
        return requestBuilder;
    }

    /**
     * Builds an SSLContext over the single system trust manager with no client key managers. On
     * NoSuchAlgorithmException or KeyManagementException it prints the trace and returns null.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }


    /**
     * Runs the call synchronously on the current thread and reads the entire body into memory
     * before decoding it as UTF-8.
     */
    public String getString(String url) throws ApiException {
        AdLog.debug("RequestApi", "requestGetString -> url = " + url);
        Response response = null;
        try {
            Request request = createRequestBuilder(url, false).build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                AdLog.debug("RequestApi", "requestGetString -> response = " + response.code());
                // This exception is caught by the catch below and wrapped again, so the caller's
                // ApiException has this one, with the HTTP reason phrase as message, as its cause.
                throw new ApiException(1, response.message());
            }
            AdLog.debug("RequestApi", "requestGetString successful.");
            return new String(response.body().bytes(), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            try {
                AdLog.error("RequestApi", e+"");
            } catch (Exception exception) {
            }
            throw new ApiException(1, e);
        } finally {
            // Runs after the body bytes are read on success as well as on failure, releasing the
            // response.
            CommonUtils.closeQuietly(response);
        }
    }

    /**
     * post 请求：json入参
     *
     * @param url  地址
     * @param json json 入参
     */
    public HttpResult postJson(String url, String json) throws ApiException {
        AdLog.debug("RequestApi", "requestPost String -> url = " + url);
        AdLog.debug("RequestApi", "requestPost String -> content = " + json);
        HttpResult httpResult = new HttpResult();
        Response response = null;
        try {
            // The JSON string is sent unchanged, encoded as UTF-8 per the media type's charset.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Request request = newRequestBuilder(url).post(body).build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                AdLog.debug("RequestApi", "requestPost String -> response = " + response.code());
                throw new ApiException(1, response.message());
            }
            AdLog.debug("RequestApi", "requestPost String successful.");
            String responseString = new String(response.body().bytes(), StandardCharsets.UTF_8.name());
            // success is set only here, and every failure path throws instead, so a returned
            // HttpResult always has success true and a non-null body.
            httpResult.success = true;
            httpResult.body = responseString;
            AdLog.debug("RequestApi", "requestPost responseString = " + responseString);
        } catch (Exception e) {
            try {
                AdLog.error("RequestApi", e+"");
            } catch (Exception exception) {
            }
            throw new ApiException(1, e);
        } finally {
            CommonUtils.closeQuietly(response);
        }
        return httpResult;
    }

    /**
     * 网络请求：结果
     */
    public static class HttpResult {
        public boolean success = false;
        public String body;
    }
}
