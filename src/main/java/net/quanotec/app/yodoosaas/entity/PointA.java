/*
 * Mutable point with opacity, exposed as public fields for direct reads and writes; the
 * three-argument constructor simply delegates to set.
 */
package net.quanotec.app.yodoosaas.entity;

/**
 * 带透明度的点，供属性动画插值。
 */
public class PointA {
    public float x;
    public float y;
    public float alpha;

    public PointA() {
    }

    public PointA(float x, float y, float alpha) {
        set(x, y, alpha);
    }

    public void set(float x, float y, float alpha) {
        this.x = x;
        this.y = y;
        this.alpha = alpha;
    }
}
