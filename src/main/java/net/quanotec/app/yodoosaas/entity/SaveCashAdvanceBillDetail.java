/*
 * Holds the data for saving one cash advance bill as a mutable bean: identifiers, approval and
 * finance status codes, payee bank details, the tally department and project, audit stamps, and
 * links to a list of CashAdvance items plus a DailyExpenseBill and a BusinessTripBill. Each field
 * is private and reached only through its own getter and setter pair, and no accessor reads or
 * writes any other field, so fields may be set in any order. The class does no validation or
 * defaulting: unset object fields stay null and int and long fields stay 0.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so an instance starts empty and is filled through
 * setters one value at a time.
 */
public class SaveCashAdvanceBillDetail {

    /**
     * Bill identifier kept as a String; setId stores whatever it is given, null included.
     */
    private String id;
    private String orderNo;
    private int approvalType;
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;
    /**
     * Line items of the bill; the getter hands back the very list the setter received, so a caller
     * that adds to or removes from that list changes this object's contents too.
     */
    private List<CashAdvance> cashAdvances;
    private int applyDepartId;
    // 支付方式
    private String payType;
    /**
     * Both linked bills may be set, only one, or neither; nothing in this class ties them together
     * or clears one when the other is set.
     */
    private DailyExpenseBill dailyExpenseBill;

    private BusinessTripBill businessTripBill;
    /**
     * Held as a single String; this class does not split, parse or check its content.
     */
    private String applyUserIds;
    private String tallyDepartName;
    private String remark;
    private int tallyDepartId;
    private int tallyProjectId;
    private String tallyProjectName;
    /**
     * The two status codes are separate ints with no allowed values defined here; a fresh object
     * reports 0 for both until their setters run.
     */
    private int billApprovalStatus;
    private int financeApprovalStatus;
    /**
     * Audit fields: createdOn and updatedOn are longs, createdBy and updatedBy are ints, and none
     * of them is filled automatically by this class.
     */
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;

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

    /**
     * Returns the stored reference itself, or null when setCashAdvances was never called, so
     * callers iterating it should check for null first.
     */
    public List<CashAdvance> getCashAdvances() {
        return cashAdvances;
    }

    public void setCashAdvances(List<CashAdvance> cashAdvances) {
        this.cashAdvances = cashAdvances;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public DailyExpenseBill getDailyExpenseBill() {
        return dailyExpenseBill;
    }

    public void setDailyExpenseBill(DailyExpenseBill dailyExpenseBill) {
        this.dailyExpenseBill = dailyExpenseBill;
    }

    public BusinessTripBill getBusinessTripBill() {
        return businessTripBill;
    }

    public void setBusinessTripBill(BusinessTripBill businessTripBill) {
        this.businessTripBill = businessTripBill;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }
}
