/*
 * Travel booking details for a bill: a trip leg with start and destination city names, city codes
 * and detail addresses plus a transport type, and a hotel stay whose fields carry the ht prefix,
 * covering check-in and check-out times, city, city code, days, hotel name, address and an
 * employee flag. The class only stores values; city names and codes, and the day count and stay
 * times, are set separately and never checked against each other.
 */
package net.quanotec.app.yodoosaas.entity;

public class BillBookDTO extends BaseModel {
    /**
     * 中文名称 描述 出发城市
     */
    private String startCity;
    /**
     * 中文名称 描述 出发城市code
     */
    private String startCityCode;
    /**
     * 中文名称 描述 出发详细地址
     */
    private String startDetailAddress;
    /**
     * 中文名称 描述 到达城市
     */
    private String toCity;
    /**
     * 中文名称 描述 到达城市code
     */
    private String toCityCode;
    /**
     * 中文名称 描述 到达详细地址
     */
    private String toDetailAddress;
    /**
     * 中文名称 描述 交通类型
     */
    private int tpTransportType;
    /**
     * 中文名称 描述 入住时间
     */
    private String htCheckInTime;
    /**
     * 中文名称 描述 离店时间
     */
    private String htCheckOutTime;
    /**
     * 中文名称 描述 城市
     */
    private String htCity;
    /**
     * 中文名称 描述 城市code
     */
    private String htCityCode;
    /**
     * 中文名称 描述 天数
     */
    private Integer htDays;

    /**
     * 中文名称 描述 酒店名称
     */
    private String htHotelName;

    public String getHtHotelName() {
        return htHotelName;
    }

    public void setHtHotelName(String htHotelName) {
        this.htHotelName = htHotelName;
    }

    /**
     * 中文名称 描述 详细地址
     */
    private String htDetailAddress;
    /**
     * 中文名称 描述 是否是员工
     */
    private Boolean htEmployee;
    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    /**
     * startCityCode and startCity are independent, so setting one does not change the other; the
     * same holds for toCity and toCityCode and for htCity and htCityCode.
     */
    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
    }

    public String getStartDetailAddress() {
        return startDetailAddress;
    }

    public void setStartDetailAddress(String startDetailAddress) {
        this.startDetailAddress = startDetailAddress;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getToCityCode() {
        return toCityCode;
    }

    public void setToCityCode(String toCityCode) {
        this.toCityCode = toCityCode;
    }

    public String getToDetailAddress() {
        return toDetailAddress;
    }

    public void setToDetailAddress(String toDetailAddress) {
        this.toDetailAddress = toDetailAddress;
    }

    /**
     * tpTransportType is a primitive int, so an unset value reads 0, whereas the boxed htDays and
     * htEmployee read null and so can tell "not given" apart from zero or false.
     */
    public int getTpTransportType() {
        return tpTransportType;
    }

    public void setTpTransportType(int tpTransportType) {
        this.tpTransportType = tpTransportType;
    }

    /**
     * Check-in and check-out times are plain strings with no format enforced here, so comparing
     * them or counting nights needs parsing by the caller.
     */
    public String getHtCheckInTime() {
        return htCheckInTime;
    }

    public void setHtCheckInTime(String htCheckInTime) {
        this.htCheckInTime = htCheckInTime;
    }

    public String getHtCheckOutTime() {
        return htCheckOutTime;
    }

    public void setHtCheckOutTime(String htCheckOutTime) {
        this.htCheckOutTime = htCheckOutTime;
    }

    public String getHtCity() {
        return htCity;
    }

    public void setHtCity(String htCity) {
        this.htCity = htCity;
    }

    public String getHtCityCode() {
        return htCityCode;
    }

    public void setHtCityCode(String htCityCode) {
        this.htCityCode = htCityCode;
    }

    /**
     * htDays is stored as given and not computed from the check-in and check-out times, so it
     * stays null until setHtDays is called even when both times are set.
     */
    public Integer getHtDays() {
        return htDays;
    }

    public void setHtDays(Integer htDays) {
        this.htDays = htDays;
    }

    public String getHtDetailAddress() {
        return htDetailAddress;
    }

    public void setHtDetailAddress(String htDetailAddress) {
        this.htDetailAddress = htDetailAddress;
    }

    /**
     * Returns the boxed Boolean, so unboxing it in a condition throws NullPointerException while
     * it is still unset.
     */
    public Boolean getHtEmployee() {
        return htEmployee;
    }

    public void setHtEmployee(Boolean htEmployee) {
        this.htEmployee = htEmployee;
    }
}
