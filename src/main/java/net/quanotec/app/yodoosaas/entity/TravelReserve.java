/*
 * Holds one travel booking record: start and destination city, a type, start time, id, update
 * time, status and a beyond-standard flag. It moves between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with the same types, because a Parcel is read by position. CREATOR is the entry point the
 * platform uses to rebuild instances from that stream.
 */
package net.quanotec.app.yodoosaas.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TravelReserve implements Parcelable{

	private String startCity;
	private int tbType;
	private String toCity;
	private long startTime;
	private String id;
	private long updatedOn;
	private int status;
	private boolean ifBeyondStandard;
	
	
	public String getStartCity() {
		return startCity;
	}
	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}
	public int getTbType() {
		return tbType;
	}
	public void setTbType(int tbType) {
		this.tbType = tbType;
	}
	public String getToCity() {
		return toCity;
	}
	public void setToCity(String toCity) {
		this.toCity = toCity;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getUpdatedOn() {
		return updatedOn;
	}
	public void setUpdatedOn(long updatedOn) {
		this.updatedOn = updatedOn;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public boolean isIfBeyondStandard() {
		return ifBeyondStandard;
	}
	public void setIfBeyondStandard(boolean ifBeyondStandard) {
		this.ifBeyondStandard = ifBeyondStandard;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(startCity);
		dest.writeInt(tbType);
		dest.writeString(toCity);
		dest.writeLong(startTime);
		dest.writeString(id);
		dest.writeLong(updatedOn);
		dest.writeInt(status);
		// The flag is written as 1 or 0. The constructor maps only 1 back to true, so any other
		// stored int reads as false.
		dest.writeInt(ifBeyondStandard?1:0);
	}
	/**
	 * The Parcelable contract requires this field. newArray only allocates the array, so every
	 * slot starts as null.
	 */
	public static final Creator<TravelReserve> CREATOR = new Creator<TravelReserve>() {

		@Override
		public TravelReserve createFromParcel(Parcel source) {
			return new TravelReserve(source);
		}

		@Override
		public TravelReserve[] newArray(int size) {
			return new TravelReserve[size];
		}
	};
	public TravelReserve(){}
	protected TravelReserve(Parcel source) {
		startCity = source.readString();
		tbType = source.readInt();
		toCity = source.readString();
		startTime = source.readLong();
		id = source.readString();
		updatedOn = source.readLong();
		status = source.readInt();
		ifBeyondStandard = source.readInt()==1;
	}
}
