/*
 * Gson model for one flight leg in an order: flight number and airline, takeoff and arrival times
 * as strings, airport and city names and codes for both ends, cabin class name, and price and
 * price rate as BigDecimal.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

/**
 * 携程机票订单中的一段航班；JSON 键为首字母大写的形式。
 */
public class FlightInfoEntity {
    @SerializedName("Flight")
    private String flight;
    @SerializedName("AirLineName")
    private String airLineName;
    /**
     * Times are kept as the raw strings sent, with no parsing or time zone applied here.
     */
    @SerializedName("TakeoffTime")
    private String takeoffTime;
    @SerializedName("ArrivalTime")
    private String arrivalTime;
    /**
     * The accessors for these fields keep the lower-case second letter, as in getdPortName and
     * setaCityCode, so any code that builds accessor names must use that spelling.
     */
    @SerializedName("DPortName")
    private String dPortName;
    @SerializedName("APortName")
    private String aPortName;
    @SerializedName("DCityName")
    private String dCityName;
    /**
     * Each city code and city name are separate fields, and nothing here checks that they match.
     */
    @SerializedName("DCityCode")
    private String dCityCode;
    @SerializedName("ACityName")
    private String aCityName;
    @SerializedName("ACityCode")
    private String aCityCode;
    @SerializedName("ClassName")
    private String className;
    /** 折扣 */
    @SerializedName("PriceRate")
    private BigDecimal priceRate;
    /**
     * If the Price key is missing from the JSON, Gson leaves this null, so check before doing
     * arithmetic.
     */
    @SerializedName("Price")
    private BigDecimal price;

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getAirLineName() {
        return airLineName;
    }

    public void setAirLineName(String airLineName) {
        this.airLineName = airLineName;
    }

    public String getTakeoffTime() {
        return takeoffTime;
    }

    public void setTakeoffTime(String takeoffTime) {
        this.takeoffTime = takeoffTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getdPortName() {
        return dPortName;
    }

    public void setdPortName(String dPortName) {
        this.dPortName = dPortName;
    }

    public String getaPortName() {
        return aPortName;
    }

    public void setaPortName(String aPortName) {
        this.aPortName = aPortName;
    }

    public String getdCityName() {
        return dCityName;
    }

    public void setdCityName(String dCityName) {
        this.dCityName = dCityName;
    }

    public String getdCityCode() {
        return dCityCode;
    }

    public void setdCityCode(String dCityCode) {
        this.dCityCode = dCityCode;
    }

    public String getaCityName() {
        return aCityName;
    }

    public void setaCityName(String aCityName) {
        this.aCityName = aCityName;
    }

    public String getaCityCode() {
        return aCityCode;
    }

    public void setaCityCode(String aCityCode) {
        this.aCityCode = aCityCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public BigDecimal getPriceRate() {
        return priceRate;
    }

    public void setPriceRate(BigDecimal priceRate) {
        this.priceRate = priceRate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
