/*
 * Models a daily expense reimbursement bill on top of RelationBaseApplicationBill, as fields with
 * get/set pairs. It records bank and payee details, the applying and accounting departments,
 * approval statuses, participants, a planned date and a link to a cash advance bill by id. Like
 * BusinessTripBill, it overrides getCreatedBy, setCreatedBy, getUpdatedOn and setUpdatedOn so that
 * they use fields declared here, even when the object is held as its parent type. The other
 * accessors only store and return their field.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 日常费用报销单
 */
public class DailyExpenseBill extends RelationBaseApplicationBill {

    private String bankNo;
    private String bankName;
    private String receiver;
    private boolean ifAdvance;// 是否使用借款抵扣
    private int approvalType;// 审批类型
    /**
     * Stored as an int, while payType is a String, so the two settlement-related values use
     * different types.
     */
    private int currencySettleType; // 币种结算类型
    private String orderNo;
    private String proposer;
    /**
     * A String here, but tallyDepartId is an int, so the two department ids cannot be compared
     * directly.
     */
    private String applyDepartId;// 申请部门
    private String applyDepartName;
    private int tallyDepartId;// 核算部门
    private String tallyDepartName;
    /**
     * Only this spelling exists in this class. BusinessTripBill also has a tallyProjetId.
     */
    private int tallyProjectId;// 核算项目
    private int createdBy;
    /**
     * Kept separate from financeApprovalStatus, and each status is set only through its own
     * setter.
     */
    private int billApprovalStatus;// 审批状态
    private int financeApprovalStatus;
    private int updatedBy;
    private long createdOn;
    private long updatedOn;
    /**
     * Links this bill to a cash advance bill by its string id. The field stays null until it is
     * set, and nothing here checks that the id exists.
     */
    private String cashAdvanceBillId;
    /**
     * Holds all participants in one String. Any list format inside it depends on the code that
     * writes it.
     */
    private String joinPersonnel;
    /**
     * Stays 0 until it is set, and it is unrelated to createdOn.
     */
    private long planDate;
    private String payType;

    public long getPlanDate() {
        return planDate;
    }

    public void setPlanDate(long planDate) {
        this.planDate = planDate;
    }

    public String getJoinPersonnel() {
        return joinPersonnel;
    }

    public void setJoinPersonnel(String joinPersonnel) {
        this.joinPersonnel = joinPersonnel;
    }

    public String getCashAdvanceBillId() {
        return cashAdvanceBillId;
    }

    public void setCashAdvanceBillId(String cashAdvanceBillId) {
        this.cashAdvanceBillId = cashAdvanceBillId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }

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

    public String getApplyDepartName() {
        return applyDepartName;
    }

    public void setApplyDepartName(String applyDepartName) {
        this.applyDepartName = applyDepartName;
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

    /**
     * Returns the createdBy declared in this class, because the override wins over the parent's
     * method on any reference type.
     */
    @Override
    public int getCreatedBy() {
        return createdBy;
    }

    @Override
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns this class's own updatedOn, which is written only by the setUpdatedOn override
     * below.
     */
    @Override
    public long getUpdatedOn() {
        return updatedOn;
    }

    @Override
    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }
}
