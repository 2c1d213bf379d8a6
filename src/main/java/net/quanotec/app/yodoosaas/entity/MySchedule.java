/*
 * Pairs a day label with that day's schedules; the list is stored by reference and stays null
 * until set.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

/**
 * 某一天的日程列表；day 为日期文字，作为按天分组的键。
 */
public class MySchedule extends BaseModel {
    private String day;
    private List<Schedule> scheduleList;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
