/*
 * This abstract base has two private subclasses, and each builds and holds one platform scroller
 * from a Context. One holds a Scroller; the other holds an OverScroller and is marked for API
 * level 9.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerProxy {

	private static class PreGingerScroller extends ScrollerProxy {
		@SuppressWarnings("deprecation")
		private Scroller scroller;

		public PreGingerScroller(Context context) {
			scroller = new Scroller(context);
		}

	}

	@TargetApi(9)
	private static class GingerScroller extends ScrollerProxy {
		private OverScroller overScroller;

		public GingerScroller(Context context) {
			overScroller = new OverScroller(context);
		}

	}
}
