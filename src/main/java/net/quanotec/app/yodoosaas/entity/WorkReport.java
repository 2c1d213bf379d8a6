/*
 * Pairs one Report with the todayEtags and nextEtags lists of file entries. The lists are stored
 * and returned as given, without copying.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class WorkReport extends BaseModel {

	private Report report;
	private List<OSSFiles> todayEtags;
	private List<OSSFiles> nextEtags;

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public List<OSSFiles> getTodayEtags() {
		return todayEtags;
	}

	public void setTodayEtags(List<OSSFiles> todayEtags) {
		this.todayEtags = todayEtags;
	}

	public List<OSSFiles> getNextEtags() {
		return nextEtags;
	}

	public void setNextEtags(List<OSSFiles> nextEtags) {
		this.nextEtags = nextEtags;
	}
}
