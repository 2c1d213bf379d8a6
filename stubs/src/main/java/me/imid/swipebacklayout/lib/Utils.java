// Stand-in for the SwipeBackLayout library's static helper me.imid.swipebacklayout.lib.Utils:
// convertActivityToTranslucent(activity) makes the activity's window translucent once a swipe
// starts, so the activity beneath shows through while it is dragged away.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {

	public static void convertActivityToTranslucent(Activity activity) {
		// Below API 30 this does nothing, unlike the library, which makes the window translucent
		// there through reflection.
		if (Build.VERSION.SDK_INT >= 30) {
			try {
				activity.setTranslucent(true);
			} catch (RuntimeException e) {
				// A system that won't change the window leaves the swipe over the plain background.
			}
		}
	}
}
