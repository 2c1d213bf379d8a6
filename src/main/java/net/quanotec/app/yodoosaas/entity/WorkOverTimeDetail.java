/*
 * Holds the fields of one overtime request: applicant, review status, submit time, holiday and
 * weekend flags, duration, start and end, reason, type, user and executor ids, and a copy-to
 * value. It is a plain bean with a getter and a setter for each field and no checks, so any value
 * is accepted, including null strings.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 加班详情页面字段
 */
public class WorkOverTimeDetail {
	private String uuid;
	private String userName;
	private int applyStatus;// 审核状态
	/**
	 * submitDate is a long, while the start and end times are strings, so the two are read and
	 * formatted differently.
	 */
	private long submitDate;// 提交日期--时间
	/**
	 * ifLegalHoliday and ifWeekend are separate flags, and nothing here stops both being true or
	 * both being false.
	 */
	private boolean ifLegalHoliday;// 节假日
	private boolean ifWeekend;// 周末
	/**
	 * Kept as a string, so it is not recomputed from start and end when those change.
	 */
	private String overworkTimespan;// 加班时长
	private String overworkStart;// 加班开始--时间
	private String overworkEnd;// 加班 结束--时间
	private String overworkDesc;// 加班原因事由
	private String overworkType;// 加班类型
	/**
	 * userId and executorId are ints, unlike the string uuid.
	 */
	private int userId;
	private int executorId;
	private String copyTo;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public String getOverworkTimespan() {
		return overworkTimespan;
	}

	public void setOverworkTimespan(String overworkTimespan) {
		this.overworkTimespan = overworkTimespan;
	}

	public String getOverworkStart() {
		return overworkStart;
	}

	public void setOverworkStart(String overworkStart) {
		this.overworkStart = overworkStart;
	}

	public String getOverworkEnd() {
		return overworkEnd;
	}

	public void setOverworkEnd(String overworkEnd) {
		this.overworkEnd = overworkEnd;
	}

	public String getOverworkDesc() {
		return overworkDesc;
	}

	public void setOverworkDesc(String overworkDesc) {
		this.overworkDesc = overworkDesc;
	}

	public String getOverworkType() {
		return overworkType;
	}

	public void setOverworkType(String overworkType) {
		this.overworkType = overworkType;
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

}
