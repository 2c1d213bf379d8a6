/*
 * Holds one approved bill as a list item: its uuid, type code with display name, remark, last
 * update time and creator id. The empty subclasses for cash advances and daily expense
 * applications add no fields and differ only in type, while the travel subclass adds an approval
 * status.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 可供关联的已审批单据（列表项）：借款单关联申请单时选择；差旅申请、日常费用申请与借款单列表项也用这些字段。
 */
public class RelationApplicationBill extends BaseModel {
    private String uuid;
    /** 单据类型（BillCateType 的 cateId） */
    private int type;
    private String typeName;
    private String remark;
    /**
     * updateOn and createBy are primitives, so an item that lacks them reads 0.
     */
    private long updateOn;
    private int createBy;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }

    public int getCreateBy() {
        return createBy;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }
}
