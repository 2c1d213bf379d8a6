// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress (the address
// found for a point), written from the app's calls.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

	private final String formatAddress;
	private final StreetNumber streetNumber;
	private final List<PoiItem> pois;

	public RegeocodeAddress(String formatAddress, StreetNumber streetNumber, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.streetNumber = streetNumber;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public StreetNumber getStreetNumber() {
		return streetNumber;
	}

	/** Points of interest near the address. */
	public List<PoiItem> getPois() {
		return pois;
	}
}
