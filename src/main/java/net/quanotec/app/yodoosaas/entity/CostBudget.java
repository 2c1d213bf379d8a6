package net.quanotec.app.yodoosaas.entity;

/**
 * 已保存申请单中返回的费用预算。
 */
public class CostBudget extends Budget {
}
