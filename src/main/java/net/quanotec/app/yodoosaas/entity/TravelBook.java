/*
 * Holds one booking record, adding to TravelReserve the traveller's identity and contact data,
 * route codes, airline, train number or hotel details, position level, price, discount, remarks
 * and audit stamps. Fields are private, with plain accessors and no checks. The ParcelCreator lint
 * suppression silences Android Lint's demand for a CREATOR field, which this class does not
 * declare. The class is Cloneable and has a protected clone that returns a TravelBook, so code in
 * its package or in subclasses can copy a booking and then edit one copy.
 */
package net.quanotec.app.yodoosaas.entity;

import android.annotation.SuppressLint;

/**
 * 预订
 *
 */
@SuppressLint("ParcelCreator")
public class TravelBook extends TravelReserve implements Cloneable {
    /**
     * Audit stamps: createdOn is a long, and createdBy and updatedBy are int user ids; all three
     * are 0 until set.
     */
    private long createdOn;
    private int createdBy;
    private int updatedBy;
    private String userName;//乘机人名字
    private String idCard;//证件号码
    private String mobile;//电话
    /**
     * Origin and destination city codes are stored as given, with no lookup or check.
     */
    private String startCityCode;
    private String toCityCode;
    private String airlineCode;//航空公司
    private String airlineName;//航空公司名字
    /**
     * Flight, train and hotel fields sit side by side, and nothing here requires that only the
     * fields for the booked kind are filled.
     */
    private String trainsNo;//火车票
    private String roomType;//酒店
    /**
     * A bare long with no unit fixed by this class.
     */
    private long outTime;
    private String positionLevelCode;//职务
    private String positionLevelName;
    private String approveBillId;//出差申请单id
    private String passport;//护照号
    /**
     * price and discount are doubles, so amounts are binary floating point. The discount is stored
     * on its own, and price is not adjusted by it.
     */
    private double price;//价格
    private String hotelAddress;
    private double discount;
    private String remark;

    public String getPositionLevelName() {
        return positionLevelName;
    }

    public void setPositionLevelName(String positionLevelName) {
        this.positionLevelName = positionLevelName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPositionLevelCode() {
        return positionLevelCode;
    }

    public void setPositionLevelCode(String positionLevelCode) {
        this.positionLevelCode = positionLevelCode;
    }

    public String getToCityCode() {
        return toCityCode;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public String getTrainsNo() {
        return trainsNo;
    }

    public void setTrainsNo(String trainsNo) {
        this.trainsNo = trainsNo;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getApproveBillId() {
        return approveBillId;
    }

    public void setApproveBillId(String approveBillId) {
        this.approveBillId = approveBillId;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public long getOutTime() {
        return outTime;
    }

    public void setOutTime(long outTime) {
        this.outTime = outTime;
    }

    /**
     * Delegates to the superclass clone and narrows the result to TravelBook. With Object's copy
     * this is shallow, which is enough for the fields declared here, since Strings are immutable
     * and the rest are primitives. Object's clone does not throw for a Cloneable class, so the
     * declared exception can come only from an override higher up.
     */
    @Override
    protected TravelBook clone() throws CloneNotSupportedException {
        return (TravelBook) super.clone();
    }
}
