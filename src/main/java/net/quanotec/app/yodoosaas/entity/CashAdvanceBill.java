/*
 * Represents a cash advance claim. It extends BaseClaimBill, links to a travel bill and a daily
 * expense bill by their string ids, and carries a list of AdvanceInfo entries.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class CashAdvanceBill extends BaseClaimBill {

    private String businessTripBillId;
    private String dailyExpenseBillId;
    private List<AdvanceInfo> cashAdvances;

    /**
     * Stamps every instance with type 1 through the inherited setType. The other claim and
     * application bills use 4 and 5.
     */
    public CashAdvanceBill() {
        setType(1);
    }

    public String getBusinessTripBillId() {
        return businessTripBillId;
    }

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }

    public String getDailyExpenseBillId() {
        return dailyExpenseBillId;
    }

    public void setDailyExpenseBillId(String dailyExpenseBillId) {
        this.dailyExpenseBillId = dailyExpenseBillId;
    }

    public List<AdvanceInfo> getCashAdvances() {
        return cashAdvances;
    }

    public void setCashAdvances(List<AdvanceInfo> cashAdvances) {
        this.cashAdvances = cashAdvances;
    }
}
