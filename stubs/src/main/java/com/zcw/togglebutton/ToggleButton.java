// Stand-in for the com.zcw.togglebutton switch widget (ToggleButton), under the names the app
// calls: a rounded on/off switch with a round knob. A click flips it and tells the listener;
// toggle() flips, toggleOn()/toggleOff() turn it on/off and tell the listener; setToggleOn()/
// setToggleOff() and setToggle set it without telling; isToggleOn() reads it. The listener is
// OnToggleChanged, whose method is onToggle.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	/** Hears the switch change: onToggle(view, on). */
	public interface OnToggleChanged {
		default void onToggle(View view, boolean on) {
		}
	}

	/**
	 * The colours are fixed here and the layout's attributes are ignored; the library reads the
	 * colours and border width from them.
	 */
	private static final int ON_COLOR = 0xFF4EBB7F;
	private static final int OFF_COLOR = 0xFFFFFFFF;
	private static final int OFF_BORDER_COLOR = 0xFFDADBDA;
	private static final int SPOT_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	private boolean toggleOn;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	/** Sets the state without telling the listener. */
	public void setToggle(boolean on) {
		// The knob jumps to its new side at once; the library animates it sliding across.
		toggleOn = on;
		invalidate();
	}

	/** Flips the switch and tells the listener. */
	public void toggle() {
		if (toggleOn) {
			toggleOff();
		} else {
			toggleOn();
		}
	}

	/** Turns it on and tells the listener. */
	public void toggleOn() {
		setToggleOn();
		notifyListener();
	}

	/** Turns it off and tells the listener. */
	public void toggleOff() {
		setToggleOff();
		notifyListener();
	}

	/** Turns it on without telling the listener. */
	public void setToggleOn() {
		setToggle(true);
	}

	/** Turns it off without telling the listener. */
	public void setToggleOff() {
		setToggle(false);
	}

	/** Whether it is on. */
	public boolean isToggleOn() {
		return toggleOn;
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onToggle(this, toggleOn);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = Math.min(width, height) / 2f;
		float border = Math.max(1f, density * 2f);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);

		rect.set(left, top, left + width, top + height);
		paint.setColor(toggleOn ? ON_COLOR : OFF_BORDER_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (!toggleOn) {
			rect.inset(border, border);
			paint.setColor(OFF_COLOR);
			canvas.drawRoundRect(rect, radius - border, radius - border, paint);
		}

		float spotRadius = radius - border;
		float spotX = toggleOn ? left + width - radius : left + radius;
		paint.setColor(toggleOn ? SPOT_COLOR : OFF_BORDER_COLOR);
		canvas.drawCircle(spotX, top + height / 2f, spotRadius, paint);
		if (!toggleOn) {
			paint.setColor(SPOT_COLOR);
			canvas.drawCircle(spotX, top + height / 2f, spotRadius - border / 2f, paint);
		}
		if (!isEnabled()) {
			paint.setColor(0x80FFFFFF);
			rect.set(left, top, left + width, top + height);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
