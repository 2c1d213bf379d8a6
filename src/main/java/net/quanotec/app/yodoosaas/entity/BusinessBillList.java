/*
 * Holds one row of a bill list: its identifiers, timestamps and approval state, plus the bookings,
 * advances, cost entries and budgets attached to it. Three pairs of fields hold the same value
 * under two spellings: uuid and id, updateOn and updatedOn, createOn and createdOn. Their getters
 * fall back from one field of a pair to the other, so a row where only one spelling was filled in
 * still returns a value. Copies come from the shallow Object.clone, so a copy shares its lists and
 * their elements with the original.
 */
package net.quanotec.app.yodoosaas.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class BusinessBillList implements Serializable, Cloneable {

    /**
     * Used as the identifier whenever uuid is null or empty; see getUuid.
     */
    private String id;
    private int createBy;
    private String uuid;
    private int type;
    /**
     * updateOn and updatedOn are two spellings of the same moment, and each getter falls back to
     * the other field when its own field is 0. Example: updateOn = 0 and updatedOn = 1500 makes
     * both getters return 1500. If both are nonzero and differ, each getter returns its own field.
     */
    private long updateOn;
    private long updatedOn;
    private int billApprovalStatus;
    private String remark;
    /**
     * Paired with createOn the same way updateOn is paired with updatedOn: 0 counts as unset, and
     * the getter then returns the other field.
     */
    private long createdOn;
    private long createOn;
    private String proposer;//申请人
    private String cashAdvancesWaitAmount;//还需还款
    private List<NewTravelBookDTO> beans;//预定机票
    private List<CashAdvance> cashAdvance;//预订借款
    private List<AdvancesAmountData> amountDatas;//费用本内费用
    private List<FormatCostBudget> formatCostBudget;
    /**
     * 判断有没有想借款的
     */
    private int billExpenseStatus;
    private String orderNo;
    private String typeName;
    private boolean ifLegalHoliday;

    private String leaveTimeSpanD;
    private String leveaType;
    private String timeSpanM;

    public BusinessBillList() {
    }

    /**
     * Fills only updateOn among the timestamps. getUpdatedOn still returns that value, because
     * updatedOn stays 0 and the getter falls back to updateOn.
     */
    public BusinessBillList(int createBy, String uuid, int type, long updateOn, int billApprovalStatus) {
        this.createBy = createBy;
        this.uuid = uuid;
        this.type = type;
        this.updateOn = updateOn;
        this.billApprovalStatus = billApprovalStatus;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getCreateBy() {
        return createBy;
    }

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        // TextUtils.isEmpty is true for both null and "", and either one makes this return id. If
        // id is also unset, the result is null.
        return TextUtils.isEmpty(uuid) ? id : uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getUpdateOn() {
        // Returns updatedOn when updateOn is 0. If both fields are 0, the result is 0.
        return updateOn == 0 ? updatedOn : updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }

    public long getUpdatedOn() {
        // This is the mirror of getUpdateOn. If both fields are set, each getter returns its own
        // value, so the two results can differ.
        return updatedOn == 0 ? updateOn : updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public long getCreatedOn() {
        // Returns createOn when createdOn is 0. Setting either field is enough for both getters to
        // return a value.
        return createdOn == 0 ? createOn : createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getCreateOn() {
        return createOn == 0 ? createdOn : createOn;
    }

    public void setCreateOn(long createOn) {
        this.createOn = createOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCashAdvancesWaitAmount() {
        return cashAdvancesWaitAmount;
    }

    public void setCashAdvancesWaitAmount(String cashAdvancesWaitAmount) {
        this.cashAdvancesWaitAmount = cashAdvancesWaitAmount;
    }

    public List<NewTravelBookDTO> getBeans() {
        return beans;
    }

    public void setBeans(List<NewTravelBookDTO> beans) {
        this.beans = beans;
    }

    public int getBillExpenseStatus() {
        return billExpenseStatus;
    }

    public void setBillExpenseStatus(int billExpenseStatus) {
        this.billExpenseStatus = billExpenseStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<FormatCostBudget> getFormatCostBudget() {
        return formatCostBudget;
    }

    public void setFormatCostBudget(List<FormatCostBudget> formatCostBudget) {
        this.formatCostBudget = formatCostBudget;
    }

    public List<CashAdvance> getCashAdvance() {
        return cashAdvance;
    }

    public void setCashAdvance(List<CashAdvance> cashAdvance) {
        this.cashAdvance = cashAdvance;
    }

    public List<AdvancesAmountData> getAmountDatas() {
        return amountDatas;
    }

    public void setAmountDatas(List<AdvancesAmountData> amountDatas) {
        this.amountDatas = amountDatas;
    }

    public String getLeaveTimeSpanD() {
        return leaveTimeSpanD;
    }

    public void setLeaveTimeSpanD(String leaveTimeSpanD) {
        this.leaveTimeSpanD = leaveTimeSpanD;
    }

    public String getLeveaType() {
        return leveaType;
    }

    public void setLeveaType(String leveaType) {
        this.leveaType = leveaType;
    }

    public String getTimeSpanM() {
        return timeSpanM;
    }

    public void setTimeSpanM(String timeSpanM) {
        this.timeSpanM = timeSpanM;
    }

    public boolean isIfLegalHoliday() {
        return ifLegalHoliday;
    }

    public void setIfLegalHoliday(boolean ifLegalHoliday) {
        this.ifLegalHoliday = ifLegalHoliday;
    }

    @Override
    protected BusinessBillList clone() throws CloneNotSupportedException {
        // super.clone copies each field as it stands. The copy and the original therefore point to
        // the same beans, cashAdvance, amountDatas and formatCostBudget lists, and adding to a
        // list through one object shows up in the other. Giving one object a new list through its
        // setter leaves the other object's list unchanged.
        return (BusinessBillList) super.clone();
    }
}
