/*
 * Holds the detail of a submitted daily expense application: approval and finance progress,
 * cost-sharing department and project, applicant, planned date, participants, a borrowing flag, a
 * FormatCostBudget list and a linked CashAdvance list. createdBy is its own field, and the
 * overridden accessors mean BaseSubmitedBill callers read and write it. Every accessor reads or
 * replaces its field with no checks, and values start at 0, false or null until set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 已提交的日常费用申报单详情实体类
 */
public class SubmitedDailyExpensesApplicationBillDetail extends BaseSubmitedBill {
	private String id; // 主键
	/**
	 * One borrowing bill id as a String, kept beside the advances list; the two are set
	 * independently.
	 */
	private String cashAdvanceBillId;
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
	 * The accessors below are named isAdvance and setAdvance, so getter-based tools see a property
	 * called "advance" while field-based tools see "isAdvance".
	 */
	private boolean isAdvance;// 是否借款
	private int applyDepartId; // 申请部门id
	/**
	 * Planned date as a long that reads 0 when unset.
	 */
	private long planDate; // 计划日期
	/**
	 * Participants are held in a single String, and this class does no splitting of it.
	 */
	private String joinPersonnel; // 参与人员
	/**
	 * Both lists are stored by reference and may be null until set.
	 */
	private List<FormatCostBudget> formatCostBudgets;// 款项
	private List<CashAdvance> advances;
	private long createdOn;// 创建时间
	private int createdBy;// 创建人
	private long updatedOn;// 修改时间
	private int updatedBy;// 修改人
	private int billExpenseStatus;// 冲销状态
	
	/**
	 * Boolean getter in is-form, paired with setAdvance, which together define the bean property
	 * "advance".
	 */
	public boolean isAdvance() {
		return isAdvance;
	}

	public void setAdvance(boolean isAdvance) {
		this.isAdvance = isAdvance;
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

	/**
	 * Overrides the base accessor so that callers using BaseSubmitedBill read this class's
	 * createdBy.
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

	public List<FormatCostBudget> getFormatCostBudgets() {
		return formatCostBudgets;
	}

	public void setFormatCostBudgets(List<FormatCostBudget> formatCostBudgets) {
		this.formatCostBudgets = formatCostBudgets;
	}

	public List<CashAdvance> getAdvances() {
		return advances;
	}

	public void setAdvances(List<CashAdvance> advances) {
		// Stores the caller's list itself, so changes the caller makes later are seen through
		// getAdvances.
		this.advances = advances;
	}

	public String getProposer() {
		return proposer;
	}

	public void setProposer(String proposer) {
		this.proposer = proposer;
	}

	public int getBillExpenseStatus() {
		return billExpenseStatus;
	}

	public void setBillExpenseStatus(int billExpenseStatus) {
		this.billExpenseStatus = billExpenseStatus;
	}

	public String getTallyProjectName() {
		return tallyProjectName;
	}

	public void setTallyProjectName(String tallyProjectName) {
		this.tallyProjectName = tallyProjectName;
	}
	
}
