/*
 * Describes one leg of a travel request as plain fields with accessors. Each city comes as a
 * display name plus a separate code, set independently, so the two can disagree if only one is
 * updated. Times are long values and tbType is an int code; none of them is checked, so an end
 * before a start or an unknown type passes through unchanged.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 差旅申请中的一段行程：出发与到达城市、时间、交通方式及是否住宿。
 * tbType：0 其他，1 火车，2 飞机。tempUid 仅在本地编辑时标识行程。
 */
public class NewTravelBookDTO extends BaseModel {
    /**
     * Reads 0 until assigned, so several legs that were never given an id share the value 0.
     */
    private int id;
    private int tbType;
    private String startCity;
    private String startCityCode;
    private String toCity;
    private String toCityCode;
    /**
     * Start and end are plain long timestamps; their unit is not fixed here and no ordering
     * between them is enforced.
     */
    private long startTime;
    private long endTime;
    /**
     * Only a flag for whether lodging is wanted; it is independent of the ticket list below.
     */
    private boolean hotelBooking;
    private String remark;
    private String tempUid;
    /** 该行程下已预订的票据 */
    private List<TicketBean> ticketBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTbType() {
        return tbType;
    }

    public void setTbType(int tbType) {
        this.tbType = tbType;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getStartCityCode() {
        return startCityCode;
    }

    public void setStartCityCode(String startCityCode) {
        this.startCityCode = startCityCode;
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isHotelBooking() {
        return hotelBooking;
    }

    public void setHotelBooking(boolean hotelBooking) {
        this.hotelBooking = hotelBooking;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTempUid() {
        return tempUid;
    }

    public void setTempUid(String tempUid) {
        this.tempUid = tempUid;
    }

    public List<TicketBean> getTicketBean() {
        return ticketBean;
    }

    /**
     * Keeps the caller's list by reference; the field stays null until this is called.
     */
    public void setTicketBean(List<TicketBean> ticketBean) {
        this.ticketBean = ticketBean;
    }
}
