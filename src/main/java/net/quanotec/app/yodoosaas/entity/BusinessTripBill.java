/*
 * Models a travel expense application bill as a set of fields with get/set pairs on top of
 * RelationBaseApplicationBill. Most accessors only store and return their field. The exceptions
 * are the getCreatedBy, setCreatedBy, getUpdatedOn and setUpdatedOn overrides, which read and
 * write the fields declared in this class. Because they are overrides, a caller holding the object
 * as the parent type still reaches these fields. The bill records where the trip starts and where
 * it goes, its dates, its accounting department and project, bank details, and two separate
 * approval statuses.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 差旅费申请单
 */
public class BusinessTripBill extends RelationBaseApplicationBill {

    private int approvalType;//审批类型
    private String bankNo;
    private String bankName;
    /**
     * Defaults to false until it is set.
     */
    private boolean ifAdvance;//预支
    private int currencySettleType;
    private int bindStatus;//绑定状态
    private String receiver;
    private String proposer;
    /**
     * Stored as an int, while applyDepartId is a String, so comparing department ids from the two
     * fields needs a conversion.
     */
    private int tallyDepartId;//核算部门
    private String tallyDepartName;
    /**
     * tallyProjetId and tallyProjectId are separate fields with separate accessors, and neither
     * falls back to the other. Setting one leaves the other at 0, so a reader has to use the same
     * spelling as the writer.
     */
    private int tallyProjetId;//核算项目d
    private int tallyProjectId;
    private String tallyProjectName;
    private String startAddressCity;
    private String startAddressCode;
    private String evectionCity;
    private String evectionCityCode;
    /**
     * Stored on its own. Nothing here derives it from startDate or leaveDate, or checks it against
     * them.
     */
    private int evectionDayNumber;//出差天数
    /**
     * Like the other long dates in this class, it stays 0 until it is set.
     */
    private long leaveDate;//离开时间
    private String orderNo;
    /**
     * Kept apart from financeApprovalStatus, and each status changes only through its own setter.
     */
    private int billApprovalStatus;//审批状态
    private int financeApprovalStatus;
    private String applyDepartId;
    private int updatedBy;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private boolean ifAll; //是否开启全部人
    /**
     * Has no link to leaveDate, and no ordering between the two dates is enforced here.
     */
    private long startDate;

    public int getTallyProjetId() {
        return tallyProjetId;
    }

    public void setTallyProjetId(int tallyProjetId) {
        this.tallyProjetId = tallyProjetId;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public int getFinanceApprovalStatus() {
        return financeApprovalStatus;
    }

    public void setFinanceApprovalStatus(int financeApprovalStatus) {
        this.financeApprovalStatus = financeApprovalStatus;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public void setEvectionCity(String evectionCity) {
        this.evectionCity = evectionCity;
    }

    public String getTallyProjectName() {
        return tallyProjectName;
    }

    public void setTallyProjectName(String tallyProjectName) {
        this.tallyProjectName = tallyProjectName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public String getStartAddressCode() {
        return startAddressCode;
    }

    public void setStartAddressCode(String startAddressCode) {
        this.startAddressCode = startAddressCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getStartAddressCity() {
        return startAddressCity;
    }

    public void setStartAddressCity(String startAddressCity) {
        this.startAddressCity = startAddressCity;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getBillApprovalStatus() {
        return billApprovalStatus;
    }

    public void setBillApprovalStatus(int billApprovalStatus) {
        this.billApprovalStatus = billApprovalStatus;
    }

    public String getProposer() {
        return proposer;
    }

    public void setProposer(String proposer) {
        this.proposer = proposer;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public int getTallyProjectId() {
        return tallyProjectId;
    }

    public void setTallyProjectId(int tallyProjectId) {
        this.tallyProjectId = tallyProjectId;
    }

    public String getApplyDepartId() {
        return applyDepartId;
    }

    public void setApplyDepartId(String applyDepartId) {
        this.applyDepartId = applyDepartId;
    }

    public boolean isIfAll() {
        return ifAll;
    }

    public void setIfAll(boolean ifAll) {
        this.ifAll = ifAll;
    }

    public String getTallyDepartName() {
        return tallyDepartName;
    }

    public void setTallyDepartName(String tallyDepartName) {
        this.tallyDepartName = tallyDepartName;
    }

    /**
     * Returns the createdBy declared in this class, even when the caller holds a
     * RelationBaseApplicationBill reference.
     */
    @Override
    public int getCreatedBy() {
        return createdBy;
    }

    /**
     * Writes only this class's own createdBy field.
     */
    @Override
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Own copy read from the server's JSON, like createdBy; the parent's fields are not part of
     * the JSON.
     */
    @Override
    public long getUpdatedOn() {
        return updatedOn;
    }

    /**
     * Pairs with getUpdatedOn, so a value written here is exactly what that getter returns.
     */
    @Override
    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public int getTallyDepartId() {
        return tallyDepartId;
    }

    public void setTallyDepartId(int tallyDepartId) {
        this.tallyDepartId = tallyDepartId;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(long leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getEvectionCityCode() {
        return evectionCityCode;
    }

    public void setEvectionCityCode(String evectionCityCode) {
        this.evectionCityCode = evectionCityCode;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }

    public void setEvectionDayNumber(int evectionDayNumber) {
        this.evectionDayNumber = evectionDayNumber;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
