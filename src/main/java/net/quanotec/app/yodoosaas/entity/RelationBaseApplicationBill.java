/*
 * Holds a linked application bill as shown on an expense or loan bill: id, type with name, icon,
 * remark, creator and update time. Unlike RelationApplicationBill, its id is a String and it also
 * carries an icon int.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 报销单、借款单上显示的已关联申请单。
 * createdBy 与 updatedOn 不参与 JSON：由服务器解析的子类（BusinessTripBill、DailyExpenseBill）
 * 各自声明同名字段并覆盖其存取方法，Gson 不允许父子类出现同名字段。
 */
public class RelationBaseApplicationBill extends BaseModel {
    private String id;
    private int type;
    private String typeName;
    private int icon;
    private String remark;
    /**
     * Being transient, these two exist only in memory: after a round trip through JSON they read 0
     * unless a subclass supplies its own field.
     */
    private transient int createdBy;
    private transient long updatedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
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
}
