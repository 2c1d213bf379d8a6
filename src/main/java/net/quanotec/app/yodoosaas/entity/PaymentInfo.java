/*
 * Carries only a currency string for an order's payment and, unlike the other models shown, does
 * not extend BaseModel.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 火车票订单的支付信息。
 */
public class PaymentInfo {
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
