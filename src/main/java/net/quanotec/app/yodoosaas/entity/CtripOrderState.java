/*
 * Pairs one Ctrip order id with its allocation status.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 携程订单的分摊状态：status 为 1 表示已分摊。
 */
public class CtripOrderState extends BaseModel {
    private String orderId;
    /**
     * An int that reads 0 until set.
     */
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
