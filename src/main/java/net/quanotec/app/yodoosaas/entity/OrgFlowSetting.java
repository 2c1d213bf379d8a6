/*
 * Holds one int status for an organisation's approval flow; it reads 0 until set and is not
 * range-checked.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 机构的审批流程设置；status 即当前用户在流程中的用户类型。
 */
public class OrgFlowSetting extends BaseModel {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
