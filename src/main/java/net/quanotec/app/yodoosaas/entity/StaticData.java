/*
 * Carries the server's base data in one object: four lists of currencies, local and intercity
 * travel modes, and units, each typed by a nested bean. TravelBean holds the shared id, name and
 * log fields. LocalTravelBean and OutTravelBean only subclass it, so the two lists keep distinct
 * element types at compile time. PaymentTypeBean is nested here too but belongs to none of the
 * four lists. Every getter returns the stored list itself, so callers see and change the same
 * list.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 服务器下发的基础数据：币种、市内与城际交通方式、计量单位。
 */
public class StaticData extends BaseModel {
    /**
     * Any of the four lists stays null if it is never set, so callers must handle null as well as
     * an empty list.
     */
    private List<CurrencyBean> currency;
    private List<LocalTravelBean> localTravel;
    private List<OutTravelBean> outTravel;
    private List<UnitBean> unit;

    public List<CurrencyBean> getCurrency() {
        return currency;
    }

    public void setCurrency(List<CurrencyBean> currency) {
        this.currency = currency;
    }

    public List<LocalTravelBean> getLocalTravel() {
        return localTravel;
    }

    public void setLocalTravel(List<LocalTravelBean> localTravel) {
        this.localTravel = localTravel;
    }

    public List<OutTravelBean> getOutTravel() {
        return outTravel;
    }

    public void setOutTravel(List<OutTravelBean> outTravel) {
        this.outTravel = outTravel;
    }

    public List<UnitBean> getUnit() {
        return unit;
    }

    public void setUnit(List<UnitBean> unit) {
        this.unit = unit;
    }

    /**
     * 币种。
     */
    public static class CurrencyBean extends BaseModel {
        /**
         * Currency entry with a numeric id, a string code and logo text, all stored as received
         * with no checks.
         */
        private int id;
        private String code;
        private String logo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }

    /**
     * 交通方式：id、名称与图标地址。
     */
    public static class TravelBean extends BaseModel {
        /**
         * Both travel subclasses use these fields, so a change here changes the element type of
         * both lists.
         */
        private int id;
        private String name;
        private String log;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLog() {
            return log;
        }

        public void setLog(String log) {
            this.log = log;
        }
    }

    /**
     * 市内交通方式。
     */
    public static class LocalTravelBean extends TravelBean {
    }

    /**
     * 城际交通方式。
     */
    public static class OutTravelBean extends TravelBean {
    }

    /**
     * 付款方式。
     */
    public static class PaymentTypeBean extends BaseModel {
        private String encode;
        private String name;

        public String getEncode() {
            return encode;
        }

        public void setEncode(String encode) {
            this.encode = encode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * toString returns name, so a widget or string concatenation that prints the object shows
         * the payment name. If name is null, toString returns null and concatenation prints
         * "null".
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 计量单位。
     */
    public static class UnitBean extends BaseModel {
        /**
         * unitname is the only field, so a unit is known by its name alone, and two units with the
         * same name cannot be told apart.
         */
        private String unitname;

        public String getUnitname() {
            return unitname;
        }

        public void setUnitname(String unitname) {
            this.unitname = unitname;
        }
    }
}
