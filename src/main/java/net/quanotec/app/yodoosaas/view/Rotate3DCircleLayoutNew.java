/*
 * Lays its inflated children out on a horizontal ring at x = centre + radius*sin(angle), turns
 * each child about its vertical axis by its ring angle and shrinks it by a depth factor from
 * depthRatio, then restacks children by depth. Drags change rotationOffset through rotateBy,
 * release snaps it to a multiple of anglePerItem, and clicks rotate toward the clicked child. The
 * last frame of each animation rotates childViews, resets rotationOffset to 0 and reports
 * currentIndexF to the scroll listener. Layout relies on radius and depthRatio, which onMeasure
 * sets.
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

/**
 * 3D 转动
 * 
 */
public class Rotate3DCircleLayoutNew extends ViewGroup {
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_ROTATION = 1;

	/**
	 * TOUCH_NONE until a move drifts more than touchSlop horizontally from downX, then
	 * TOUCH_ROTATION until ACTION_UP; only TOUCH_ROTATION moves turn the ring.
	 */
	private int touchMode;
	private int touchSlop;
	private int downX, downY;
	private int lastX, lastY;
	/**
	 * Whole degrees added to every child's ring angle; reset to 0 on the last animation frame once
	 * childViews is rotated to match.
	 */
	private int rotationOffset;
	/**
	 * Fraction of a degree from drags that is not yet in rotationOffset.
	 */
	private float rotationRemainder;
	private ValueAnimator rotationAnimator;
	private int radius;// 半径
	private int anglePerItem;// 条目间角度
	private float scale;
	private int centerX;// 圆心线X坐标
	/**
	 * Ring order of the children; depth sorting rearranges the ViewGroup's own child order, so
	 * angles are taken from index here.
	 */
	private List<View> childViews = new LinkedList<View>();
	private List<SortableView> items = new ArrayList<SortableView>();

	private OnItemClickListener itemClickListener;
	private OnScrollChangeListener scrollChangeListener;
	/**
	 * X轴阻尼值
	 */
	float dampingFactor = 0.3f;
	/**
	 * 相机Z轴距离，测量时设为半径的4倍
	 */
	float cameraDistance = 1280f;
	float gravity = 9.8f;// 模拟重力加速度
	/**
	 * Set in onMeasure to 0.3 / (4*radius); multiplied by depth in onLayout, so the scale factor
	 * does not depend on the radius.
	 */
	float depthRatio = 0f;

	private final float maxAngleF = 90f;
	float depthScale = 0.054831136f;// 按深度缩放
	/**
	 * Set from the tags of children moved while childViews is rotated at an animation's end; sent
	 * to the scroll listener.
	 */
	@SuppressLint("NewApi")
	int currentIndexF = 0;

	public Rotate3DCircleLayoutNew(Context context) {
		super(context);
		// 开启child的静态变换
		setStaticTransformationsEnabled(true);
		init(context);
	}

	public Rotate3DCircleLayoutNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		init(context);
	}

	public Rotate3DCircleLayoutNew(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Takes the offered width and at least the offered height, raised to the tallest child;
	 * radius, cameraDistance and depthRatio are rederived on every measure, and centerX comes from
	 * getWidth, the size of the last layout.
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

		// 半径，这是平面上的半径
		radius = SignUtils.dpToPx(getContext(), 153f);

		cameraDistance = radius * 4;
		depthRatio = dampingFactor / cameraDistance;
		if (getChildCount() > 0) {
			scale = computeScale(radius, getChildAt(0).getMeasuredWidth());
		}

		centerX = getCenterXOfCoverflow();
	}

	/**
	 * Fits two neighbours at ±anglePerItem/2 about the front to the gap 2*radius*sin(offset)
	 * between them after the depth factor dd; the result goes to the field scale, while onLayout
	 * uses its own local value.
	 */
	private float computeScale(float radius, int childWidth) {
		int offset = anglePerItem / 2;
		float f = 2 * radius - (radius - (float) (radius * Math
				.cos(toRadians(-1 * offset)))) / 2;
		float dd = f / (2 * radius);
		scale = (float) (radius * 2 * Math.sin(toRadians(offset)) / (childWidth * dd));
		return scale;
	}

	/**
	 * With g = radius - radius*cos(angle) and depthRatio 0.3/(4*radius), the factor |1 -
	 * sqrt(2*g*depthRatio)| is 1 at the front, about 0.613 at the sides (g = radius) and about
	 * 0.452 at the back (g = 2*radius).
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = getMeasuredHeight();
		int len = getChildCount();

		for (int i = 0; i < len; i++) {
			View child = childViews.get(i);
			float angle = toRadians(anglePerItem * i + rotationOffset);
			int cx = getMeasuredWidth() / 2
					+ (int) (radius * Math.sin(angle) + 0.5);
			float c = (float) (radius * Math.cos(angle));
			float g = radius - c;

			float rotationY = computeRotationY(child, angle);
			child.setRotationY(rotationY);

			// Caps g at the back of the ring, where the factor bottoms out.
			if (g > radius * 2) {
				g = radius * 2;
			}
			float scale = (float) Math.abs(1 - Math.sqrt(Math
					.abs(2.0f * g * depthRatio)));
			// Back-half children lose more: front children end at scaleX 0.92 and scaleY 0.95,
			// back ones at about 0.352 and 0.372.
			if (g > radius) {
				child.setScaleX((float) (scale - 0.1));
				child.setScaleY((float) (scale - 0.08));
			} else {
				child.setScaleX((float) (scale - 0.08));
				child.setScaleY((float) (scale - 0.05));
			}

			child.setRotationY(rotationY);
			int wLeft = cx - child.getMeasuredWidth() / 2;
			int hTop = height / 2 - child.getMeasuredHeight() / 2;
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			child.layout(wLeft, hTop, wLeft + cw, hTop + ch);
		}

		sortChildrenByDepth();
	}

	/**
	 * Converts radians to degrees after taking off one full turn above 2π: 7π/3 (420 degrees)
	 * becomes π/3, so 60.
	 */
	private float computeRotationY(View child, float angle) {
		int cx = getViewCenterX(child);
		float oddAngle = angle;
		if (angle > 2 * Math.PI) {
			oddAngle = (float) (angle - 2 * Math.PI);
		}

		// 弧度转为角度
		return (float) (180.0f * oddAngle / Math.PI);
	}

	private int getViewCenterX(View child) {
		return child.getLeft() + child.getWidth() / 2;
	}

	/**
	 * Half the width inside the left and right padding.
	 */
	private int getCenterXOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
	}

	/**
	 * Recomputes each holder's depth from its ring index and sorts by SortableView's ordering; a
	 * child whose ViewGroup index is below its sorted position is moved to the end of the child
	 * list, which draws last.
	 */
	private void sortChildrenByDepth() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			SortableView holder = items.get(i);
			View child = holder.view;
			int index = childViews.indexOf(child);
			holder.position = computeItemDepth(index);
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
	 * Tags each child with its inflate index, which callbacks report and list rotations never
	 * change; anglePerItem uses integer division, e.g. 6 children give 60.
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
	 * Returning true once the horizontal drift passes touchSlop takes the gesture from the
	 * children, with lastX set so rotation starts here.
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
	 * Returns true to keep the gesture; ACTION_UP snaps to an item and clears the gesture state.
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
		// A drag of one radius in pixels turns the ring 90 degrees. The fraction below a whole
		// degree is carried to the next event.
		float delta = offset * 1f / radius * 90 + rotationRemainder;
		// Example: radius 459 and a 17 px drag give about 3.33 degrees plus the earlier remainder;
		// 3 go into rotationOffset.
		int whole = (int) delta;
		rotationRemainder = delta - whole;
		rotationOffset += whole;
		requestLayout();
	}

	private static float toRadians(int angle) {
		return (float) (angle * 1f / 180 * Math.PI);
	}

	/**
	 * Animates linearly over 300 ms, relaying out each frame; equal values start nothing, so no
	 * scroll callback follows.
	 */
	private void animateRotation(int from, int to) {
		if (from != to) {
			ValueAnimator animator = ValueAnimator.ofInt(from, to);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animatedValue = (Integer) animation.getAnimatedValue();
					Rotate3DCircleLayoutNew.this.rotationOffset = animatedValue;
					// Final frame, also reached when end() jumps there: with anglePerItem 60, six
					// children and offset 120, off = 2 moves the last child to the front twice, so
					// each child's index rises by 2 and keeps its angle at offset 0.
					if (animation.getAnimatedFraction() == 1f) {

						int off = rotationOffset / anglePerItem
								% childViews.size();
						int abs = Math.abs(off);
						while (abs > 0) {
							abs--;
							if (off > 0) {
								View child = childViews.remove(childViews
										.size() - 1);
								childViews.add(0, child);
								currentIndexF = Integer.parseInt(child.getTag()
										.toString());
							} else {
								View child = childViews.remove(0);
								currentIndexF = Integer.parseInt(child.getTag()
										.toString()) + 1;
								// Wraps past the last child back to the first (the child is
								// out of the list here, so the count is size() + 1).
								if (currentIndexF == childViews.size() + 1) {
									currentIndexF = 0;
								}
								childViews.add(child);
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
					if (scrollChangeListener != null) {
						scrollChangeListener.onScrollChanged(currentIndexF);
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
	 * Rounds to the nearest multiple of anglePerItem, keeping the sign: with 60, 100 goes to 120,
	 * 70 to 60, -100 to -120, -70 to -60.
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
	 * Ends a running animation so its list rotation applies first; with anglePerItem 60 and offset
	 * 0, index 2 turns by -120 and index 4 by +120, both reaching the front.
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
		int dx = getMeasuredWidth() / 2
				+ (int) (radius * Math.sin(angle) + 0.5);
		float dy = (float) (radius * Math.cos(angle));
		// 取半径和接触点坐标的差（半径与y坐标恰好要取其差值），得到深度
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
