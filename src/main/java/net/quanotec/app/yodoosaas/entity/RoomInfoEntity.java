/*
 * Maps one room entry from JSON through Gson: the Room value, the ETD and ETA date strings, a
 * price and currency, an exchange rate, and breakfast values with an add-on price. Values are
 * stored as received. Nothing here converts currency, multiplies by Room or parses the dates.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class RoomInfoEntity {

    /**
     * Room : 2
     * ETD : 2019-09-28
     * ETA : 2019-09-29
     * Price : 800.000
     * Currency : CNY
     * Exchange : 4.58137937068938
     * Breakfast : 1
     * AddBreakfast : 1
     * AddBreakfastPrice : 0.000
     */

    @SerializedName("Room")
    private int Room;
    /**
     * ETD and ETA stay strings in the form the JSON carries them, so parse them wherever actual
     * dates are needed.
     */
    @SerializedName("ETD")
    private String ETD;
    @SerializedName("ETA")
    private String ETA;
    /**
     * Price, Exchange and AddBreakfastPrice are BigDecimal, so every decimal digit is kept,
     * including the long exchange rate, without binary rounding.
     */
    @SerializedName("Price")
    private BigDecimal Price;
    @SerializedName("Currency")
    private String Currency;
    @SerializedName("Exchange")
    private BigDecimal Exchange;
    @SerializedName("Breakfast")
    private int Breakfast;
    @SerializedName("AddBreakfast")
    private int AddBreakfast;
    @SerializedName("AddBreakfastPrice")
    private BigDecimal AddBreakfastPrice;

    public int getRoom() {
        return Room;
    }

    public void setRoom(int Room) {
        this.Room = Room;
    }

    /**
     * The accessors are named geteTD/seteTD and geteTA/seteTA, so bean-style tools see properties
     * named eTD and eTA. Gson reads the fields directly and still uses the ETD and ETA keys.
     */
    public String geteTD() {
        return ETD;
    }

    public void seteTD(String ETD) {
        this.ETD = ETD;
    }

    public String geteTA() {
        return ETA;
    }

    public void seteTA(String ETA) {
        this.ETA = ETA;
    }

    public BigDecimal getPrice() {
        return Price;
    }

    public void setPrice(BigDecimal Price) {
        this.Price = Price;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String Currency) {
        this.Currency = Currency;
    }

    public BigDecimal getExchange() {
        return Exchange;
    }

    public void setExchange(BigDecimal Exchange) {
        this.Exchange = Exchange;
    }

    public int getBreakfast() {
        return Breakfast;
    }

    public void setBreakfast(int Breakfast) {
        this.Breakfast = Breakfast;
    }

    public int getAddBreakfast() {
        return AddBreakfast;
    }

    public void setAddBreakfast(int AddBreakfast) {
        this.AddBreakfast = AddBreakfast;
    }

    public BigDecimal getAddBreakfastPrice() {
        return AddBreakfastPrice;
    }

    public void setAddBreakfastPrice(BigDecimal AddBreakfastPrice) {
        this.AddBreakfastPrice = AddBreakfastPrice;
    }
}
