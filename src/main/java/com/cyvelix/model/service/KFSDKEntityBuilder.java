/*
 * Static readers that return an empty value in place of an exception when the object is null or
 * the key is absent.
 */
package com.cyvelix.model.service;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取服务端JSON字段；字段不存在或为null时返回空值（""、0、空对象、空数组）而不抛异常
 */
public class KFSDKEntityBuilder {

    public static String safeGet(JSONObject jsonObject, String key) {
        // The isNull check makes a JSON null yield "" rather than the text "null" that optString
        // would give.
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key);
    }

    public static int safeInt(JSONObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return 0;
        }
        // A present value that is not numeric also yields 0 through optInt.
        return jsonObject.optInt(key);
    }

    public static long safeLong(JSONObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
            return 0;
        }
        return jsonObject.optLong(key);
    }

    public static JSONObject safeObject(JSONObject jsonObject, String key) {
        JSONObject value = jsonObject == null ? null : jsonObject.optJSONObject(key);
        // A fresh empty object on each miss, so writes to it never reach the source JSON; a value
        // that is not an object counts as a miss.
        return value != null ? value : new JSONObject();
    }

    public static JSONArray safeArray(JSONObject jsonObject, String key) {
        JSONArray value = jsonObject == null ? null : jsonObject.optJSONArray(key);
        return value != null ? value : new JSONArray();
    }
}
