package net.quanotec.app.yodoosaas.entity;

/**
 * 行程预订列表项：出发与到达城市、预订类型、状态、更新时间与是否超标，字段与 TravelReserve 相同。
 */
public class TripBookingList extends TravelReserve {
}
