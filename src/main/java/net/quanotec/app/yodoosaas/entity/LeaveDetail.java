/*
 * Holds one leave application as a plain bean: who applied (user ID and name), who handles it
 * (executor ID), when it runs and when it was submitted, its type, status and attachments, plus
 * the leave balances in hours and days. No method computes or validates anything. Every getter
 * returns its field as it was set, and every setter overwrites it, so all derivation happens in
 * the code that fills or reads the object.
 */
package net.quanotec.app.yodoosaas.entity;

public class LeaveDetail {

    /**
     * leaveTimeSpanD and leaveTimeSpanM are both plain strings, so nothing here ties them to
     * leaveStart and leaveEnd or checks their format; keep them consistent where the object is
     * filled.
     */
    private String leaveTimeSpanD;
    private String leaveDesc;
    /**
     * docPaths and copyTo each hold all their entries in one string, not a list, so any separator
     * is defined by the code that builds and splits them.
     */
    private String docPaths;
    private String userName;
    private String leaveType;
    private String uuid;
    /**
     * The int, long, boolean and double fields default to 0, 0L, false and 0.0, so an unset
     * status, submit date, ID or balance cannot be told apart from a real zero.
     */
    private int applyStatus;
    private long submitDate;
    private String leaveStart;
    private String leaveEnd;
    private int userId;
    private int executorId;
    private String copyTo;
    private String leaveTimeSpanM;
    /**
     * Exposed as isIfIsExceed and setIfIsExceed, following bean naming for a boolean field, so a
     * property-based mapper sees a property named ifIsExceed.
     */
    private boolean ifIsExceed;
    private double restHours;  //剩余时长h
    private double residueHours; //已用时长h
    private double restDays;  //剩余时长n天
    private double residueDays; //已用时长n天

    public String getLeaveTimeSpanD() {
        return leaveTimeSpanD;
    }

    public void setLeaveTimeSpanD(String leaveTimeSpanD) {
        this.leaveTimeSpanD = leaveTimeSpanD;
    }

    public String getLeaveDesc() {
        return leaveDesc;
    }

    public void setLeaveDesc(String leaveDesc) {
        this.leaveDesc = leaveDesc;
    }

    public String getDocPaths() {
        return docPaths;
    }

    public void setDocPaths(String docPaths) {
        this.docPaths = docPaths;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(long submitDate) {
        this.submitDate = submitDate;
    }

    public String getLeaveStart() {
        return leaveStart;
    }

    public void setLeaveStart(String leaveStart) {
        this.leaveStart = leaveStart;
    }

    public String getLeaveEnd() {
        return leaveEnd;
    }

    public void setLeaveEnd(String leaveEnd) {
        this.leaveEnd = leaveEnd;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getExecutorId() {
        return executorId;
    }

    public void setExecutorId(int executorId) {
        this.executorId = executorId;
    }

    public String getCopyTo() {
        return copyTo;
    }

    public void setCopyTo(String copyTo) {
        this.copyTo = copyTo;
    }

    public String getLeaveTimeSpanM() {
        return leaveTimeSpanM;
    }

    public void setLeaveTimeSpanM(String leaveTimeSpanM) {
        this.leaveTimeSpanM = leaveTimeSpanM;
    }

    public boolean isIfIsExceed() {
        return ifIsExceed;
    }

    public void setIfIsExceed(boolean ifIsExceed) {
        this.ifIsExceed = ifIsExceed;
    }

    public double getRestHours() {
        return restHours;
    }

    public void setRestHours(double restHours) {
        this.restHours = restHours;
    }

    public double getResidueHours() {
        return residueHours;
    }

    public void setResidueHours(double residueHours) {
        this.residueHours = residueHours;
    }

    public double getRestDays() {
        return restDays;
    }

    public void setRestDays(double restDays) {
        this.restDays = restDays;
    }

    public double getResidueDays() {
        return residueDays;
    }

    public void setResidueDays(double residueDays) {
        this.residueDays = residueDays;
    }
}
