// Stand-in for the chat SDK's com.easemob.util.DensityUtil (unit conversion), written from the
// app's calls.
package com.easemob.util;

import android.content.Context;

public class DensityUtil {

	/** Scaled pixels to pixels, rounded. */
	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
