package net.quanotec.app.yodoosaas.entity;

/**
 * 借款单中的一笔借款金额：币种与金额。
 */
public class AdvanceInfo extends BaseModel {
    /** 币种代码，例如 CNY */
    private String currency;
    private int currencyId;
    private double amount;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
