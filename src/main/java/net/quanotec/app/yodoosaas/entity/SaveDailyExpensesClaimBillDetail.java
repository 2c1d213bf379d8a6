/*
 * Gathers the data for saving a daily expenses claim bill: identifiers, the id of a daily expense
 * bill and the DailyExpenseBill object itself, the proposer, a list of ClaimCashAdvanceBill
 * entries, payment and bank fields, tally department and project, approval and finance status
 * codes, audit stamps and a list of ExpensesList rows named copyBooks. Callers fill it through
 * setters and read it back through getters, and each accessor touches only its own field, so the
 * order of calls does not matter. The class computes, validates and copies nothing, and unset
 * fields stay null or 0.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so a new instance is empty and every value
 * arrives through a setter.
 */
public class SaveDailyExpensesClaimBillDetail {

    private String id;
    private String orderNo;
    /**
     * The id and the DailyExpenseBill object are set independently; setting one neither updates
     * nor checks the other, so the two can disagree if a caller sets only one.
     */
    private String dailyExpenseBillId;
    // 申请人
    private String proposer;
    // 领款单
    private List<ClaimCashAdvanceBill> cashAdvanceBills;
    // 支付方式
    private String payType;
    /**
     * Settlement type kept as a bare int with no range enforced; it reads 0 until set.
     */
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;
    private int approvalType;
    private int applyDepartId;
    private String applyUserIds;
    private String remark;
    /**
     * Each tally id is stored next to its name, and neither is derived from the other here;
     * setting tallyDepartId leaves tallyDepartName as it was, and likewise for the project pair.
     */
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
     * Rows of type ExpensesList held under the name copyBooks; the accessor pair is getCopyBooks
     * and setCopyBooks, so bean-based mapping exposes the property as copyBooks.
     */
    private List<ExpensesList> copyBooks;
    private DailyExpenseBill dailyExpenseBill;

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

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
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

    public String getDailyExpenseBillId() {
        return dailyExpenseBillId;
    }

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public DailyExpenseBill getDailyExpenseBill() {
        return dailyExpenseBill;
    }

    public void setDailyExpenseBill(DailyExpenseBill dailyExpenseBill) {
        this.dailyExpenseBill = dailyExpenseBill;
    }

    /**
     * Returns the same list reference given to setCashAdvanceBills, or null if none was set; edits
     * made through that list change this object's state.
     */
    public List<ClaimCashAdvanceBill> getCashAdvanceBills() {
        return cashAdvanceBills;
    }

    public void setCashAdvanceBills(List<ClaimCashAdvanceBill> cashAdvanceBills) {
        this.cashAdvanceBills = cashAdvanceBills;
    }

    /**
     * Like getCashAdvanceBills, returns the stored reference unchanged, or null when it was never
     * set.
     */
    public List<ExpensesList> getCopyBooks() {
        return copyBooks;
    }

    public void setCopyBooks(List<ExpensesList> copyBooks) {
        this.copyBooks = copyBooks;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }
}
