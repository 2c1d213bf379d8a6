/*
 * Claim-type bill model that inherits the common application-bill fields and adds two lists that
 * callers set: the expense records being claimed and the cash-advance bills written off against
 * this bill.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 报销类单据（借款单、日常费用报销单、差旅报销单）：申请单的公共字段，加上报销的费用记录和核销的借款单。
 */
public class BaseClaimBill extends BaseApplicationBill {
    /** 报销的费用记录 */
    private List<BillBook> billBooks;
    /** 核销的借款单 */
    private List<WriteOffCashAdvanceBill> cashAdvanceBills;

    /**
     * Returns the stored list itself, not a copy, so edits through it change this bill; it is null
     * until setBillBooks is called.
     */
    public List<BillBook> getBillBooks() {
        return billBooks;
    }

    public void setBillBooks(List<BillBook> billBooks) {
        this.billBooks = billBooks;
    }

    public List<WriteOffCashAdvanceBill> getCashAdvanceBills() {
        return cashAdvanceBills;
    }

    public void setCashAdvanceBills(List<WriteOffCashAdvanceBill> cashAdvanceBills) {
        this.cashAdvanceBills = cashAdvanceBills;
    }
}
