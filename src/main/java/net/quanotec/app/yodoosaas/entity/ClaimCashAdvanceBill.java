/*
 * Summary of one cash-advance bill linked from a claim or repayment bill: a string id, remark,
 * creator id, last-update time as a long, type name and icon, all exposed through plain accessors.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 报销单或还款单关联的借款单。
 */
public class ClaimCashAdvanceBill extends BaseModel {
    /**
     * The id is a String here, unlike the int ids used in BillBook and Department.
     */
    private String id;
    private String remark;
    /**
     * createdBy is stored directly as an int field here instead of through an abstract accessor.
     */
    private int createdBy;
    private long updatedOn;
    private String typeName;
    private int icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
