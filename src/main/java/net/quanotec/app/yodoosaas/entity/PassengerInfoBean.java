/*
 * Holds a passenger's or guest's name with an identity document type and number, all as strings.
 * Keeping the number as text preserves leading zeros and letters; nothing here checks that the
 * type and number match.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 订票的乘客或入住人：姓名与证件。
 */
public class PassengerInfoBean extends BaseModel {
    private String passengerName;
    private String idType;
    private String idNum;

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }
}
