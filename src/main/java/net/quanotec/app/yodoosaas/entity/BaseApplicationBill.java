package net.quanotec.app.yodoosaas.entity;

/**
 * 申请单（差旅申请、日常费用申请）的公共字段；报销类单据（BaseClaimBill）也有这些字段。
 */
public class BaseApplicationBill extends BaseBill {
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
}
