/*
 * Records SVG paths into Picture objects the size of the shared canvas fields: one for fills and
 * one for number labels. Paths whose keys are in the hidden list are filled with their group
 * color, or transparent when showErrorLayer is set. Other paths are drawn white, using the bitmap
 * shader when highlighted, and they get a centered number label. Overlay paths are drawn last, on
 * top of every path.
 */
package com.bralazo.color.svg;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * svg渲染
 */
public class SvgRenderer {
    /**
     * Both pictures are recorded at this size; it is static and shared by all callers.
     */
    public static int canvasWidth = 2048;
    public static int canvasHeight = 2048;

    public static Picture renderTexts(ArrayList<SvgPath> paths, ArrayList<String> hiddenGroups, TextPaint paint) {
        long s1 = System.currentTimeMillis();
        long testTime = 0;
        Picture textPicture = new Picture();
        Canvas c = textPicture.beginRecording(canvasWidth, canvasHeight);
            for (int i = 0; i < paths.size(); i++) {
                SvgPath p = paths.get(i);
                // Labels are drawn only for paths whose keys are not in the hidden list.
                if (!hiddenGroups.contains(p.getKey())) {
                    float size = p.getSize();
                    float height = p.getHeight();
                    float cx = p.getCenterX();
                    float cy = p.getCenterY();
                    float min = Math.min(size,height);
                    String text = String.valueOf(p.getIndex());
                    // The text size is 60% of the box's smaller side, capped at 128. For example,
                    // a 100 by 50 box gives 30, and 400 by 300 gives 128.
                    paint.setTextSize(Math.min(min*0.6f,128));
                    paint.setTextAlign(Paint.Align.CENTER);
                    long t1 = System.nanoTime();
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // Shifts the baseline so the glyphs center on cy. With top -40, bottom 10 and
                    // cy 100, this gives 100 + 20 - 5 = 115.
                    int baseline = (int) (cy - fontMetrics.top/2 - fontMetrics.bottom/2);

                    long t2 = System.nanoTime();
                    testTime+= t2-t1;
                    c.drawText(text, cx, baseline, paint);
                }
            }
        textPicture.endRecording();
        long s2 = System.currentTimeMillis();
        Log.d("SvgPathRender","Svg texts draw spent: "+(s2-s1)+" ms");
        Log.d("SvgPathRender","Svg texts measure spent: "+testTime/1000000+" ms");
        return textPicture;
    }

    public static Picture renderPaths(ArrayList<SvgPath> paths,ArrayList<SvgPath> overlayPaths, CopyOnWriteArrayList<SvgPath> highlights,
                                      BitmapShader bitmapShader, ArrayList<String> hiddenGroups,boolean showErrorLayer, boolean hideOverlay) {
        long s1 = System.currentTimeMillis();
        Picture picture = new Picture();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A single paint is reused for every path, so color and shader are set again before each
        // draw.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Canvas c = picture.beginRecording(canvasWidth, canvasHeight);
            for(int i=0;i<paths.size();i++) {
                SvgPath p = paths.get(i);
                Path path = p.getPath();
                // The hidden list here holds the keys that get their real group color, parsed from
                // the decimal string.
                if (hiddenGroups.contains(p.getKey())) {
                    int color = Integer.parseInt(p.getGroup());
                    if(showErrorLayer){
                        color = Color.TRANSPARENT;
                    }
                    paint.setColor(color);
                    paint.setShader(null);
                    c.drawPath(path, paint);
                } else {
                    // The lookup uses SvgPath.equals, which compares keys ignoring case.
                    boolean highlight = highlights != null && highlights.contains(p);
                    paint.setColor(Color.WHITE);
                    paint.setShader(highlight ? bitmapShader : null);
                    c.drawPath(path, paint);
                }
            }
        // Overlays come after all paths so they sit on top; hideOverlay makes them transparent.
        for(SvgPath p:overlayPaths){
            int color = hideOverlay ? Color.TRANSPARENT: Integer.parseInt(p.getGroup());
            paint.setColor(color);
            paint.setShader(null);
            c.drawPath(p.getPath(), paint);
        }
        picture.endRecording();
        long s2 = System.currentTimeMillis();
        Log.d("SvgPathRender","Svg paths draw spent: "+(s2-s1)+" ms");
        return picture;
    }
}
