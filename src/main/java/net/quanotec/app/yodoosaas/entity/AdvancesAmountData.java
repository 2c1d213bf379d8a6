package net.quanotec.app.yodoosaas.entity;

/**
 * 报销单详情中按币种汇总的借款抵扣金额。
 */
public class AdvancesAmountData extends BaseModel {
    /** 币种代码 */
    private String code;
    private double amount;
    private Amount amounts;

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

    public Amount getAmounts() {
        return amounts;
    }

    public void setAmounts(Amount amounts) {
        this.amounts = amounts;
    }
}
