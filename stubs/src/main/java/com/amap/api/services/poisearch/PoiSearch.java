// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (search for points of
// interest by keyword, category and area, in the AMap cloud service, which can't be reached here).
// It answers each search on the main thread, as the service does, with a page that holds no points.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	/** What to search: keyword, categories ('|' between them) and city; paged. */
	public static class Query {

		private final String query;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** A circle to search in: its centre and radius in metres. */
	public static class SearchBound {

		private final LatLonPoint center;
		private final int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}

	private final Context context;
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener target = listener;
		if (target == null) {
			return;
		}
		// Page size, page number and any bound are ignored here, though the SDK applies them to
		// the search.
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>());
		SearchCallbacks.post(new Runnable() {
			@Override
			public void run() {
				target.onPoiSearched(result, SearchCallbacks.SUCCESS);
			}
		});
	}
}
