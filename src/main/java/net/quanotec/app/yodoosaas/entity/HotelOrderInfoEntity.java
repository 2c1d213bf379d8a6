/*
 * Gson model for a Ctrip hotel order: order id and status, pay and balance types, dates and times
 * as strings, contact, journey number, currency and a BigDecimal amount, guest, hotel, city,
 * address and star rating, room name, night and room counts, and a list of per-room entries.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;
import java.util.List;

/**
 * 携程酒店订单详情；JSON 键为首字母大写的形式。
 */
public class HotelOrderInfoEntity {
    @SerializedName("OrderID")
    private String orderID;
    @SerializedName("OrderStatus")
    private String orderStatus;
    /**
     * There are two pay-type fields, payType from PayType and corp_payType from Corp_PayType, and
     * they are read independently.
     */
    @SerializedName("PayType")
    private String payType;
    @SerializedName("OrderDate")
    private String orderDate;
    @SerializedName("ContactTel")
    private String contactTel;
    /**
     * compareTo is the way to compare this amount, because equals also weighs scale, so 200.0 and
     * 200.00 differ under equals.
     */
    @SerializedName("Amount")
    private BigDecimal amount;
    @SerializedName("JourneyNo")
    private String journeyNo;
    /**
     * Currency is a plain code string here, not the Currency model.
     */
    @SerializedName("Currency")
    private String currency;
    /** PC 对公，PS 对私 */
    @SerializedName("Corp_PayType")
    private String corp_payType;
    @SerializedName("BalanceType")
    private String balanceType;
    /** 入住人 */
    @SerializedName("ClientName")
    private String clientName;
    /**
     * startTime and endTime are raw strings; roomDays is stored as sent and is not derived from
     * them here.
     */
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("EndTime")
    private String endTime;
    @SerializedName("CityName")
    private String cityName;
    @SerializedName("HotelName")
    private String hotelName;
    @SerializedName("Address")
    private String address;
    /**
     * An int that stays 0 when the Star key is absent from the JSON.
     */
    @SerializedName("Star")
    private int star;
    @SerializedName("RoomName")
    private String roomName;
    /**
     * roomDays and roomQuantity are kept as separate counts; no total is computed from them here.
     */
    @SerializedName("RoomDays")
    private int roomDays;
    @SerializedName("RoomQuantity")
    private int roomQuantity;
    /**
     * Gson leaves this null when the RoomInfo key is missing, so check it before iterating.
     */
    @SerializedName("RoomInfo")
    private List<RoomInfoEntity> roomInfo;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getJourneyNo() {
        return journeyNo;
    }

    public void setJourneyNo(String journeyNo) {
        this.journeyNo = journeyNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCorp_payType() {
        return corp_payType;
    }

    public void setCorp_payType(String corp_payType) {
        this.corp_payType = corp_payType;
    }

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomDays() {
        return roomDays;
    }

    public void setRoomDays(int roomDays) {
        this.roomDays = roomDays;
    }

    public int getRoomQuantity() {
        return roomQuantity;
    }

    public void setRoomQuantity(int roomQuantity) {
        this.roomQuantity = roomQuantity;
    }

    public List<RoomInfoEntity> getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(List<RoomInfoEntity> roomInfo) {
        this.roomInfo = roomInfo;
    }
}
