/*
 * Holds a train order as public fields without accessors, adding price and currency, passenger,
 * seat, train number, and departure and arrival stations and times to BaseTravelOrder.
 */
package net.quanotec.app.yodoosaas.entity;

import java.math.BigDecimal;

/**
 * 火车票订单
 */
public class TrainOrder extends BaseTravelOrder {
    public BigDecimal price;
    public String currency;

    public String passengerName;
    public String identityCards;

    public String seatLevel;
    public String seatNumber;
    public String trainNumber;

    public String dCity;
    public String dStationName;
    public String aCity;
    public String aStationName;

    public String departureTime;
    public String arrivalTime;
}
