/*
 * Abstract base for submitted-bill details that holds the remark and the approver flag, while each
 * subclass supplies its own storage for createdBy through the abstract accessor pair.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 已提交单据详情的公共部分：备注与"当前用户是否需审批"标记；创建人字段由各子类声明。
 */
public abstract class BaseSubmitedBill extends BaseModel {
    private String remark;
    /** 1 表示当前用户是审批人 */
    private int whetherShenpi;

    /**
     * Subclasses decide where createdBy is kept; shared code reaches it only through these two
     * methods.
     */
    public abstract int getCreatedBy();

    public abstract void setCreatedBy(int createdBy);

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getWhetherShenpi() {
        return whetherShenpi;
    }

    public void setWhetherShenpi(int whetherShenpi) {
        this.whetherShenpi = whetherShenpi;
    }
}
