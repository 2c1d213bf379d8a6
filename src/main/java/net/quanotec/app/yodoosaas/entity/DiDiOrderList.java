/*
 * Holds one order record in public fields. The isIfflag and setIfflag accessors wrap the same
 * boolean field, so callers can use either the field or the accessors.
 */
package net.quanotec.app.yodoosaas.entity;

public class DiDiOrderList extends BaseModel {
    public String currencyCode;
    public String cityName;
    public long dealDate;
    public String id;
    public double amount;
    public String flowId;
    public String toCityName;
    public String orderId;
    public int status;
    public int orderType;
    public int orderStatus;
    public boolean isIfflag;

    public boolean isIfflag() {
        return isIfflag;
    }

    public void setIfflag(boolean ifflag) {
        isIfflag = ifflag;
    }
}
