/*
 * Shows the image with its normal scaleType until the first zoom, then switches to a Matrix that
 * it scales and moves itself. baseMatrix, matrix and scale hold the zoom state. ensureMatrixMode
 * seeds them from the current layout, zoomTo and onScroll change matrix, and applyMatrix keeps the
 * result inside the view before it is drawn. A new drawable, or a non-matrix scaleType set from
 * outside, drops that state so the next zoom starts fresh.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可以双指缩放、拖动和双击放大/复原查看的图片。开始时按设置的 scaleType 显示，缩放范围为初始大小的
 * 1 到 4 倍。
 */
public class ImageZoom extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /** 初始（未缩放）时的矩阵；为 null 表示还按 scaleType 显示 */
    private Matrix baseMatrix;
    /** 进入矩阵显示前的 scaleType */
    private ScaleType originalScaleType;
    private final Matrix matrix = new Matrix();
    /**
     * Zoom relative to baseMatrix: 1 is the initial size, and zoomTo clamps it to 1..4.
     */
    private float scale = 1f;

    public ImageZoom(Context context) {
        super(context);
        init(context);
    }

    public ImageZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageZoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector gives the change since the last event, so it is multiplied onto the
                // current scale.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true lets the detector go on to report scrolls and double taps for
                // this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (baseMatrix != null && scale > 1f) {
                    // distanceX and distanceY are the old minus the new position, so they are
                    // negated to move the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: any zoom above 1 goes back to 1; otherwise it zooms to 2x around the
                // tapped point.
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            // Switching away from matrix mode from outside forgets the zoom; internal switches
            // call super.setScaleType to skip this.
            baseMatrix = null;
            scale = 1f;
        }
        super.setScaleType(scaleType);
    }

    /** 换了图片：回到按原来的 scaleType 显示 */
    private void resetZoom() {
        if (baseMatrix != null) {
            baseMatrix = null;
            scale = 1f;
            super.setScaleType(originalScaleType);
        }
    }

    /**
     * 第一次缩放时记下按 scaleType 得到的矩阵，之后改用矩阵显示。
     */
    private void ensureMatrixMode() {
        if (baseMatrix == null) {
            originalScaleType = getScaleType();
            // Copied so later changes to the view's image matrix cannot alter the saved starting
            // layout.
            baseMatrix = new Matrix(getImageMatrix());
            matrix.set(baseMatrix);
            scale = 1f;
            super.setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        ensureMatrixMode();
        // Example: at scale 3 a pinch factor of 1.5 asks for 4.5, which is clamped to 4, so the
        // matrix is scaled by 4/3 around the focus point.
        newScale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        float factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * 图片比视图小的方向居中，比视图大的方向不留空边。
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            int width = getWidth();
            int height = getHeight();
            if (rect.width() <= width) {
                // Example: with view width 1000 and image width 800 at left 50, dx = 100 - 50 =
                // 50, putting the image's left edge at 100.
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // Image wider than the view: a gap on the left is closed by moving left, a gap on
                // the right by moving right.
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While two fingers pinch, the gesture detector gets no events, so the pinch does not also
        // pan or count as a double tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
