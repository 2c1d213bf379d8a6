/*
 * Holds the fields for saving a travel application bill: order number, leave and start dates,
 * start and destination cities with their codes, trip length in days, payment and bank details, a
 * linked cash advance bill id with ifAdvance and ifAll flags, tally department and project, status
 * codes, the proposer, audit stamps, a uuid, and lists of CostBudget, PassengerBean and
 * NewTravelBookDTO entries. Values go in through setters and come back unchanged through getters,
 * and no accessor touches more than its own field, so there is no required call order. Nothing is
 * validated or derived here; unset fields stay null, 0 or false.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * A mutable bean with only the implicit no-argument constructor; list fields are stored by
 * reference, so the caller and this object share each list after its setter is called.
 */
public class SaveTravelApplicationBillDetail {

    private String id;
    /**
     * 出差申请单号
     */
    private String orderNo;
    /**
     * leaveDate and startDate are separate longs with no relation enforced between them; either
     * reads 0 if never set.
     */
    private long leaveDate;
    /**
     * Flag whose getter is isIfAll, so bean-based tools see the property as ifAll; it is false
     * until set.
     */
    private boolean ifAll;
    /**
     * City name and city code are kept separately; setting one neither changes nor checks the
     * other, and the same holds for startAddressCity and startAddressCode.
     */
    private String evectionCity;

    //现在预订的code
    private String evectionCityCode;
    /**
     * Day count stored exactly as given; it is not computed from leaveDate, startDate or any other
     * field, so callers keep it consistent themselves.
     */
    private int evectionDayNumber;
    private int currencySettleType;
    private String receiver;
    private String bankNo;
    private String bankName;
    private String payType;

    // 領款單id
    private String cashAdvanceBillId;
    private boolean ifAdvance;
    /**
     * The apply department id is a String here, while the other bill detail classes in this
     * package hold it as an int, so copying the value between them needs a conversion.
     */
    private String applyDepartId;
    private String applyUserIds;
    private String tallyDepartName;
    private String remark;
    private int approvalType;
    private int tallyDepartId;
    private int tallyProjectId;
    private String tallyProjectName;
    private int billApprovalStatus;
    private int financeApprovalStatus;
    /**
     * Applicant recorded as a String alongside applyUserIds; the two are stored independently and
     * never cross-checked.
     */
    private String proposer;
    private long createdOn;
    private int createdBy;
    private long updatedOn;
    private int updatedBy;
    /**
     * Identifier String that is set and read back as is; this class neither generates nor checks
     * it.
     */
    private String uuid;
    private String startAddressCode;
    private String startAddressCity;
    private long startDate;
    private List<CostBudget> costBudgets;
    /**
     * Passengers are held twice, as a PassengerBean list and as the passengerUserIds String;
     * neither setter updates the other, so callers must keep them in step.
     */
    private List<PassengerBean> passengerBean;
    private String passengerUserIds;

    /**
     * Booking entries of type NewTravelBookDTO, shared by reference with the list passed to
     * setTravelBooks.
     */
    private List<NewTravelBookDTO> travelBooks;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStartAddressCode() {
        return startAddressCode;
    }

    public void setStartAddressCode(String startAddressCode) {
        this.startAddressCode = startAddressCode;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public String getStartAddressCity() {
        return startAddressCity;
    }

    public void setStartAddressCity(String startAddressCity) {
        this.startAddressCity = startAddressCity;
    }

    public String getEvectionCityCode() {
        return evectionCityCode;
    }

    public void setEvectionCityCode(String evectionCityCode) {
        this.evectionCityCode = evectionCityCode;
    }

    public long getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(long leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getEvectionCity() {
        return evectionCity;
    }

    public void setEvectionCity(String evectionCity) {
        this.evectionCity = evectionCity;
    }

    public int getEvectionDayNumber() {
        return evectionDayNumber;
    }

    public void setEvectionDayNumber(int evectionDayNumber) {
        this.evectionDayNumber = evectionDayNumber;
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

    public boolean isIfAll() {
        return ifAll;
    }

    public void setIfAll(boolean ifAll) {
        this.ifAll = ifAll;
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

    public List<CostBudget> getCostBudgets() {
        return costBudgets;
    }

    public void setCostBudgets(List<CostBudget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public String getPassengerUserIds() {
        return passengerUserIds;
    }

    public void setPassengerUserIds(String passengerUserIds) {
        this.passengerUserIds = passengerUserIds;
    }

    /**
     * Returns null when setTravelBooks was never called, so callers iterating the result should
     * check for null.
     */
    public List<NewTravelBookDTO> getTravelBooks() {
        return travelBooks;
    }

    public void setTravelBooks(List<NewTravelBookDTO> travelBooks) {
        this.travelBooks = travelBooks;
    }

    public List<PassengerBean> getPassengerBean() {
        return passengerBean;
    }

    public void setPassengerBean(List<PassengerBean> passengerBean) {
        this.passengerBean = passengerBean;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }
}
