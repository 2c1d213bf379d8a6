/*
 * Holds the detail of a submitted borrowing bill: approval and finance progress, cost-sharing
 * department and project, applicant, requested days, payee bank details, pay and write-off times,
 * bill and write-off status codes, and a list of CashAdvance entries. createdBy is this class's
 * own field, and the overridden accessors make BaseSubmitedBill callers read and write it. Every
 * member is stored and returned as-is, with no validation or derived values, so int and long
 * fields read 0 and objects null until set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 已提交的借款单详情实体类
 */
public class SubmitedCashAdvanceBillDetail extends BaseSubmitedBill {
	private String id; // 主键
	private int billApprovalStatus; // 审批进度
	private int financeApprovalStatus; // 财务审批进度
	private int approvalType; // 审批类型
	private int tallyDepartId; // 分摊部门Id
	private String tallyDepartName; // 分摊部门名称
	private String tallyProjectName; // 分摊项目名称
	private int tallyProjectId; // 分摊项目Id
	private String proposer; // 申请人
	private String orderNo; // 单号
	/**
	 * Number of requested days, stored as an int; it is 0 when never set.
	 */
	private int days;	// 申请天数
	/**
	 * An int here, whereas the repayment and travel claim classes keep applyDepartId as a String.
	 */
	private int applyDepartId; // 申请部门id
	private List<CashAdvance> cashAdvances; // 借款单列表
	private long createdOn;// 创建时间
	private int createdBy;// 创建人
	private long updatedOn;// 修改时间
	private int updatedBy;// 修改人
	private int currencySettleType; // 外币结算方式
	private String payType;	// 付款方式
	/**
	 * Pay and write-off times are longs that default to 0, so a stored 0 cannot be told apart from
	 * a value that was never set.
	 */
	private long payTime; // 支付时间
	private long expenseTime; // 冲销时间
	private String bankName; // 银行名称
	private String bankNo; // 银行账号
	private String receiver; // 收款人
	/**
	 * Status codes are kept as bare ints; this class defines no meaning for them and no checks on
	 * them.
	 */
	private int billStatus; // 借款单单据状态
	private int billExpenseStatus; // 借款单冲销状态
	/**
	 * Held as a String rather than a boolean, and stored exactly as received.
	 */
	private String surpass; // 借款单是否存在还款额超过借款额
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}
	/**
	 * Overrides the base accessor so that BaseSubmitedBill callers get this class's createdBy
	 * value.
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
	public List<CashAdvance> getCashAdvances() {
		return cashAdvances;
	}
	/**
	 * Keeps the caller's list by reference, and null is accepted.
	 */
	public void setCashAdvances(List<CashAdvance> cashAdvances) {
		this.cashAdvances = cashAdvances;
	}
	public String getProposer() {
		return proposer;
	}
	public void setProposer(String proposer) {
		this.proposer = proposer;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public String getSurpass() {
		return surpass;
	}
	public void setSurpass(String surpass) {
		this.surpass = surpass;
	}
	public long getPayTime() {
		return payTime;
	}
	public void setPayTime(long payTime) {
		this.payTime = payTime;
	}
	public long getExpenseTime() {
		return expenseTime;
	}
	public void setExpenseTime(long expenseTime) {
		this.expenseTime = expenseTime;
	}
	public int getBillStatus() {
		return billStatus;
	}
	public void setBillStatus(int billStatus) {
		this.billStatus = billStatus;
	}
	public int getBillExpenseStatus() {
		return billExpenseStatus;
	}
	public void setBillExpenseStatus(int billExpenseStatus) {
		this.billExpenseStatus = billExpenseStatus;
	}
}
