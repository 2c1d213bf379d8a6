/*
 * Wraps only a bill id string, with a constructor that sets it directly so callers can build one
 * per id.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 报销单或申请单核销的借款单（只带借款单 id）。
 */
public class WriteOffCashAdvanceBill extends BaseModel {
    private String id;

    public WriteOffCashAdvanceBill() {
    }

    public WriteOffCashAdvanceBill(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
