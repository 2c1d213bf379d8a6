/*
 * Serializable group of four money figures: budget, actual, advance and payment amounts, each a
 * double that reads 0.0 until set. No method derives one figure from another, so any difference or
 * total between them is computed by callers.
 */
package net.quanotec.app.yodoosaas.entity;

public class Amount extends BaseModel {
	/**
	 * 中文名称 描述 预算支出金额
	 */
	private double budgetAmount;
	/**
	 * 中文名称 描述 实际支出金额
	 */
	private double realityAmount;
	/**
	 * 预支金额
	 */
	private double advanceAmount;
	/**
	 * 中文名称 描述
	 * 支付金额
	 */
	private double payAmount;

	/**
	 * 中文名称 描述 预算支出金额
	 */
	public double getBudgetAmount() {
		return budgetAmount;
	}

	public void setBudgetAmount(double budgetAmount) {
		this.budgetAmount = budgetAmount;
	}

	/**
	 * 中文名称 描述 实际支出金额
	 */
	public double getRealityAmount() {
		return realityAmount;
	}

	public void setRealityAmount(double realityAmount) {
		this.realityAmount = realityAmount;
	}

	public double getAdvanceAmount() {
		return advanceAmount;
	}

	public void setAdvanceAmount(double advanceAmount) {
		this.advanceAmount = advanceAmount;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}
}
