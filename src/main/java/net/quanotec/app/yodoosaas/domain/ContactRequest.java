/*
 * Carries one contact invitation or application between two users: sender, receiver, creation
 * time, an optional remark, an integer request type and a status from the nested enum. The class
 * has only accessors, so any rule tying the status to the request type, or to the direction
 * between fromUser and toUser, is enforced by its callers.
 */
package net.quanotec.app.yodoosaas.domain;

/**
 * Contact invitation or application request
 */
public class ContactRequest {

    private String requestId;
    /**
     * createdTime is a raw long with no unit conversion here, and it stays 0 until set.
     */
    private long createdTime;
    private String remark;
    /**
     * status starts as null, not as any enum constant, until setStatus is called.
     */
    private RequestStatus status;
    private String fromUser;
    private String toUser;
    private int requestType;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public void setStatus(RequestStatus status) {
        this.status = status;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    /**
     * Six states with no transition rules in this class; code that compares them by name or
     * ordinal depends on these exact spellings and this order.
     */
    public enum RequestStatus {
        BEINVITEED, BEREFUSED, BEAGREED, BEAPPLYED, AGREED, REFUSED
    }

}
