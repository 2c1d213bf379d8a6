// Stand-in for the AMap search SDK's com.amap.api.services.help.Tip (one input suggestion: a place
// name, its district and its point), written from the app's calls.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

	private final String name;
	private final String district;
	private final LatLonPoint point;

	public Tip(String name, String district, LatLonPoint point) {
		this.name = name;
		this.district = district;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}

	/** Null for a suggestion that is not one place (a bus line, a category). */
	public LatLonPoint getPoint() {
		return point;
	}
}
