/*
 * Lets a ValueAnimator move a PointA, interpolating x, y and alpha linearly between the start and
 * end values.
 */
package net.quanotec.app.yodoosaas.util;

import android.animation.TypeEvaluator;

import net.quanotec.app.yodoosaas.entity.PointA;

public class PointEvaluator implements TypeEvaluator {

	private PointA reusablePoint;

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return interpolatePoint(fraction, (PointA) startValue, (PointA) endValue);
	}

	public PointA interpolatePoint(float fraction, PointA start, PointA end) {
		// For example, fraction 0.25 from x=0 to x=100 gives x=25; alpha follows the same formula.
		float x = start.x + fraction * (end.x - start.x);
		float y = start.y + fraction * (end.y - start.y);
		float a = start.alpha + fraction * (end.alpha - start.alpha);
		if (reusablePoint != null) {
			reusablePoint.set(x, y, a);
			return reusablePoint;
		} else {
			return new PointA(x, y, a);
		}
	}
}
