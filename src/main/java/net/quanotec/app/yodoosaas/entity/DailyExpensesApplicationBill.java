/*
 * Represents a daily expense application. It extends BaseApplicationBill and adds an advance flag,
 * a list of cost budgets, a participant string and a planned date.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class DailyExpensesApplicationBill extends BaseApplicationBill {

    private boolean ifAdvance;
    /**
     * Null until setCostBudgets is called, because no list is created here.
     */
    private List<Budget> costBudgets;//费用预算
    private String joinPersonnel;//参与人
    private long planDate;//计划时间

    /**
     * Stamps every instance with type 5.
     */
    public DailyExpensesApplicationBill() {
        setType(5);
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

    public List<Budget> getCostBudgets() {
        return costBudgets;
    }

    public void setCostBudgets(List<Budget> costBudgets) {
        this.costBudgets = costBudgets;
    }

    public boolean isIfAdvance() {
        return ifAdvance;
    }

    public void setIfAdvance(boolean ifAdvance) {
        this.ifAdvance = ifAdvance;
    }
}
