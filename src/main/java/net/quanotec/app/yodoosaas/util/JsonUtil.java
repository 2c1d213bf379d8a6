/*
 * Wraps one Gson instance for object-to-JSON conversion and reads single top-level fields from a
 * response body. Parse failures are turned into null, or 0 for integers, instead of exceptions, so
 * callers must check results. get parses the whole text on each call, so reading several fields
 * parses it several times.
 */
package net.quanotec.app.yodoosaas.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON 与对象的相互转换，以及从服务器返回的报文中读取字段，
 * 例如 {"statusCode":200,"data":{...}} 中的 statusCode 和 data。
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so one shared instance serves all callers.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 无法解析时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            // Only syntax errors are caught; the error is logged and null returned.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按泛型类型解析，例如 new TypeToken&lt;List&lt;String&gt;&gt;(){}.getType()；无法解析时返回 null
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON 对象转为 Map，数字为 Double，嵌套对象为 Map，数组为 List
     */
    public static Map<String, Object> toMap(String json) {
        // The anonymous TypeToken subclass keeps the generic Map type, which a plain Class could
        // not carry.
        return fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    private static JsonElement get(String json, String key) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                // An array, string or number at the top level has no fields, so lookups give null.
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            // An explicit JSON null counts the same as a missing key.
            return value == null || value.isJsonNull() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取 json 对象中 key 的值：字符串、数字和布尔值为其文字，对象和数组为其 JSON 文本；
     * 没有该字段、值为 null 或 json 不是对象时返回 null
     */
    public static String getString(String json, String key) {
        JsonElement value = get(json, key);
        if (value == null) {
            return null;
        }
        // Primitives give their text, e.g. {"statusCode":200} gives "200"; objects give their
        // JSON, e.g. {"data":{"a":1}} gives "{\"a\":1}".
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * 读取 json 对象中 key 的整数值；没有该字段或不是整数时返回 0
     */
    public static int getInt(String json, String key) {
        JsonElement value = get(json, key);
        // Objects and arrays give 0, like missing keys.
        if (value == null || !value.isJsonPrimitive()) {
            return 0;
        }
        try {
            // A numeric string also parses, e.g. "12" gives 12, while "abc" or true throws and
            // gives 0.
            return value.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
