/*
 * Pairs a budget type name with a double amount, serializable through BaseModel, with no rule
 * linking the two.
 */
package net.quanotec.app.yodoosaas.entity;

public class BudgetType extends BaseModel {

	//预算类型
	private String costBudgetName;
	/**
	 * 中文名称：金额
	 */
	private double amount;

	public String getCostBudgetName() {
		return costBudgetName;
	}

	public void setCostBudgetName(String costBudgetName) {
		this.costBudgetName = costBudgetName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
