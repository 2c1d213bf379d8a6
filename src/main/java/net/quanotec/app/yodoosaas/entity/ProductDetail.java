/*
 * Holds one invoice line for display, with every value, numbers included, kept as a string.
 * Because nothing is parsed, a count written as 1.50 keeps its trailing zero, a rate keeps any
 * percent sign, and a missing value is null rather than 0. Unlike InvoiceProductDetail, the amount
 * here is text too, so converting between the two needs parsing and formatting.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 发票明细行（发票详情页显示用，数值以文字保存）。
 */
public class ProductDetail extends BaseModel {
    private String productName;
    private String productUnit;
    private String productCount;
    private String productPrice;
    /**
     * Text rather than a Double; parse it before summing lines.
     */
    private String productAmount;
    private String productTaxAmount;
    private String productTaxRate;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(String productUnit) {
        this.productUnit = productUnit;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }

    public String getProductTaxAmount() {
        return productTaxAmount;
    }

    public void setProductTaxAmount(String productTaxAmount) {
        this.productTaxAmount = productTaxAmount;
    }

    public String getProductTaxRate() {
        return productTaxRate;
    }

    public void setProductTaxRate(String productTaxRate) {
        this.productTaxRate = productTaxRate;
    }
}
