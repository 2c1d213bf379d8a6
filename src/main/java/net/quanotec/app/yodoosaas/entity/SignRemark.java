/*
 * Stores one clock-in reminder as an ORMLite row: a generated id, the reminder time as text, a
 * note, the repeat days both as text and as a list, and an on/off flag. Unlike most entities here
 * it does not extend BaseModel.
 */
package net.quanotec.app.yodoosaas.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;

/**
 * 打卡提醒：提醒时间（HH:mm）、备注、重复的星期及是否开启。
 */
@DatabaseTable
public class SignRemark {
    /**
     * generatedId means the database picks the id on insert and ORMLite writes it back into the
     * object, so a new reminder reads 0 until it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String time;
    @DatabaseField
    private String beizhu;
    /** 重复星期的文字，逗号分隔 */
    @DatabaseField
    private String strWeeks;
    @DatabaseField
    private boolean isOpen;
    /**
     * SERIALIZABLE stores the list as Java-serialized bytes, which is why the field is declared as
     * ArrayList (a Serializable type). It is set only through the constructor and has no accessor
     * in this class.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> weeks;

    public SignRemark() {
    }

    /**
     * The list passed in is stored as is, so later changes the caller makes to it show up in this
     * reminder.
     */
    public SignRemark(String time, String beizhu, String strWeeks, boolean isOpen, ArrayList<Integer> weeks) {
        this.time = time;
        this.beizhu = beizhu;
        this.strWeeks = strWeeks;
        this.isOpen = isOpen;
        this.weeks = weeks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public String getStrWeeks() {
        return strWeeks;
    }

    public void setStrWeeks(String strWeeks) {
        this.strWeeks = strWeeks;
    }

    /**
     * getIsOpen and setOpen read and write isOpen; ORMLite reads and writes the field itself, not
     * these methods.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
