/*
 * Maps one flight order from JSON through Gson, whose SerializedName annotations tie each field to
 * a capitalized key such as "BasicInfo". Single sections hold one object; flight, passenger and
 * refund sections hold lists of entries. Only getters and setters are added, with no defaults.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FlightOrderInfoEntity {

    /**
     * Gson matches these keys by exact spelling and case, so a field can be renamed freely but the
     * annotation text must stay as the JSON sends it.
     */
    @SerializedName("BasicInfo")
    private BasicInfo basicInfo;
    @SerializedName("DeliveryInfo")
    private DeliveryInfo deliveryInfo;
    /**
     * When a key is missing from the JSON the list stays null, and the getters pass that null on
     * rather than an empty list.
     */
    @SerializedName("FlightInfo")
    private List<FlightInfoEntity> flightInfo;
    @SerializedName("PassengerInfo")
    private List<PassengerInfoEntity> passengerInfo;
    @SerializedName("RefundInfo")
    private List<RefundInfoEntity> refundInfo;

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public List<FlightInfoEntity> getFlightInfo() {
        return flightInfo;
    }

    public void setFlightInfo(List<FlightInfoEntity> flightInfo) {
        this.flightInfo = flightInfo;
    }

    public List<PassengerInfoEntity> getPassengerInfo() {
        return passengerInfo;
    }

    public void setPassengerInfo(List<PassengerInfoEntity> passengerInfo) {
        this.passengerInfo = passengerInfo;
    }

    public List<RefundInfoEntity> getRefundInfo() {
        return refundInfo;
    }

    public void setRefundInfo(List<RefundInfoEntity> refundInfo) {
        this.refundInfo = refundInfo;
    }
}
