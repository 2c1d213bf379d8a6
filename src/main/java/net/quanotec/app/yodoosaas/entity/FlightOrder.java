/*
 * Plain flight-ticket order extending BaseTravelOrder with public fields and no accessors; money
 * values use BigDecimal, and departure and arrival places are kept as city names, city codes and
 * airport names.
 */
package net.quanotec.app.yodoosaas.entity;

import java.math.BigDecimal;

public class FlightOrder extends BaseTravelOrder {

    /**
     * 乘机人
     */
    public String passenger;
    public String identityCards;

    public String flight;
    public String airline;
    public String departureTime;
    public String arrivalTime;

    public String dCityAirport;
    public String aCityAirport;

    public String publicOrPrivate; //PC:对公报销，PS对私报销

    public BigDecimal price; //机票单价。
    public BigDecimal discoun; //折扣。
    public String currency; //币种。

    public String classLevel;

    public int sequence; //行程次序

    public String dCity;
    public String aCity;
    public String dCityCode;
    public String aCityCode;

}
