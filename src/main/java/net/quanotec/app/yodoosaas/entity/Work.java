/*
 * Groups everything shown in a work view: four report lists, schedules, system notices, travel
 * books, expense details and business bills, each held as a separate list. The getters return the
 * stored list references and the setters store them directly, so a change made through a getter
 * affects this object. clone is the one place that copies. It builds new lists of element clones
 * for all nine lists and attaches them to a shallow copy, so the copy can be edited without
 * touching the original.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloneable must stay declared, because Object.clone throws CloneNotSupportedException without it.
 */
public class Work implements Cloneable {

	/** 我的工作-报告集合 */
	private List<SearchReport> myWorkReports;
	/** 发给我的-报告集合 */
	private List<SearchReport> sendToMeReports;
	/** 抄送给我的-报告集合 */
	private List<SearchReport> copyToMeReports;

	/** 保存在手机的-报告集合 */
	private List<SearchReport> saveWorkReports;

	/** 日程集合 */
	private List<Schedule> schedules;
	/** 系统通知集合 */
	private List<SystemNotice> notices;
	/** 出差单 */
	private List<TravelBook> travelBookBeans;
	/** 报销单 */
	private List<ExpensesDetail> billboks;
	/**业务单*/
	private List<BusinessBillList> billinfo;

	public List<SearchReport> getMyWorkReports() {
		return myWorkReports;
	}

	public void setMyWorkReports(List<SearchReport> myWorkReports) {
		this.myWorkReports = myWorkReports;
	}

	public List<SearchReport> getSendToMeReports() {
		return sendToMeReports;
	}

	public void setSendToMeReports(List<SearchReport> sendToMeReports) {
		this.sendToMeReports = sendToMeReports;
	}

	public List<SearchReport> getCopyToMeReports() {
		return copyToMeReports;
	}

	public void setCopyToMeReports(List<SearchReport> copyToMeReports) {
		this.copyToMeReports = copyToMeReports;
	}

	public List<SearchReport> getSaveWorkReports() {
		return saveWorkReports;
	}

	public void setSaveWorkReports(List<SearchReport> saveWorkReports) {
		this.saveWorkReports = saveWorkReports;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}

	public List<SystemNotice> getNotices() {
		return notices;
	}

	public void setNotices(List<SystemNotice> notices) {
		this.notices = notices;
	}

	public List<TravelBook> getTravelBookBeans() {
		return travelBookBeans;
	}

	public void setTravelBookBeans(List<TravelBook> travelBookBeans) {
		this.travelBookBeans = travelBookBeans;
	}

	public List<ExpensesDetail> getBillboks() {
		return billboks;
	}

	public void setBillboks(List<ExpensesDetail> billboks) {
		this.billboks = billboks;
	}

	public List<BusinessBillList> getBillinfo() {
		return billinfo;
	}

	public void setBillinfo(List<BusinessBillList> billinfo) {
		this.billinfo = billinfo;
	}

	/**
	 * Makes a deep copy. Each list is rebuilt from its elements' own clone methods before
	 * super.clone runs. A null source list becomes an empty list in the copy, so the copy never
	 * holds null lists.
	 */
	@Override
	public Work clone() {
		// Starts as this. If any step throws, the stack trace is printed and the caller gets back
		// the same instance, not a copy.
		Work work = this;
		try {
			List<SearchReport> myWorkReports = new ArrayList<>();
			if (this.myWorkReports != null) {
				for (SearchReport myWorkReport : this.myWorkReports) {
					// A null element makes this call throw, which leads to the fallback described
					// above.
					myWorkReports.add(myWorkReport.clone());
				}
			}

			List<SearchReport> sendToMeReports = new ArrayList<>();
			if (this.sendToMeReports != null) {
				for (SearchReport sendToMeReport : this.sendToMeReports) {
					sendToMeReports.add(sendToMeReport.clone());
				}
			}

			List<SearchReport> copyToMeReports = new ArrayList<>();
			if (this.copyToMeReports != null) {
				for (SearchReport copyToMeReport : this.copyToMeReports) {
					copyToMeReports.add(copyToMeReport.clone());
				}
			}

			List<SearchReport> saveWorkReports = new ArrayList<>();
			if (this.saveWorkReports != null) {
				for (SearchReport saveWorkReport : this.saveWorkReports) {
					saveWorkReports.add(saveWorkReport.clone());
				}
			}

			List<Schedule> schedules = new ArrayList<>();
			if (this.schedules != null) {
				for (Schedule schedule : this.schedules) {
					schedules.add(schedule.clone());
				}
			}

			List<SystemNotice> notices = new ArrayList<>();
			if (this.notices != null) {
				for (SystemNotice notice : this.notices) {
					notices.add(notice.clone());
				}
			}

			List<TravelBook> travelBookBeans = new ArrayList<>();
			if (this.travelBookBeans != null) {
				for (TravelBook travelBookBean : this.travelBookBeans) {
					travelBookBeans.add(travelBookBean.clone());
				}
			}

			List<ExpensesDetail> billboks = new ArrayList<>();
			if (this.billboks != null) {
				for (ExpensesDetail billbok : this.billboks) {
					billboks.add(billbok.clone());
				}
			}

			// Same pattern for business bills. A new list field added to the class needs its own
			// block here and a setter call below, or the copy will share that list with the
			// original.
			List<BusinessBillList> billinfo = new ArrayList<>();
			if (this.billinfo != null) {
				for (BusinessBillList billinfoItem : this.billinfo) {
					billinfo.add(billinfoItem.clone());
				}
			}

			// super.clone copies every field by reference. The setters that follow replace all
			// nine list fields with the fresh lists, so no list is shared with the original.
			work = (Work) super.clone();
			work.setMyWorkReports(myWorkReports);
			work.setSendToMeReports(sendToMeReports);
			work.setCopyToMeReports(copyToMeReports);
			work.setSaveWorkReports(saveWorkReports);
			work.setSchedules(schedules);
			work.setNotices(notices);
			work.setTravelBookBeans(travelBookBeans);
			work.setBillboks(billboks);
			work.setBillinfo(billinfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return work;
	}
}
