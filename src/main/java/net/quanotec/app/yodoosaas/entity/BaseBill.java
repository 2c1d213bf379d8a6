/*
 * Common fields for bill records: a bill type, an approval status, an approval type, and an
 * accounting department and project each held as both an id and a name. Subclasses fix the type
 * through the protected setter, as AdvanceRepaymentBill does in its constructor.
 */
package net.quanotec.app.yodoosaas.entity;

public class BaseBill {
    /**
     * 中文名称 描述 单据类型
     */
    private int type;
    /**
     * 单据辅助审批状态
     */
    private int billApprovalStatus;
    /**
     * 中文名称 描述 审批类型
     */
    private int approvalType;
    /**
     * 辅助核算部门
     */
    private int tallyDepartId;
    /**
     * 辅助核算项目
     */
    private int tallyProjectId;

    /**
     * The department and project ids and their names are set independently; nothing keeps
     * tallyDepartId matching tallyDepartName or tallyProjectId matching tallyProjectName.
     */
    private String tallyDepartName;
    /**
     * 辅助核算项目
     */
    private String tallyProjectName;

    /**
     * type is reachable only through these protected accessors, so outside this package and its
     * subclasses the value can be neither read nor changed through this class.
     */
    protected int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }
    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public int getTallyDepartId() {
        return tallyDepartId;
    }

    public void setTallyDepartId(int tallyDepartId) {
        this.tallyDepartId = tallyDepartId;
    }

    public int getTallyProjectId() {
        return tallyProjectId;
    }

    public void setTallyProjectId(int tallyProjectId) {
        this.tallyProjectId = tallyProjectId;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public void setTallyDepartName(String tallyDepartName) {
        this.tallyDepartName = tallyDepartName;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public void setTallyProjectName(String tallyProjectName) {
        this.tallyProjectName = tallyProjectName;
    }
}
