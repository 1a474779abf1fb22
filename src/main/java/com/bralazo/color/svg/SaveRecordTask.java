package com.bralazo.color.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.AsyncTask;

import com.bralazo.color.SvgActivity;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Saves an SVG picture's record: renders the picture as it is coloured now (background first,
 * then the paths as RenderTask draws them, without highlights) to a PNG named after the record's
 * uuid, sets it as the record's imgPath and stores the record. A final save shows the loading
 * animation while it runs and then ends the activity through finishAfterShare.
 */
public class SaveRecordTask extends AsyncTask<Record, Void, Boolean> {
    private WeakReference<SvgActivity> activityRef;
    private ArrayList<SvgPath> paths;
    private ArrayList<SvgPath> overlayPaths;
    private BitmapShader shader;
    private ArrayList<String> filledKeys;
    private boolean transparent;
    private boolean hideOverlay;
    private Object bgPicture;
    private boolean finalSave;
    private File saveDir;

    /**
     * The lists are held by reference, as in RenderTask. bgPicture is a Picture, a Bitmap or null.
     */
    public SaveRecordTask(SvgActivity activity, ArrayList<SvgPath> paths, ArrayList<SvgPath> overlays, BitmapShader shader,
                          ArrayList<String> filledKeys, boolean transparent, boolean hideOverlay, Object bgPicture, boolean finalSave) {
        activityRef = new WeakReference<>(activity);
        this.paths = paths;
        this.overlayPaths = overlays;
        this.shader = shader;
        this.filledKeys = filledKeys;
        this.transparent = transparent;
        this.hideOverlay = hideOverlay;
        this.bgPicture = bgPicture;
        this.finalSave = finalSave;
        this.saveDir = new File(activity.getFilesDir(), "records");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SvgActivity activity = activityRef.get();
        if (finalSave && activity != null && !activity.isFinishing()) {
            activity.showLoadingAnim();
        }
    }

    @Override
    protected Boolean doInBackground(Record... records) {
        Record record = records[0];
        Picture picture = SvgRenderer.renderPaths(paths, overlayPaths, null, shader, filledKeys, transparent, hideOverlay);
        Bitmap bitmap = Bitmap.createBitmap(SvgRenderer.canvasWidth, SvgRenderer.canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (bgPicture instanceof Picture) {
            ((Picture) bgPicture).draw(canvas);
        } else if (bgPicture instanceof Bitmap) {
            canvas.drawBitmap((Bitmap) bgPicture, 0, 0, null);
        }
        picture.draw(canvas);

        boolean saved = false;
        saveDir.mkdirs();
        File file = new File(saveDir, record.getUuid() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.error("SVG 保存失败: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        bitmap.recycle();
        if (saved) {
            record.setImgPath(file.getAbsolutePath());
        }
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
        return saved;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        super.onPostExecute(saved);
        SvgActivity activity = activityRef.get();
        if (finalSave && activity != null) {
            activity.hideLoading();
            activity.finishAfterShare();
        }
    }
}
