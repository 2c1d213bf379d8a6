/*
 * Holds one booked ticket of any of three kinds in a single flat object, and ticketType says which
 * kind it is. Fields that belong to another kind keep their defaults: 0 for numbers, null for
 * strings and for the passenger list. Code reading a ticket therefore has to branch on ticketType
 * before using those fields. Money values are doubles, order and route data are strings, and dates
 * are longs, all stored as received.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 已预订的票据（机票、火车票、酒店）；ticketType：1 机票，2 火车票，3 酒店。
 */
public class TicketBean extends BaseModel {
    private int id;
    /**
     * Values outside 1 to 3, including the default 0, match none of the three kinds.
     */
    private int ticketType;
    /**
     * status is an int with no meaning assigned in this class.
     */
    private int status;
    /**
     * orderId is a String even though id is an int, so order ids with leading zeros or letters
     * pass through unchanged.
     */
    private String orderId;
    /** 航班号、车次或酒店名 */
    private String orderName;
    /** 舱位、席别或房型等级 */
    private String levelName;
    private String city;
    /**
     * city, toCity and cityName are separate fields, and this class does not derive one from
     * another.
     */
    private String toCity;
    private String cityName;
    private String startPortName;
    private String endPortName;
    /**
     * startDate and endDate are longs, and nothing here checks that endDate is not before
     * startDate.
     */
    private long startDate;
    private long endDate;
    /**
     * The four money fields are doubles, so sums carry binary rounding; for example 0.1 plus 0.2
     * gives 0.30000000000000004, which needs rounding before display.
     */
    private double amount;
    private double price;
    private double fuelPrice;
    private double discount;
    /** 早餐份数，0 为不含早 */
    private int breakfast;
    private int roomNum;
    private String roomName;
    private String detailAddress;
    private String contactName;
    private String contactTel;
    private String deliveryAddress;
    /** 1 个人支付，其余为企业支付 */
    private int payType;
    /**
     * passengers is null until set, and getPassengers returns the stored list itself, so changes
     * made through it alter this ticket.
     */
    private List<PassengerInfoBean> passengers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStartPortName() {
        return startPortName;
    }

    public void setStartPortName(String startPortName) {
        this.startPortName = startPortName;
    }

    public String getEndPortName() {
        return endPortName;
    }

    public void setEndPortName(String endPortName) {
        this.endPortName = endPortName;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getFuelPrice() {
        return fuelPrice;
    }

    public void setFuelPrice(double fuelPrice) {
        this.fuelPrice = fuelPrice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(int breakfast) {
        this.breakfast = breakfast;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public List<PassengerInfoBean> getPassengers() {
        return passengers;
    }

    public void setPassengers(List<PassengerInfoBean> passengers) {
        this.passengers = passengers;
    }
}
