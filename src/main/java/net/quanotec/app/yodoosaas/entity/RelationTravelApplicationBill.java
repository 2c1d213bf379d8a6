/*
 * Adds an int approval status to the shared list-item fields; it reads 0 until set, and no values
 * are defined here.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 可供关联的差旅申请单。
 */
public class RelationTravelApplicationBill extends RelationApplicationBill {
    private int billApprovalStatus;

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }
}
