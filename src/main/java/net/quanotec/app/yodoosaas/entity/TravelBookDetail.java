/*
 * Extends TravelBook with a product type, a currency code, a room type code and a destination city
 * category, each with plain accessors.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 一条机票、火车票或酒店预订的详情，在 TravelBook 之上加产品类型、币种、房型编码与目的城市类别。
 */
public class TravelBookDetail extends TravelBook {
    private String productType;
    private String currencyCode;
    private String roomTypeCode;
    /**
     * toCityCategoryId stays 0 when it is not set.
     */
    private int toCityCategoryId;

    /**
     * Returns the inherited isIfBeyondStandard result under a get-prefixed name, so the same flag
     * can be read by either name.
     */
    public boolean getIfBeyondStandard() {
        return isIfBeyondStandard();
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRoomTypeCode() {
        return roomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }

    public int getToCityCategoryId() {
        return toCityCategoryId;
    }

    public void setToCityCategoryId(int toCityCategoryId) {
        this.toCityCategoryId = toCityCategoryId;
    }
}
