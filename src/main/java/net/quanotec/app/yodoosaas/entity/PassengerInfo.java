/*
 * Maps one passenger of an order from JSON through Gson, including the nested OrderTicket array,
 * which Gson binds element by element into OrderTicketInfo objects. The class itself only stores
 * and returns values.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassengerInfo {

    /**
     * OrderTicket : [{"TicketInfoID":0,"DealSeatNo":"F號","DealSeatName":"商務艙","DealTicketPrice":23423}]
     * PassengerID : 0
     * PassengerName : 訂單乘機人姓名
     * TicketPassengerName : 票面乘機人姓名
     * IdentityNo : 證件號碼
     */

    @SerializedName("PassengerID")
    private int PassengerID;
    /**
     * PassengerID is an int while OrderTicketInfo's TicketInfoID is a long, so take care when IDs
     * from both are compared or stored together.
     */
    @SerializedName("PassengerName")
    private String PassengerName;
    @SerializedName("TicketPassengerName")
    private String TicketPassengerName;
    @SerializedName("IdentityNo")
    private String IdentityNo;
    /**
     * Stays null when the JSON has no OrderTicket key, because Gson leaves absent fields at their
     * default; check it before iterating.
     */
    @SerializedName("OrderTicket")
    private List<OrderTicketInfo> OrderTicket;

    public List<OrderTicketInfo> getOrderTicket() {
        return OrderTicket;
    }

    public void setOrderTicket(List<OrderTicketInfo> OrderTicket) {
        this.OrderTicket = OrderTicket;
    }

    public int getPassengerID() {
        return PassengerID;
    }

    public void setPassengerID(int PassengerID) {
        this.PassengerID = PassengerID;
    }

    public String getPassengerName() {
        return PassengerName;
    }

    public void setPassengerName(String PassengerName) {
        this.PassengerName = PassengerName;
    }

    public String getTicketPassengerName() {
        return TicketPassengerName;
    }

    public void setTicketPassengerName(String TicketPassengerName) {
        this.TicketPassengerName = TicketPassengerName;
    }

    public String getIdentityNo() {
        return IdentityNo;
    }

    public void setIdentityNo(String IdentityNo) {
        this.IdentityNo = IdentityNo;
    }
}
