/*
 * Crops a bitmap to a centred circle for Picasso: a square of the chosen diameter is cut from the
 * middle, then drawn through a clamped shader as an anti-aliased circle on a new bitmap, and the
 * intermediate square is recycled.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;

/**
 * 将位图切成圆形
 */
public class BitmapRounder implements com.squareup.picasso.Transformation {

    // 裁剪后圆形的直径，-1 表示取宽高中的较小值
    private final int diameter;

    public BitmapRounder() {
        this(-1);
    }

    public BitmapRounder(final int diameter) {
        this.diameter = diameter;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        // 从图像中心裁剪出正方形
        final int size = source.getWidth();
        final int height = source.getHeight();

        final int diameter;
        if (this.diameter == -1) {
            diameter = Math.min(size, height);
        } else {
            diameter = this.diameter;
        }
        // Centre offsets; e.g. a 300x200 source with diameter -1 gives diameter 200, x = 50, y =
        // 0. An explicit diameter larger than either side makes an offset negative, which
        // createBitmap rejects.
        final int x = (size - diameter) / 2;
        final int y = (height - diameter) / 2;

        // createBitmap can return the source itself; Picasso expects the input recycled only when
        // a different bitmap is returned.
        final Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, diameter, diameter);
        if (squaredBitmap != source) {
            source.recycle();
        }

        final Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, source.getConfig());

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        final BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        final float r = diameter / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "circle";
    }
}
