/*
 * Holds one invoice line item as submitted and queried, using plain fields with accessors. Only
 * the amount is numeric, as a nullable Double; quantity, price, tax amount and tax rate stay as
 * text, so callers parse them before arithmetic, and null marks a field never set.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 发票明细行（提交与查询发票时使用的形式）。
 */
public class InvoiceProductDetail extends BaseModel {
    private String name;
    private String unit;
    private String quantity;
    private String price;
    /**
     * Boxed Double, so an absent amount stays null instead of 0.0; unboxing it without a check
     * throws.
     */
    private Double amount;
    private String taxAmount;
    private String taxRate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }
}
