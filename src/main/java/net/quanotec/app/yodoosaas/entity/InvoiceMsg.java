/*
 * Holds one invoice from the invoice folder as plain fields with getters and setters and no logic
 * of its own. Money fields are boxed Double, so null stays distinct from 0.0, and a caller that
 * unboxes an unset amount gets a NullPointerException. Tax rate, dates and codes are kept as text,
 * so nothing here parses or rounds them. The line items hang off the invoice as a list of
 * InvoiceProductDetail that is stored and returned by reference.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 发票夹中的发票：票面信息、购销双方、金额与明细；金额为空表示票面未填写。
 */
public class InvoiceMsg extends BaseModel {
    /**
     * Primitive id that reads 0 until set, so an unset id cannot be told apart from a real 0.
     */
    private int id;
    /** 发票类别编码（文字形式） */
    private String invoiceCategory;
    /**
     * Invoice code and number are separate unvalidated strings, so leading zeros survive exactly
     * as received.
     */
    private String invoiceCode;
    private String invoiceNo;
    /** 校验码 */
    private String vCode;
    /**
     * The date is stored as text in whatever form it arrives; nothing here parses or compares it.
     */
    private String invoiceDate;
    /**
     * Amount, total and tax are independent fields: nothing here checks that amount plus tax
     * equals the total, so 100.0 and 6.0 can sit beside a stored total of 107.0 unnoticed.
     */
    private Double invoiceAmount;
    /** 价税合计 */
    private Double invoiceSummaryAmount;
    private Double taxAmount;
    /**
     * The tax rate is text while the tax amount is numeric, so a caller must parse the rate before
     * any arithmetic with it.
     */
    private String taxRate;
    /**
     * Each party is four parallel text fields; address and phone share one string, as do account
     * and bank.
     */
    private String buyerName;
    private String buyerTaxCode;
    private String buyerAddressPhone;
    private String buyerAccountBank;
    private String salerName;
    private String salerTaxCode;
    private String salerAddressPhone;
    private String salerAccountBank;
    /** 发票图片地址 */
    private String attachement;
    /**
     * Etag string kept alongside the attachment address; nothing here ties the two together.
     */
    private String etag;
    /** 0 无效，1 有效，2 待验证 */
    private int validState;
    /**
     * A long, so it is never null; an unset value reads 0.
     */
    private long validityDay;
    /**
     * Bare int code, not checked here; an unset object reads 0.
     */
    private int sourceType;
    /**
     * Null when never set rather than an empty list, since nothing initialises it.
     */
    private List<InvoiceProductDetail> invoiceProductDtos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvoiceCategory() {
        return invoiceCategory;
    }

    public void setInvoiceCategory(String invoiceCategory) {
        this.invoiceCategory = invoiceCategory;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(Double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public Double getInvoiceSummaryAmount() {
        return invoiceSummaryAmount;
    }

    public void setInvoiceSummaryAmount(Double invoiceSummaryAmount) {
        this.invoiceSummaryAmount = invoiceSummaryAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxCode() {
        return buyerTaxCode;
    }

    public void setBuyerTaxCode(String buyerTaxCode) {
        this.buyerTaxCode = buyerTaxCode;
    }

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

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxCode() {
        return salerTaxCode;
    }

    public void setSalerTaxCode(String salerTaxCode) {
        this.salerTaxCode = salerTaxCode;
    }

    public String getSalerAddressPhone() {
        return salerAddressPhone;
    }

    public void setSalerAddressPhone(String salerAddressPhone) {
        this.salerAddressPhone = salerAddressPhone;
    }

    public String getSalerAccountBank() {
        return salerAccountBank;
    }

    public void setSalerAccountBank(String salerAccountBank) {
        this.salerAccountBank = salerAccountBank;
    }

    public String getAttachement() {
        return attachement;
    }

    public void setAttachement(String attachement) {
        this.attachement = attachement;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public int getValidState() {
        return validState;
    }

    public void setValidState(int validState) {
        this.validState = validState;
    }

    public long getValidityDay() {
        return validityDay;
    }

    public void setValidityDay(long validityDay) {
        this.validityDay = validityDay;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public List<InvoiceProductDetail> getInvoiceProductDtos() {
        return invoiceProductDtos;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getInvoiceProductDtos.
     */
    public void setInvoiceProductDtos(List<InvoiceProductDetail> invoiceProductDtos) {
        this.invoiceProductDtos = invoiceProductDtos;
    }
}
