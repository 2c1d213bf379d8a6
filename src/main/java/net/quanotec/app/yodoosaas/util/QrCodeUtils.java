/*
 * Renders text as a square black-and-white QR bitmap through zxing, optionally with a logo drawn
 * over the center. Both public paths lead into encode, which uses the error-correction level its
 * caller passes: M for a plain code, and H when a logo will cover part of it.
 */
package net.quanotec.app.yodoosaas.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片（zxing）
 */
public class QrCodeUtils {

    /** 二维码图片的边长（像素） */
    private static final int SIZE = 500;

    /**
     * 生成二维码，内容为空或无法编码时返回 null
     */
    public static Bitmap createQrCode(String content) {
        return encode(content, ErrorCorrectionLevel.M);
    }

    public static Bitmap createQrBitmap(String content) {
        return createQrCode(content);
    }

    /**
     * 生成中间带 logo 的二维码，logo 占边长的五分之一；logo 为 null 时与 createQrCode(String) 相同
     */
    public static Bitmap createQrCode(String content, Bitmap logo) {
        if (logo == null) {
            return createQrCode(content);
        }
        // 最高纠错等级，使被 logo 挡住的部分仍能识别
        Bitmap qrCode = encode(content, ErrorCorrectionLevel.H);
        if (qrCode == null) {
            return null;
        }
        // With a 500-pixel code the logo is 100 pixels square and starts at (200, 200), so it
        // spans 200 to 300 on both axes.
        int logoSize = qrCode.getWidth() / 5;
        int left = (qrCode.getWidth() - logoSize) / 2;
        int top = (qrCode.getHeight() - logoSize) / 2;
        // Bitmap.createBitmap with a config returns a mutable bitmap, so the canvas draws into the
        // returned code in place.
        Canvas canvas = new Canvas(qrCode);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        return qrCode;
    }

    private static Bitmap encode(String content, ErrorCorrectionLevel level) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // A margin of one module keeps the quiet zone narrow; zxing still scales the matrix to
        // fill SIZE by SIZE.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) lands at y * width + x, which is the layout
                    // setPixels expects with stride width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
