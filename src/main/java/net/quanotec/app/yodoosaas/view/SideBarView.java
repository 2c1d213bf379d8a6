/*
 * Letter index strip. Drawing and the Y-to-index lookup come from Sidebar, and this class supplies
 * the 27 letters and turns touches into letter changes. During a press or drag, it tints the
 * background, reports each newly touched letter to the listener once and shows it on the overlay
 * TextView. Lifting or cancelling clears the tint, hides the overlay and forgets the last letter.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条（#、A 到 Z），绘制和按位置取字母沿用 Sidebar；手指按到或滑到某个字母时回调
 * OnTouchingLetterChangedListener，并在 setTextView 给的浮层上显示该字母。
 */
public class SideBarView extends Sidebar {

	private OnTouchingLetterChangedListener letterChangedListener;
	private TextView letterView;
	private int touchedIndex = -1;

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 is #, then A to Z at indexes 1 to 26. The result of getSectionIndex is used
		// directly as an index into this array.
		letters = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
				"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.letterChangedListener = listener;
	}

	/**
	 * 触摸期间显示当前字母的浮层。
	 */
	public void setTextView(TextView textView) {
		this.letterView = textView;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			int index = getSectionIndex(event.getY());
			// Fires only when the finger crosses into a different letter, so resting on one letter
			// does not repeat the callback.
			if (index != touchedIndex) {
				touchedIndex = index;
				String letter = letters[index];
				if (letterChangedListener != null) {
					letterChangedListener.onTouchingLetterChanged(letter);
				}
				if (letterView != null) {
					letterView.setText(letter);
					letterView.setVisibility(View.VISIBLE);
				}
			}
			// Consumed so that the strip keeps receiving the rest of the gesture.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(0);
			// Reset so that the next touch on the same letter reports it again.
			touchedIndex = -1;
			if (letterView != null) {
				letterView.setVisibility(View.INVISIBLE);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
