/*
 * Process-wide HTTP helper that sends form-encoded POSTs through one of two client stacks, picked
 * by SDK level. From Android 6.0 (API 23) on it uses OkHttp, and below that Apache's
 * DefaultHttpClient. init must run before post, because it builds the base URL and creates only
 * the client for the running SDK. post makes the same SDK check, so it always reaches the client
 * that init built. Both paths add the same X- headers and return the response body text, or an
 * empty string when the request throws.
 */
package com.zenrero.common.utils;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    public static final MediaType FROM = MediaType.get("application/x-www-form-urlencoded");

    private static final String _basePath = "v1/";

    private static final int _second = 1000;

    /**
     * 60 × 1000 = 60000 ms, because the Apache connection parameters take milliseconds, while
     * OkHttp is given 60 seconds directly.
     */
    private static final int _connectTimeout = 60 * _second;

    private static String _scheme;

    private static String _domain;

    private String _baseUrl;

    private static HttpUtils httpUtils;

    private HttpUtils() {
    }

    /**
     * Created lazily on first use. Later calls return the same object, so the client and base URL
     * set by init carry over.
     */
    public static HttpUtils getInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    public void init(String scheme, String domain) {
        _scheme = scheme;
        _domain = domain;
        // The parts are joined with no separators. The domain needs its own trailing slash for
        // "v1/" to begin a new path segment, and post then appends a path such as "token/refresh".
        _baseUrl = _scheme + _domain + _basePath;
        // Must match the check in post, or post would use a client that init never created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0
            client = new OkHttpClient.Builder()
                    .callTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
        } else {
            httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, _connectTimeout);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, _connectTimeout);
        }
    }

    /**
     * withToken adds the X-Token header; every request carries timestamp, platform and UUID
     * headers. Both paths return "" instead of throwing when the request fails.
     */
    public String post(String path, boolean withToken, String token, String uuId, Map<String, String> requestParams) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下使用
            return lowPost(path, withToken, token, uuId, requestParams);
        } else {
            return okPost(path, withToken, token, uuId, requestParams);
        }
    }

    /**
     * Only one of these two fields is set by init, depending on SDK level.
     */
    OkHttpClient client;

    DefaultHttpClient httpclient;

    private String okPost(String path, boolean withToken, String token, String uuId, Map<String, String> requestParams) {

        FormBody.Builder formBuilder = new FormBody.Builder();

        // Each map entry becomes one form field. The map is a HashMap, so field order in the body
        // is not fixed.
        for (String key : requestParams.keySet()) {
            Log.e("@@@@@@", "key:" + key);
            formBuilder.add(key, requestParams.get(key));
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(_baseUrl + path).post(formBuilder.build());

        if (withToken) {
            requestBuilder.addHeader("X-Token", token);
        }
        // Timestamp in whole epoch seconds, the same unit as the token expiry values.
        requestBuilder.addHeader("X-Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        requestBuilder.addHeader("X-Platform", "ANDROID");
        requestBuilder.addHeader("X-UUID", uuId);

        Request request = requestBuilder.build();

        Log.e("@@@@@@", request.url().toString());

        String string = "";

        try {
            // The body is read for any HTTP status, so an error response's body is returned like a
            // success. Only an IOException leaves the result as "".
            Response response = client.newCall(request).execute();
            string = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * 发送httpPost请求
     */
    private String lowPost(String path, boolean withToken, String token, String uuId, Map<String, String> requestParams) {
        // 创建HttpPost对象
        HttpPost httpPost = new HttpPost(_baseUrl + path);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 通过遍历取出map里面的key值，通过key值取出value值，然后封装到NameValuePair集合里面
        for (String key : requestParams.keySet()) {
            Log.e("@@@@@@", "key:" + key);
            params.add(new BasicNameValuePair(key, requestParams.get(key)));
        }
        if (withToken) {
            httpPost.setHeader("X-Token", token);
        }
        httpPost.setHeader("X-Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        httpPost.setHeader("X-Platform", "ANDROID");
        httpPost.setHeader("X-UUID", uuId);

        try {
            // 使用UrlEncodedFormEntity对参数进行编码
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // 发送post请求
            HttpResponse response = httpclient.execute(httpPost);
            // As in okPost, the entity is returned whatever the status code.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the exceptions above, so the logged URL marks a request that
        // failed.
        Log.e("@@@@@@", httpPost.getURI().toString());
        return "";
    }
}
