/*
 * Holds the status text of one ticket in a flight order.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 携程机票订单中一张客票的状态。
 */
public class TicketInfoEntity {
    /**
     * Gson reads the JSON key "StatusDesc" into this field, so the field can be renamed while the
     * annotation keeps the key.
     */
    @SerializedName("StatusDesc")
    private String statusDesc;

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
