/*
 * Plain model of one ledger line with a name, a double amount and a long time value, read and
 * written only through its accessors.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 流水记录：名称、金额与时间。
 */
public class Blotter extends BaseModel {
    private String name;
    /**
     * The amount is stored as a double, so sums of many amounts can pick up binary rounding error.
     */
    private double amount;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
