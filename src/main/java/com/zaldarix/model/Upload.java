/*
 * Gson model of a file message's attachment; the file click and long-click listeners read its name
 * and url.
 */
package com.zaldarix.model;

import com.google.gson.annotations.SerializedName;

/**
 * 文件消息中的文件：名称和下载地址
 */
public class Upload {
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
