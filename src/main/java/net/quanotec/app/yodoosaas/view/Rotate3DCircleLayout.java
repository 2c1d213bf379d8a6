/*
 * Lays its inflated children out on a horizontal ring: the child at ring index i sits at angle
 * anglePerItem*i + rotationOffset, at x = centre + radius*sin(angle), smaller toward the back, and
 * is restacked by depth after each layout. Drags past the touch slop change rotationOffset through
 * rotateBy, release snaps it to a multiple of anglePerItem, and a click rotates toward the clicked
 * child. On the last frame of each animation, childViews is rotated so rotationOffset can return
 * to 0, and the scroll listener receives currentIndex.
 */
package net.quanotec.app.yodoosaas.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.quanotec.app.yodoosaas.sign.SignUtils;

public class Rotate3DCircleLayout extends ViewGroup {
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_ROTATION = 1;

	private int touchMode;
	private int touchSlop;
	private int downX, downY;
	private int lastX, lastY;
	/**
	 * Whole degrees added to every child's ring angle; the last animation frame resets it to 0
	 * after rotating childViews.
	 */
	private int rotationOffset;
	private float pendingRotation;
	private ValueAnimator rotationAnimator;
	private int radius;// 半径
	private int anglePerItem;// 条目间角度
	private float scale;
	/**
	 * Children in ring order, so list index i fixes the angle; the ViewGroup's own child order is
	 * rearranged by depth sorting, so onLayout reads positions from here.
	 */
	private List<View> childViews = new LinkedList<View>();
	private List<SortableView> items = new ArrayList<SortableView>();

	private OnItemClickListener itemClickListener;
	private OnScrollChangeListener scrollChangeListener;
	/**
	 * Set from the tags of the children moved while childViews is rotated at an animation's end,
	 * and sent to the scroll listener.
	 */
	@SuppressLint("NewApi")
	int currentIndex = 0;

	public Rotate3DCircleLayout(Context context) {
		super(context);
		init(context);
	}

	public Rotate3DCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Rotate3DCircleLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Takes the offered width and at least the offered height, raised to the tallest child; radius
	 * is fixed at 130dp and scale is fitted to the first child's width with anglePerItem from
	 * onFinishInflate.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			int childHeight = getChildAt(i).getMeasuredHeight();
			if (desiredHeight < childHeight) {
				desiredHeight = childHeight;
			}
		}
		setMeasuredDimension(desiredWidth, desiredHeight);
		Log.d("Rotate", desiredWidth + "," + desiredHeight);
		radius = SignUtils.dpToPx(getContext(), 130f);
		if (getChildCount() > 0) {
			scale = computeScale(radius, getChildAt(0).getMeasuredWidth());
		}
	}

	/**
	 * Fits children so two neighbours at ±anglePerItem/2 about the front fill the gap
	 * 2*radius*sin(offset) between their centres after onLayout's depth factor dd. Example:
	 * anglePerItem 60, radius 390, width 300: f ≈ 780 - 26.1 = 753.9, dd ≈ 0.967, gap 390, scale ≈
	 * 1.35. Also writes the field.
	 */
	private float computeScale(float radius, int childWidth) {
		int offset = anglePerItem / 2;
		float f = 2 * radius - (radius - (float) (radius * Math.cos(toRadians(-1 * offset)))) / 2;
		float dd = f / (2 * radius);
		scale = (float) (radius * 2 * Math.sin(toRadians(offset)) / (childWidth * dd));
		return scale;
	}

	/**
	 * Each child is centred vertically and sized by scale*(2r - g/2)/(2r), with g = radius -
	 * radius*cos(angle): full scale at the front, 0.75*scale at the sides, scale/2 at the back.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View child = childViews.get(i);
			float angle = toRadians(anglePerItem * i + rotationOffset);
			int cx = getMeasuredWidth() / 2 + (int) (radius * Math.sin(angle) + 0.5);
			float c = (float) (radius * Math.cos(angle));
			float g = radius - c;
			float depth = radius * 2 - g *1.0f /2f;
			float ff = depth * scale /(radius *2);
			child.setScaleX(ff);
			child.setScaleY(ff);
			int wLeft = cx - child.getMeasuredWidth() / 2;
			int hTop = height / 2 - child.getMeasuredHeight() / 2;
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			child.layout(wLeft, hTop, wLeft + cw, hTop + ch);
		}

		sortChildrenByDepth();
	}

	/**
	 * Recomputes each holder's depth from its view's ring index and sorts by SortableView's
	 * ordering; walking that order, a child whose ViewGroup index is below its sorted position is
	 * moved by bringChildToFront to the end of the child list, which draws last.
	 */
	private void sortChildrenByDepth() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			SortableView holder = items.get(i);
			View child = holder.view;
			int index = childViews.indexOf(child);
			holder.position  = computeItemDepth(index);
		}
		Collections.sort(items);
		for (int cursor = 0; cursor < count; cursor++) {
			SortableView holder = items.get(cursor);
			View child = holder.view;
			int index = indexOfChild(child);
			if (index < cursor) {
				bringChildToFront(child);
			}
		}
	}

	/**
	 * Each child gets its inflate index as tag, which callbacks report and list rotations leave
	 * unchanged. anglePerItem uses integer division, e.g. 6 children give 60; depths stored here
	 * are recomputed on each layout.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rotateToView(v);
					if (itemClickListener != null) {
						itemClickListener.onItemClick((Integer) (v.getTag()));
					}
				}
			});
			SortableView holder = new SortableView();
			holder.view = view;
			holder.position = computeItemDepth(i);
			items.add(holder);
			childViews.add(view);
		}

		Collections.sort(items);
		anglePerItem = 360 / getChildCount();
	}

	/**
	 * Clicks reach children until a move drifts more than touchSlop horizontally; returning true
	 * then takes the rest of the gesture for onTouchEvent, with lastX set so rotation starts from
	 * this point.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_NONE && Math.abs(x - downX) > touchSlop) {
				touchMode = TOUCH_ROTATION;
				lastX = x;
				lastY = y;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			downX = -1;
			downY = -1;
			lastX = -1;
			lastY = -1;
			touchMode = TOUCH_NONE;
			break;
		default:
			break;
		}

		lastX = x;
		lastY = y;

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Returns true to keep the gesture; in TOUCH_ROTATION each move turns the ring by the x change
	 * since the previous event, and ACTION_UP snaps and resets the gesture state.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_NONE) {
				if (Math.abs(x - downX) > touchSlop) {
					touchMode = TOUCH_ROTATION;
				}
			} else {
				rotateBy(x - lastX);
			}
			break;
		case MotionEvent.ACTION_UP:
			snapToItem();
			downX = -1;
			downY = -1;
			lastX = -1;
			lastY = -1;
			touchMode = TOUCH_NONE;
			break;
		default:
			break;
		}

		lastX = x;
		lastY = y;

		return true;
	}

	private void rotateBy(int offset) {
		// Maps pixels to degrees: a drag of one radius turns the ring 90 degrees. Whole degrees are
		// added to the offset and the fraction is carried over to the next event.
		pendingRotation += offset * 1f / radius * 90;
		// Example: radius 400 and a 10 px drag give 2.25 degrees: 2 go into rotationOffset and
		// 0.25 stays pending.
		int whole = (int) pendingRotation;
		pendingRotation -= whole;
		rotationOffset += whole;
		requestLayout();
	}

	private static float toRadians(int angle) {
		return (float) (angle * 1f / 180 * Math.PI);
	}

	/**
	 * Runs rotationOffset linearly over 300 ms, relaying out each frame; equal values start
	 * nothing, so no scroll callback follows. On the last frame whole item steps move into
	 * childViews: anglePerItem 60, six children and offset 120 give off = 2, the last child moves
	 * to the front twice, and each child's index rises by 2 so at offset 0 it keeps its angle.
	 */
	private void animateRotation(int from, int to) {
		if (from != to) {
			ValueAnimator animator = ValueAnimator.ofInt(from, to);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatedValue = (Integer) animation.getAnimatedValue();
					Rotate3DCircleLayout.this.rotationOffset = animatedValue;
					if (animation.getAnimatedFraction() == 1f) {

						int off = rotationOffset / anglePerItem % childViews.size();
						int abs = Math.abs(off);
						while (abs > 0) {
							abs--;
							if (off > 0) {
								View child = childViews.remove(childViews.size() - 1);
								childViews.add(0, child);
								currentIndex = Integer.parseInt(child.getTag().toString());
							} else {
								View child = childViews.remove( 0);
								currentIndex = Integer.parseInt(child.getTag().toString()) +1;
								// Wraps past the last child back to the first (the child is out
								// of the list here, so the count is size() + 1).
								if(currentIndex == childViews.size() + 1){
									currentIndex = 0;
								}
								childViews.add( child);
							}
						}
						rotationOffset = 0;
					}
					requestLayout();
				}
			});
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if(scrollChangeListener !=null){
						scrollChangeListener.onScrollChanged(currentIndex);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animator.setDuration(300);
			animator.setInterpolator(new LinearInterpolator());
			rotationAnimator = animator;
			animator.start();
		}
	}

	/**
	 * Rounds to the nearest multiple of anglePerItem; Java's remainder keeps the offset's sign.
	 * With anglePerItem 60: 100 goes to 120, 70 to 60, -100 (partial -40) to -120, -70 to -60.
	 */
	private void snapToItem() {
		int partial = rotationOffset % anglePerItem;
		int targetOffset = rotationOffset;
		if (Math.abs(partial) > anglePerItem / 2) {
			if (rotationOffset > 0) {
				targetOffset = rotationOffset - partial + anglePerItem;
			} else {
				targetOffset = rotationOffset - (partial + anglePerItem);
			}
		} else {
			targetOffset = rotationOffset - partial;
		}
		Log.e("Rotate", "from:" + rotationOffset + ",to:" + targetOffset);

		animateRotation(rotationOffset, targetOffset);
	}

	/**
	 * Ends a running animation first so its list rotation and offset reset apply before the angle
	 * is read. With anglePerItem 60 and offset 0, index 2 (120 degrees) turns by -120 and index 4
	 * (240) by +120, both reaching the front; angle 0 starts nothing.
	 */
	public void rotateToView(View view) {
		if (rotationAnimator != null && rotationAnimator.isRunning()) {
			rotationAnimator.end();
		}
		int orientation = angleOf(childViews.indexOf(view)) % 360;
		int angle = orientation;
		if (orientation > 0) {
			if (orientation > 180) {
				angle = 360 - orientation;
			} else {
				angle = -1 * orientation;
			}
		} else {
			if (orientation < -180) {
				angle = 360 + orientation;
			} else {
				angle = -1 * orientation;
			}
		}
		animateRotation(rotationOffset, rotationOffset + angle);
	}

	private int angleOf(int index) {
		return anglePerItem * index + rotationOffset;
	}

	/**
	 * 0 at the front, radius at the sides, 2*radius at the back.
	 */
	private float computeItemDepth(int index) {
		float angle = toRadians(anglePerItem * index + rotationOffset);
		int dx = getMeasuredWidth() / 2 + (int) (radius * Math.sin(angle) + 0.5);
		float dy = (float) (radius * Math.cos(angle));
		return radius - dy;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.itemClickListener = l;
	}

	public static interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public static interface OnScrollChangeListener {
		public void onScrollChanged(int position);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener l) {
		this.scrollChangeListener = l;
	}
}
