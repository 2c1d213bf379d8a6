/*
 * Maps one train ticket order record between JSON and Java through Gson. Each private field
 * carries a @SerializedName giving the capitalised key it is read from and written to, so Gson
 * matches keys by that name and not by the accessor names. The getters and setters only copy
 * fields and do no conversion. Money values use BigDecimal, so decimal amounts keep their exact
 * digits. Counts and flags are primitives, so a key missing from the JSON leaves 0 or false, while
 * missing Long, String and BigDecimal values stay null.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 火车票订单信息
 */
public class TrainBasicInfo {

    /**
     * The JSON key is UID, but the field name uID gives the accessor pair getuID and setuID, which
     * callers must use as spelled.
     */
    @SerializedName("UID")
    private String uID;

    @SerializedName("OrderStatus")
    private String orderStatus;

    @SerializedName("OrderStatusName")
    private String orderStatusName;

    /**
     * Boxed Long, so an absent or null OrderID stays null, and unboxing it into a long would then
     * throw NullPointerException.
     */
    @SerializedName("OrderID")
    private Long orderID;

    @SerializedName("ContactName")
    private String contactName;

    @SerializedName("ContactMobile")
    private String contactMobile;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("PaymentType")
    private String paymentType;

    @SerializedName("EmployeeID")
    private String employeeID;

    /**
     * The creation time is kept as the raw string from the JSON, with no parsing or format check
     * here.
     */
    @SerializedName("DataChange_CreateTime")
    private String dataChange_CreateTime;

    /**
     * OrderAmount, DealAmount and RefundAmount are independent values; nothing here derives one
     * from another, so a refund does not reduce dealAmount.
     */
    @SerializedName("OrderAmount")
    private BigDecimal orderAmount;

    @SerializedName("DealAmount")
    private BigDecimal dealAmount;

    /**
     * Primitive int, so a missing TotalQuantity reads as 0 and cannot be told apart from an
     * explicit zero.
     */
    @SerializedName("TotalQuantity")
    private int totalQuantity;

    @SerializedName("NeedInvoice")
    private boolean needInvoice;

    /**
     * Because the field name starts with "is", the getter is isIncludeInsuranceInvoice() and the
     * setter is setIncludeInsuranceInvoice(); Gson still uses the key IsIncludeInsuranceInvoice.
     */
    @SerializedName("IsIncludeInsuranceInvoice")
    private boolean isIncludeInsuranceInvoice;

    @SerializedName("RefundAmount")
    private BigDecimal refundAmount;

    /**
     * A numeric code kept next to its text in OrderTicketTypeDesc; both come from the JSON and are
     * not checked against each other. The same holds for OrderType and AuditResult with their Desc
     * fields.
     */
    @SerializedName("OrderTicketType")
    private int orderTicketType;

    @SerializedName("OrderTicketTypeDesc")
    private String orderTicketTypeDesc;

    @SerializedName("OrderType")
    private String orderType;

    @SerializedName("OrderTypeDesc")
    private String orderTypeDesc;

    /**
     * ServiceFee, DeliverFee and PaperTicketFee are separate BigDecimal charges, and no total of
     * them is kept with orderAmount here.
     */
    @SerializedName("ServiceFee")
    private BigDecimal serviceFee;

    @SerializedName("ContactEmail")
    private String contactEmail;

    @SerializedName("DeliverFee")
    private BigDecimal deliverFee;

    @SerializedName("PaperTicketFee")
    private BigDecimal paperTicketFee;

    @SerializedName("AuditResult")
    private String auditResult;

    @SerializedName("AuditResultDesc")
    private String auditResultDesc;

    /**
     * Returns null when the order id was never set or was null in the JSON.
     */
    public Long getOrderID() {
        return orderID;
    }

    public void setOrderID(Long orderID) {
        this.orderID = orderID;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getuID() {
        return uID;
    }

    public void setuID(String uID) {
        this.uID = uID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDataChange_CreateTime() {
        return dataChange_CreateTime;
    }

    public void setDataChange_CreateTime(String dataChange_CreateTime) {
        this.dataChange_CreateTime = dataChange_CreateTime;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getDealAmount() {
        return dealAmount;
    }

    public void setDealAmount(BigDecimal dealAmount) {
        this.dealAmount = dealAmount;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public boolean isNeedInvoice() {
        return needInvoice;
    }

    public void setNeedInvoice(boolean needInvoice) {
        this.needInvoice = needInvoice;
    }

    public boolean isIncludeInsuranceInvoice() {
        return isIncludeInsuranceInvoice;
    }

    public void setIncludeInsuranceInvoice(boolean isIncludeInsuranceInvoice) {
        this.isIncludeInsuranceInvoice = isIncludeInsuranceInvoice;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public int getOrderTicketType() {
        return orderTicketType;
    }

    public void setOrderTicketType(int orderTicketType) {
        this.orderTicketType = orderTicketType;
    }

    public String getOrderTicketTypeDesc() {
        return orderTicketTypeDesc;
    }

    public void setOrderTicketTypeDesc(String orderTicketTypeDesc) {
        this.orderTicketTypeDesc = orderTicketTypeDesc;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderTypeDesc() {
        return orderTypeDesc;
    }

    public void setOrderTypeDesc(String orderTypeDesc) {
        this.orderTypeDesc = orderTypeDesc;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public BigDecimal getDeliverFee() {
        return deliverFee;
    }

    public void setDeliverFee(BigDecimal deliverFee) {
        this.deliverFee = deliverFee;
    }

    public BigDecimal getPaperTicketFee() {
        return paperTicketFee;
    }

    public void setPaperTicketFee(BigDecimal paperTicketFee) {
        this.paperTicketFee = paperTicketFee;
    }

    public String getAuditResult() {
        return auditResult;
    }

    public void setAuditResult(String auditResult) {
        this.auditResult = auditResult;
    }

    public String getAuditResultDesc() {
        return auditResultDesc;
    }

    public void setAuditResultDesc(String auditResultDesc) {
        this.auditResultDesc = auditResultDesc;
    }
}
