/*
 * Process-wide static slots for the two UI config objects. Both stay null until the host calls the
 * setters, and readers get back the same object that was set, so later edits to it are seen.
 */
package com.cyvelix.config;

/**
 * 宿主应用设置的界面配置；没有设置时各界面按布局原样显示
 */
public class CYVELIXActivityUIManager {

    /**
     * Plain static fields with no synchronization; the last setter call wins.
     */
    private static ActivityUIConfigParamData activityUIConfig;
    private static ChatAdapterUIConfig chatAdapterUIConfig;

    public static ActivityUIConfigParamData getActivityUIConfig() {
        return activityUIConfig;
    }

    public static void setActivityUIConfig(ActivityUIConfigParamData config) {
        activityUIConfig = config;
    }

    public static ChatAdapterUIConfig getChatAdapterUIConfig() {
        return chatAdapterUIConfig;
    }

    public static void setChatAdapterUIConfig(ChatAdapterUIConfig config) {
        chatAdapterUIConfig = config;
    }
}
