/*
 * Maps a passenger's card-type number and name from JSON through Gson. The @SerializedName keys
 * fix the JSON names, so renaming a field leaves the wire format unchanged.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

public class PassengerBasic {

    @SerializedName("CardTypeNumber")
    private String CardTypeNumber;
    @SerializedName("PassengerName")
    private String PassengerName;

    public String getCardTypeNumber() {
        return CardTypeNumber;
    }

    public void setCardTypeNumber(String CardTypeNumber) {
        this.CardTypeNumber = CardTypeNumber;
    }

    public String getPassengerName() {
        return PassengerName;
    }

    public void setPassengerName(String PassengerName) {
        this.PassengerName = PassengerName;
    }
}
