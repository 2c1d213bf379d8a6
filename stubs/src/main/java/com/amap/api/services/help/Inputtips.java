// Stand-in for the AMap search SDK's com.amap.api.services.help.Inputtips (place-name suggestions
// while typing, from the AMap cloud service, which can't be reached here). It answers every request
// on the main thread, as the service does, with no suggestions.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.SearchCallbacks;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final Context context;
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** keyword: what was typed; city: the city to search in, empty for all. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (listener == null) {
			return;
		}
		final List<Tip> tips = new ArrayList<Tip>();
		SearchCallbacks.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, SearchCallbacks.SUCCESS);
			}
		});
	}
}
