/*
 * Holds one schedule participant as an int user id and an int status; both stay 0 until set, and
 * this class gives no meaning to any status value.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 日程参与人及其确认状态。
 */
public class ScheduleUser extends BaseModel {
    private int userId;
    private int status;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
