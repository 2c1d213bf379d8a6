/*
 * Stores and reads flight schedules through YodooDbManager, whose replaceSchedules clears the
 * Schedule table before inserting the new list.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.Schedule;

public class ScheduleDao {
    public ScheduleDao(Context context) {
        YodooDbManager.getInstance().init(context);
    }

    /**
     * 保存机票日程
     *
     * @param schedules
     */
    public void replaceSchedules(List<Schedule> schedules) {
        YodooDbManager.getInstance().replaceSchedules(schedules);
    }

    /**
     * 获取航班计划
     *
     * @return
     */
    public List<Schedule> loadSchedules() {
        return YodooDbManager.getInstance().loadSchedules();
    }

}
