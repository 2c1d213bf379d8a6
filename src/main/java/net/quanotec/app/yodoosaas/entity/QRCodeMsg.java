/*
 * Holds an invitation QR code's code, link and expiry as plain fields. failureTime is a long that
 * reads 0 until set; nothing here compares it with the current time, so deciding whether the code
 * has expired falls to the caller.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 面对面邀请的二维码信息：邀请码、邀请链接与失效时间。
 */
public class QRCodeMsg extends BaseModel {
    private String invitationcode;
    private String invitationPath;
    private long failureTime;

    public String getInvitationcode() {
        return invitationcode;
    }

    public void setInvitationcode(String invitationcode) {
        this.invitationcode = invitationcode;
    }

    public String getInvitationPath() {
        return invitationPath;
    }

    public void setInvitationPath(String invitationPath) {
        this.invitationPath = invitationPath;
    }

    public long getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(long failureTime) {
        this.failureTime = failureTime;
    }
}
