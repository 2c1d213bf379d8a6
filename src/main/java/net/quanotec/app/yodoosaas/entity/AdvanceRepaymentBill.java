/*
 * Bill record that adds a payment type, a currency settlement type, a remark and the id of a
 * linked cash advance bill to the shared BaseBill fields, and fixes its bill type when
 * constructed.
 */
package net.quanotec.app.yodoosaas.entity;

public class AdvanceRepaymentBill extends BaseBill{
    /**
     * 中文名称 描述 支付方式
     */
    private String payType;
    /**
     * 中文名称 描述 币别方式
     */
    private int currencySettleType;
    /**
     * 中文名称 描述 事由
     */
    private String remark;
    /**
     * 中文名称 描述 预支单ID
     */
    private String cashAdvanceBillId;

    public AdvanceRepaymentBill() {
        // Sets the inherited type to 2 at construction; because BaseBill's type accessors are
        // protected, only subclasses and classes in this package can change it afterwards.
        this.setType(2);
    }
    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCashAdvanceBillId() {
        return cashAdvanceBillId;
    }

    public void setCashAdvanceBillId(String cashAdvanceBillId) {
        this.cashAdvanceBillId = cashAdvanceBillId;
    }


}
