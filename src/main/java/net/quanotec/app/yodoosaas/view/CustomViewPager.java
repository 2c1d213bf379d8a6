/*
 * ViewPager whose scrollTo does nothing while scrolling is disabled, so the page offset stays
 * where it is. setScanScroll and setCanScroll both set the same flag, which starts out true.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public void setScanScroll(boolean touchable) {
        this.scrollEnabled = touchable;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setCanScroll(boolean canScroll) {
        this.scrollEnabled = canScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Touch handling is not overridden; only the position updates that pass through scrollTo
        // are blocked.
        if (scrollEnabled) super.scrollTo(x, y);
    }
}
