// Stand-in for the zxing scanner sample library's com.mining.app.zxing.view.ViewfinderView: the
// overlay of the scan screen, a dimmed mask around a clear frame with marked corners, a line moving
// down the frame and a hint text below it.
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = 0xFF1AAD19;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private final float density;
	private String text;
	/** Width of the frame divided by its height. */
	private float rate = 1f;
	private int lineOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	/** The hint under the frame, a string resource. */
	public void setText(int resId) {
		text = getContext().getString(resId);
		invalidate();
	}

	/** Shape of the frame: its width divided by its height (1 for a square). */
	public void setRate(int rate) {
		this.rate = rate > 0 ? rate : 1f;
		invalidate();
	}

	/** Draws the frame afresh, the scan line from the top. */
	public void drawViewfinder() {
		lineOffset = 0;
		invalidate();
	}

	/**
	 * In this stub the frame comes from the view's own size and the rate, not from the camera
	 * driver's framing rectangle as in the zxing sample's view. For example, a 1080 by 1920 view
	 * with rate 1 gives a 756-pixel square (0.7 of 1080), at left 162 and top 388, which is a
	 * third of the 1164 spare pixels.
	 */
	private void computeFrame() {
		int width = getWidth();
		int height = getHeight();
		int frameWidth = (int) (Math.min(width, height) * 0.7f);
		int frameHeight = (int) (frameWidth / rate);
		if (frameHeight > height * 0.7f) {
			frameHeight = (int) (height * 0.7f);
			frameWidth = (int) (frameHeight * rate);
		}
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 3;
		frame.set(left, top, left + frameWidth, top + frameHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		computeFrame();
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		int cornerLength = (int) (16 * density);
		int cornerWidth = (int) (4 * density);
		paint.setColor(CORNER_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		int lineHeight = Math.max(1, (int) (2 * density));
		lineOffset += Math.max(1, (int) (3 * density));
		if (lineOffset >= frame.height() - lineHeight) {
			lineOffset = 0;
		}
		canvas.drawRect(frame.left + cornerWidth, frame.top + lineOffset, frame.right - cornerWidth,
				frame.top + lineOffset + lineHeight, paint);

		if (text != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
					getResources().getDisplayMetrics()));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, width / 2f, frame.bottom + 32 * density, paint);
		}

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
