/*
 * Holds the details of one invoice on top of BaseCheckModel. Every amount, rate, date and status
 * is a String, so no arithmetic or comparison happens here and callers must parse values
 * themselves. invoiceCategory is the only numeric field, and productDetailList carries the
 * invoice's line items. There are no persistence annotations, so the class only carries data
 * between whatever fills it and whatever reads it.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class InvoiceDetail extends BaseCheckModel {
    private String invoiceCode;//发票代码
    private String invoiceNo;//发票号码
    private String vCode;//校验码
    /**
     * Amounts are text, so a value such as "100.00" has to be parsed, for instance with
     * BigDecimal, before summing or comparing, and any of these may be null when not supplied.
     */
    private String totalAmount;//合计金额
    private String taxAmount;//税额
    private String taxRate;//税率

    private String invoiceDate;//开票日期
    /**
     * An int, so an invoice whose category was never set reports 0, a value outside the listed
     * codes 1 to 7.
     */
    private int invoiceCategory;//发票类别（1-专用、2-增值税普通、3-公路、4-航空、5-增值税电子、6-定额、7-其他发票）
    private String filePath;//发票图片文件地址
    /**
     * Status codes are strings such as "0" or "1", so they must be compared with equals rather
     * than as numbers.
     */
    private String applyStatus;//收票申请状态（0-未关联申请单，1-已关联）
    /**
     * Same as applyStatus: a string code, possibly null, to be compared with equals.
     */
    private String validState;//发票有效状态（0-无效，1-有效，2-待验证）
    private String buyerAddressPhone;//地址、电话
    private String sellerCompanyAddressPhone;//地址、电话
    private String buyerAccountBank;//开户行|帐号
    private String sellerAccountBank;//开户行|帐号
    private String deadline;
    private String lastAmount;//大写金额
    private String invoiceSummaryAmount;//摘要
    private String sellerCompanyName;//销售方名称
    private String sellerCompanyTaxCode;//销售方纳税证件号
    private String buyerCompanyName;//购买方名称
    private String buyerCompanyTaxCode;//购买方纳税人证件号
    private String invoiceAmount;//发票金额
    private String invoiceId;//发票id
    /**
     * Null until set; getProductDetailList returns it as is without substituting an empty list.
     */
    private List<ProductDetail> productDetailList;//发票明细列表

    public String getBuyerAddressPhone() {
        return buyerAddressPhone;
    }

    public void setBuyerAddressPhone(String buyerAddressPhone) {
        this.buyerAddressPhone = buyerAddressPhone;
    }

    public String getBuyerAccountBank() {
        return buyerAccountBank;
    }

    public void setBuyerAccountBank(String buyerAccountBank) {
        this.buyerAccountBank = buyerAccountBank;
    }

    public String getSellerCompanyAddressPhone() {
        return sellerCompanyAddressPhone;
    }

    public void setSellerCompanyAddressPhone(String sellerCompanyAddressPhone) {
        this.sellerCompanyAddressPhone = sellerCompanyAddressPhone;
    }

    public String getSellerAccountBank() {
        return sellerAccountBank;
    }

    public void setSellerAccountBank(String sellerAccountBank) {
        this.sellerAccountBank = sellerAccountBank;
    }

    public String getLastAmount() {
        return lastAmount;
    }

    public void setLastAmount(String lastAmount) {
        this.lastAmount = lastAmount;
    }

    public String getInvoiceSummaryAmount() {
        return invoiceSummaryAmount;
    }

    public void setInvoiceSummaryAmount(String invoiceSummaryAmount) {
        this.invoiceSummaryAmount = invoiceSummaryAmount;
    }

    public String getSellerCompanyName() {
        return sellerCompanyName;
    }

    public void setSellerCompanyName(String sellerCompanyName) {
        this.sellerCompanyName = sellerCompanyName;
    }

    public String getSellerCompanyTaxCode() {
        return sellerCompanyTaxCode;
    }

    public void setSellerCompanyTaxCode(String sellerCompanyTaxCode) {
        this.sellerCompanyTaxCode = sellerCompanyTaxCode;
    }

    public String getBuyerCompanyName() {
        return buyerCompanyName;
    }

    public void setBuyerCompanyName(String buyerCompanyName) {
        this.buyerCompanyName = buyerCompanyName;
    }

    public String getBuyerCompanyTaxCode() {
        return buyerCompanyTaxCode;
    }

    public void setBuyerCompanyTaxCode(String buyerCompanyTaxCode) {
        this.buyerCompanyTaxCode = buyerCompanyTaxCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns 0 when no category has been set.
     */
    public int getInvoiceCategory() {
        return invoiceCategory;
    }

    public void setInvoiceCategory(int invoiceCategory) {
        this.invoiceCategory = invoiceCategory;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getValidState() {
        return validState;
    }

    public void setValidState(String validState) {
        this.validState = validState;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    /**
     * Accessors keep the field's lowercase v after get and set, matching the field name vCode.
     */
    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Returns the stored list itself, so changes made through it change this invoice's items.
     */
    public List<ProductDetail> getProductDetailList() {
        return productDetailList;
    }

    public void setProductDetailList(List<ProductDetail> productDetailList) {
        this.productDetailList = productDetailList;
    }
}
