/*
 * Maps one itinerary from JSON through Gson, grouping flight, hotel and train order details under
 * a journey number. Each SerializedName ties a field to a capitalized JSON key, and each order
 * type is a list, so one itinerary can carry several orders of each kind. Flight entries nest
 * further as FlightOrderInfoEntity objects.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItineraryEntity {

    /**
     * Gson matches the key "JourneyNO" with exact case, so the annotation must keep this spelling
     * even if the field is renamed.
     */
    @SerializedName("JourneyNO")
    private String journeyNO;
    /**
     * Stays null when the JSON has no such key; the getters return null rather than an empty list,
     * so callers check before iterating.
     */
    @SerializedName("FlightOrderInfoList")
    private List<FlightOrderInfoEntity> flightOrderInfoList;
    @SerializedName("HotelOrderInfoList")
    private List<HotelOrderInfoEntity> hotelOrderInfoList;
    @SerializedName("TrainOrderInfoList")
    private List<TrainOrderInfoEntity> trainOrderInfoList;

    public String getJourneyNO() {
        return journeyNO;
    }

    public void setJourneyNO(String journeyNO) {
        this.journeyNO = journeyNO;
    }

    public List<FlightOrderInfoEntity> getFlightOrderInfoList() {
        return flightOrderInfoList;
    }

    public void setFlightOrderInfoList(List<FlightOrderInfoEntity> flightOrderInfoList) {
        this.flightOrderInfoList = flightOrderInfoList;
    }

    public List<HotelOrderInfoEntity> getHotelOrderInfoList() {
        return hotelOrderInfoList;
    }

    public void setHotelOrderInfoList(List<HotelOrderInfoEntity> hotelOrderInfoList) {
        this.hotelOrderInfoList = hotelOrderInfoList;
    }

    public List<TrainOrderInfoEntity> getTrainOrderInfoList() {
        return trainOrderInfoList;
    }

    public void setTrainOrderInfoList(List<TrainOrderInfoEntity> trainOrderInfoList) {
        this.trainOrderInfoList = trainOrderInfoList;
    }
}
