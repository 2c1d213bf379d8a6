/*
 * A placeholder drawable that draws nothing until its inner drawable is assigned, then hands
 * drawing to it.
 */
package net.quanotec.app.yodoosaas.html;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ProxyBitmapDrawable extends BitmapDrawable {

    protected Drawable drawable;

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

}
