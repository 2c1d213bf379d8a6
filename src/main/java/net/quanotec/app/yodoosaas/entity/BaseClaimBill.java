package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 报销类单据（借款单、日常费用报销单、差旅报销单）的公共字段。
 */
public class BaseClaimBill extends BaseBill {
    private String remark;
    /** 支付方式编码 */
    private String payType;
    /** 币种结算类型 */
    private int currencySettleType;
    /** 收款人 */
    private String receiver;
    private String bankNo;
    private String bankName;
    /** 审批人 id，逗号分隔 */
    private String applyUserIds;
    /** 报销的费用记录 */
    private List<BillBook> billBooks;
    /** 核销的借款单 */
    private List<WriteOffCashAdvanceBill> cashAdvanceBills;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getCurrencySettleType() {
        return currencySettleType;
    }

    public void setCurrencySettleType(int currencySettleType) {
        this.currencySettleType = currencySettleType;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getApplyUserIds() {
        return applyUserIds;
    }

    public void setApplyUserIds(String applyUserIds) {
        this.applyUserIds = applyUserIds;
    }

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
