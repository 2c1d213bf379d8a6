package net.quanotec.app.yodoosaas.entity;

/**
 * 可供关联的日常费用申请单。
 */
public class RelationDailyExpensesApplicationBill extends RelationApplicationBill {
}
