/*
 * Public fields with no checks; any field left null is sent as an empty string in request
 * parameters.
 */
package com.cyvelix.init;

/**
 * 帮助中心的用户参数：用户名、手机号、帮助中心地址（host[:port]）和应用id。
 * The host app fills the fields and hands the object to CYVELIXConfig.init, which keeps it in
 * SDKPreference.
 */
public class UserInfo {

    public String name;
    public String helpAddress;
    public String phone;
    public String appId;

    public String getHelpAddress() {
        return helpAddress;
    }
}
