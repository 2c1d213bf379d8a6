package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 某一天的日程列表；day 为当天零点的毫秒时间。
 */
public class MySchedule extends BaseModel {
    private long day;
    private List<Schedule> scheduleList;

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
