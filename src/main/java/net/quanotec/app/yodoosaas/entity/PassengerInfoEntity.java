/*
 * Pairs a passenger's basic data with a list of SequenceInfoEntity records, both bound from JSON
 * by Gson and held without logic.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassengerInfoEntity {

    /**
     * The field shares its type's name. Java keeps types and variables in separate namespaces, so
     * this compiles, and the getter returns the field.
     */
    @SerializedName("PassengerBasic")
    private PassengerBasic PassengerBasic;
    @SerializedName("SequenceInfo")
    private List<SequenceInfoEntity> SequenceInfo;

    public PassengerBasic getPassengerBasic() {
        return PassengerBasic;
    }

    public void setPassengerBasic(PassengerBasic PassengerBasic) {
        this.PassengerBasic = PassengerBasic;
    }

    public List<SequenceInfoEntity> getSequenceInfo() {
        return SequenceInfo;
    }

    public void setSequenceInfo(List<SequenceInfoEntity> SequenceInfo) {
        this.SequenceInfo = SequenceInfo;
    }
}
