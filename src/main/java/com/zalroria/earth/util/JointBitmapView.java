/*
 * Builds a screen-sized black bitmap and draws the earth image on it, scaled by size, rotated by
 * xuanzhuan degrees and shifted by the shangxia and zuoyou offsets around the center.
 */
package com.zalroria.earth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

/**
 * 工具类，用Canvas将缩放、旋转后的地球图像绘制到屏幕大小的黑色Bitmap上
 */

public class JointBitmapView {

    private static final String TAG = "JointBitmapView";

    public static Bitmap getEarth(Context context, Bitmap bmp, Integer size, Integer shangxia, Integer zuoyou, Integer xuanzhuan) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        if (Build.VERSION.SDK_INT > 11)
            bmp.setHasAlpha(true);
        System.out.println("上下左右" + size + "   " + shangxia + "   " + zuoyou);
        Log.d(TAG, "onCreate: 屏幕宽" + width + "屏幕高" + height);
        Bitmap dstbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dstbmp.eraseColor(Color.parseColor("#000000"));
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        // Both sides become min(width, height) * size * 0.005, and any result of 0 or less becomes
        // 1. For example, a 1080x1920 screen with size 150 gives 810 px.
        bmp = Bitmap.createScaledBitmap(bmp, (int) ((width < height ? width : height) * size * 0.005 > 0.0 ? (width < height ? width : height) * size * 0.005 : 1.0), (int) ((width < height ? width : height) * size * 0.005 > 0.0 ? (width < height ? width : height) * size * 0.005 : 1.0), true);
        Matrix matrix = new Matrix();
        matrix.reset();// 重置matrix,确保上一次的操作无效
        matrix.setRotate(xuanzhuan);
        // Rotation by angles other than multiples of 90 enlarges the bounding box, so bw and bh
        // are read again below.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        bw = bmp.getWidth();
        bh = bmp.getHeight();
        Log.d(TAG, "onCreate压缩后: 图片宽" + bw + "图片高" + bh);

        Canvas cv = new Canvas(dstbmp);
        // width / 200 is integer division, so a 1080 px screen moves 5 px per unit. With zuoyou
        // 120 the 810 px image moves 100 px right, from x 135 to 235. Values below 100 move it
        // left or up.
        cv.drawBitmap(bmp, (width - bw) / 2 + (width / 200 * (zuoyou - 100)), (height - bh) / 2 + (height / 200 * (shangxia - 100)), null);
        return dstbmp;
    }
}
