// Stand-in for the SwipeBackLayout library's me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper:
// gives an activity a SwipeBackLayout. The same helper stands in the app's sources under its short
// names (me.imid.swipebacklayout.lib.a.a_2, which inflates the library's layout from the app's
// resources); this one makes the layout itself, as stubs/ has no resources.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

	private final Activity activity;
	private SwipeBackLayout swipeBackLayout;

	public SwipeBackActivityHelper(Activity activity) {
		this.activity = activity;
	}

	/** From the activity's onCreate: clears the window background and makes the layout. */
	public void onActivityCreate() {
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		activity.getWindow().getDecorView().setBackgroundDrawable(null);
		swipeBackLayout = new SwipeBackLayout(activity);
		swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
				me.imid.swipebacklayout.lib.Utils.convertActivityToTranslucent(activity);
			}

			@Override
			public void onScrollOverThreshold() {
			}
		});
	}

	/** From the activity's onPostCreate: puts the layout around the content. */
	public void onPostCreate() {
		swipeBackLayout.attachToActivity(activity);
	}

	/** A view in the layout; null before onActivityCreate. */
	public View findViewById(int id) {
		return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
