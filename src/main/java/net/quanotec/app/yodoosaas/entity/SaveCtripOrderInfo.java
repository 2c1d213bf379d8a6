/*
 * Gathers the data sent to save a travel order as an expense record: order identity, money, the
 * person it belongs to and a nested BillBookDTO. Its int codes read 0 until set, and 0 lies
 * outside the order types 1 to 3 noted below, so an unset orderType can be detected. The amount is
 * a nullable Double, while the deal date and currency stay as text.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 把携程订单保存为费用记录时提交的订单信息。
 */
public class SaveCtripOrderInfo extends BaseModel {
    private String orderId;
    /** 1 机票，2 酒店，3 火车票 */
    private int orderType;
    /** 费用模板类型 */
    private int tempType;
    /**
     * Bare int code, not checked here.
     */
    private int channel;
    private String journeyNo;
    private String dealDate;
    private String currencyCode;
    /**
     * Null until set; it is paired with currencyCode, so the number alone carries no currency.
     */
    private Double amount;
    private String remark;
    /**
     * This employee id is a String, unlike the int user ids elsewhere, so it is passed through
     * without conversion.
     */
    private String preEmployeeID;
    private String preEmployeeName;
    /**
     * Nested bill object held by reference; null until set.
     */
    private BillBookDTO billBookDTO;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getTempType() {
        return tempType;
    }

    public void setTempType(int tempType) {
        this.tempType = tempType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getJourneyNo() {
        return journeyNo;
    }

    public void setJourneyNo(String journeyNo) {
        this.journeyNo = journeyNo;
    }

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPreEmployeeID() {
        return preEmployeeID;
    }

    public void setPreEmployeeID(String preEmployeeID) {
        this.preEmployeeID = preEmployeeID;
    }

    public String getPreEmployeeName() {
        return preEmployeeName;
    }

    public void setPreEmployeeName(String preEmployeeName) {
        this.preEmployeeName = preEmployeeName;
    }

    public BillBookDTO getBillBookDTO() {
        return billBookDTO;
    }

    public void setBillBookDTO(BillBookDTO billBookDTO) {
        this.billBookDTO = billBookDTO;
    }
}
