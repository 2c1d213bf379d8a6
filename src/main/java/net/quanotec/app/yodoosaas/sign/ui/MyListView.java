/*
 * List view that always asks to be measured at full content height instead of the height its
 * parent offers, so every row is laid out when it sits inside a ScrollView.
 */
package net.quanotec.app.yodoosaas.sign.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView嵌套ScrollView的解决方案之自定义ListView
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//强制wrap_content
		int m = MeasureSpec.AT_MOST;
		// Shifting right by two leaves 536870911, which fits in the 30 size bits of a MeasureSpec
		// without touching the mode bits.
		int size = Integer.MAX_VALUE >> 2;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, m);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
