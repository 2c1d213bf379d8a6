/*
 * Holds a single int id, exposed through a plain getter and setter pair.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 允许查看当前用户日程的同事。
 */
public class SeeUser extends BaseModel {
    /**
     * Stays 0 until set, and the setter accepts any value.
     */
    private int seeUserId;

    public int getSeeUserId() {
        return seeUserId;
    }

    public void setSeeUserId(int seeUserId) {
        this.seeUserId = seeUserId;
    }
}
