/*
 * Holds an id, a tempType number and a createdOn timestamp with plain accessors and no logic.
 * createdOn stays 0 until it is set.
 */
package net.quanotec.app.yodoosaas.entity;

public class CopyBook {

    private String id;
    private int tempType;
    private long createdOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }
}
