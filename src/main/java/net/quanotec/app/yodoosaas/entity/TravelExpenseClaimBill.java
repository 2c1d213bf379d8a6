/*
 * Marks a travel expense claim on top of BaseClaimBill: the constructor sets type 3, and
 * businessTripBillId links the claim to a trip bill by its id.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 差旅费报销单
 *
 */

public class TravelExpenseClaimBill extends BaseClaimBill {
    private String businessTripBillId;

    public TravelExpenseClaimBill() {
        setType(3);
    }

    public String getBusinessTripBillId() {
        return businessTripBillId;
    }

    public void setBusinessTripBillId(String businessTripBillId) {
        this.businessTripBillId = businessTripBillId;
    }
}
