/*
 * Holds one train leg of a train order: train name, departure and arrival date-times, cities and
 * stations, and a seat type. All eight fields are strings kept exactly as received.
 * TrainOrderInfoEntity holds a list of these.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 火车票订单中的车次信息。
 */
public class TicketInfo {
    private String trainName;
    /**
     * The date-times are strings and are never parsed here. Comparing or sorting legs needs
     * parsing first, because string order matches time order only when every value uses the same
     * fixed-width format.
     */
    private String departureDateTime;
    private String departureCityName;
    private String departureStationName;
    private String arrivalDateTime;
    private String arrivalCityName;
    private String arrivalStationName;
    /**
     * firstSeatTypeName is the only seat field, so one leg carries a single seat type name, or
     * null if it is absent.
     */
    private String firstSeatTypeName;

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getDepartureDateTime() {
        return departureDateTime;
    }

    public void setDepartureDateTime(String departureDateTime) {
        this.departureDateTime = departureDateTime;
    }

    public String getDepartureCityName() {
        return departureCityName;
    }

    public void setDepartureCityName(String departureCityName) {
        this.departureCityName = departureCityName;
    }

    public String getDepartureStationName() {
        return departureStationName;
    }

    public void setDepartureStationName(String departureStationName) {
        this.departureStationName = departureStationName;
    }

    public String getArrivalDateTime() {
        return arrivalDateTime;
    }

    public void setArrivalDateTime(String arrivalDateTime) {
        this.arrivalDateTime = arrivalDateTime;
    }

    public String getArrivalCityName() {
        return arrivalCityName;
    }

    public void setArrivalCityName(String arrivalCityName) {
        this.arrivalCityName = arrivalCityName;
    }

    public String getArrivalStationName() {
        return arrivalStationName;
    }

    public void setArrivalStationName(String arrivalStationName) {
        this.arrivalStationName = arrivalStationName;
    }

    public String getFirstSeatTypeName() {
        return firstSeatTypeName;
    }

    public void setFirstSeatTypeName(String firstSeatTypeName) {
        this.firstSeatTypeName = firstSeatTypeName;
    }
}
