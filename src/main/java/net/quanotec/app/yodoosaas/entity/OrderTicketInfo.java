/*
 * Maps one ticket entry of a passenger's order from JSON through Gson, binding each capitalised
 * key to a field of the same name with @SerializedName; the class has accessors only.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderTicketInfo {

    /**
     * TicketInfoID : 0
     * DealSeatNo : F號
     * DealSeatName : 商務艙
     * DealTicketPrice : 23423
     */

    @SerializedName("TicketInfoID")
    private long TicketInfoID;
    @SerializedName("DealSeatNo")
    private String DealSeatNo;
    @SerializedName("DealSeatName")
    private String DealSeatName;
    /**
     * BigDecimal keeps the price's decimal digits exactly as parsed. Compare prices with
     * compareTo, because equals also compares scale, so 2.0 and 2.00 are not equal.
     */
    @SerializedName("DealTicketPrice")
    private BigDecimal DealTicketPrice;

    public long getTicketInfoID() {
        return TicketInfoID;
    }

    public void setTicketInfoID(long TicketInfoID) {
        this.TicketInfoID = TicketInfoID;
    }

    public String getDealSeatNo() {
        return DealSeatNo;
    }

    public void setDealSeatNo(String DealSeatNo) {
        this.DealSeatNo = DealSeatNo;
    }

    public String getDealSeatName() {
        return DealSeatName;
    }

    public void setDealSeatName(String DealSeatName) {
        this.DealSeatName = DealSeatName;
    }

    public BigDecimal getDealTicketPrice() {
        return DealTicketPrice;
    }

    public void setDealTicketPrice(BigDecimal DealTicketPrice) {
        this.DealTicketPrice = DealTicketPrice;
    }
}
