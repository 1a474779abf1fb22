/*
 * Runs the colour-by-number screen for one picture. It checks the network, restores saved progress
 * from the record store, reads the picture's colours and regions from the downloaded data, then
 * loads the cover image (from cache or the network) into two pixel arrays. Choosing a palette
 * colour rebuilds the shown bitmap from originalPixels. A tap finds a nearby unfilled region of
 * that colour and animates its fill into currentPixels, and only then records it in filledIndexes.
 * Hints, the bucket and rewarded or interstitial ads trade counts kept in preferences, and onPause
 * writes pending fills into originalPixels before saving progress and an image.
 */
package com.bralazo.color;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chuanmo.android.funcolor.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.bralazo.color.ad.BubbleTimer;
import com.bralazo.color.adapter.ColorAdapter;
import com.bralazo.color.ads.AdEvent;
import com.bralazo.color.ads.AdEventSink;
import com.bralazo.color.ads.AdRecordStore;
import com.bralazo.color.ads.applovin.InterstitialAdStore;
import com.bralazo.color.ads.applovin.RewardedAdStore;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.ColorBean;
import com.bralazo.color.bean.FunColorBean;
import com.bralazo.color.bean.FunColorsBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.FloodFillHelper;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.NumberPainter;
import com.bralazo.color.util.NumberUtil;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.RegionFiller;
import com.bralazo.color.util.SoundManager;
import com.bralazo.color.util.ToastUtils;
import com.bralazo.color.view.BubbleTipView;
import com.bralazo.color.view.BucketImageView;
import com.bralazo.color.view.BaseAnimatorListener;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The anonymous AsyncTasks below hold a reference to the activity, and this lint check is silenced
 * for them. The bucket fill and cover download results check isFinishing before touching the
 * screen.
 */
@SuppressLint("StaticFieldLeak")
public class EditActivity extends BaseActivity
        implements View.OnClickListener, BubbleTimer.BubbleListener {
    // ================= Bitmap =================

    private Bitmap colorBitmap;        // 组合最终用于显示
    /**
     * Drawn over colorBitmap as the last step of every redraw, so the cover's own pixels sit above
     * the fills and numbers. It stays null if the copy ran out of memory, and redraws then skip
     * it.
     */
    private Bitmap overlayBitmap;      // 遮罩层（固定 Bitmap）

    // ================= Pixels =================

    private int[] originalPixels;      // 原始像素
    /**
     * restorePixels resets this from originalPixels. Tap animations and bucket fills write into
     * it, and every redraw copies it whole into colorBitmap.
     */
    private int[] currentPixels;       // 当前像素（会变化）
    /**
     * Together with bitmapHeight, turns PhotoView's tap fractions into pixel coordinates; both are
     * set in initPixels.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    // ================= Tool =================

    private FloodFillHelper floodFill;
    private Paint paint;               // 绘制数字用的画笔
    private FunColorsBean funColors;
    /**
     * Region ids of the selected colour, replaced by selectColor. Until the first selection it is
     * empty, so the bucket and autoClick find nothing to do.
     */
    private List<Integer> targetIndexes = new ArrayList<>();

    // ================= State =================

    private Record record;

    /**
     * Adapter position of the selected colour; while it is -1, notifyAdapterItem does nothing.
     */
    private int selectedIndex = -1;
    /**
     * Integer.MIN_VALUE means no colour has been chosen yet: taps are ignored and flushFill writes
     * nothing.
     */
    private int fillColor = Integer.MIN_VALUE;

    /**
     * Region ids filled so far, seeded from the saved progress. The adapter and NumberPainter read
     * this same list, saveRecord stores it, and the picture counts as finished when its size
     * equals totalCount.
     */
    private ArrayList<Integer> filledIndexes = new ArrayList<>();
    /**
     * Regions already painted in currentPixels but not yet in originalPixels. flushFill writes
     * them with the colour they were filled in, so it must run before fillColor changes.
     */
    private ArrayList<Integer> newlyFilled = new ArrayList<>();

    /**
     * When true, onResume resets currentPixels and rebuilds the picture.
     */
    private boolean animating = false;
    /**
     * Number of tap fill animations still running; the adapter is told it is drawing while this is
     * non-zero.
     */
    private int animatingCount = 0;

    /**
     * Volatile and set while a rescale redraw is running, so a second one is not started on top of
     * it.
     */
    private volatile boolean scaling = false;
    /**
     * lastScale and lastScaleTime debounce updateScaledBitmap: the scale it last drew for, and
     * when that drawing ended.
     */
    private float lastScale = 0f;
    private long lastScaleTime = 0L;

    // ================= UI =================

    private View backButton;
    private View tipView;
    private View videoTipView;
    private View tipNumberView;
    private View vipTipView;

    private TextView tipNumberText;
    private TextView bucketText;
    private BubbleTipView bubbleTip;
    private BucketImageView bucketView;

    private PhotoView photoView;
    private ImageView loadingView;
    private ImageView zoomInView;

    private RecyclerView recyclerView;
    private ColorAdapter adapter;

    private RelativeLayout loadLayout;
    private RelativeLayout gameLayout;
    private FrameLayout rootLayout;
    private FrameLayout adContainer;

    // ================= Other =================

    private ItemInfo itemInfo;
    /**
     * Its callbacks call showBubbleReward; the timer is restarted after each fill and whenever the
     * hint bubble hides.
     */
    private BubbleTimer adBubbleManager;
    private AlertDialog tipDialog;

    /**
     * Number of regions over all colours, summed once in initPalette; checkCompleted compares
     * filledIndexes against it.
     */
    private int totalCount;
    /**
     * Set just before a rewarded ad is shown, so the reward listener knows what to grant: 1 one
     * hint, 2 two hints, 3 one bucket.
     */
    private int rewardType;

    private SoundManager musicPlayer;
    private boolean shockEnabled;

    private AdRecordStore rewardAd;
    /**
     * Stays null in ad-free mode, and exitWithAd then finishes without showing an ad.
     */
    private AdRecordStore interstitialAd;

    private String leaveText;
    private String completeText;
    private ProgressDialog progressDialog;
    /**
     * Path of the cached cover image, set in loadCover.
     */
    private String tempPath = "";

    // ================= 生命周期 =================

    @Override
    protected int getLayoutId() {
        return R.layout.edit_layout;
    }

    @Override
    protected void initView() {
        // The ads are set up even offline, since onResume uses them.
        rewardAd = new RewardedAdStore(this);
        // The interstitial is created only outside ad-free mode; a null store later makes every
        // exit skip the ad.
        if (!isAdFree()) {
            interstitialAd = new InterstitialAdStore(this);
        }
        // Without a network the screen finishes before any state is set. onPause and onDestroy get
        // past the unset fields through their own null checks.
        if (!HttpUtil.isNetworkAvailable(this)) {
            finish();
            ToastUtils.show(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        // The caller must pass an "args" bundle holding the picture's itemInfo; the record lookup
        // below uses its Uuid.
        Bundle bundle = getIntent().getBundleExtra("args");
        itemInfo = bundle.getParcelable("itemInfo");

        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (record == null) {
            // 写新的
            record = new Record();
            record.setUuid(itemInfo.Uuid);
            record.setName(itemInfo.Uuid);

            // A new record is keyed and named by the picture's uuid and stamped with the current
            // time; it is only stored when saveRecord runs.
            record.setModifiedTime(System.currentTimeMillis());
        } else {
            ArrayList<Integer> progress = record.getProgress();
            // Saved progress is copied into filledIndexes, so earlier regions count as done for
            // the adapter, the numbers and the completion check.
            if (progress != null && progress.size() > 0) {
                filledIndexes.addAll(progress);
            }
        }
        // initViews must run first, because loadColors can reach initPalette at once (data already
        // downloaded and cover cached), and initPalette uses the recycler view and loading layout.
        initViews();
        loadColors();

        // The first visit to this screen marks the interstitial as ready and clears the stored
        // first-time flag.
        if (ColorAppManager.getInstance().isEditFirstTime()) {
            // 将初次进入Edit标识设置为false
            ColorAppManager.getInstance().setInterstitialReady(true);
            PrefsUtil.put(this, "edit_first_time", false);
        }

        updateTipUi();

        // Vibration and music both default to on when the preference was never written.
        shockEnabled = (Boolean) PrefsUtil.get(this, "shock_switch", true);
        musicPlayer = new SoundManager(this);
        boolean music = (Boolean) PrefsUtil.get(this, "music_switch", true);
        musicPlayer.setSoundEnabled(music);

        adBubbleManager = new BubbleTimer();
        adBubbleManager.setOnADBubbleListener(this);

        // These two strings are passed to the ad stores as placement names for leaving and for
        // finishing a picture.
        leaveText = getString(R.string.inter_leave);
        completeText = getString(R.string.inter_complete);
    }

    // ================= onClick =================

    @Override
    public void onClick(View v) {

        if (v == zoomInView) {
            resetZoom();
        } else if (v == tipView) {

            // The floating bubble offers two hints (rewardType 2). If no ad is ready, the bubble
            // is hidden, which restarts its timer, and the no-ad toast opens the subscription
            // screen.
            rewardType = 2;
            boolean ready = rewardAd.show(getString(R.string.reward_2hint));
            if (!ready) {
                hideTipView();
                showNoAdToast();
            }

        } else if (v == backButton) {

            // Leaving goes through the interstitial; finishEditing(false) runs once it is
            // dismissed, fails or is not shown.
            exitWithAd(false, leaveText);

        } else if (v == videoTipView) {

            // The dialog is built once and reused. Its OK button shows a rewarded ad worth one
            // hint (rewardType 1).
            if (tipDialog == null) {
                tipDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.GetHintMsg))
                        .setPositiveButton(
                                getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        boolean ready = rewardAd.show(getString(R.string.reward_hint));
                                        rewardType = 1;
                                        if (!ready) {
                                            showNoAdToast();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(
                                getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .create();
            }

            if (!tipDialog.isShowing()) {
                tipDialog.show();
            }

        } else if (v == tipNumberView) {

            // Both the hint-count button and the ad-free hint button centre on the next unfilled
            // region; autoClick only spends a hint outside ad-free mode.
            autoClick();

        } else if (v == vipTipView) {
            autoClick();
        } else if (v == bucketView) {
            fillWithBucket();
        }
    }

    // ================= 核心逻辑 =================

    /**
     * 油漆桶：一次性填充所有未完成的区域
     */
    private void fillWithBucket() {

        // unCompleted is targetIndexes minus the ids already in filledIndexes. Example: targets
        // [5, 7, 9] with 7 filled leave [5, 9].
        List<Integer> unCompleted = new ArrayList<>();
        List<Integer> completed = new ArrayList<>();
        for (Integer targetIndex : targetIndexes) {
            if (filledIndexes.contains(targetIndex)) {
                completed.add(targetIndex);
            }
        }
        unCompleted.addAll(targetIndexes);
        if (completed.size() > 0) {
            unCompleted.removeAll(completed);
        }
        // With nothing left to fill, no bucket is spent and the label is not refreshed.
        if (unCompleted.size() <= 0) return;

        // 不是去广告模式 && 油漆桶数量不足
        if (!isAdFree() && !consumeBucket()) {
            // Out of buckets: the dialog offers a rewarded ad that adds one bucket (rewardType 3).
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.GetOilBucketMsg))
                    .setPositiveButton(
                            getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    boolean ready = rewardAd.show(getString(R.string.reward_bucket));
                                    rewardType = 3;
                                    if (!ready) {
                                        showNoAdToast();
                                    }
                                }
                            }
                    )
                    .setNegativeButton(
                            getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .show();
        } else {
            // 耗时在这里了

            new AsyncTask<List<Integer>, Void, List<Integer>>() {
                @Override
                protected List<Integer> doInBackground(List<Integer>... lists) {
                    // Runs off the UI thread and fills each region into currentPixels with
                    // fillColor, reading the colour when the task runs.
                    List<Integer> list = lists[0];
                    for (Integer id : list) {
                        floodFill.fillRegion(currentPixels, fillColor, id);
                    }
                    return list;
                }

                @Override
                protected void onPostExecute(List<Integer> filled) {
                    super.onPostExecute(filled);
                    if (!isFinishing()) {
                        markFilledAll(filled);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(EditActivity.this);
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.show();
                }
            }.execute(unCompleted);
        }

        // Refreshes the count right after consumeBucket has lowered it; it also runs when the ad
        // dialog was shown instead.
        updateBucketUi();
    }

    /**
     * Ad-free means either the remove-ads purchase or VIP; bucket, hint and ad checks all go
     * through it.
     */
    private boolean isAdFree() {
        return ColorAppManager.getInstance().isRemoveAds() || ColorAppManager.getInstance().isVip();
    }

    /**
     * 消耗一个bucket
     * 已经说明isAdFree为false
     *
     * @return true 表示消耗成功
     */
    private boolean consumeBucket() {
        // An unset count starts at 2. Example: a stored 2 becomes 1 and the call returns true; a
        // stored 0 returns false and stores nothing.
        int bucketNum = (int) PrefsUtil.get(EditActivity.this, "edit_bucket_count", 2);
        if (bucketNum > 0) {
            PrefsUtil.put(EditActivity.this, "edit_bucket_count", --bucketNum);
            return true;
        }
        return false;
    }

    /**
     * Called on every onResume, so the listener set here replaces any earlier one on the rewarded
     * store.
     */
    private void loadRewardAd() {

        rewardAd.setRewardListener(new AdEvent() {
            @Override
            public void onRewarded() {
                // rewardType is set when the matching dialog or the bubble shows the ad: 1 for a
                // hint, 2 for the bubble's two hints, 3 for a bucket.
                if (rewardType == 1) { // reward_hint
                    // One hint is added, so a count of 0 becomes 1, and the two-hint bubble is
                    // then offered for 1000 ms.
                    PrefsUtil.put(EditActivity.this, "edit_tip_count", getTipCount() + 1);
                    updateTipUi();
                    showBubbleReward(1000);

                } else if (rewardType == 2) { // reward_2hint
                    PrefsUtil.put(EditActivity.this, "edit_tip_count", getTipCount() + 2);
                    updateTipUi();

                } else if (rewardType == 3) { // reward_bucket
                    // The bucket count uses the same default of 2 as consumeBucket before it is
                    // raised by one, so 0 becomes 1.
                    int bucketNum = (int) PrefsUtil.get(EditActivity.this, "edit_bucket_count", 2);
                    PrefsUtil.put(EditActivity.this, "edit_bucket_count", ++bucketNum);
                    updateBucketUi();
                }
            }

        });
    }

    /**
     * Ad-free mode always allows the bucket and hides its label. Otherwise the label shows the
     * count, or "AD" at zero, and the bucket is only available while the count is above zero.
     */
    private void updateBucketUi() {

        if (isAdFree()) {

            bucketView.setAvailable(true);
            bucketText.setVisibility(View.GONE);

        } else {

            int count = (int) PrefsUtil.get(EditActivity.this, "edit_bucket_count", 2);

            String label = count > 0
                    ? String.valueOf(count)
                    : "AD";

            bucketView.setAvailable(count > 0);
            bucketText.setText(label);
        }
    }

    /**
     * Only preloads the interstitial under the leave placement; onResume calls it, and the ad is
     * shown later by exitWithAd.
     */
    private void showInterstitialAd() {

        if (ColorAppManager.getInstance().isVip() || ColorAppManager.getInstance().isRemoveAds()) {
            return;
        }

        if (interstitialAd != null) {
            interstitialAd.preload(leaveText);
        }
    }

    /**
     * Each way out reaches finishEditing: no interstitial store, show returning false, the ad
     * being dismissed, or the ad failing to show.
     */
    private void exitWithAd(boolean isShare, String location) {

        if (interstitialAd == null) {
            finishEditing(isShare);
            return;
        }

        interstitialAd.setAdListener(new AdEventSink() {
            @Override
            public void onAdDismissed() {
                finishEditing(isShare);
            }

            @Override
            public void onAdFailedToShow(int code, String message) {
                finishEditing(isShare);
            }
        });

        boolean shown = interstitialAd.show(location);

        if (!shown) {
            finishEditing(isShare);
        }
    }

    /**
     * Sharing opens the share screen for this picture and finishes; otherwise RESULT_OK is set
     * before the back press closes the screen.
     */
    private void finishEditing(boolean isShare) {

        if (isShare) {

            ShareActivity.start(this, itemInfo);
            finish();

        } else {

            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * 定位到第一个未填充的区域，非去广告模式下消耗一次提示
     */
    private void autoClick() {

        // Unfilled regions keep the order of targetIndexes, and the first one is the one shown.
        List<Integer> unfilled = new ArrayList<>();
        for (Integer index : targetIndexes) {
            if (!filledIndexes.contains(index)) {
                unfilled.add(index);
            }
        }
        if (unfilled.size() > 0) {
            Integer index = unfilled.get(0);
            // The region id is split by quotientRemainder against 2048 into the pair logged as x
            // and y. That pair is then centred in a 2048 by 2048 space.
            int[] xy = NumberUtil.quotientRemainder(index, 2048);
            LogUtil.debug("autoClick x: " + xy[0] + " y: " + xy[1]);
            photoView.centerOn(xy[0], xy[1], 2048, 2048);
            // Zooms to 10, the highest of the scale levels set in initViews, around the middle of
            // the view.
            photoView.setScale(
                    10.0f,
                    photoView.getWidth() * 0.5f,
                    photoView.getHeight() * 0.5f,
                    true
            );
            // Outside ad-free mode a hint is spent after moving and the hint buttons are
            // refreshed.
            if (!isAdFree()) {
                consumeTip();
                updateTipUi();
            }
        }
    }

    /**
     * Centres the 2048 by 2048 space at its midpoint and animates back to scale 1.
     */
    private void resetZoom() {
        photoView.centerOn(1024, 1024, 2048, 2048);
        photoView.setScale(1f, true);
    }

    /**
     * The cover is cached as "<uuid>.png" in the cache directory. A cached file that fails to
     * decode is deleted and downloaded again.
     */
    private void loadCover() {
        String destUrl = HttpUtil.buildUrl(itemInfo.Art_cover_preview_l);
        String saveDir = CommonUtils.getCachePath(EditActivity.this);
        String saveFile = itemInfo.Uuid + ".png";

        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File saveFilePath = new File(saveDir, saveFile);
        // 这个文件稍后要删除
        tempPath = saveFilePath.getAbsolutePath();
        boolean exist = saveFilePath.exists();
        if (exist) {
            Bitmap picture = BitmapFactory.decodeFile(saveFilePath.getAbsolutePath());
            if (picture == null) {
                // 缓存本地文件有问题
                LogUtil.error("bitmap is null");
                saveFilePath.delete();
                downloadCover(destUrl, saveDir, saveFile);
            } else {
                initPixels(picture);
            }
        } else {
            downloadCover(destUrl, saveDir, saveFile);
        }
    }

    /**
     * PhotoView's supplementary matrix (the user's zoom and pan) is saved before the bitmap is set
     * and restored after, so a redraw does not move the view.
     */
    public void updatePhotoView(Bitmap picture) {
        if (photoView == null) return;
        long start = System.currentTimeMillis();
        Matrix oldMatrix = new Matrix();
        photoView.getAttacher().getSuppMatrix(oldMatrix);
        photoView.setImageBitmap(picture);
        photoView.getAttacher().setSuppMatrix(oldMatrix);
        LogUtil.debug("updatePhotoViewBitmap: "+(System.currentTimeMillis()-start) +" ms");
    }

    /**
     * The picture's colours and regions are its Art_data, FunColorsBean JSON that
     * SvgDownloadManager fetches when the picture is opened (UnlockHelper starts it). The cover is
     * loaded once they are read.
     */
    private void loadColors() {
        // When the data is not yet on disk, the listener waits for the download and calls
        // readColors on the UI thread.
        if (CommonUtils.isDownloaded(itemInfo)) {
            readColors();
        } else {
            SvgDownloadManager.getInstance().addListener(downloadListener);
        }
    }

    /**
     * Kept in a final field so the same instance can be removed in onComplete and in onDestroy.
     */
    private final SvgDownloadManager.DownloadListener downloadListener = new SvgDownloadManager.DownloadListener() {
        @Override
        public void onProgress(String guid, int progress) {
        }

        // An empty id is a failed download; ids of other pictures are left alone.
        @Override
        public void onComplete(final String guid, String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only this picture's id stops the listening and loads the data.
                    if (itemInfo.Uuid.equals(guid)) {
                        SvgDownloadManager.getInstance().removeListener(downloadListener);
                        readColors();
                    } else if (TextUtils.isEmpty(guid)) {
                        ToastUtils.show(getString(R.string.NetworkErrorToast), Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            });
        }
    };

    private void readColors() {
        // The whole data file is read as UTF-8 JSON. loadCover runs only after funColors is set,
        // because initPalette needs it.
        byte[] data = FileUtil.readBytes(SvgDownloadManager.getBinFile(itemInfo.Uuid));
        funColors = new Gson().fromJson(new String(data, StandardCharsets.UTF_8), FunColorsBean.class);
        loadCover();
    }

    /**
     * Downloads the cover on a background thread into saveDir/saveFile and then decodes that file.
     * A failed request or I/O error leaves no file, since loadCover deleted any bad one, so the
     * decode returns null.
     */
    private void downloadCover(final String url, final String saveDir, final String saveFile) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                File file = new File(saveDir, saveFile);
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    if (response.isSuccessful()) {
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(response.body().bytes());
                        out.close();
                    }
                    response.close();
                } catch (IOException e) {
                    LogUtil.error("downloadCover: " + e.getMessage());
                }
                // The file is decoded even after an error, so a null result covers every failure.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            @Override
            protected void onPostExecute(Bitmap picture) {
                // A result that arrives after the screen began finishing is dropped.
                if (isFinishing()) return;
                if (picture == null) {
                    ToastUtils.show(getString(R.string.NetworkErrorToast), Toast.LENGTH_SHORT);
                    finish();
                } else {
                    initPixels(picture);
                }
            }
        }.execute();
    }

    private void initPixels(Bitmap bitmap) {

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // The fill helper is sized to the cover, so region lookups and fills use the cover's pixel
        // coordinates.
        floodFill = new FloodFillHelper(bitmapWidth, bitmapHeight);
        FloodFillHelper.register("EditActivity", EditActivity.this);

        // Both arrays hold one int per pixel, row by row, sized width * height.
        originalPixels = new int[bitmapWidth * bitmapHeight];
        currentPixels = new int[bitmapWidth * bitmapHeight];

        // In the bitmap's own memory layout, like every value copyPixelsFromBuffer takes below.
        bitmap.copyPixelsToBuffer(IntBuffer.wrap(originalPixels));

        //colorBitmap 初始化 不可复用 bitmap
        colorBitmap = Bitmap.createBitmap(
                bitmapWidth,
                bitmapHeight,
                bitmap.getConfig()
        );

        // The overlay must exist before initPalette, whose selectColor redraws right away.
        // currentPixels is still all zero here; selectColor's restorePixels fills it before that
        // first redraw.
        copyOverlay(bitmap);
        initPalette();
    }

    /**
     * The palette and the region count come from the picture's colours; the first colour is
     * selected, as the adapter starts on it.
     */
    private void initPalette() {
        // totalCount adds every colour's region count. Example: colours with 40, 50 and 30 regions
        // give 120.
        List<FunColorBean> colors = funColors.getEntities();
        for (FunColorBean color : colors) {
            totalCount += color.getIndexes().size();
        }
        adapter = new ColorAdapter(colors, filledIndexes);
        adapter.setOnPositionChangedListener(new ColorAdapter.OnColorPositionChangedListener() {
            @Override
            public void onAnimationFinished(int position) {
            }

            @Override
            public void onColorItemClick(int position, int color, FunColorBean colorBean) {
                selectColor(position, color, colorBean);
            }
        });
        recyclerView.setAdapter(adapter);
        loadLayout.setVisibility(View.GONE);
        // The first entry's ARGB parts become the starting colour; the list must hold at least one
        // colour.
        ColorBean first = colors.get(0).getColor();
        selectColor(0, Color.argb(first.getA(), first.getR(), first.getG(), first.getB()), colors.get(0));
    }

    /**
     * Regions filled with the previous colour are written into originalPixels first; the picture
     * is then rebuilt from them with the new colour's unfilled regions highlighted.
     */
    private void selectColor(int position, int color, FunColorBean colorBean) {
        // The flush must use the old colour before fillColor changes. Example: red regions 3 and 4
        // still pending when blue is picked are written red into originalPixels, not blue.
        flushFill(fillColor);
        selectedIndex = position;
        fillColor = color;
        targetIndexes = colorBean.getIndexes();
        // restorePixels starts currentPixels over from originalPixels, and refreshBitmap(true)
        // then lets the fill helper sync it against the filled and target regions.
        restorePixels();
        refreshBitmap(true);
    }

    /**
     * Makes a mutable copy of the cover for the overlay; running out of memory leaves
     * overlayBitmap null.
     */
    private void copyOverlay(Bitmap bitmap) {

        if (bitmap != null) {

            try {

                overlayBitmap = bitmap.copy(
                        bitmap.getConfig(),
                        true
                );

            } catch (OutOfMemoryError e) {

                // 内存紧张时直接忽略原图，不影响主流程
            }
        }
    }

    /**
     * @param duration 气泡显示的时长（毫秒）
     */
    private void showBubbleReward(final int duration) {

        // The bubble only appears when a rewarded ad is ready for the two-hint placement.
        boolean hasAd = rewardAd.isReady(getString(R.string.reward_2hint));
        if (!hasAd) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: 1000 ms gives basePercent 10. The animator runs 0 to 10 over 1000 ms;
                // at value 4 the remainder is 6, so progress is 60, counting down from 100 to 0.
                final int basePercent = duration / 100; // 基准百分比（1%对应多少ms）
                tipView.setVisibility(View.VISIBLE);
                ValueAnimator countdown = ValueAnimator.ofInt(0, basePercent);

                countdown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (tipView.getVisibility() != View.GONE) {
                            int current = (int) animation.getAnimatedValue();
                            int remain = basePercent - current;
                            float percent = (remain * 100f) / basePercent;
                            bubbleTip.setProgress(percent);
                        }
                    }
                });

                countdown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The bubble is hidden at the end only if still visible, so a bubble
                        // already dismissed does not restart the timer a second time.
                        if (tipView.getVisibility() != View.GONE) {
                            hideTipView();
                        }
                    }
                });

                countdown.setDuration(duration);
                countdown.start();
                bubbleTip.setText("+2");
            }
        });
    }

    /**
     * Hiding the bubble always restarts the bubble timer.
     */
    private void hideTipView() {
        tipView.setVisibility(View.GONE);
        if (adBubbleManager != null) {
            adBubbleManager.startTimer();
        }
    }

    /**
     * Counts the ids not yet in filledIndexes. If there are none, nothing is redrawn, the
     * completion check is skipped and the timer is not restarted.
     */
    private void markFilledAll(List<Integer> indexes) {
        int count = 0;
        for (Integer index : indexes) {
            if (!filledIndexes.contains(index)) {
                count++;
                // Only new regions are recorded: a tap's fill animation may have ended on one of
                // them while this fill ran.
                filledIndexes.add(index);
            }
        }
        if (count <= 0) return;

        // Every passed id goes to newlyFilled, so flushFill later writes the bucket's regions into
        // originalPixels.
        newlyFilled.addAll(indexes);
        refreshBitmap(false);
        notifyAdapterItem();
        checkCompleted();

        ColorAppManager.getInstance().addUnlockedId(itemInfo.Uuid);
        // Each successful fill marks the picture as unlocked and restarts the bubble timer.
        adBubbleManager.startTimer();
    }

    // ================= 工具方法 =================

    private void markFilled(Integer targetIndex) {

        // A region finished by a bucket fill while its tap animation ran is not recorded twice.
        if (filledIndexes.contains(targetIndex)) return;

        filledIndexes.add(targetIndex);
        newlyFilled.add(targetIndex);

        // No sync is needed, because the tap animation already painted the region into
        // currentPixels.
        refreshBitmap(false);

        notifyAdapterItem();

        checkCompleted();

        ColorAppManager.getInstance().addUnlockedId(itemInfo.Uuid);
        adBubbleManager.startTimer();
    }

    private void checkCompleted() {

        // Exact equality with totalCount. Example: with 120 regions, completion fires when the
        // 120th distinct id is added; it plays the level sound and then the finish animation.
        if (totalCount == filledIndexes.size()) {
            resetZoom();
            musicPlayer.playLevelSound();
            playFinishAnim();
        }
    }

    /**
     * Plays the first half of the finish animation once over the whole screen, then leaves through
     * the share path with the completion placement.
     */
    private void playFinishAnim() {
        LottieAnimationView animationView = new LottieAnimationView(this);
        animationView.setAnimation("json/finish_anim.json");
        animationView.setRepeatCount(0); // 只播一次
        // The animation stops at its halfway point, and its end listener starts the exit.
        animationView.setMaxProgress(0.5f);
        LogUtil.debug("maxFrame: " + animationView.getMaxFrame());
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationView.cancelAnimation();
                exitWithAd(true, completeText);
            }
        });
        rootLayout.addView(animationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animationView.playAnimation();
    }

    private void vibrateIfEnabled() {

        if (shockEnabled) {
            CommonUtils.vibrate(EditActivity.this, 30, 1);
        }
    }

    /**
     * Ad-free mode shows only the VIP hint button. Otherwise the count button is shown while hints
     * remain, and the video button when they run out.
     */
    private void updateTipUi() {
        if (isAdFree()) {
            tipNumberText.setVisibility(View.GONE);
            videoTipView.setVisibility(View.GONE);
            tipNumberView.setVisibility(View.GONE);
            vipTipView.setVisibility(View.VISIBLE);
        } else {
            vipTipView.setVisibility(View.GONE);
            tipNumberText.setVisibility(View.VISIBLE);

            int count = getTipCount();

            if (count > 0) {
                videoTipView.setVisibility(View.GONE);
                tipNumberView.setVisibility(View.VISIBLE);
                tipNumberText.setText(String.valueOf(count));
            } else {
                tipNumberView.setVisibility(View.GONE);
                videoTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With remove-ads no hint is spent. Otherwise an unset count starts at 3 and is lowered by
     * one, for example 3 becomes 2; at 0 it returns false.
     */
    private boolean consumeTip() {
        if (ColorAppManager.getInstance().isRemoveAds()) return true;
        int count = getTipCount();
        if (count > 0) {
            PrefsUtil.put(EditActivity.this, "edit_tip_count", --count);
            return true;
        }
        return false;
    }

    private int getTipCount() {
        return (int) PrefsUtil.get(EditActivity.this, "edit_tip_count", 3);
    }

    /**
     * The search radius in bitmap pixels is 50 divided by the zoom and truncated: scale 1 gives
     * 50, 2 gives 25 and 10 gives 5. Before the view exists it is 50.
     */
    private int getFillRadius() {

        if (photoView != null) {
            float scale = photoView.getScale();
            int min = 50;
            int radius = (int) (min / scale);
            radius = Math.max(0, radius);
            return radius;
        }
        return 50;
    }

    /**
     * Only the selected colour's palette item is redrawn, so its progress reflects the new fills.
     */
    private void notifyAdapterItem() {

        if (adapter != null && selectedIndex > -1) {

            adapter.notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Besides the toast, the subscription screen is opened.
     */
    private void showNoAdToast() {

        StyleableToast.makeText(
                EditActivity.this,
                getString(R.string.NoAdsMsg),
                Toast.LENGTH_SHORT,
                R.style.ToastEditPage_NoAD
        ).show();

        startActivity(new Intent(EditActivity.this, SubActivity.class));
    }

    // ================= 绘制核心 =================

    private void refreshBitmap(boolean isRestore) {

        drawColorBitmap(isRestore, true, photoView.getScale());
        updatePhotoView(colorBitmap);
    }

    /**
     * Order matters: optional sync, then a full pixel copy, then numbers, then the overlay last so
     * it sits on top. Rescaling repeats the last three steps in updateScaledBitmap.
     */
    private void drawColorBitmap(boolean isRestore, boolean addText, float scale) {

        if (isRestore) {
            floodFill.sync(currentPixels, filledIndexes, targetIndexes);
        }

        long start = System.currentTimeMillis();
        // 全量拷贝（只复制一次）
        colorBitmap.copyPixelsFromBuffer(IntBuffer.wrap(currentPixels));

        long startDraw = System.currentTimeMillis();
        LogUtil.debug("copyPixelsFromBuffer: " + (startDraw - start) + " ms");

        // 绘制数字
        if (addText) {
            NumberPainter.drawNumbers(
                    colorBitmap,
                    scale,
                    paint,
                    funColors,
                    filledIndexes
            );
            LogUtil.debug("add Text On Bitmap: " + (System.currentTimeMillis() - startDraw) + " ms");
        }

        // 叠加遮罩层
        if (overlayBitmap != null) {

            Canvas canvas = new Canvas(colorBitmap);

            canvas.drawBitmap(
                    overlayBitmap,
                    null,
                    new Rect(
                            0, 0,
                            colorBitmap.getWidth(),
                            colorBitmap.getHeight()
                    ),
                    null
            );
            LogUtil.debug("updateWhenScaleChanged: " + "画叠加图");

        }
    }

    /**
     * 将新填充的区域用指定颜色写入原始像素
     */
    private void flushFill(int newColor) {
        // Nothing is flushed before the pixels are loaded or before any colour was chosen.
        // Afterwards newlyFilled is empty, so a second flush writes nothing.
        if (floodFill == null) return;

        if (newColor == Integer.MIN_VALUE) return;

        if (newlyFilled.size() != 0) {
            for (Integer index : newlyFilled) {
                floodFill.fillRegion(
                        originalPixels,
                        newColor,
                        index
                );
            }
            newlyFilled.clear();
        }
    }

    private void fillAt(int x, int y, final int color) {
        LogUtil.logDetail("EditActivity", "width: " + bitmapWidth + " height: " + bitmapHeight);
        // Candidates are the selected colour's regions not yet filled, so taps on finished regions
        // or other colours find nothing.
        List<Integer> possible = new ArrayList<>();
        List<Integer> complete = new ArrayList<>();
        for (Integer index : filledIndexes) {
            if (targetIndexes.contains(index)) {
                complete.add(index);
            }
        }
        possible.addAll(targetIndexes);
        if (complete.size() > 0) {
            possible.removeAll(complete);
        }
        // Looks for a candidate region within the zoom-dependent radius of the tap; an id above
        // zero counts as a hit.
        final Integer region = floodFill.findRegion(x, y, getFillRadius(), possible);

        LogUtil.logDetail("EditActivity", "涂色： " + region);

        if (region > 0) {
            // Each point's index 1 is its row, and the comparator orders the points from the top
            // row down.
            ArrayList<int[]> regionPoints = floodFill.getRegionPoints(region);
            // 对region排序
            Collections.sort(regionPoints, new Comparator<int[]>() {
                @Override
                public int compare(int[] o1, int[] o2) {
                    return o1[1] == o2[1] ? 0 : (o1[1] <= o2[1] ? -1 : 1);
                }
            });
            int minY = Integer.MAX_VALUE;
            int maxY = 0;
            int lineIndex = -1;
            // 找到lineIndex
            for (int i = 0; i < regionPoints.size(); i++) {
                int[] point = regionPoints.get(i);
                int pointY = point[1];
                minY = Math.min(minY, pointY);
                maxY = Math.max(maxY, pointY);

                if (point[1] == y) {
                    lineIndex = i;
                    break;
                }
            }
            // 以线的方式加载
            if (lineIndex == -1) {
                // The tap row has no point in the region. If the tap is above the region's top
                // row, filling starts from the first (top) line; otherwise from the last.
                if (y < minY) {
                    // Example: a region spanning rows 100 to 140 tapped on row 90 starts filling
                    // from index 0.
                    lineIndex = 0;
                } else {
                    lineIndex = regionPoints.size() - 1;
                }
            }


            // The filler spreads out from lineIndex; fillTo paints the first lineCount points into
            // the array it is given.
            final RegionFiller filler = new RegionFiller(lineIndex, regionPoints);
            int lineTotalCount = regionPoints.size();
            LogUtil.debug("Line Total Count: " + lineTotalCount);
            // The animator counts from 0 to the number of points over 168 ms. Each frame paints up
            // to that count into currentPixels and redraws without a sync, so about 840 points
            // take roughly five per millisecond.
            ValueAnimator fillAnimator = ValueAnimator.ofInt(lineTotalCount);
            fillAnimator.setDuration(168);
            fillAnimator.addUpdateListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int lineCount = (int) animation.getAnimatedValue();
                    if (currentPixels != null) {
                        filler.fillTo(currentPixels, color, lineCount);
                    }
                    refreshBitmap(false);
                }
            });
            fillAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The region is recorded only when its animation ends, which also updates the
                    // palette and may trigger completion.
                    markFilled(region);
                    animatingCount--;
                    adapter.setDrawing(animatingCount != 0);
                }
            });
            fillAnimator.start();
            // The count goes up as the animation starts and down in its end listener, and the
            // adapter is told whether any are still running.
            animatingCount++;
            adapter.setDrawing(animatingCount != 0);
        } else {
            // A miss plays the fail sound and vibrates if vibration is on.
            musicPlayer.playFailSound();
            vibrateIfEnabled();
        }
    }

    private void initViews() {
        loadLayout = findViewById(R.id.load_layout);
        gameLayout = findViewById(R.id.game_layout);
        loadingView = findViewById(R.id.loading);
        zoomInView = findViewById(R.id.zoom_in);
        backButton = findViewById(R.id.back);
        tipView = findViewById(R.id.tipView);
        adContainer = findViewById(R.id.ad_container);
        videoTipView = findViewById(R.id.video_tip);
        bubbleTip = findViewById(R.id.bubble_tip);
        tipNumberView = findViewById(R.id.tip_number_view);
        vipTipView = findViewById(R.id.tip_for_vip);
        tipNumberText = findViewById(R.id.tv_number);
        rootLayout = findViewById(R.id.root_layout);
        bucketView = findViewById(R.id.iv_bucket);
        bucketText = findViewById(R.id.tv_bucket);
        // State list animators exist only from Lollipop, so older devices get no press scaling on
        // the bucket.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bucketView.setStateListAnimator(
                    AnimatorInflater.loadStateListAnimator(EditActivity.this, R.anim.scale));
        }
        bucketView.setAvailable(true);
        updateBucketUi();

        tipNumberView.setOnClickListener(EditActivity.this);
        vipTipView.setOnClickListener(EditActivity.this);
        backButton.setOnClickListener(EditActivity.this);
        videoTipView.setOnClickListener(EditActivity.this);

        // 加载动画
        FileUtil.loadImage(EditActivity.this, "file:///android_asset/webp/load.webp", loadingView);
        // 颜色面板
        recyclerView = findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(EditActivity.this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // 底图
        photoView = findViewById((R.id.photoView));
        loadLayout.setVisibility(View.VISIBLE);
        // Scale levels min 1, mid 2 and max 10; autoClick zooms straight to the maximum.
        photoView.getAttacher().setScaleLevels(1f, 2f, 10f);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // Taps before a colour is chosen are ignored.
                if (fillColor == Integer.MIN_VALUE) return;

                // The tap arrives as fractions of the image from 0 to 1. Example: width 2048 and x
                // 0.5 give pixel 1024.
                int pixelX = (int) (bitmapWidth * x);
                int pixelY = (int) (bitmapHeight * y);
                fillAt(pixelX, pixelY, fillColor);
            }
        });
        photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                float scale = photoView.getScale();

                // The reset-zoom button is only shown above scale 1.1.
                if (scale > 1.1f) {
                    zoomInView.setVisibility(View.VISIBLE);
                } else {
                    zoomInView.setVisibility(View.GONE);
                }
                updateScaledBitmap(scale);

            }
        });
        bucketView.setOnClickListener(EditActivity.this);
        zoomInView.setOnClickListener(EditActivity.this);
        tipView.setOnClickListener(EditActivity.this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        if (isAdFree()) {
            adContainer.setVisibility(View.GONE);
        } else {
            String unitId = getString(R.string.banner_draw);
        }
    }

    /**
     * Redraws the numbers for a new zoom level in the background, with several guards in a row.
     * Example: after drawing at 2.0, a change to 2.3 is skipped, while 2.6 redraws if no redraw is
     * running and 200 ms have passed since the last one.
     */
    private void updateScaledBitmap(float scale) {
        // 防抖和去重
        if (colorBitmap == null) return;
        // Above scale 9 no rescale redraw is made.
        if (scale > 9f) return;
        if (Math.abs(scale - lastScale) < 0.5f) return;
        if (scaling) return;
        if (System.currentTimeMillis() - lastScaleTime < 200) return;
        this.lastScale = scale;
        scaling = true;

        new AsyncTask<Float, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Float... params) {
                float scale = params[0];
                LogUtil.debug("updateWhenScaleChanged running: " + scale);

                long start = System.currentTimeMillis();
                // The pixel copy and the numbers are drawn off the UI thread. The overlay is drawn
                // and the result shown afterwards, on the UI thread.
                colorBitmap.copyPixelsFromBuffer(IntBuffer.wrap(currentPixels));
                long startDraw = System.currentTimeMillis();
                LogUtil.debug("copyPixelsFromBuffer: " + (startDraw - start) + " ms");
                NumberPainter.drawNumbers(colorBitmap, scale, paint, funColors, filledIndexes);
                LogUtil.debug("add Text On Bitmap: " + (System.currentTimeMillis() - startDraw) + " ms");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (overlayBitmap != null) {
                    long start = System.currentTimeMillis();
                    Canvas canvas = new Canvas(colorBitmap);
                    // 绘制原始图层
                    canvas.drawBitmap(
                            overlayBitmap,
                            null,
                            new Rect(0, 0, colorBitmap.getWidth(), colorBitmap.getHeight()),
                            null
                    );
                    LogUtil.debug("updateWhenScaleChanged: " + "画叠加图" + " time：" + (System.currentTimeMillis() - start));
                }
                //更新视图
                updatePhotoView(colorBitmap);
                // The flag is cleared and the time stamped only after the new bitmap is shown,
                // which ends the 200 ms window.
                scaling = false;
                lastScaleTime = System.currentTimeMillis();
            }
        }.execute(scale);
    }

    private void saveRecord() {
        LogUtil.debug("onSaveRecord");
        // A screen that never loaded its picture saves nothing.
        if (colorBitmap == null || floodFill == null) return;
        record.setProgress(filledIndexes);
        record.setModifiedTime(System.currentTimeMillis());
        // imagePath
        String imgPath = FileUtil.saveBitmap(this, colorBitmap, originalPixels, record.getUuid());
        record.setImgPath(imgPath);
        // totalCount
        int total = 0;
        // The region total is counted again from the colour data here, not taken from totalCount.
        FunColorsBean colors = this.funColors;
        if (colors == null) return;
        List<FunColorBean> entities = colors.getEntities();
        if (entities != null) {
            for (FunColorBean colorBean : entities) {
                total += colorBean.getIndexes().size();
            }
        }
        int progressSize = filledIndexes.size();
        record.setTotalCount(total);
        // A record once marked complete stays complete. Otherwise 0 filled gives "empty", all
        // filled gives "complete", and anything between gives "progress".
        if (!"complete".equalsIgnoreCase(record.getGameMode())) {
            if (progressSize == 0) {
                record.setGameMode("empty");
            } else if (progressSize == total) {
                // 完成的作品
                record.setGameMode("complete");
            } else {
                record.setGameMode("progress");
            }
        }
        GreenDaoManager.getInstance().addOrUpdateRecord(record);
    }

    @Override
    protected void onPause() {
        // Pending fills are flushed before saving, so the stored image and the progress agree.
        if (musicPlayer != null) {
            musicPlayer.stopMusic();
        }
        flushFill(fillColor);
        saveRecord();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees both bitmaps, drops the pixel arrays and releases the fill helper, sound and
        // bubble timer.
        super.onDestroy();

        if (colorBitmap != null && !colorBitmap.isRecycled()) {
            colorBitmap.recycle();
        }

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }

        colorBitmap = null;
        overlayBitmap = null;

        originalPixels = null;
        currentPixels = null;

        if (floodFill != null) {
            floodFill.release();
        }

        if (musicPlayer != null) {
            musicPlayer.release();
        }

        if (adBubbleManager != null) {
            adBubbleManager.cancelTimer();
        }
        // Removes the download listener, so a download that completes after this does not call
        // readColors.
        SvgDownloadManager.getInstance().removeListener(downloadListener);

        // floodFill is set in initPixels and never cleared, so the cached cover is only deleted
        // when the picture never finished loading.
        if (floodFill == null) {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }

    }

    @Override
    protected void onResume() {
        // The reward listener is set again and the interstitial preloaded on every resume.
        super.onResume();

        if (musicPlayer != null) {
            musicPlayer.playMusic();
        }

        if (animating) {

            try {
                restorePixels();
                refreshBitmap(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadRewardAd(); // reward_hint
        showInterstitialAd();
    }

    private void restorePixels() {

        // Copies the whole original array over currentPixels; before the cover loads there is
        // nothing to copy.
        if (originalPixels != null) {

            System.arraycopy(
                    originalPixels,
                    0,
                    currentPixels,
                    0,
                    originalPixels.length
            );
        }
    }

    // ================= BubbleListener =================

    @Override
    public void onBubbleShown(int bubbleShowTime) {
        // Both bubble events show the same two-hint offer for the given duration.
        showBubbleReward(bubbleShowTime);
    }

    @Override
    public void onBubbleTimeout(int bubbleShowTime) {
        showBubbleReward(bubbleShowTime);
    }

}
