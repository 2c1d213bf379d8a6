/*
 * Groups the booking records of a travel application by booking type: tbType names the group and
 * traveDataLists holds its entries, each a nested TraveData with id, status, route cities, update
 * time and an over-standard flag.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 差旅申请详情中按预订类型（机票、火车票、酒店）分组的预订记录。
 */
public class FormatTravelBook extends BaseModel {
    /**
     * Int group code that reads 0 until set.
     */
    private int tbType;
    /**
     * Null until set; getTraveDataLists returns this same list, not a copy.
     */
    private List<TraveData> traveDataLists;

    public int getTbType() {
        return tbType;
    }

    public void setTbType(int tbType) {
        this.tbType = tbType;
    }

    public List<TraveData> getTraveDataLists() {
        return traveDataLists;
    }

    public void setTraveDataLists(List<TraveData> traveDataLists) {
        this.traveDataLists = traveDataLists;
    }

    /**
     * 一条预订记录。
     */
    public static class TraveData extends BaseModel {
        /**
         * TraveData is static, so entries can be created without an outer FormatTravelBook
         * instance.
         */
        private String id;
        /**
         * Status is a bare int with no meaning attached in this class.
         */
        private int status;
        private String startCity;
        private String toCity;
        /**
         * A long value, unlike the String times in the order models, so it can be compared
         * directly.
         */
        private long updateOn;
        /**
         * Defaults to false, so a record counts as within standard unless it is set.
         */
        private boolean ifBeyondStandard;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getStartCity() {
            return startCity;
        }

        public void setStartCity(String startCity) {
            this.startCity = startCity;
        }

        public String getToCity() {
            return toCity;
        }

        public void setToCity(String toCity) {
            this.toCity = toCity;
        }

        public long getUpdateOn() {
            return updateOn;
        }

        public void setUpdateOn(long updateOn) {
            this.updateOn = updateOn;
        }

        public boolean isIfBeyondStandard() {
            return ifBeyondStandard;
        }

        public void setIfBeyondStandard(boolean ifBeyondStandard) {
            this.ifBeyondStandard = ifBeyondStandard;
        }
    }
}
