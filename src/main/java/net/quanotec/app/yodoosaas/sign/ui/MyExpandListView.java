/*
 * Expandable list that asks to be measured at the full height of its content, so all expanded
 * groups and children get laid out and it can sit inside a scrolling parent.
 */
package net.quanotec.app.yodoosaas.sign.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyExpandListView(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}

	public MyExpandListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a size of Integer.MAX_VALUE >> 2 (536870911) lets the list grow to fit
		// every row; the shift keeps the size clear of the two top bits that hold the mode.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Adding 500 raises the size field to 536871411, still below 2^30, so the mode stays
		// AT_MOST.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec+500);
	}
}
