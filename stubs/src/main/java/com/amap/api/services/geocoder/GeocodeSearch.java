// Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (reverse
// geocoding through the AMap cloud service, which can't be reached here). It answers each query on
// the main thread with a plain address made from the queried point's coordinates: its text, and one
// point of interest there that carries the same text as its title and address; no street number.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;
import java.util.Locale;

public class GeocodeSearch {

	/** Coordinates of AMap's own system. */
	public static final String AMAP = "autonavi";
	/** Coordinates as a GPS receiver gives them. */
	public static final String GPS = "gps";

	private final Context context;
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener target = listener;
		if (target == null) {
			return;
		}
		// Only the point is read. The radius and coordinate type, which the SDK applies to the
		// lookup, change nothing here.
		LatLonPoint point = query.getPoint();
		String text = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		pois.add(new PoiItem(text, point, text, text));
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(text, new StreetNumber(), pois));
		SearchCallbacks.post(new Runnable() {
			@Override
			public void run() {
				target.onRegeocodeSearched(result, SearchCallbacks.SUCCESS);
			}
		});
	}
}
