package com.bralazo.color.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;

import java.util.List;

/**
 * Draws each palette colour's label on its regions of the bitmap colouring screen.
 */
public class NumberPainter {
    // text size in bitmap pixels at zoom 1; it shrinks as the zoom grows so the label keeps its
    // size on screen
    private static final float TEXT_SIZE = 40f;

    /**
     * Every region index not in filledIndexes gets its colour's label, centred on the region's
     * pixel (x = index % width, y = height - index / width, as FloodFillHelper reads it).
     */
    public static void drawNumbers(Bitmap bitmap, float scale, Paint paint, FunColorsBean funColors, List<Integer> filledIndexes) {
        if (funColors == null || funColors.getEntities() == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        paint.setTextSize(TEXT_SIZE / Math.max(scale, 1f));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float baselineOffset = -fontMetrics.top / 2 - fontMetrics.bottom / 2;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (FunColorBean color : funColors.getEntities()) {
            String text = String.valueOf(color.getPosition());
            for (Integer index : color.getIndexes()) {
                if (filledIndexes.contains(index)) {
                    continue;
                }
                int[] xy = NumberUtil.quotientRemainder(index, width);
                canvas.drawText(text, xy[0], Math.min(xy[1], height - 1) + baselineOffset, paint);
            }
        }
    }
}
