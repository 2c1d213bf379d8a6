/*
 * Holds a travel companion as user id, display name and avatar string. The user id is a primitive
 * that reads 0 until set; the name and avatar stay null until assigned and are not validated.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 差旅申请的同行人。
 */
public class PassengerBean extends BaseModel {
    private int userId;
    private String passengerName;
    private String avatar;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
