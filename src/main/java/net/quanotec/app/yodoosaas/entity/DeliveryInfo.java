/*
 * Gson model for the delivery block of a flight order; only the ContactMobile key is read, into
 * contactMobile.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 机票订单的配送信息。
 */
public class DeliveryInfo {
    /**
     * The JSON key is capitalised, so this annotation is what lets Gson fill the lower-case field.
     */
    @SerializedName("ContactMobile")
    private String contactMobile;

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }
}
