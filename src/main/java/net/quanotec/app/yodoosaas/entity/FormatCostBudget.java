/*
 * Groups cost budgets by currency for bill details: a currency code, the stored total for that
 * currency and the budget entries that belong to it.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 单据详情中按币种分组的费用预算：币种代码、合计金额与各项预算。
 */
public class FormatCostBudget extends BaseModel {
    private String code;
    /**
     * Nothing here recomputes this from budgetTypes; whoever builds the group sets both and keeps
     * them in agreement.
     */
    private double amount;
    private List<BudgetType> budgetTypes;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public List<BudgetType> getBudgetTypes() {
        return budgetTypes;
    }

    public void setBudgetTypes(List<BudgetType> budgetTypes) {
        this.budgetTypes = budgetTypes;
    }
}
