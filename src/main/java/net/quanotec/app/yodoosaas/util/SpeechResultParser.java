/*
 * Joins the first candidate word of each ws entry of a dictation result into plain text.
 */
package net.quanotec.app.yodoosaas.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析语音听写的结果 JSON：{"sn":1,"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"天气"}]}]}，
 * 依次取每个词的第一个候选，得到 "今天天气"
 */
public class SpeechResultParser {

    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words == null) {
                return "";
            }
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                if (candidates != null && candidates.length() > 0) {
                    // optString gives "" when w is missing, so that word adds nothing.
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // Any parse failure is caught and logged, and the text gathered up to that point is
            // returned, which may be empty.
            e.printStackTrace();
        }
        return text.toString();
    }
}
