/*
 * Maps the PayCustomerAmount refund value from JSON as a BigDecimal, so the amount keeps its exact
 * digits and scale; compare it with compareTo rather than equals.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RefundInfoEntity {


    /**
     * PayCustomerAmount : 6000.300
     */

    @SerializedName("PayCustomerAmount")
    private BigDecimal PayCustomerAmount;

    public BigDecimal getPayCustomerAmount() {
        return PayCustomerAmount;
    }

    public void setPayCustomerAmount(BigDecimal PayCustomerAmount) {
        this.PayCustomerAmount = PayCustomerAmount;
    }
}
