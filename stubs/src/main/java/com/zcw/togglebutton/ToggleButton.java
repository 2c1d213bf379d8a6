// Stand-in for the com.zcw.togglebutton switch widget (ToggleButton), under the names the app
// calls: a rounded on/off switch with a round knob. A click flips it and tells the listener;
// a() (toggle()) flips, b()/c() turn it on/off and tell the listener; d()/e() and setToggle set
// it without telling; f() (isToggleOn()) reads it. The listener is OnToggleChanged, also called
// a_2, whose method is called a (onToggle in some of the app's listeners).
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	/** Hears the switch change: a(view, on), or onToggle(view, on) where a is not overridden. */
	public interface OnToggleChanged {
		default void a(View view, boolean on) {
			onToggle(view, on);
		}

		default void onToggle(View view, boolean on) {
		}
	}

	/** The listener under its other name. */
	public interface a_2 extends OnToggleChanged {
	}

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
				a();
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	/** Sets the state without telling the listener. */
	public void setToggle(boolean on) {
		toggleOn = on;
		invalidate();
	}

	/** Flips the switch and tells the listener. */
	public void a() {
		if (toggleOn) {
			c();
		} else {
			b();
		}
	}

	public void toggle() {
		a();
	}

	/** Turns it on and tells the listener. */
	public void b() {
		d();
		notifyListener();
	}

	/** Turns it off and tells the listener. */
	public void c() {
		e();
		notifyListener();
	}

	/** Turns it on without telling the listener. */
	public void d() {
		setToggle(true);
	}

	/** Turns it off without telling the listener. */
	public void e() {
		setToggle(false);
	}

	/** Whether it is on. */
	public boolean f() {
		return toggleOn;
	}

	public boolean isToggleOn() {
		return f();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.a(this, toggleOn);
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
