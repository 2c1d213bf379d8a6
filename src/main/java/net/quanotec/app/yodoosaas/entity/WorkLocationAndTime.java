/*
 * Describes a work location with its schedule: title, working days, times before and after work,
 * an address, coordinates as strings, ids, a distance, a default marker and a creation time. It
 * travels between Android components as a Parcelable. writeToParcel emits thirteen values in a
 * fixed order, and CREATOR reads them back in that order through the twelve-argument constructor
 * plus one direct field write. Both sides must change together, since a Parcel carries no field
 * names.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkLocationAndTime implements Parcelable {

	private String title;// 标题
	private String workingDays;// 工作日
	private String gotoWork;// 班前
	private String afterWork;// 班后
	private String address;// 地址
	/**
	 * Longitude and latitude are stored as strings, so any numeric use has to parse them.
	 */
	private String longitude;// 经度
	private String latitude;// 纬度
	private String id;// ID
	private String settingId;
	/**
	 * The nine-argument constructor does not set this, so it stays 0 there.
	 */
	private float distance;

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * isDefault, createtime and myDefault are public, so they can be changed without the setters.
	 * isDefault and myDefault are independent ints.
	 */
	public int isDefault;
	public String createtime;
	public int myDefault;

	public int getMyDefault() {
		return myDefault;
	}

	public void setMyDefault(int myDefault) {
		this.myDefault = myDefault;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorkingDays() {
		return workingDays;
	}

	public void setWorkingDays(String workingDays) {
		this.workingDays = workingDays;
	}

	public String getGotoWork() {
		return gotoWork;
	}

	public void setGotoWork(String gotoWork) {
		this.gotoWork = gotoWork;
	}

	public String getAfterWork() {
		return afterWork;
	}

	public void setAfterWork(String afterWork) {
		this.afterWork = afterWork;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSettingId() {
		return settingId;
	}

	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The platform uses this static field to rebuild instances. newArray only allocates empty
	 * slots.
	 */
	public static final Creator<WorkLocationAndTime> CREATOR = new Creator<WorkLocationAndTime>() {
		@Override
		public WorkLocationAndTime createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads run in write order: nine
			// strings for id through settingId, then distance, isDefault and createtime, and last
			// myDefault. The argument order of the 12-argument constructor must keep matching writeToParcel.
			WorkLocationAndTime item = new WorkLocationAndTime(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readFloat(), in.readInt(), in.readString());
			// No constructor takes myDefault, so it is assigned to the field after construction.
			item.myDefault = in.readInt();
			return item;
		}

		@Override
		public WorkLocationAndTime[] newArray(int size) {
			return new WorkLocationAndTime[size];
		}
	};

	/**
	 * Leaves distance, isDefault and myDefault at 0 and createtime null.
	 */
	public WorkLocationAndTime(String id, String title, String workingDays, String gotoWork, String afterWork,
			String address, String longitude, String latitude, String settingId) {
		super();
		this.id = id;
		this.title = title;
		this.workingDays = workingDays;
		this.gotoWork = gotoWork;
		this.afterWork = afterWork;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.settingId = settingId;
	}

	/**
	 * CREATOR uses this constructor; myDefault still has to be set separately.
	 */
	public WorkLocationAndTime(String id, String title, String workingDays, String gotoWork, String afterWork,
			String address, String longitude, String latitude, String settingId, float distance, int isDefault,
			String createtime) {
		super();
		this.id = id;
		this.title = title;
		this.workingDays = workingDays;
		this.gotoWork = gotoWork;
		this.afterWork = afterWork;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.settingId = settingId;
		this.distance = distance;
		this.isDefault = isDefault;
		this.createtime = createtime;
	}

	/**
	 * The order here defines the stream format. For example, swapping the writes of title and id
	 * without swapping the matching reads would silently exchange the two values on the receiving
	 * side, since both are strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.workingDays);
		dest.writeString(this.gotoWork);
		dest.writeString(this.afterWork);
		dest.writeString(this.address);
		dest.writeString(this.longitude);
		dest.writeString(this.latitude);
		dest.writeString(this.settingId);
		dest.writeFloat(this.distance);
		dest.writeInt(this.isDefault);
		dest.writeString(this.createtime);
		// Written last, after createtime, so it must remain the final read in createFromParcel.
		dest.writeInt(this.myDefault);
	}

}
