/*
 * A PhotoView that shows an SVG document as a PictureDrawable and, once the user zooms past 1.8x,
 * draws region index labels on top so the numbers scale with the image. Documents come from layout
 * attributes, a resource, a content URI, an asset, a raw string or a ready SVG object. Parsing
 * from files runs in AsyncTasks whose results reach renderSvg on the UI thread, while setSVG
 * renders and records labels in drawTextAsync off the UI thread. Both routes save PhotoView's
 * supplementary matrix before replacing the drawable and restore it afterwards, so the user's zoom
 * and pan survive. Labels come from the regions list, skipping any region whose key is in
 * drawColorIds.
 */
package com.bralazo.color.svg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caverock.androidsvg.SVGParseException;
import com.github.chrisbanes.photoview.PhotoView;
import com.bralazo.color.R;
import com.bralazo.color.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SVGImageView2 extends PhotoView {
    /**
     * The current parsed document; null until a load succeeds, and set back to null by a failed
     * asynchronous load, in which case renderSvg returns without touching the picture already
     * shown.
     */
    private com.caverock.androidsvg.SVG svg = null;
    private Picture svgPicture;
    /**
     * The recorded label picture drawn in onDraw above the SVG. It is null after drawTextAsync
     * runs with drawText false, and then no labels appear.
     */
    private Picture cachedPicture;
    private Paint textPaint;
    private com.caverock.androidsvg.RenderOptions renderOptions;
    private boolean drawText;
    private List<SvgPath> regions = new ArrayList<>();
    /**
     * Keys whose labels are left out. The list is held by reference, so later changes by the
     * caller affect the next recording.
     */
    private List<String> drawColorIds ;
    private RenderListener renderListener;
    private Paint backgroundPaint;

    /**
     * Notified from drawTextAsync's onPostExecute once the new picture and labels are installed;
     * renderSvg never calls it.
     */
    public interface RenderListener {
        void success();
    }

    public SVGImageView2(Context context) {
        super(context);
        renderOptions = new com.caverock.androidsvg.RenderOptions();
        // Every render uses this 2048 by 2048 viewport, whatever size the document declares.
        renderOptions.viewPort(0, 0, 2048, 2048);

        textPaint = new Paint();
        drawText = false;
        drawColorIds  = new ArrayList<>();
    }

    public SVGImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderOptions = new com.caverock.androidsvg.RenderOptions();
        renderOptions.viewPort(0, 0, 2048, 2048);
        textPaint = new Paint();
        drawText = false;
        drawColorIds  = new ArrayList<>();


        applyAttributes(attrs, 0);
    }

    public SVGImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        renderOptions = new com.caverock.androidsvg.RenderOptions();
        renderOptions.viewPort(0, 0, 2048, 2048);
        textPaint = new Paint();
        drawText = false;
        drawColorIds  = new ArrayList<>();


        applyAttributes(attrs, defStyle);
    }

    // 解析在布局文件中指定的属性
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // In the layout editor preview no attributes are read and nothing loads.
        if (isInEditMode()) {
            return;
        }

        // The TypedArray is recycled in the finally block, which also covers the early returns
        // below.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.SVGImageView,
                defStyle,
                0);

        try {
            String css = a.getString(R.styleable.SVGImageView_css);
            if (css != null) {
                renderOptions.css(css);
            }
            // A resource reference takes precedence. Otherwise the string value is tried as a URI,
            // then as an asset path, and finally parsed as SVG markup itself, stopping at the
            // first source that opens.
            int resourceId = a.getResourceId(R.styleable.SVGImageView_svg, -1);
            if (resourceId != -1) {
                setImageResource(resourceId);
            }
            else {
                String svgPath = a.getString(R.styleable.SVGImageView_svg);
                if (svgPath == null) {
                    return;
                }
                // loadFromUri and loadFromAssets report true as soon as a stream opens. A parse
                // failure happens later in StreamLoadTask and does not fall through to the next
                // option.
                if (loadFromUri(Uri.parse(svgPath))) {
                    return;
                }
                if (loadFromAssets(svgPath)) {
                    return;
                }
                setFromString(svgPath);
            }
        }
        finally {
            a.recycle();
        }
    }

   @Override
    protected void onDraw(Canvas canvas) {
        // The draw time is logged at debug level on every frame.
        long t = System.currentTimeMillis();

       if (backgroundPaint != null) {
           // getDisplayRect gives the drawable's bounds under the current matrix, so the backdrop
           // covers exactly the visible image area and follows pan and zoom.
           RectF rectF = getDisplayRect();
           if (rectF != null) {
               canvas.drawRect(rectF, backgroundPaint);
           }
       }

       super.onDraw(canvas);

       // Labels appear only above 1.8x zoom. The image matrix is concatenated so that labels,
       // recorded in document coordinates, line up with the SVG.
       if (getScale() > 1.8f) {

           Matrix matrix = getImageMatrix();
           if (matrix != null) {
               canvas.concat(matrix);
           }

           if (cachedPicture != null) {
               cachedPicture.draw(canvas);
           }
       }

       Log.d("SvgImageView", "SVG 绘制耗时: " + (System.currentTimeMillis() - t) + " ms");
    }

    public Picture getSvgPicture() {
        return svgPicture;
    }

    /**
     * The regions and the black, non-antialiased fill paint are updated only when drawText is
     * true; with false the previous regions remain. Nothing is re-recorded here, so the labels
     * reflect these values at the next render.
     */
    public void setTextRegions( List<SvgPath> regions, boolean drawText) {
        this.drawText = drawText;
        if (drawText) {
            this.regions = regions;
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            textPaint.setAntiAlias(false);
        }

    }
    public void setDrawColorIds(List<String> drawColorIds) {
        this.drawColorIds = drawColorIds;
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }

    @Override
    public void setImageResource(int resourceId) {
        // Parses the resource as SVG in a background task instead of calling the superclass.
        new ResourceLoadTask(getContext(), resourceId).execute();
    }

    @Override
    public void setImageURI(Uri uri) {
        // A file that cannot be opened is only logged; the current picture stays.
        if (!loadFromUri(uri)) {
            Log.e("SVGImageView2", "File not found: " + uri);
        }
    }

    public void setImageAsset(String assetPath) {
        if (!loadFromAssets(assetPath)) {
            Log.e("SVGImageView2", "File not found: " + assetPath);
        }
    }

    public void setSVG(com.caverock.androidsvg.SVG svg) {
        // Null is logged and ignored. setRenderListener must be called first, because
        // drawTextAsync calls the listener without a null check.
        if (svg == null) {
            LogUtil.error("setSVG svg is null");
            return;
        }

        this.svg = svg;
        drawTextAsync();
    }

    public void setCSS(String css) {
        // Re-renders at once with the new stylesheet; renderSvg does nothing until a document is
        // loaded.
        renderOptions.css(css);
        renderSvg();
    }

    private void setFromString(String svgString) {
        try {
            // Parsing and rendering here both happen on the calling thread.
            this.svg = com.caverock.androidsvg.SVG.getFromString(svgString);
            renderSvg();
        }
        catch (SVGParseException e) {
            Log.e("SVGImageView2", "Could not find SVG at: " + svgString);
        }
    }

    private boolean loadFromAssets(String assetPath) {
        try {
            InputStream inputStream = getContext().getAssets().open(assetPath);
            // StreamLoadTask takes over the stream and closes it.
            new StreamLoadTask().execute(inputStream);
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    private boolean loadFromUri(Uri uri) {
        try {
            InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
            new StreamLoadTask().execute(inputStream);
            return true;
        }
        catch (FileNotFoundException e) {
            return false;
        }
    }


    @SuppressLint("StaticFieldLeak")
    private void drawTextAsync() {
        // Runs on the serial executor, so overlapping calls take turns with the shared picture and
        // paint.
        new AsyncTask<Void, Void, Picture>() {
            private Matrix savedMatrix;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Captured on the UI thread before the background work starts, so it holds the
                // zoom and pan in effect at the moment of the call.
                savedMatrix = new Matrix();
                getAttacher().getSuppMatrix(savedMatrix);
            }

            @Override
            protected Picture doInBackground(Void... params) {
                // svgPicture is assigned on the worker thread; the drawable is built from it later
                // in onPostExecute.
                svgPicture = svg.renderToPicture(renderOptions);
                if (!drawText) {
                    return null;
                }

                Picture pic = new Picture();
                RectF bounds = svg.getDocumentViewBox();
                Canvas canvas = pic.beginRecording((int) bounds.width(), (int) bounds.height());
                for (int i = 0; i < regions.size(); i++) {
                    SvgPath p = regions.get(i);
                    if (drawColorIds.contains(p.getKey())) {
                        continue;
                    }
                    // Label size is 60% of the smaller of getSize and getHeight, capped at 128. A
                    // 50 by 200 region gets 30, and a 300 by 400 region gets 128 instead of 180.
                    final float regionWidth = p.getSize();
                    final float regionHeight = p.getHeight();
                    final float centerX = p.getCenterX();
                    final float centerY = p.getCenterY();

                    float pathDimension = Math.min(regionWidth, regionHeight);
                    String indexText = String.valueOf(regions.get(i).getIndex());
                    textPaint.setTextSize(Math.min(pathDimension * 0.6f, 128.f));
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    // Using centerY - (top + bottom) / 2 as the baseline centres the glyph box on
                    // the region centre. With top -30 and bottom 8 the baseline lands at centerY +
                    // 11.
                    canvas.drawText(indexText, centerX,
                            (int) (centerY - fontMetrics.top / 2 - fontMetrics.bottom / 2),
                            textPaint);
                }
                pic.endRecording();
                return pic;
            }

            @Override
            protected void onPostExecute(Picture pic) {
                super.onPostExecute(pic);
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // use a software layer on API 22 and below
                    enableSoftwareLayer();
                }
                // PhotoView resets its zoom when the drawable changes, so the matrix saved in
                // onPreExecute is reapplied straight after.
                setImageDrawable(new PictureDrawable(svgPicture));
                getAttacher().setSuppMatrix(savedMatrix);

                cachedPicture = pic;
                renderListener.success();
            }

        }.execute();
    }

    /**
     * The synchronous counterpart of drawTextAsync, used by the file, resource, string and CSS
     * paths. It renders, installs the drawable, records labels and restores the saved zoom, all on
     * the calling thread and without notifying renderListener.
     */
    private void renderSvg() {
        if (svg == null) {
            return;
        }

        long t = System.currentTimeMillis();

        Matrix savedMatrix = new Matrix();
        getAttacher().getSuppMatrix(savedMatrix);

        svgPicture = svg.renderToPicture(renderOptions);

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            // use a software layer on API 22 and below
            enableSoftwareLayer();
        }

        setImageDrawable(new PictureDrawable(svgPicture));

        // Labels are recorded here whatever the drawText flag says; onDraw shows them only above
        // 1.8x zoom.
        recordTextPicture();

        getAttacher().setSuppMatrix(savedMatrix);

        LogUtil.info("SvgImageView",  "SVG 渲染耗时总耗时: " + (System.currentTimeMillis() - t) + " ms");
    }

    private void recordTextPicture() {
        cachedPicture = new Picture();
        // The recording size is taken from the document's viewBox, matching the document
        // coordinates in which labels are placed.
        RectF bounds = svg.getDocumentViewBox();
        Canvas canvas = cachedPicture.beginRecording((int) bounds.width(), (int) bounds.height());
        drawTextLabels(canvas);
        cachedPicture.endRecording();
    }

    /**
     * Uses the same skip, sizing and baseline rules as the loop in drawTextAsync; a change to one
     * should be mirrored in the other.
     */
    private void drawTextLabels(Canvas canvas) {
        for (int i = 0; i < regions.size(); i++) {
            SvgPath p = regions.get(i);
            if (drawColorIds.contains(p.getKey())) {
                continue;
            }
            final float regionWidth = p.getSize();
            final float regionHeight = p.getHeight();
            final float centerX = p.getCenterX();
            final float centerY = p.getCenterY();

            float pathDimension = Math.min(regionWidth, regionHeight);
            String indexText = String.valueOf(regions.get(i).getIndex());
            textPaint.setTextSize(Math.min(pathDimension * 0.6f, 128.f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            canvas.drawText(indexText, centerX,
                    (int) (centerY - fontMetrics.top / 2 - fontMetrics.bottom / 2),
                    textPaint);
        }
    }

    private void enableSoftwareLayer() {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.w("SVGImageView2", "Unexpected failure calling setLayerType", e);
        }
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    private class StreamLoadTask extends AsyncTask<InputStream, Integer, com.caverock.androidsvg.SVG> {

        @Override
        protected com.caverock.androidsvg.SVG doInBackground(InputStream... inputStreams) {
            try {
                // The stream is closed in finally whether or not parsing succeeds, and any close
                // error is ignored.
                return com.caverock.androidsvg.SVG.getFromInputStream(inputStreams[0]);
            }
            catch (SVGParseException e) {
                Log.e("SVGImageView2", "Parse error loading URI: " + e.getMessage());
                return null;
            }
            finally {
                try {
                    inputStreams[0].close();
                }
                catch (IOException e) { }
            }
        }

        @Override
        protected void onPostExecute(com.caverock.androidsvg.SVG result) {
            // A null result from a parse error clears svg, so renderSvg returns early and the old
            // picture stays on screen.
            svg = result;
            renderSvg();
        }
    }

    private class ResourceLoadTask extends AsyncTask<Integer, Integer, com.caverock.androidsvg.SVG> {
        private Context context;
        private int resourceId;

        ResourceLoadTask(Context context, int resourceId) {
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        protected com.caverock.androidsvg.SVG doInBackground(Integer... integers) {
            try {
                return com.caverock.androidsvg.SVG.getFromResource(context, resourceId);
            }
            catch (SVGParseException e) {
                Log.e("SVGImageView2", String.format("Error loading resource 0x%x: %s", resourceId, e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(com.caverock.androidsvg.SVG svg) {
            // As with StreamLoadTask, a failed parse leaves svg null and the displayed picture
            // unchanged.
            SVGImageView2.this.svg = svg;
            renderSvg();
        }
    }
}
