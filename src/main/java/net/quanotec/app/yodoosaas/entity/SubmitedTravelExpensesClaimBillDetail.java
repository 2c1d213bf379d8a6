package net.quanotec.app.yodoosaas.entity;

/**
 * 已提交的差旅报销单详情：字段与日常费用报销单详情相同。
 */
public class SubmitedTravelExpensesClaimBillDetail extends SubmitedDailyExpensesClaimBillDetail {
}
