/*
 * Shows a finished coloring picture inside a decorative frame and lets the user save it to the
 * gallery or share it. initView loads the artwork and hands it to showBitmap or loadSvg. Both of
 * these build shareBitmap through composeShareImage, which draws the frame, the picture and a
 * watermark at a size chosen from available memory. Save and share use that bitmap for still art.
 * For GIF art they instead download previewUrl into MediaStore, keeping the resulting Uri in
 * savedUri for reuse. Storage permission is requested only when MediaStoreCompat reports storage
 * that is not scoped.
 */
package com.bralazo.color;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidx.MediaStoreCompat;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.chuanmo.android.funcolor.R;
import com.github.log.LogLevel;
import com.bralazo.color.ads2.BannerAdHelper;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SVGImageView2;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.Md5Util;
import com.bralazo.color.util.AesUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView previewImage;
    private ImageView headerImage;
    private View closeButton;
    private View backButton;
    private View saveButton;
    private View instagramButton;
    private View moreButton;
    private FrameLayout adContainer;
    /**
     * Holds the decrypted SVG art; composeShareImage reads its rendered picture when no bitmap is
     * given.
     */
    private SVGImageView2 svgView;
    /**
     * View slid down by scanAnimator through its top margin; headerImage is shown only while it
     * moves.
     */
    private View scanLine;
    private ValueAnimator scanAnimator;
    /**
     * Framed image that is saved or shared for non-GIF art; it stays null until decoding or SVG
     * rendering finishes, and onDestroy recycles it.
     */
    private Bitmap shareBitmap;
    private Record record;
    private ItemInfo itemInfo;
    /**
     * Set from the result of a gallery insert; once true, saveToGallery only shows the saved
     * toast.
     */
    private boolean saved = false;
    private boolean isGif = false;
    private String previewUrl;

    /**
     * MediaStore Uri of the downloaded GIF, written by both download callbacks;
     * downloadGifAndShare shares it directly instead of downloading again.
     */
    Uri savedUri = null;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        // Without a network the screen closes at once, because GIF sharing and saving need to
        // download previewUrl.
        if (!HttpUtil.isNetworkAvailable(this)) {
            this.finish();
            ToastUtils.show(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        // The item arrives under the "data" extra that start() puts in the Intent; without it, or
        // without a stored Record for its Uuid, nothing can be shown.
        itemInfo = getIntent().getParcelableExtra("data");
        if (itemInfo == null) {
            this.finish();
            return;
        }
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (record == null) {
            LogUtil.info("ShareActivity", "record null");
            this.finish();
            return;
        }
        // The result only sets the visibility of instagramButton further down.
        boolean isInstalled = CommonUtils.isAppInstalled("com.instagram.android", this.getPackageManager());

        isGif = itemInfo.isGif();
        previewUrl = HttpUtil.buildUrl(itemInfo.Art_complete_preview_l);

        closeButton = findViewById(R.id.close);
        saveButton = findViewById(R.id.save);
        instagramButton = findViewById(R.id.ins);
        moreButton = findViewById(R.id.more);
        backButton = findViewById(R.id.back);
        adContainer = findViewById(R.id.ad_container);
        scanLine = findViewById(R.id.anim);
        headerImage = findViewById(R.id.header);

        closeButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        svgView = findViewById(R.id.svgView);
        // Returning false leaves every touch unconsumed, so the SVG view's own touch handling
        // still runs.
        svgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        previewImage = findViewById(com.google.android.material.R.id.image);
        instagramButton.setVisibility(isInstalled ? View.VISIBLE : View.GONE);

        // SVG art is read from <Uuid>.bin in the SVG directory, which is created first if it is
        // missing; a missing file only logs an error and leaves the preview empty.
        if ("svg".equals(itemInfo.Art_type)) {
            String svgDir = CommonUtils.getSvgDir(this);
            String svgFileName = itemInfo.Uuid + ".bin";
            File svgDirFile = new File(svgDir);
            if (!svgDirFile.exists()) {
                svgDirFile.mkdirs();
            }
            File svgFile = new File(svgDir, svgFileName);
            if (svgFile.exists()) {
                loadSvg(svgFile);
            } else {
                LogUtil.error("svg file is not exist");
            }
        } else {
            String uuid = itemInfo.Uuid;
            String imageDir = CommonUtils.getImageDir(this).getAbsolutePath();
            File binFile = CommonUtils.getBinFile(imageDir, uuid);
            File imageFile = CommonUtils.getImageFile(imageDir, uuid);

            boolean isTwin = "twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0;
            // A bitmap picture (EditActivity) has no image but the one it saved.
            boolean isBitmap = "bitmap".equals(itemInfo.Art_type);

            // Completed twin art with magic 0 and a completed bitmap picture are read unencrypted
            // from the record's own image path. Every other case prefers the encrypted image file
            // and falls back to the .bin file rendered as SVG.
            if (record.isCurrentComplete() && (isTwin || isBitmap)) {
                showBitmap(BitmapFactory.decodeFile(record.getImgPath()));
            } else {
                if (imageFile.exists()) {
                    try {
                        // The image file is AES-encrypted. If decryption or decoding throws, an
                        // event with the uuid, file MD5, size and message is logged, and the
                        // preview and shareBitmap stay unset.
                        byte[] imageData = AesUtil.decryptToBytes(FileUtil.readBytes(imageFile));
                        showBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
                    } catch (Exception e) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("uuid", itemInfo.Uuid);
                            json.put("md5", Md5Util.md5File(imageFile));
                            json.put("size", FileUtil.getFileSize(imageFile));
                            json.put("class", ShareActivity.class.getSimpleName());
                            json.put("msg", e.getMessage());
                        } catch (JSONException ignore) {
                        }
                        EventLogUtil.logEvent(LogLevel.ERROR, "dec_img_failed", json);
                    }
                } else if (binFile.exists()) {
                    loadSvg(binFile);
                } else {
                    LogUtil.error("svg file is not exist");
                }
            }
        }

        // The scan animation starts 200 ms later through scanLine's message queue, not
        // synchronously inside initView.
        scanLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanAnimation();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; non-VIP users then get the subscription screen,
        // tagged with the "share" source.
        super.onBackPressed();
        if (!ColorAppManager.getInstance().isVip()) {
            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("ringName", "share");
            startActivity(intent);
        }
    }

    private void shareUri(Uri saveImageUri, String pkg) {
        CommonUtils.shareFile(this, saveImageUri, pkg);
    }

    /**
     * Shares without a target package (empty string); shareInstagram follows the same flow with a
     * fixed app package. A GIF is downloaded or reused from savedUri, and a still image shares
     * shareBitmap. Before the bitmap is composed, the tap only logs.
     */
    private void shareMore() {
        if (MediaStoreCompat.isScopedStorage()) {
            if (isGif) {
                downloadGifAndShare(previewUrl, "");
            } else {
                if (shareBitmap != null) {
                    CommonUtils.shareBitmap(this, shareBitmap, "");
                } else {
                    LogUtil.debug("get picture fail ！");
                }
            }
        } else {
            // On storage that is not scoped, WRITE_EXTERNAL_STORAGE must be granted at runtime
            // first; denial shows a toast and shares nothing.
            AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(data -> {
                if (isGif) {
                    downloadGifAndShare(previewUrl, "");
                } else {
                    if (shareBitmap != null) {
                        CommonUtils.shareBitmap(ShareActivity.this, shareBitmap, "");
                    } else {
                        LogUtil.debug("get picture fail ！");
                    }
                }
            }).onDenied(data -> ToastUtils.show(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT)).start();
        }
    }

    /**
     * Same flow as shareMore, but every share is aimed at the fixed app package. A null
     * shareBitmap is skipped silently, without logging.
     */
    private void shareInstagram() {
        if (MediaStoreCompat.isScopedStorage()) {
            if (isGif) {
                downloadGifAndShare(previewUrl, "com.instagram.android");
            } else {
                if (shareBitmap != null) {
                    CommonUtils.shareBitmap(this, shareBitmap, "com.instagram.android");
                }
            }
        } else {
            AndPermission.with(this).runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(data -> {
                        if (isGif) {
                            downloadGifAndShare(previewUrl, "com.instagram.android");
                        } else {
                            if (shareBitmap != null) {
                                CommonUtils.shareBitmap(ShareActivity.this, shareBitmap, "com.instagram.android");
                            }
                        }
                    }).onDenied(data -> ToastUtils.show(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT)).start();
        }
    }

    /**
     * A second tap after a successful save only repeats the saved toast. For GIFs the toast is
     * shown right after downloadGif is queued, while saved is set later by the download callback.
     */
    private void saveToGallery() {
        if (saved) {
            ToastUtils.show(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
        } else {
            if (MediaStoreCompat.isScopedStorage()) {
                if (isGif) {
                    downloadGif(previewUrl);
                    ToastUtils.show(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                } else {
                    if (shareBitmap != null) {
                        // saved takes the boolean returned by saveBitmap, so a failed save leaves
                        // later taps free to try again.
                        saved = CommonUtils.saveBitmap(shareBitmap, this);
                    }
                }
            } else {
                AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(data -> {
                            if (isGif) {
                                downloadGif(previewUrl);
                                ToastUtils.show(getString(R.string.SavedMsg), Toast.LENGTH_SHORT);
                            } else {
                                if (shareBitmap != null) {
                                    saved = CommonUtils.saveBitmap(shareBitmap, ShareActivity.this);
                                }
                            }
                        }).onDenied(data -> ToastUtils.show(getString(R.string.exception_no_permission), Toast.LENGTH_SHORT)).start();
            }
        }
    }

    /**
     * previewImage shows the raw decoded bitmap, while shareBitmap gets the framed composition. An
     * exception or OutOfMemoryError during composing is logged as "dec_image_oom" and leaves
     * shareBitmap unchanged.
     */
    private void showBitmap(Bitmap bitmap) {
        previewImage.setVisibility(View.VISIBLE);
        try {
            previewImage.setImageBitmap(bitmap);
            shareBitmap = composeShareImage(bitmap);
        } catch (Exception | OutOfMemoryError e) {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", itemInfo.Uuid);
                json.put("class", ShareActivity.class.getSimpleName());
            } catch (JSONException ignore) {
            }
            EventLogUtil.logEvent(LogLevel.ERROR, "dec_image_oom", json);
        }
    }

    /**
     * The .bin file holds AES-encrypted SVG text. On a decryption failure svgData stays null, an
     * event with MD5 and size is logged, and nothing is rendered.
     */
    private void loadSvg(File svgFile) {
        byte[] encryptedBytes = FileUtil.readBytes(svgFile);
        String svgData = null;
        try {
            svgData = AesUtil.decryptToString(encryptedBytes);
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", itemInfo.Uuid);
                json.put("md5", Md5Util.md5File(svgFile));
                json.put("size", FileUtil.getFileSize(svgFile));
                json.put("class", ShareActivity.class.getSimpleName());
                json.put("msg", e.getMessage());
            } catch (JSONException ignore) {
            }
            EventLogUtil.logEvent(LogLevel.ERROR, "dec_svg_failed", json);
        }
        if (!TextUtils.isEmpty(svgData)) {
            try {
                SVG svg = SVG.getFromString(svgData);
                svgView.setTextRegions(null, false);
                svgView.setSVG(svg);
                svgView.setVisibility(View.VISIBLE);
                // shareBitmap can only be composed once the view has rendered the SVG, because
                // composeShareImage(null) draws svgView's picture.
                svgView.setRenderListener(new SVGImageView2.RenderListener() {
                    @Override
                    public void success() {
                        shareBitmap = composeShareImage(null);
                    }
                });
            } catch (SVGParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates the top margin from minus 292 dp up to 0 over 3000 ms, once, so scanLine slides
     * down into place.
     */
    private void startScanAnimation() {
        int height = ScreenUtil.dp2px(this, 292);
        // The animator is built once and reused; a call while it is still running returns without
        // restarting it.
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofInt(height, 0).setDuration(3000);
            scanAnimator.setRepeatCount(0);
            scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scanLine.getLayoutParams();
                    // The animated value counts down from height to 0, so the margin rises from
                    // -height to 0.
                    params.topMargin = -((Integer) animation.getAnimatedValue());
                    scanLine.setLayoutParams(params);
                }
            });

            scanAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    headerImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    headerImage.setVisibility(View.VISIBLE);
                }
            });
        }

        if (scanAnimator.isRunning()) {
            return;
        }
        scanAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // The close button goes through onBackPressed, which finishes and may open the
        // subscription screen. The back button uses openSubPage, which has the same subscription
        // check but calls finish directly.
        if (v == closeButton) {
            onBackPressed();
        } else {
            if (v == backButton) {
                openSubPage();
            } else if (v == saveButton) {
                // Each save or share tap marks an interstitial as ready in ColorAppManager before
                // the action runs.
                ColorAppManager.getInstance().setInterstitialReady(true);
                saveToGallery();
            } else if (v == instagramButton) {
                ColorAppManager.getInstance().setInterstitialReady(true);
                shareInstagram();
            } else if (v == moreButton) {
                ColorAppManager.getInstance().setInterstitialReady(true);
                shareMore();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理临时文件
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            FileUtil.clearTempFiles(this);
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase made on another screen hides the banner when the
        // user comes back.
        boolean isVip = ColorAppManager.getInstance().isVip();
        if (isVip || ColorAppManager.getInstance().isRemoveAds()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            BannerAdHelper.showAdaptiveBanner(this, adContainer);
        }
    }

    /**
     * Multiplies all four edges by factor in place; a factor of exactly 1 leaves the rect
     * untouched.
     */
    private void scaleRect(RectF rect, float factor) {
        if (factor != 1.0f) {
            rect.set(rect.left * factor, rect.top * factor, rect.right * factor, rect.bottom * factor);
        }
    }

    /**
     * Builds a new client per call with a 20 s connect and 120 s read timeout. The request runs
     * asynchronously, and its callbacks run off the main thread.
     */
    private void downloadGif(String gifUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(gifUrl);
        Call call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ShareActivity", e.toString());
                // A failed request is only logged; saved and savedUri keep their values.
                Log.d("ShareActivity", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    InputStream is = null;
                    try {
                        is = response.body().byteStream();
                        // The file goes under Pictures/<app name> with a millisecond timestamp in
                        // its name, so repeated downloads do not clash.
                        String path = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                        String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                        savedUri = MediaStoreCompat.insertImage(getContentResolver(), is, path, fileName, 0, 0, 0);
                        // saved becomes true only when MediaStore returned a Uri; an exception
                        // leaves both fields as they were.
                        saved = savedUri != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The response stream is closed in every case, and a failure to close is
                        // only logged as a notice.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                LogUtil.logNotice("ShareActivity", e.toString());
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Downloads the GIF at most once per successful insert. With savedUri already set, from an
     * earlier save or share, the existing Uri is shared at once.
     */
    private void downloadGifAndShare(String gifUrl, String packageName) {
        if (savedUri != null) {
            // 已经下载过gif图 则直接分享
            shareUri(savedUri, packageName);
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(gifUrl);
            Call call = client.newCall(requestBuilder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ShareActivity", e.toString());
                    Log.d("ShareActivity", "下载失败 ");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() != null) {
                        InputStream is = null;
                        try {
                            is = response.body().byteStream();

                            String path = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                            String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                            savedUri = MediaStoreCompat.insertImage(getContentResolver(), is, path, fileName, 0, 0, 0);
                            saved = savedUri != null;
                            // Sharing happens only after a Uri was obtained; a failed insert ends
                            // silently apart from the stack trace.
                            if (saved) {
                                shareUri(savedUri, packageName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    LogUtil.logNotice("ShareActivity", e.toString());
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Lays out a 230×275 frame in base units: the picture sits in a 204-unit square at (13,15) and
     * the watermark strip at (37,233)-(192,255). Everything is scaled so the picture square
     * becomes previewResolution pixels wide. With a null picture, svgView's rendered SVG is drawn
     * instead of a bitmap.
     */
    private Bitmap composeShareImage(Bitmap picture) {
        RectF pictureRect = new RectF(13, 15, 217, 219);
        RectF watermarkRect = new RectF(37, 233, 192, 255);
        // Maximum heap in MiB. Below 512 the preview drops to 512 px; otherwise a screen width of
        // at least 640 raises it to 2048, and other cases keep 1024.
        long vmThreshold = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        LogUtil.info("AppUtil虚拟机内存限制", Long.toString(vmThreshold));
        // 预览图分辨率
        int previewResolution = 1024;
        if (vmThreshold < 512) {
            previewResolution = 512;
        } else if (ScreenUtil.getScreenWidth(this) >= 640) {
            previewResolution = 2048;
        }

        // Example for 1024: factor = 1024 / 204 ≈ 5.02, giving a 1154×1380 canvas with the picture
        // rect at about 65.3-1089.3. For 512 the canvas is 577×690.
        float factor = previewResolution * 1.0f / pictureRect.width();
        int canvasWidth = (int) (230 * factor);
        int canvasHeight = (int) (275 * factor);
        scaleRect(pictureRect, factor);
        scaleRect(watermarkRect, factor);
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_frame_draw);
        // The frame background is stretched over the whole canvas before the art, so the art and
        // watermark are drawn on top of it.
        canvas.drawBitmap(background, null, new Rect(0, 0, canvasWidth, canvasHeight), null);
        if (picture == null) {
            canvas.drawPicture(svgView.getSvgPicture(), pictureRect);
        } else {
            canvas.drawBitmap(picture, null, pictureRect, null);
        }

        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.shuiyin);
        canvas.drawBitmap(watermark, null, watermarkRect, null);
        return bitmap;
    }

    /**
     * Unlike onBackPressed, this opens the subscription screen before finishing this activity.
     */
    private void openSubPage() {
        if (!ColorAppManager.getInstance().isVip()) {
            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("ringName", "share");
            startActivity(intent);
        }
        finish();
    }

    /**
     * Passes the item under the "data" key that initView reads back; the caller must be an
     * Activity.
     */
    public static void start(Activity context, ItemInfo itemInfo) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("data", itemInfo);
        context.startActivity(intent);
    }

}
