/*
 * Builds the fill picture and the number-label picture on a background thread, then passes both to
 * the activity on the main thread. The view matrix is read from the activity in onPreExecute,
 * before the background work starts, and is sent back with the result. The activity is held
 * weakly, so a destroyed or finishing activity gets nothing at either end.
 */
package com.bralazo.color.svg;

import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.text.TextPaint;

import com.bralazo.color.SvgActivity;
import com.bralazo.color.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 异步渲染svg
 */
public class RenderTask extends AsyncTask<Void,Void, Picture[]> {
    /**
     * A weak reference lets the activity be collected while rendering runs.
     */
    private WeakReference<SvgActivity> activityRef;
    private ArrayList<SvgPath> paths;
    private ArrayList<SvgPath> overlayPaths;
    private CopyOnWriteArrayList<SvgPath> highlightPaths;
    private BitmapShader shader;
    private ArrayList<String> hiddenKeys;
    private TextPaint textPaint;
    private boolean transparent;
    private boolean hideOverlay;

    /**
     * Stays null if the activity was already gone or finishing in onPreExecute.
     */
    private Matrix matrix;

    public RenderTask(SvgActivity activity, ArrayList<SvgPath> paths,ArrayList<SvgPath> overlays, CopyOnWriteArrayList<SvgPath> highlightPaths, BitmapShader shader, ArrayList<String> hiddenKeys, TextPaint textPaint,
                      boolean transparent,boolean hideOverlay) {
        activityRef = new WeakReference<>(activity);
        this.paths = paths;
        this.overlayPaths = overlays;
        this.highlightPaths = highlightPaths;
        this.shader = shader;
        this.hiddenKeys = hiddenKeys;
        this.textPaint = textPaint;

        this.transparent = transparent;
        this.hideOverlay = hideOverlay;
    }

    @Override
    protected Picture[] doInBackground(Void... voids) {
        long start = System.currentTimeMillis();
        // The transparent flag becomes the renderer's showErrorLayer, which turns filled paths
        // transparent.
        Picture picture = SvgRenderer.renderPaths(paths,overlayPaths, highlightPaths, shader, hiddenKeys,transparent,hideOverlay);
        long renderEnd = System.currentTimeMillis();
        LogUtil.error("SVG renderToPicture: " + (renderEnd - start) + " ms");

        Picture texts = SvgRenderer.renderTexts(paths, hiddenKeys, textPaint);
        LogUtil.error("SVG renderTextPicture: " + (System.currentTimeMillis() - renderEnd) + " ms");
        LogUtil.error("SVG Total time: " + (System.currentTimeMillis() - start) + " ms");
        // Callers read the fill picture at index 0 and the labels at index 1.
        return new Picture[]{picture,texts};
    }

    @Override
    protected void onPostExecute(Picture[] pictures) {
        super.onPostExecute(pictures);
        SvgActivity activity = activityRef.get();
        // Results are dropped when the activity is gone or finishing.
        if(activity!=null&&!activity.isFinishing()) {
            activity.onPicturesReady(pictures,matrix);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SvgActivity activity = activityRef.get();
        if(activity!=null&&!activity.isFinishing()) {
            matrix = activity.currentMatrix();

        }
    }
}
