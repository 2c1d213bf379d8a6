/*
 * List item for a general approval bill, either leave or overtime according to billType, carrying
 * the leave type and days, the overtime span, holiday and weekend flags, a submit date as a long
 * and an apply status.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 审批列表中的通用审批单：billType 0 为请假，1 为加班。
 */
public class GeneralApproval extends BaseModel {
    private String uuid;
    private int billType;
    /**
     * Leave fields go with billType 0 and overtime fields with billType 1; both sets sit side by
     * side, nothing here clears the set that does not apply, and both spans are Strings that need
     * parsing before arithmetic.
     */
    private String leaveType;
    /** 请假天数 */
    private String leaveTimeSpanD;
    /** 加班时长 */
    private String overworkTimespan;
    /**
     * ifLegalHoliday and ifWeekend are independent booleans, so both can be true at once.
     */
    private boolean ifLegalHoliday;
    private boolean ifWeekend;
    /**
     * A long value, so it can be ordered directly, unlike the text spans above.
     */
    private long submitDate;
    /**
     * An int status with no meaning attached in this class; it reads 0 until set.
     */
    private int applyStatus;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveTimeSpanD() {
        return leaveTimeSpanD;
    }

    public void setLeaveTimeSpanD(String leaveTimeSpanD) {
        this.leaveTimeSpanD = leaveTimeSpanD;
    }

    public String getOverworkTimespan() {
        return overworkTimespan;
    }

    public void setOverworkTimespan(String overworkTimespan) {
        this.overworkTimespan = overworkTimespan;
    }

    public boolean isIfLegalHoliday() {
        return ifLegalHoliday;
    }

    public void setIfLegalHoliday(boolean ifLegalHoliday) {
        this.ifLegalHoliday = ifLegalHoliday;
    }

    public boolean isIfWeekend() {
        return ifWeekend;
    }

    public void setIfWeekend(boolean ifWeekend) {
        this.ifWeekend = ifWeekend;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(long submitDate) {
        this.submitDate = submitDate;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }
}
