/*
 * Plain hotel booking order extending BaseTravelOrder with public fields and no accessors; the
 * room price is a BigDecimal, while check-in and arrival times and the payment type are held as
 * strings.
 */
package net.quanotec.app.yodoosaas.entity;

import java.math.BigDecimal;

public class HotelOrder extends BaseTravelOrder {

    public String cityName;

    /**
     * 酒店名称
     */
    public String hotelName;

    /**
     * 房间价格
     */
    public BigDecimal price;

    public String hotelAddress;

    public int roomNumber;

    public String currency; //币种。

    /**
     * 可入住天数
     */
    public int checkInDay;

    public String roomType;

    public int star;

    public String checkIn;

    public String checkInTime;

    /**
     * 支付方式
     * [1]酒店面付（到店付）, [2]月结账户,[3]信用卡预付
     */
    public String paymentType;

    /**
     * 到达时间
     */
    public String arriveTime;

    public String publicOrPrivate; //PC:对公报销，PS对私报销

}
