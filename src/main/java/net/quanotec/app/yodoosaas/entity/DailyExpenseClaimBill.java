/*
 * Represents a daily expense claim. It extends BaseClaimBill and links to a daily expense bill and
 * a travel bill by their string ids.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 日常费用报账单
 */
public class DailyExpenseClaimBill extends BaseClaimBill {

    private String dailyExpenseBillId;
    private String businessTripBillId;

    /**
     * Stamps every instance with type 4. CashAdvanceBill uses 1 and DailyExpensesApplicationBill
     * uses 5.
     */
    public DailyExpenseClaimBill(){
        setType(4);
    }

    public String getDailyExpenseBillId() {
        return dailyExpenseBillId;
    }

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public String getBusinessTripBillId() {
        return businessTripBillId;
    }

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }
}
