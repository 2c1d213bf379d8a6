package net.quanotec.app.yodoosaas.entity;

/**
 * 携程订单列表项；字段与滴滴订单列表项相同（币种、金额、城市、成交时间、订单类型与状态、是否已选）。
 */
public class CtripOrderList extends DiDiOrderList {
}
