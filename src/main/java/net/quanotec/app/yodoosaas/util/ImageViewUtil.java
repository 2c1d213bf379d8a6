/*
 * Gives image views a pressed look: a touch listener puts a shared darkening colour filter on at
 * touch-down and an identity filter back on release, cancel or outside touch, while scaleImage
 * switches a view to centre-crop.
 */
package net.quanotec.app.yodoosaas.util;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageViewUtil {

    /**
     * A 4x5 ColorMatrix in row-major order: red, green and blue pass through unchanged and the
     * offset column subtracts 25 from each, alpha is untouched; e.g. a pixel (200, 120, 10)
     * becomes (175, 95, 0) after clamping.
     */
    private static final float[] darkenMatrix = new float[] { 1, 0, 0, 0, -25, 0, 1, 0, 0, -25, 0, 0, 1, 0, -25, 0, 0, 0,
            1, 0 };
    /**
     * Identity matrix: every channel is copied unchanged with zero offset.
     */
    private static final float[] normalMatrix = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
    /**
     * Filters are built once and shared by every view the listeners are attached to.
     */
    private static final ColorMatrixColorFilter darkenFilter = new ColorMatrixColorFilter(darkenMatrix);
    private static final ColorMatrixColorFilter normalFilter = new ColorMatrixColorFilter(normalMatrix);

    private static final View.OnTouchListener backgroundTouchListener = new View.OnTouchListener() {

        @SuppressLint({ "ClickableViewAccessibility", "NewApi" })
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable drawable = v.getBackground();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v instanceof ImageView) {
                        ((ImageView) v).setColorFilter(darkenFilter);
                    } else if(drawable!=null){
                        drawable.setColorFilter(darkenFilter);
                        v.setBackground(drawable);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (v instanceof ImageView) {
                        ((ImageView) v).setColorFilter(normalFilter);
                    } else if(drawable!=null){
                        drawable.setColorFilter(normalFilter);
                        v.setBackground(drawable);
                    }
                    break;
            }
            return false;
        }
    };

    private static final View.OnTouchListener imageTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The cast holds because this listener is only installed through applyTouchEffect,
            // which takes an ImageView.
            ImageView imageView = (ImageView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imageView.setColorFilter(darkenFilter);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    imageView.setColorFilter(normalFilter);
                    break;
            }
            // Returning false lets the view's own touch handling, such as clicks, run too; the
            // view must take ACTION_DOWN itself, e.g. by being clickable, or it never receives the
            // ACTION_UP that restores the colour.
            return false;
        }
    };

    public static final void applyTouchEffect(ImageView imageView) {
        imageView.setOnTouchListener(imageTouchListener);
    }

    /**
     * 图片按比例填满控件并裁去多余部分，控件尺寸改变后重新布局
     */
    public static void scaleImage(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.requestLayout();
    }

}
