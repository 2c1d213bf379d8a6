/*
 * Photo viewer for sign-in pictures that adds nothing to ImageZoom; each constructor passes its
 * arguments straight to the matching super constructor.
 */
package net.quanotec.app.yodoosaas.sign.myui;

import android.content.Context;
import android.util.AttributeSet;

import net.quanotec.app.yodoosaas.view.ImageZoom;

/**
 * 打卡照片的查看控件，可缩放拖动，与 ImageZoom 相同。
 */
public class GestureImageView extends ImageZoom {

    public GestureImageView(Context context) {
        super(context);
    }

    /**
     * Views inflated from an XML layout are built through this two-argument constructor.
     */
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
