/*
 * Carries the fields for saving a daily expenses application bill: order number, the id of a
 * linked cash advance bill and an ifAdvance flag, joined personnel, a planned date, payee and bank
 * details, tally department and project, approval and finance status codes, audit stamps and a
 * list of CostBudget entries. Data flows in only through setters and out through getters, and each
 * accessor touches just its own field, so there is no required call order. Nothing is checked or
 * derived here, and unset fields keep Java defaults: null for String and List, 0 for numbers,
 * false for ifAdvance.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * A plain mutable bean with only the implicit no-argument constructor; no accessor is
 * synchronized, so concurrent writers to one instance get no ordering guarantee from this class.
 */
public class SaveDailyExpensesApplicationBillDetail {

    private String id;
    private String orderNo;
    /**
     * Refers to another bill only by its String id; this class does not load that bill, and
     * nothing keeps cashAdvanceBillId and ifAdvance consistent, so a caller can set one without
     * the other.
     */
    private String cashAdvanceBillId;
    /**
     * Held as a single String; any joining or splitting of personnel is left to callers.
     */
    private String joinPersonnel;
    private int applyDepartId;
    // 支付方式
    private String payType;

    /**
     * Planned date as a long, 0 when never set; this class applies no unit or time zone to it.
     */
    private long planDate;
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;
    private int approvalType;
    private String applyUserIds;
    private String remark;
    private int tallyDepartId;
    private String tallyDepartName;
    private int tallyProjectId;
    private String tallyProjectName;
    private int billApprovalStatus;
    private int financeApprovalStatus;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;
    /**
     * Boolean whose getter is isIfAdvance, following the JavaBeans naming for boolean properties,
     * so bean-based tools see the property as ifAdvance.
     */
    private boolean ifAdvance;
    /**
     * Budget rows for the application, shared by reference with whoever passed them to
     * setCostBudgets, so later changes to that list are visible here.
     */
    private List<CostBudget> costBudgets;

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

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getApplyDepartId() {
        return applyDepartId;
    }

    public void setApplyDepartId(int applyDepartId) {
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

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public void setTallyProjectName(String tallyProjectName) {
        this.tallyProjectName = tallyProjectName;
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

    /**
     * Returns null until setCostBudgets has been called, so callers should check for null before
     * iterating.
     */
    public List<CostBudget> getCostBudgets() {
        return costBudgets;
    }

    public void setCostBudgets(List<CostBudget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }
}
