// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.StreetNumber (street and house
// number of an address; Parcelable, as the app puts it in an Intent). The stand-in geocoder knows
// no streets, so it carries none.
package com.amap.api.services.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

public class StreetNumber implements Parcelable {

	public static final Creator<StreetNumber> CREATOR = new Creator<StreetNumber>() {
		@Override
		public StreetNumber createFromParcel(Parcel source) {
			return new StreetNumber();
		}

		@Override
		public StreetNumber[] newArray(int size) {
			return new StreetNumber[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing, unlike the SDK's class, which parcels its street and number.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public String toString() {
		return "StreetNumber {}";
	}
}
