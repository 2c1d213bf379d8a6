/*
 * Describes one device that has signed into the account: a string id, model and device names, OS
 * version, login time and a flag for the device now in use.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 登录过账号的设备（账号保护）。
 */
public class Device extends BaseModel {
    private String id;
    /** 机型 */
    private String deviceName;
    /** 设备名称 */
    private String deviceTitle;
    private String systemVersion;
    /** 毫秒时间戳 */
    private String loginTime;
    /** 当前正在使用的设备 */
    private boolean using;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isUsing() {
        return using;
    }

    public void setUsing(boolean using) {
        this.using = using;
    }
}
