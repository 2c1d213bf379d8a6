// Stand-in for the Android-PickerView library's com.bigkoo.pickerview.lib.WheelView: a wheel of
// items, the current one in the middle between two lines with the label after it. Dragging turns
// it; on release it comes to rest on the nearest item and tells the listener. Cyclic wheels go on
// past the ends.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 7;
	private static final float LINE_SPACING = 2.0f;
	private static final int CENTER_TEXT_COLOR = 0xFF313131;
	private static final int OUTER_TEXT_COLOR = 0xFFA8A8A8;
	private static final int DIVIDER_COLOR = 0xFFD5D5D5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private NumericWheelAdapter adapter;
	private String label;
	private int currentItem;
	private boolean cyclic = true;
	private float textSize;
	private OnItemSelectedListener listener;

	/** Pixels the wheel is dragged from the current item; positive shows earlier items. */
	private float dragOffset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		textSize = 16 * density;
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/** The text drawn after the current item, e.g. a unit. */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** Moves to the item without telling the listener. */
	public void setCurrentItem(int currentItem) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		this.currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
		dragOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** size in dp. */
	public void setTextSize(float size) {
		if (size > 0) {
			textSize = size * density;
			requestLayout();
			invalidate();
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private float itemHeight() {
		return textSize * LINE_SPACING;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize);
		int textWidth = (int) (paint.measureText("0000") + (label == null ? 0 : paint.measureText(label)));
		int width = resolveSize(textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0 || !isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				dragOffset += event.getY() - lastY;
				lastY = event.getY();
				if (!cyclic) {
					float max = currentItem * itemHeight();
					float min = -(adapter.getItemsCount() - 1 - currentItem) * itemHeight();
					dragOffset = Math.max(min, Math.min(max, dragOffset));
				}
				invalidate();
				return true;
			// Release settles at once, with no fling. The library's WheelView instead keeps
			// turning after a fast swipe and eases into place.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				return true;
		}
		return true;
	}

	/** Comes to rest on the item nearest the middle and tells the listener if it changed. */
	private void settle() {
		int count = adapter.getItemsCount();
		int moved = Math.round(-dragOffset / itemHeight());
		int target = currentItem + moved;
		if (cyclic) {
			target = ((target % count) + count) % count;
		} else {
			target = Math.max(0, Math.min(count - 1, target));
		}
		dragOffset = 0;
		boolean changed = target != currentItem;
		currentItem = target;
		invalidate();
		if (changed && listener != null) {
			final int selected = target;
			post(new Runnable() {
				@Override
				public void run() {
					listener.onItemSelected(selected);
				}
			});
		}
	}

	/**
	 * Items are drawn flat at even steps. The library's wheel instead draws them on a curved face
	 * that shrinks toward its edges.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baselineShift = -(metrics.ascent + metrics.descent) / 2f;

		int shift = (int) Math.floor(dragOffset / itemHeight);
		float rest = dragOffset - shift * itemHeight;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem - shift + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + rest;
			boolean center = Math.abs(y - centerY) < itemHeight / 2f;
			paint.setColor(center ? CENTER_TEXT_COLOR : OUTER_TEXT_COLOR);
			canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, y + baselineShift, paint);
		}

		paint.setColor(DIVIDER_COLOR);
		paint.setStrokeWidth(Math.max(1f, density));
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		if (label != null && label.length() > 0) {
			paint.setColor(CENTER_TEXT_COLOR);
			paint.setTextAlign(Paint.Align.LEFT);
			float numberWidth = paint.measureText(String.valueOf(adapter.getItem(currentItem)));
			canvas.drawText(label, centerX + numberWidth / 2f + 2 * density, centerY + baselineShift, paint);
		}
	}
}
