/*
 * Holds one work report with its period, text bodies, attachment lists and recipients as plain
 * fields. Times are long values and ids are ints that read 0 until set. The file and copy-to lists
 * are each a single comma-separated string, so callers split and join them, and an empty list may
 * arrive as null or as an empty string.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 工作汇报（日报、周报、月报）。files 为附件地址，逗号分隔。
 */
public class Report extends BaseModel {
    private int id;
    private int userId;
    /** 汇报类型 */
    private int type;
    /** 创建讨论组时使用的汇报类型 */
    private int wtype;
    /** 阅读状态 */
    private int status;
    /**
     * Three independent long timestamps; nothing here checks that startDate precedes endDate or
     * relates either to createDate.
     */
    private long startDate;
    private long endDate;
    private long createDate;
    /**
     * Two text bodies and two attachment strings, all set independently; an attachment value such
     * as a,b,c splits into three entries.
     */
    private String todaySummary;
    private String nextPlan;
    private String todayFiles;
    private String nextFiles;
    /** 接收人 */
    private int recientId;
    /** 抄送人 id，逗号分隔 */
    private String copyTo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWtype() {
        return wtype;
    }

    public void setWtype(int wtype) {
        this.wtype = wtype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getTodaySummary() {
        return todaySummary;
    }

    public void setTodaySummary(String todaySummary) {
        this.todaySummary = todaySummary;
    }

    public String getNextPlan() {
        return nextPlan;
    }

    public void setNextPlan(String nextPlan) {
        this.nextPlan = nextPlan;
    }

    public String getTodayFiles() {
        return todayFiles;
    }

    public void setTodayFiles(String todayFiles) {
        this.todayFiles = todayFiles;
    }

    public String getNextFiles() {
        return nextFiles;
    }

    public void setNextFiles(String nextFiles) {
        this.nextFiles = nextFiles;
    }

    public int getRecientId() {
        return recientId;
    }

    public void setRecientId(int recientId) {
        this.recientId = recientId;
    }

    public String getCopyTo() {
        return copyTo;
    }

    /**
     * Stores the comma-separated ids as given, so three recipients arrive as one string like
     * 12,34,56 that the caller must parse back to ints.
     */
    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }
}
