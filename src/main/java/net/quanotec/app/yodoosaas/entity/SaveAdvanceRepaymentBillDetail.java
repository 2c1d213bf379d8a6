/*
 * Holds an advance repayment bill for saving and reading back. It carries the request fields
 * listed in the Javadoc, plus the bill's own id and order number, the linked cash advance bill,
 * two approval statuses and created and updated audit stamps. It is a plain getter and setter
 * holder, and no method derives one field from another.
 */
package net.quanotec.app.yodoosaas.entity;

public class SaveAdvanceRepaymentBillDetail {

    /**
     * "remark": "string",     string... 否备注
     * "tallyDepartId": "",     string   是核算部门id
     * "tallyDepartName": "",     string   否核算部门id
     * "tallyProjectId": 0,     string   否核算项目id
     * "applyDepartId": 0,      string   是申请部门ID
     * "approvalType": 1,   integer        是审批类型
     * "proposer": "string"     string
     * "currencySettleType": 1, integer    是结算币种类型
     * "cashAdvanceBillId": "字符串id",  string id
     * "payType":0             string  收款类型（0：既往还款（默认），1：往来还款，2：误报还款，3：其他）
     */
    private String remark;
    /**
     * The declared types decide how values bind: payType, applyDepartId and proposer are strings,
     * while tallyDepartId, tallyProjectId, approvalType and currencySettleType are ints that
     * default to 0 when unset.
     */
    private String payType;
    private int tallyDepartId;
    private String tallyDepartName;
    private int tallyProjectId;
    private String applyDepartId;
    private int approvalType;
    private String proposer;

    private int currencySettleType;

    /**
     * cashAdvanceBillId and cashAdvanceBill are set separately and are never synchronised here, so
     * code that changes one must also update the other if both are sent or read.
     */
    private String cashAdvanceBillId;

    /**
     * id and orderNo are not among the Javadoc's request fields, and they stay null until their
     * setters are called.
     */
    private String id;
    private String orderNo;
    private SaveCashAdvanceBillDetail cashAdvanceBill;
    /**
     * Both approval statuses are ints that default to 0, so an unset status reads the same as a
     * real status of 0.
     */
    private int billApprovalStatus;
    private int financeApprovalStatus;
    /**
     * The created and updated IDs are ints and the two times are longs; all of them default to 0
     * when never set, and no code here stamps them.
     */
    private int createdBy   ;// 是                  index   创建人id
    private long createdOn   ;// 是                  long    创建时间
    private int updatedBy   ;// 否                  index   更新人id
    private long updatedOn   ;// 否                  long    更新时间


    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public String getCashAdvanceBillId() {
        return cashAdvanceBillId;
    }

    public void setCashAdvanceBillId(String cashAdvanceBillId) {
        this.cashAdvanceBillId = cashAdvanceBillId;
    }

    /**
     * Returns the nested bill object as stored, not a copy, so changes made through it affect this
     * detail.
     */
    public  SaveCashAdvanceBillDetail getCashAdvanceBill() {
        return cashAdvanceBill;
    }

    public void setCashAdvanceBill( SaveCashAdvanceBillDetail cashAdvanceBill) {
        this.cashAdvanceBill = cashAdvanceBill;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getApplyDepartId() {
        return applyDepartId;
    }

    public void setApplyDepartId(String applyDepartId) {
        this.applyDepartId = applyDepartId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public void setTallyDepartName(String tallyDepartName) {
        this.tallyDepartName = tallyDepartName;
    }

    public int getTallyProjectId() {
        return tallyProjectId;
    }

    public void setTallyProjectId(int tallyProjectId) {
        this.tallyProjectId = tallyProjectId;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public int getFinanceApprovalStatus() {
        return financeApprovalStatus;
    }

    public void setFinanceApprovalStatus(int financeApprovalStatus) {
        this.financeApprovalStatus = financeApprovalStatus;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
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

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
