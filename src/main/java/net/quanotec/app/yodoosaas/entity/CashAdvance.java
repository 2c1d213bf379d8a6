/*
 * Adds to the inherited advance details the outstanding amount still open for offset, held as a
 * double.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 单据上已借的一笔款项；tempAmount 为其中尚未还清（可抵扣）的金额。
 */
public class CashAdvance extends AdvanceInfo {
    private double tempAmount;

    public double getTempAmount() {
        return tempAmount;
    }

    public void setTempAmount(double tempAmount) {
        this.tempAmount = tempAmount;
    }
}
