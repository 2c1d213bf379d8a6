/*
 * Carries the full detail of one submitted travel application as a mutable bean: trip route and
 * dates, budget, cash-advance, booking and fellow-traveller lists, payment and bank fields,
 * accounting department and project, and approval and audit stamps. Every field is private, with a
 * plain getter and setter and no validation or derived value, so an object is filled field by
 * field and read back the same way. List getters hand out the stored list itself, so changes made
 * through them alter this bill. Unset object fields stay null, numbers stay 0 and flags stay
 * false.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 出差申请单
 *
 */

public class SubmitedTravelApplicationBillDetail extends BaseSubmitedBill {
    private String proposer;
    private String orderNo;//订单号
    private String applyDepartId;//申请单部门id
    /**
     * The five list fields start as null, not empty, so code that iterates them has to check for
     * null unless the matching setter has run.
     */
    private List<FormatCostBudget> formatCostBudgets;//出差申请单的预算
    private List<CashAdvance> advances;//出差申请单的借款单
    private List<FormatTravelBook> travelBook;//出差申请单报销单的机票或酒店订单
    private List<PassengerBean> passengerBean;//同行人
    /**
     * travelBookbeans holds NewTravelBookDTO items while travelBook above holds FormatTravelBook
     * items; the two lists are separate and nothing here keeps them in step.
     */
    private List<NewTravelBookDTO> travelBookbeans;//出差订单
    /**
     * The bill id is a String, while the audit user ids and the tally ids further down are ints.
     */
    private String id;
    /**
     * leaveDate and startDate are raw long values with no unit or order check; nothing in this
     * class requires one date to come before the other.
     */
    private long leaveDate;
    /**
     * ifAdvance, ifTrip and ifAll are independent flags; nothing here ties ifAdvance to
     * cashAdvanceBillId or to the advances list being filled.
     */
    private boolean ifAdvance;
    private String cashAdvanceBillId;//关联借款单
    private String evectionCity;//目的城市
    private long startDate;//开始时间
    private String evectionCityCode;//城市代码
    private String startAddressCity;
    private String startAddressCode;
    private boolean ifTrip;
    private boolean ifAll;//是否全部被使用
    /**
     * A bare int code with no range check; the meaning of each value is not defined in this class.
     */
    private int currencySettleType;
    /**
     * The payee fields payType, receiver, bankNo and bankName are free text stored exactly as
     * given.
     */
    private String bankNo;
    private String bankName;
    private String payType;
    private String receiver;
    /**
     * Kept on its own rather than computed from startDate and leaveDate, so changing either date
     * through its setter leaves the day count as it was.
     */
    private int evectionDayNumber;
    /**
     * The tally department and project are each held as an int id here and as a name further down;
     * each pair is set separately and can drift apart if only one side is updated.
     */
    private int tallyDepartId;
    private int tallyProjectId;
    /**
     * A bare int status with no allowed-value check, separate from the two approval states below.
     */
    private int billExpenseStatus;
    private String tallyProjectName;
    private String tallyDepartName;
    private int approvalType;

    /**
     * createdBy and updatedBy are int user ids; createdOn and updatedOn are long stamps, all 0
     * until set.
     */
    private int createdBy;
    private long createdOn;
    /**
     * Two separate approval states, one for the bill and one for finance, each a bare int that is
     * set independently.
     */
    private int billApprovalStatus;
    private int financeApprovalStatus;
    private int updatedBy;
    private long updatedOn;
    /**
     * updateOn is a third stamp beside updatedOn; each has its own accessor pair, and writing one
     * leaves the other untouched.
     */
    private long updateOn;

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

    /**
     * Together with the overriding setter below, createdBy reads and writes this class's own
     * field, so calls made through the BaseSubmitedBill type on this object go to that field too.
     */
    @Override
    public int getCreatedBy() {
        return createdBy;
    }

    @Override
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

    /**
     * Returns the stored list reference, not a copy, so edits to it change this bill; the result
     * is null until setFormatCostBudgets runs.
     */
    public List<FormatCostBudget> getFormatCostBudgets() {
        return formatCostBudgets;
    }


    /**
     * Keeps the caller's list as it is, so later changes the caller makes to that list show
     * through this bill. The other list setters behave the same way.
     */
    public void setFormatCostBudgets(List<FormatCostBudget> formatCostBudgets) {
        this.formatCostBudgets = formatCostBudgets;
    }

    public List<CashAdvance> getAdvances() {
        return advances;
    }

    public void setAdvances(List<CashAdvance> advances) {
        this.advances = advances;
    }

    public List<FormatTravelBook> getTravelBook() {
        return travelBook;
    }

    public void setTravelBook(List<FormatTravelBook> travelBook) {
        this.travelBook = travelBook;
    }

    public int getBillExpenseStatus() {
        return billExpenseStatus;
    }

    public void setBillExpenseStatus(int billExpenseStatus) {
        this.billExpenseStatus = billExpenseStatus;
    }

    public List<NewTravelBookDTO> getTravelBookbeans() {
        return travelBookbeans;
    }

    public void setTravelBookbeans(List<NewTravelBookDTO> travelBookbeans) {
        this.travelBookbeans = travelBookbeans;
    }

    public List<PassengerBean> getPassengerBean() {
        return passengerBean;
    }

    public void setPassengerBean(List<PassengerBean> passengerBean) {
        this.passengerBean = passengerBean;
    }

    public boolean isIfTrip() {
        return ifTrip;
    }

    public void setIfTrip(boolean ifTrip) {
        this.ifTrip = ifTrip;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }
}
