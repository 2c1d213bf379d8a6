/*
 * Holds the detail of a submitted repayment bill: approval and finance progress, cost-sharing
 * department and project, applicant, order number, payment type and a list of AdvanceInfo entries.
 * It keeps its own createdBy field and overrides the BaseSubmitedBill accessors for it, so a
 * caller holding the base type reads and writes this class's value. All other members are plain
 * accessors with no checks, and they start at 0 or null until set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 已提交的还款单详情实体类
 */
public class SubmitedAdvanceRepaymentBillDetail extends BaseSubmitedBill {
	private String id; // 主键
	/**
	 * One linked borrowing bill id as a String, kept apart from the cashAdvances list; nothing
	 * here checks that the two agree.
	 */
	private String cashAdvanceBillId; // 借款单id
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
	 * A String here, whereas the cash advance detail stores applyDepartId as an int.
	 */
	private String applyDepartId; // 申请部门id
	private List<AdvanceInfo> cashAdvances; // 借款单列表
	/**
	 * Audit fields: times are longs and users are int ids, all 0 until set.
	 */
	private long createdOn;// 创建时间
	private int createdBy;// 创建人
	private long updatedOn;// 修改时间
	private int updatedBy;// 修改人
	private String payType; // 付款方式
	private int currencySettleType;// 外币结算方式
	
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
	 * Overrides the base-class accessor so that calls made through BaseSubmitedBill return this
	 * class's createdBy field.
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
	public List<AdvanceInfo> getCashAdvances() {
		return cashAdvances;
	}
	/**
	 * Keeps the given list by reference, so changes made by the caller show up here.
	 */
	public void setCashAdvances(List<AdvanceInfo> cashAdvances) {
		this.cashAdvances = cashAdvances;
	}
	public String getTallyProjectName() {
		return tallyProjectName;
	}
	public void setTallyProjectName(String tallyProjectName) {
		this.tallyProjectName = tallyProjectName;
	}
}
