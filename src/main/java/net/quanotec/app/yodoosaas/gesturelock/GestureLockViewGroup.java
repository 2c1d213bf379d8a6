/*
 * Draws a 3×3 grid of points centred in the view and turns a single touch stroke into an ordered
 * list of point numbers. onTouchEvent feeds positions to selectAt, which adds each newly hit point
 * once; on finger up or cancel, finishGesture compares the list with the answer, counts failures
 * and notifies the listener. onDraw paints circles, connecting lines and a trailing line to the
 * finger from this shared selection state. Once failures reach the boundary, touches are swallowed
 * until setUnMatchExceedBoundary is called again.
 */
package net.quanotec.app.yodoosaas.gesturelock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。点从左上到右下编号 1 到 9；手指划过一个点时回调 onPointSelected，抬起时把划过的
 * 点依次与 setAnswer 给的答案比较，回调 onGestureFinished。不一致的次数达到
 * setUnMatchExceedBoundary 给的上限后不再接受输入，直到再次设置上限。
 */
public class GestureLockViewGroup extends RelativeLayout {

    private static final int COLOR_NORMAL = 0xffc9c9c9;
    private static final int COLOR_SELECTED = 0xff2f7de1;
    private static final int COLOR_ERROR = 0xffe5453d;

    /**
     * Empty until setAnswer is called; with an empty answer every non-empty gesture fails because
     * the sizes differ.
     */
    private int[] answer = new int[0];
    /**
     * Failures allowed before input is ignored; a boundary of 0 or less blocks all touches at
     * once.
     */
    private int unMatchExceedBoundary = 5;
    /**
     * Only failures raise this and only setUnMatchExceedBoundary clears it; a success does not.
     */
    private int unMatchCount;

    private final List<Integer> selected = new ArrayList<Integer>();
    private boolean drawing;
    /**
     * Stays true after a failed gesture, keeping it drawn in the error color, until the next touch
     * down calls reset.
     */
    private boolean showError;
    private float touchX;
    private float touchY;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GestureLockListener listener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw by default; without this the grid would never be painted.
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnGestureLockViewListener(GestureLockListener listener) {
        this.listener = listener;
    }

    /**
     * 正确的手势，点的编号依次排列。
     */
    public void setAnswer(int[] answer) {
        this.answer = answer == null ? new int[0] : answer;
    }

    /**
     * 允许不一致的次数，同时重新计数。
     */
    public void setUnMatchExceedBoundary(int boundary) {
        unMatchExceedBoundary = boundary;
        unMatchCount = 0;
    }

    /**
     * 清除已划的点。
     */
    public void reset() {
        selected.clear();
        drawing = false;
        showError = false;
        invalidate();
    }

    private float cellSize() {
        // The grid side is the shorter dimension; e.g. 300×400 gives cells of 100, and centerY
        // adds (400-300)/2 = 50 to centre the grid.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // Point 6: (6-1)%3 = 2 gives a column offset of 2.5 cells, so x = 250 in a 300-wide view;
        // centerY uses (6-1)/3 = 1 for the row.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * ((point - 1) % 3 + 0.5f);
    }

    private float centerY(int point) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * ((point - 1) / 3 + 0.5f);
    }

    private float radius() {
        return cellSize() * 0.3f;
    }

    /** 手指所在的点，不在任何点上时为 0 */
    private int pointAt(float x, float y) {
        // Hit test against each circle of radius 0.3 cell; with 100-px cells a touch must be
        // within 30 px of a centre, and circles never overlap.
        for (int point = 1; point <= 9; point++) {
            float dx = x - centerX(point);
            float dy = y - centerY(point);
            if (dx * dx + dy * dy <= radius() * radius()) {
                return point;
            }
        }
        return 0;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true while locked so the gesture is consumed without being drawn or judged.
        if (unMatchCount >= unMatchExceedBoundary) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new stroke starts from an empty selection and clears the error state.
                reset();
                drawing = true;
                selectAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    selectAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    finishGesture();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }

    private void selectAt(float x, float y) {
        int point = pointAt(x, y);
        if (point != 0 && !selected.contains(point)) {
            selected.add(point);
            if (listener != null) {
                listener.onPointSelected(point);
            }
        }
    }

    private void finishGesture() {
        // A tap that hit no point is neither counted nor reported.
        if (selected.isEmpty()) {
            return;
        }
        // With answer {1,2,3}: [1,2,3] succeeds, [1,2,3,6] fails on size, and [3,2,1] fails at
        // index 0.
        boolean success = selected.size() == answer.length;
        for (int i = 0; success && i < answer.length; i++) {
            success = selected.get(i) == answer[i];
        }
        if (!success) {
            unMatchCount++;
            showError = true;
        }
        if (listener != null) {
            listener.onGestureFinished(success);
            // The boundary callback fires only on the failure that reaches the limit, e.g. the 5th
            // with the default, after onGestureFinished(false).
            if (!success && unMatchCount >= unMatchExceedBoundary) {
                listener.onUnmatchedExceedBoundary();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = showError ? COLOR_ERROR : COLOR_SELECTED;
        for (int point = 1; point <= 9; point++) {
            boolean on = selected.contains(point);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(on ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(centerX(point), centerY(point), radius(), circlePaint);
            if (on) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(point), centerY(point), radius() / 3, circlePaint);
            }
        }
        linePaint.setColor(activeColor);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }

    public interface GestureLockListener {
        /** 手指划过一个点 */
        void onPointSelected(int point);

        /** 一次手势结束；success 为与答案一致 */
        void onGestureFinished(boolean success);

        /** 不一致的次数达到上限 */
        void onUnmatchedExceedBoundary();
    }
}
