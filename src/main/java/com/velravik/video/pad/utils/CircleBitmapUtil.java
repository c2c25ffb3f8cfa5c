/*
 * Crops a bitmap to a circle. It draws an opaque circle on a transparent square, then draws the
 * source with SRC_IN, which keeps source pixels only inside the circle.
 */
package com.velravik.video.pad.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 剪角圆图形工具
 *
 */
public class CircleBitmapUtil {

    /**
     * A radius of 100 gives a 200 by 200 result.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        return createCircleBitmap(bitmap, 100);
    }

    /**
     * 使用Canvas剪成圆形
     *
     * @param bitmap 原bitmap
     * @param cornerBorder 圆的半径
     * @return 圆形bitmap
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int cornerBorder) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 创建一个Bitmap，颜色默认是透明的
        Bitmap tarmap = Bitmap.createBitmap(cornerBorder * 2, cornerBorder * 2,
              Bitmap.Config.ARGB_8888);
        // 使用刚创建的Bitmap创建一个Canvas
        Canvas canvas = new Canvas(tarmap);
        // The circle is centred at (r, r) with radius r, so it touches all four edges of the 2r
        // square.
        canvas.drawCircle(cornerBorder, cornerBorder, cornerBorder, paint);
        // 设置Xfermode的Mode,
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 设置原始矩形的宽高信息
        Rect rectTar = new Rect(0, 0, cornerBorder * 2, cornerBorder * 2);
        // 绘制图像
        canvas.drawBitmap(bitmap, null, rectTar, paint);
        // A null source rectangle stretches the whole source into the square, so a non-square
        // input is distorted, not centre-cropped.
        return tarmap;
    }
}
