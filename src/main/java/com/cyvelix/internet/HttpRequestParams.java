/*
 * Builds the common parameters sent with every request from the user stored in SDKPreference. They
 * come as a map for form bodies and as a URL-encoded query string for GET URLs.
 */
package com.cyvelix.internet;

import android.content.Context;

import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 每个请求都带的公共参数：应用id和用户（appid、name、phone），帮助中心据此识别用户
 */
public class HttpRequestParams {

    public static Map<String, String> getCommunalMap(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // Insertion order keeps appid, name, phone fixed, so the query string comes out the same
        // way every time.
        Map<String, String> params = new LinkedHashMap<>();
        // A null field is sent as an empty string rather than left out.
        params.put("appid", userInfo.appId == null ? "" : userInfo.appId);
        params.put("name", userInfo.name == null ? "" : userInfo.name);
        params.put("phone", userInfo.phone == null ? "" : userInfo.phone);
        return params;
    }

    /**
     * 公共参数的查询串，如 appid=1&name=...&phone=...
     */
    public static String getCommunalParams(Context context) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : getCommunalMap(context).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Only values are encoded, because the keys are fixed plain names; a name of Li Lei is
            // sent as name=Li+Lei.
            query.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    static String encode(String value) {
        try {
            // UTF-8 is always available, so the catch below is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
