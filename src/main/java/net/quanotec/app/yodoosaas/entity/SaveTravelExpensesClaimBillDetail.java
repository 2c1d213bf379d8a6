/*
 * Holds the fields sent when saving a new travel expense claim: the linked business trip bill,
 * approval and finance progress codes, cost-sharing department and project, applicant, payee and
 * bank details, linked cash advance bills and a list of ExpensesList entries. Every member is a
 * private field with a getter and setter that read or replace it directly, with no checks or
 * conversion, so values may be set in any order and in any combination. Int and long fields start
 * at 0 and object fields at null until set, and lists are held by reference.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 保存新建出差费用报销详情对象参数
 */
public class SaveTravelExpensesClaimBillDetail {
	/**
	 * Nested trip bill object; it stays null unless setBusinessTripBill is called, and the getter
	 * hands back that same object rather than a copy.
	 */
	private BusinessTripBill businessTripBill;
	private int billApprovalStatus;// 审批进度
	private int financeApprovalStatus;// 财务审批进度
	private int approvalType;// 审批类型
	/**
	 * Cost-sharing department and project ids are ints here while applyDepartId is a String, so
	 * the two kinds of department id need converting before they can be compared.
	 */
	private int tallyDepartId;// 分摊部门Id
	private String tallyDepartName;// 分摊部门名称
	private int tallyProjectId;// 分摊项目Id
	private String tallyProjectName;// 分摊项目名称
	private String proposer;// 申请人;
	private String orderNo;// 单号
	private String applyDepartId;// 申请部门id
	private String remark;// 事由备注
	private String id;
	private List<ClaimCashAdvanceBill> cashAdvanceBills;// 关联的借款单
	private List<ExpensesList> copyBooks;// 审批流程
	private String payType;// 付款方式
	/**
	 * Kept as an int code while payType is a String; nothing in this class ties the two together
	 * or checks them against each other.
	 */
	private int currencySettleType;// 外币付款方式
	private String receiver;// 收款人；
	private String bankNo;// 银行账号；
	private String bankName;// 银行名称；
	/**
	 * A single String despite the plural name; this class stores it exactly as given and does no
	 * splitting.
	 */
	private String applyUserIds;// 申请人id

	/**
	 * Audit fields: the created and updated times are longs and the users are int ids, and all
	 * four read 0 until set.
	 */
	private long createdOn;
	private int createdBy;
	private long updatedOn;
	private int updatedBy;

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

	public List<ClaimCashAdvanceBill> getCashAdvanceBills() {
		return cashAdvanceBills;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list also show through
	 * getCashAdvanceBills.
	 */
	public void setCashAdvanceBills(List<ClaimCashAdvanceBill> cashAdvanceBills) {
		this.cashAdvanceBills = cashAdvanceBills;
	}

	public List<ExpensesList> getCopyBooks() {
		return copyBooks;
	}

	/**
	 * Same as the other list setter: the passed list is kept by reference, and null is accepted.
	 */
	public void setCopyBooks(List<ExpensesList> copyBooks) {
		this.copyBooks = copyBooks;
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
