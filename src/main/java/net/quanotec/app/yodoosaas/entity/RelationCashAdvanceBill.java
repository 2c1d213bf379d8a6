package net.quanotec.app.yodoosaas.entity;

/**
 * 可供核销的借款单。
 */
public class RelationCashAdvanceBill extends RelationApplicationBill {
}
