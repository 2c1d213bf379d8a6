/*
 * One cost-budget row on an application bill that keeps both the expense project and the currency
 * as an id paired with a display name, plus a double amount.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 申请单上的一条费用预算：费用项目、币种与金额。
 */
public class Budget extends BaseModel {
    /**
     * Each id and name pair lives in two independent fields; setting one never updates the other,
     * so callers set both together.
     */
    private int billProjectId;
    private String billProject;
    private int currencyId;
    private String currency;
    /**
     * The amount is a double and has no currency of its own; it is read with currencyId and
     * currency.
     */
    private double amount;

    public int getBillProjectId() {
        return billProjectId;
    }

    public void setBillProjectId(int billProjectId) {
        this.billProjectId = billProjectId;
    }

    public String getBillProject() {
        return billProject;
    }

    public void setBillProject(String billProject) {
        this.billProject = billProject;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
