/*
 * Holds the app key and token for opening the Ctrip business-travel page, plus the approval order
 * number, whose emptiness signals that no approval bill exists yet.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 登录携程商旅页面所需的凭证；approvalOrderNo 为空表示行程尚未生成审批单。
 */
public class CtripToken extends BaseModel {
    private String appkey;
    private String token;
    /**
     * Null and empty text both need checking when testing for a missing approval order.
     */
    private String approvalOrderNo;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApprovalOrderNo() {
        return approvalOrderNo;
    }

    public void setApprovalOrderNo(String approvalOrderNo) {
        this.approvalOrderNo = approvalOrderNo;
    }
}
