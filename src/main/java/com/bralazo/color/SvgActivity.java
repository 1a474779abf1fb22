/*
 * Runs the screen where a user colours a vector picture region by region. onCreate reads the
 * ItemInfo from the "args" bundle and loads the saved Record of filled path keys. It then prepares
 * the cached file, or waits for SvgDownloadManager to deliver it, and decrypts it into fillable
 * block paths and decorative paths, grouped by fill colour into a palette. Picking a palette entry
 * sets groupPaths. Taps start a PathFillTask against groupPaths and filledKeys, buckets and auto
 * fill add keys directly, and each change triggers a RenderTask redraw. Rewarded and interstitial
 * ads and billing gate buckets, hints and the magic reveal, and the Record is saved on pause and
 * on exit.
 */
package com.bralazo.color;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGTree;
import com.chuanmo.android.funcolor.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.ad.BubbleTimer;
import com.bralazo.color.ads.AdCallback;
import com.bralazo.color.ads.applovin.InterstitialAdHelper;
import com.bralazo.color.ads.applovin.RewardedAdHelper;
import com.bralazo.color.ads2.BannerAdHelper;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.iap.IapListener;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.svg.EditCounter;
import com.bralazo.color.svg.PathFillTask;
import com.bralazo.color.svg.PathImageView;
import com.bralazo.color.svg.RenderTask;
import com.bralazo.color.svg.SaveRecordTask;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.svg.SvgPaletteAdapter;
import com.bralazo.color.svg.SvgPath;
import com.bralazo.color.svg.SvgRenderer;
import com.bralazo.color.svg.path.PathBuilder;
import com.bralazo.color.util.AesUtil;
import com.bralazo.color.util.AnalyticsUtil;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.Md5Util;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.util.SoundManager;
import com.bralazo.color.util.ToastUtils;
import com.bralazo.color.util.ZipUtil;
import com.bralazo.color.view.BubbleTipView;
import com.bralazo.color.view.FlipImageView;
import com.bralazo.color.view.NumberProgressBar;
import com.bralazo.color.view.RippleLayout;
import com.bralazo.color.view.dialog.RewardEditPopup;
import com.bralazo.color.view.dialog.RewardPopup;
import com.ironsource.mediationsdk.IronSource;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles clicks for the buttons registered in onCreate and receives BubbleTimer callbacks, both
 * of which bring up the timed reward bubble.
 */
public class SvgActivity extends Activity implements View.OnClickListener, BubbleTimer.BubbleListener {

    /**
     * When true, bucket use, the video hint and the magic button go ahead without offering a
     * reward popup. The static block starts it at false.
     */
    public static boolean forceUnlockDialog;
    /**
     * Set to true on the first onCreate and never reset in this class.
     */
    public static boolean launched;
    private TextView bucketText;
    private TextView autoFillButton;
    private TextView tipCountText;
    private FrameLayout rootLayout;
    private FrameLayout adContainer;
    private LinearLayout actionBottom;
    private View tipView;
    private View videoTipView;
    private View tipNumberView;
    private View vipTipView;
    private BubbleTipView bubbleTip;
    private BubbleTimer bubbleTimer;
    private String leaveMessage;
    private String completeMessage;
    private InterstitialAdHelper interstitialHelper;
    private RewardedAdHelper rewardedHelper;
    private AdCallback rewardedCallback;
    private FrameLayout saveLayout;
    private ImageView loadingSpinner;
    private SVG svgDocument;
    private BitmapShader patternShader;
    private PathImageView svgView;
    private TextPaint textPaint;
    private LinearLayout loadLayout;
    private ImageView loadingImage;
    private BillingApi billingApi;
    private TextView progressText;
    private FrameLayout animTipLayout;
    private TemplateView adTemplate;
    private TextView animNumberText;
    private ImageView zoomInButton;
    /**
     * Built on the first showTipAnim call and reused afterwards. onDestroy cancels it.
     */
    AnimatorSet animatorSet;
    private View backButton;
    RippleLayout rippleLayout;
    private SoundManager soundManager;
    FlipImageView flipMagic;
    /**
     * Read from the "shock_switch" preference (default true). It decides whether vibrateIfEnabled
     * does anything.
     */
    private boolean shockEnabled;
    File svgFile;
    private String cacheDir;
    String downloadedPath;
    private String binFileName;
    private NumberProgressBar numberProgress;
    private String binFilePath;
    /**
     * Maps each colour group key to its block paths, in the order editCounter.groupByGroup
     * returns. That key order sets each path's index and the palette order.
     */
    private LinkedHashMap<String, CopyOnWriteArrayList<SvgPath>> groupMap;
    private RecyclerView recyclerView;
    private SvgPaletteAdapter paletteAdapter;
    RewardPopup rewardPopup;
    private Record record;
    private ItemInfo itemInfo;
    private boolean shareOnFinish;
    private EditCounter editCounter;
    private GifImageView bucketIcon;
    /**
     * Allows a single retry. An empty decrypt result or a failed download callback starts one more
     * download; a second failure ends the activity.
     */
    private boolean firstAttempt = true;
    /**
     * Stays at -1 until a palette entry is selected, and scrollToSelected does nothing while it is
     * -1.
     */
    private int selectedPosition = -1;
    /**
     * Keys of the block paths already filled. They are saved as the record's progress, and their
     * count against blockPaths.size() drives the progress bar, the game mode and completion.
     */
    private ArrayList<String> filledKeys = new ArrayList<>();
    /**
     * The paths of the selected palette group. It is replaced by the list from groupMap on each
     * selection.
     */
    private CopyOnWriteArrayList<SvgPath> groupPaths = new CopyOnWriteArrayList<>();
    /**
     * Becomes true only once loadSvgFile has found block paths and built the palette. It gates the
     * pause save, the resume redraw and the save-on-back path.
     */
    private boolean svgLoaded = false;
    /**
     * Copied from svgLoaded after preparing the file. If it is still false in onDestroy, the
     * download is cancelled and the cached bin file deleted.
     */
    private boolean fileReady = false;
    // The reward is only granted once both the rewarded and the hidden callbacks have arrived, in either order.
    private boolean hiddenEarly = false;
    /**
     * onHidden sets rewardedEarly when the ad closes before the reward arrives, and onRewarded
     * sets hiddenEarly when the reward comes first. Both are cleared before each new showAd.
     */
    private boolean rewardedEarly = false;
    /**
     * Reward to grant once the ad handshake completes: 1 gives one tip; 2 gives two tips and hides
     * the bubble; 3 gives one bucket; 4 plays the magic reveal; 5 lets the next checkpoint pass
     * and closes the unlock popup; 0 means none.
     */
    private int pendingReward = 0;
    /**
     * Set by finishAfterShare so that onPause does not save the record a second time.
     */
    private boolean exiting = false;
    /**
     * Paths the user fills, taken from the group whose id is "blocks".
     */
    private ArrayList<SvgPath> blockPaths = new ArrayList<>();
    /**
     * Paths from the other groups, passed to the render and save tasks.
     */
    private ArrayList<SvgPath> otherPaths = new ArrayList<>();
    /**
     * Stops a second RewardEditPopup from opening while one is showing. The popup's onDismiss
     * clears it.
     */
    private boolean popupShowing = false;
    /**
     * Number of checkpoints copied from itemInfo.Unlock_times. At 0, checkRewardNeeded never
     * blocks.
     */
    private int unlockTimes = 0;
    /**
     * Set by reward 5 so that the next checkpoint hit in checkRewardNeeded passes once.
     */
    private boolean skipHintOnce = false;
    boolean isAccessed = false;
    /**
     * Tap gate. onPhotoTap clears it before starting a fill task, and only onPointHit and
     * onPicturesReady set it back, so taps are ignored while a fill or the first render is
     * pending.
     */
    private boolean pointHit = false;
    /**
     * Set 5 s after setupAds for a locked picture, so that onPicturesReady may then hide the
     * loading layout.
     */
    private boolean bannerExpired = false;

    static {
        forceUnlockDialog = false;
        launched = false;
    }

    /**
     * The argument values are passed straight to CommonUtils.vibrate.
     */
    private void vibrateIfEnabled() {
        if (shockEnabled) {
            CommonUtils.vibrate(this, 30, 1);
        }
    }

    /**
     * Leaves at once when there is no interstitial helper, when the ad is not ready, or when the
     * app manager asks to skip ads. Otherwise leaving waits until the ad is closed.
     */
    private void requestExit(final String message, final boolean share) {
        shareOnFinish = share;
        InterstitialAdHelper helper = interstitialHelper;
        if (helper == null) {
            exitOrBack(share);
        } else if (!helper.isReady() || ColorAppManager.getInstance().shouldSkipAdShow()) {
            exitOrBack(share);
        } else {
            // The exit continues from onHidden, so the screen stays open until the ad is
            // dismissed.
            helper.showAd(new AdCallback() {
                @Override
                public void onHidden() {
                    exitOrBack(share);
                }
            });
        }
    }

    /**
     * Converts each child of the group in order. toSvgPath returns null for non-path children, and
     * those are skipped.
     */
    private void addPaths(ArrayList<SvgPath> list, Object group) {
        for (Object node : SVGTree.getChildren(group)) {
            SvgPath path = toSvgPath(node);
            if (path != null) {
                list.add(path);
            }
        }
    }

    /**
     * Must run before loadFile, because setupPalette reads filledKeys and prepareFromFile reads
     * record.getMagic(). A picture with no saved record gets a new one named by its uuid.
     */
    private void loadRecord() {
        record = GreenDaoManager.getInstance().getRecord(itemInfo.Uuid);
        if (record == null) {
            record = new Record();
            record.setUuid(itemInfo.Uuid);
            record.setName(itemInfo.Uuid);
            record.setModifiedTime(System.currentTimeMillis());
        } else {
            ArrayList<String> savedKeys = record.getSvgProgress();
            // An empty or null saved list leaves filledKeys empty, so the picture starts blank.
            if (savedKeys != null && savedKeys.size() > 0) {
                filledKeys.addAll(savedKeys);
            }
        }
    }

    /**
     * Detaches the palette listener first, so no selection or finish callback runs during the
     * final save.
     */
    private void finishWithResult(final boolean share) {
        shareOnFinish = share;
        paletteAdapter.setPositionChangedListener(null);
        saveRecord(true);
    }

    /**
     * finalSave is passed on to SaveRecordTask. The exit path passes true and onPause passes false.
     */
    private void saveRecord(boolean finalSave) {
        record.setSvgProgress(filledKeys);
        record.setModifiedTime(System.currentTimeMillis());
        int total = blockPaths.size();
        int filled = filledKeys.size();
        record.setTotalCount(total);
        // A record already marked "complete" keeps that mode. Otherwise, with 120 blocks, 0 filled
        // gives "empty", 120 gives "complete" plus a completion event, and 45 gives "progress".
        if ("complete".equalsIgnoreCase(record.getGameMode())) {
            LogUtil.info("SvgActivity", "Game complete");
        } else if (filled == 0) {
            record.setGameMode("empty");
        } else if (filled == total) {
            record.setGameMode("complete");
            if (itemInfo != null) {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("pic_uuid", itemInfo.Uuid);
                    msg.put("action", "complete");
                } catch (JSONException e) {

                }
                EventLogUtil.logInfo(msg);
            }
        } else {
            record.setGameMode("progress");
        }
        // The transparency flag is false when nothing is filled or the art type is twin, and
        // otherwise follows itemInfo.Transparent, the same rule refreshSvgView uses.
        new SaveRecordTask(this, blockPaths, otherPaths, patternShader, filledKeys, hasBackground(), filledKeys.size() == 0 || "twin".equalsIgnoreCase(itemInfo.Art_type) ? false : itemInfo.Transparent, svgView.getBgPicture(), finalSave).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Record[]{record});
    }

    private void decryptSvg(File binFile) {
        // Plain "svg" pictures come as a single bin file with no background bitmap.
        loadSvgFile(binFile, null);
    }

    /**
     * When bgBitmap is not null it becomes the view's background bitmap. Twin art before its first
     * magic use passes null.
     */
    private void loadSvgFile(File svgFile, Object bgBitmap) {
        try {
            // The file is AES-decrypted into SVG text. An empty result is handled as an unreadable
            // file below.
            String decrypted = AesUtil.decryptToString(FileUtil.readBytes(svgFile));
            LogUtil.info("SvgActivity", "decryptFroSvgBin--result" + decrypted);
            if (!TextUtils.isEmpty(decrypted)) {
                // The tiling pattern shader and the text paint are recreated on every load and
                // shared with the render and save tasks.
                patternShader = new BitmapShader(BitmapFactory.decodeResource(getResources(), R.raw.pattern10), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                textPaint = new TextPaint();
                svgDocument = SVG.getFromString(decrypted);
                // SvgRenderer's static canvas size is set from the document view box, truncated to
                // int. For example, a width of 800.6 becomes 800.
                SvgRenderer.canvasWidth = (int) svgDocument.getDocumentViewBox().width();
                SvgRenderer.canvasHeight = (int) svgDocument.getDocumentViewBox().height();
                List<Object> svgList = SVGTree.getChildren(SVGTree.getRootElement(svgDocument));
                if (svgList != null && svgList.size() > 0) {
                    // sortNodes appends to blockPaths and otherPaths. A reload therefore needs
                    // both lists cleared first, as playMagicAnimation does.
                    sortNodes(svgList);
                    if (blockPaths == null || blockPaths.size() <= 0) {
                        Log.e("SvgActivity", "SVG path list is empty");
                        return;
                    }
                    Log.d("SvgActivity", "SVG blocks: " + blockPaths.size() + "  others: " + otherPaths.size());
                    // Each path gets the position of its group in the key order. For example, all
                    // paths under the third key get index 2.
                    groupMap = editCounter.groupByGroup(blockPaths);
                    ArrayList<String> groupKeys = new ArrayList<>(groupMap.keySet());
                    for (int i = 0; i < groupKeys.size(); i++) {
                        List<SvgPath> group = groupMap.get(groupKeys.get(i));
                        if (group != null) {
                            Iterator<SvgPath> it = group.iterator();
                            while (it.hasNext()) {
                                it.next().setIndex(i);
                            }
                        }
                    }
                    // setupPalette drops groups whose paths are all filled from groupKeys before
                    // showing the palette.
                    setupPalette(groupKeys);
                    svgView.setVisibility(View.VISIBLE);
                    if (bgBitmap != null) {
                        svgView.setBgBitmap(bgBitmap);
                    }
                    svgLoaded = true;
                }
            } else if (firstAttempt) {
                // The unreadable file is deleted and a fresh download starts once. showLoading
                // registers the listener that will call prepareFromFile again.
                svgFile.delete();
                showLoading();
                firstAttempt = false;
                SvgDownloadManager.getInstance().startTask(itemInfo);
            } else {
                // A second unreadable result ends the activity with an error toast.
                finish();
                ToastUtils.showToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            // Any exception while decrypting or parsing ends the activity. The file's md5 and size
            // are logged with the error.
            finish();
            ToastUtils.showToast(getString(R.string.unknown_error), Toast.LENGTH_SHORT);
            JSONObject msg = new JSONObject();
            try {
                msg.put("uuid", itemInfo.Uuid);
                msg.put("md5", Md5Util.md5File(svgFile));
                msg.put("size", FileUtil.getSize(svgFile));
                msg.put("class", "SvgActivity");
                msg.put("msg", ex.getMessage());
            } catch (JSONException e) {

            }
            EventLogUtil.logEvent(com.github.log.LogLevel.ERROR, "dec_svg_failed", msg);
        }
    }

    /**
     * duration is the bubble's lifetime in ms. The ring counts down from 100 to 0 in duration/100
     * steps; for example, 5000 ms gives 50 steps of 2%. The bubble appears only while the picture
     * is locked and a rewarded ad is ready.
     */
    private void showBubble(final int duration) {
        if (!editCounter.isUnlocked() && rewardedHelper != null && rewardedHelper.isReady()) {
            // The view work runs on the UI thread through runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final int step = duration / 100;
                    tipView.setVisibility(View.VISIBLE);
                    ValueAnimator countdown = ValueAnimator.ofInt(0, step);
                    countdown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            if (tipView.getVisibility() != View.GONE) {
                                int stepsDone = (Integer) valueAnimator.getAnimatedValue();
                                bubbleTip.setProgress((step - stepsDone) * 100.0f / step);
                            }
                        }
                    });
                    countdown.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            super.onAnimationEnd(animator);
                            // The bubble is hidden only if it is still showing. hideBubble
                            // restarts the timer, so the bubble keeps reappearing.
                            if (tipView.getVisibility() != View.GONE) {
                                hideBubble();
                            }
                        }
                    });
                    countdown.setDuration(duration);
                    countdown.start();
                    // Matches the reward for tapping the bubble: showRewardPopup(3) sets
                    // pendingReward 2, which adds two tips.
                    bubbleTip.setText("+2");
                }
            });
        }
    }

    /**
     * unlockType picks the popup text and reward: 1 is one hint, 2 is a bucket, 3 is the double
     * hint from the bubble and 4 is the magic reveal. Only the texts change when no rewarded ad is
     * ready.
     */
    private void showRewardPopup(final int unlockType) {
        if (!popupShowing) {
            popupShowing = true;
            RewardEditPopup editPopup = new RewardEditPopup(this);
            editPopup.setCallback(new RewardEditPopup.RewardEditCallback() {

                @Override
                public void onDismiss() {
                    popupShowing = false;
                }

                @Override
                public void onConfirm(boolean replaced) {
                    // When replaced is true, a rewarded ad is shown. Both handshake flags are
                    // reset so that the reward waits for both callbacks of this ad. Types 2 and 3
                    // map to rewards 3 and 2.
                    if (replaced) {
                        rewardedEarly = false;
                        hiddenEarly = false;
                        if (unlockType == 1) {
                            rewardedHelper.showAd(SvgActivity.this, rewardedCallback);
                            pendingReward = 1;
                        } else if (unlockType == 2) {
                            rewardedHelper.showAd(SvgActivity.this, rewardedCallback);
                            pendingReward = 3;
                        } else if (unlockType == 3) {
                            rewardedHelper.showAd(SvgActivity.this, rewardedCallback);
                            pendingReward = 2;
                        } else if (unlockType == 4) {
                            rewardedHelper.showAd(SvgActivity.this, rewardedCallback);
                            pendingReward = 4;
                        }
                    } else {
                        // When replaced is false, the subscription screen opens instead.
                        startActivity(new Intent(SvgActivity.this, SubActivity.class));
                    }
                }

                @Override
                public void onSubscribe(boolean payGrading) {
                    String OSP = "com.chuanmo.android.funcolor.one.week";
                    // The subscribe button starts a purchase of the fixed weekly product key.
                    startPurchase(OSP);
                }
            });
            // Without a ready rewarded ad, the popup offers the weekly subscription price in place
            // of the watch button.
            boolean rewardAvailable = false;
            if (rewardedHelper != null) {
                rewardAvailable = rewardedHelper.isReady();
            }
            String title = "";
            String message = "";
            String leftText = "";
            String rightText = "";
            if (unlockType == 1) {
                if (rewardAvailable) {
                    title = getString(R.string.GetHintTtile);
                    message = getString(R.string.GetHintMsg);
                    leftText = getString(R.string.WatchBtn);
                    rightText = getString(R.string.free_trial);
                } else {
                    title = getString(R.string.NoAdsTitle);
                    message = getString(R.string.HintsReward);
                    leftText = "$3.99/" + getString(R.string.Week);
                    rightText = getString(R.string.free_trial);
                }
            } else if (unlockType == 2) {
                if (rewardAvailable) {
                    title = getString(R.string.GetOilBucketTitle);
                    message = getString(R.string.GetOilBucketMsg);
                    leftText = getString(R.string.WatchBtn);
                    rightText = getString(R.string.free_trial);
                } else {
                    title = getString(R.string.NoAdsTitle);
                    message = getString(R.string.OilBucketsReward);
                    leftText = "$3.99/" + getString(R.string.Week);
                    rightText = getString(R.string.free_trial);
                }
            } else if (unlockType == 3) {
                if (rewardAvailable) {
                    title = getString(R.string.GetHintTtile);
                    message = getString(R.string.GetDoubleHintsMsg);
                    leftText = getString(R.string.WatchBtn);
                    rightText = getString(R.string.free_trial);
                } else {
                    title = getString(R.string.NoAdsTitle);
                    message = getString(R.string.HintsReward);
                    leftText = "$3.99/" + getString(R.string.Week);
                    rightText = getString(R.string.free_trial);
                }
            } else if (unlockType == 4) {
                if (rewardAvailable) {
                    title = getString(R.string.GetMagicTtile);
                    message = getString(R.string.UnlockMagicMsg);
                    leftText = getString(R.string.WatchBtn);
                    rightText = getString(R.string.free_trial);
                } else {
                    title = getString(R.string.NoAdsTitle);
                    message = getString(R.string.UnlockMagicReward);
                    leftText = "$3.99/" + getString(R.string.Week);
                    rightText = getString(R.string.free_trial);
                }
            }
            editPopup.showEditDialog(title, message, leftText, rightText, rewardAvailable);
        }
    }

    /**
     * Resets zoom, clears both path lists and hides the flip button at once. After 500 ms the
     * ripple starts and magic is marked used. The view stays disabled until the 2000 ms callback
     * turns ripple mode off and redraws.
     */
    private void playMagicAnimation() {
        svgView.resetView();
        updateZoomButton();
        blockPaths.clear();
        otherPaths.clear();
        flipMagic.stopFlip();
        flipMagic.clearAnimation();
        flipMagic.setVisibility(View.GONE);
        svgView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Twin pictures whose magic is unused are parsed again, now with previewBitmap as
                // the background. The earlier clear of the path lists stops the paths being added
                // twice.
                if ("twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0) {
                    loadSvgFile(svgFile, previewBitmap);
                }
                svgView.setRippleMode(true);
                rippleLayout.startRipple(0.0f, 0.0f);
                record.setMagic(1);
            }
        }, 500);
        svgView.setEnabled(false);
        svgView.setClickable(false);
        svgView.postDelayed(new Runnable() {

            @Override
            public void run() {
                svgView.setRippleMode(false);
                svgView.setEnabled(true);
                svgView.setClickable(true);
                refreshSvgView();
            }
        }, 2000);
    }

    /**
     * Only group children are kept. One whose id is "blocks" (case-insensitive) feeds blockPaths,
     * which are the paths the user fills; any other feeds otherPaths. All other node types are
     * dropped.
     */
    private void sortNodes(List<Object> nodes) {
        Iterator<Object> it = nodes.iterator();
        while (it.hasNext()) {
            Object node = it.next();
            if (SVGTree.isGroup(node)) {
                if (SVGTree.getId(node).equalsIgnoreCase("blocks")) {
                    addPaths(blockPaths, node);
                } else {
                    addPaths(otherPaths, node);
                }
            }
        }
    }

    /**
     * The animator set is built only on the first call, so later calls only change the number
     * text. A call made while the set is running updates the text but does not restart the
     * animation.
     */
    private void showTipAnim(String countText) {
        animNumberText.setText(countText);
        int screenWidth = ScreenUtil.getScreenSize(this).first;
        int screenHeight = ScreenUtil.getScreenSize(this).second;
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            ValueAnimator moveRight = ValueAnimator.ofInt(0, screenWidth / 2).setDuration(1500L);
            moveRight.setInterpolator(new LinearInterpolator());
            moveRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animTipLayout.setTranslationX((Integer) valueAnimator.getAnimatedValue());
                }
            });
            ValueAnimator riseToQuarter = ValueAnimator.ofInt(0, screenHeight / 4).setDuration(500L);
            riseToQuarter.setInterpolator(new LinearInterpolator());
            riseToQuarter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animTipLayout.setTranslationY(-(Integer) valueAnimator.getAnimatedValue());
                }
            });
            ValueAnimator riseToTop = ValueAnimator.ofInt(screenHeight / 4, screenHeight).setDuration(1500L);
            riseToTop.setInterpolator(new LinearInterpolator());
            riseToTop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animTipLayout.setTranslationY(-(Integer) valueAnimator.getAnimatedValue());
                }
            });
            ValueAnimator shrink = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(1500L);
            shrink.setInterpolator(new LinearInterpolator());
            shrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float scale = (Float) valueAnimator.getAnimatedValue();
                    animTipLayout.setScaleX(scale);
                    animTipLayout.setScaleY(scale);
                }
            });
            ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(1000L);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animTipLayout.setAlpha((Float) valueAnimator.getAnimatedValue());
                }
            });
            // riseToQuarter (500 ms, a rise to a quarter of the height) plays first. After it, the
            // move right to half the width, the rise to full height, the shrink and the fade run
            // together. On a 1080×1920 screen, X goes to 540 and Y goes from −480 to −1920.
            animatorSet.play(moveRight).with(riseToTop).with(shrink).with(fadeOut).after(riseToQuarter);
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animTipLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    animTipLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        if (!animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    /**
     * An empty product key or a missing billing service does nothing. After a purchase, the
     * counters are refreshed and the bubble and banner container are hidden.
     */
    private void startPurchase(String productKey) {
        if (!TextUtils.isEmpty(productKey)) {
            if (billingApi != null) {
                billingApi.setOnIapListener(new IapListener() {

                    @Override
                    public void onPurchased(String productId, double price, String currency, String orderType) {
                        SvgActivity.this.updateBucketUi();
                        SvgActivity.this.updateTipUi();
                        SvgActivity.this.hideBubble();
                        SvgActivity.this.adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPictureUnlocked() {
                    }
                });
                billingApi.buySub(this, productKey);
            }
        }
    }

    private void updateBucketUi() {
        // VIP users see a filled bucket with no count. Others see the count, or "AD" with an empty
        // bucket when the count is 0.
        if (ColorAppManager.getInstance().isVip()) {
            bucketIcon.setImageResource(R.drawable.bucket_fill);
            bucketText.setVisibility(View.GONE);
        } else {
            int count = editCounter.getBucketCount();
            String countText = count > 0 ? String.valueOf(count) : "AD";
            if (count > 0) {
                bucketIcon.setImageResource(R.drawable.bucket_fill);
            } else {
                bucketIcon.setImageResource(R.drawable.bucket_empty);
            }
            bucketText.setText(countText);
        }
    }

    /**
     * Returns true, after showing the unlock popup, when filling part of the selected group would
     * land exactly on a checkpoint. Checkpoint k is (int)(k / (unlockTimes + 1) * total) for k
     * from 1 to unlockTimes. VIP users, or an unlockTimes of 0, never block.
     */
    private boolean checkRewardNeeded() {
        if (ColorAppManager.getInstance().isVip()) {
            return false;
        }
        int total = blockPaths.size();
        int completed = filledKeys.size();
        if (unlockTimes <= 0) {
            return false;
        }
        int selected = 0;
        int size2 = 1;
        while (true) {
            // For example, with total 100 and unlockTimes 2 the checkpoints are 33 and 66. With
            // completed 30 and five unfilled paths in the group, the running count reaches 31 to
            // 35, hits 33, and selected becomes 1.
            if (size2 < unlockTimes + 1) {
                int tempSelected = 0;
                for (SvgPath svgPath : groupPaths) {
                    if (!filledKeys.contains(svgPath.getKey())) {
                        tempSelected++;
                        int currentSize = (int) (((((float) size2) * 1.0f) / ((float) (unlockTimes + 1))) * ((float) total));
                        LogUtil.info("luck", "(size + selectSize) : " + (completed + tempSelected));
                        LogUtil.info("luck", "currentSize : " + currentSize);
                        selected = (completed + tempSelected) == currentSize ? 1 : 0;
                        if (selected != 0) {
                            break;
                        }
                    }
                }
                if (selected != 0) {
                    break;
                }
                size2++;
            } else {
                break;
            }
        }
        if (selected == 0) {
            return false;
        }
        // A rewarded skip (reward 5) lets one checkpoint hit pass, then the flag is cleared.
        if (skipHintOnce) {
            skipHintOnce = false;
            return false;
        }
        showUnlockPopup();
        return true;
    }

    private void updateZoomButton() {
        float scale = svgView.getScale();
        PointF offset = svgView.getTranslate();
        // The reset button shows once zoom passes 1.5 or the pan moves more than 150 px on either
        // axis. For example, scale 1.2 with an x offset of -200 shows it.
        if (scale > 1.5f || Math.abs(offset.x) > 150.0f || Math.abs(offset.y) > 150.0f) {
            zoomInButton.setVisibility(View.VISIBLE);
        } else {
            zoomInButton.setVisibility(View.GONE);
        }
    }

    private void refreshSvgView() {
        Log.d("SvgActivity", "SVG View 刷新");
        // Transparency is off when nothing is filled or the art is twin; otherwise it follows
        // itemInfo.Transparent. Drawing runs off the UI thread on the shared pool executor.
        boolean transparent = filledKeys.size() != 0 && !"twin".equalsIgnoreCase(itemInfo.Art_type) && itemInfo.Transparent;
        new RenderTask(this, blockPaths, otherPaths, groupPaths, patternShader, filledKeys, textPaint, hasBackground(), transparent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void updateTipUi() {
        // VIP users see only the VIP hint button. Others see the tip count while it is above 0,
        // and the video hint button when it is 0.
        if (ColorAppManager.getInstance().isVip()) {
            tipCountText.setVisibility(View.GONE);
            videoTipView.setVisibility(View.GONE);
            tipNumberView.setVisibility(View.GONE);
            vipTipView.setVisibility(View.VISIBLE);
            return;
        }
        vipTipView.setVisibility(View.GONE);
        tipCountText.setVisibility(View.VISIBLE);
        int tipCount = editCounter.getTipCount();
        if (tipCount > 0) {
            videoTipView.setVisibility(View.GONE);
            tipNumberView.setVisibility(View.VISIBLE);
            tipCountText.setText(String.valueOf(tipCount));
            return;
        }
        tipNumberView.setVisibility(View.GONE);
        videoTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Skips already-filled paths from searchIndex onward and fills the first unfilled one, then
     * redraws and scrolls. It recurses once per skipped path, and stops when the index passes the
     * group size.
     */
    private void fillNextPath() {
        if (groupPaths != null && searchIndex < groupPaths.size()) {
            String pathKey = groupPaths.get(searchIndex).getKey();
            if (!filledKeys.contains(pathKey)) {
                filledKeys.add(pathKey);
                searchIndex++;
                refreshSvgView();
                scrollToSelected();
                return;
            }
            searchIndex++;
            fillNextPath();
        }
    }

    /**
     * Position in groupPaths reached by fillNextPath. Both palette callbacks reset it to 0.
     */
    int searchIndex = 0;

    private void fillGroup() {
        // A tip is used only when highlightNextUnfilled reports that it highlighted a path.
        if (svgView.highlightNextUnfilled(groupPaths, filledKeys)) {
            editCounter.consumeTip();
        }
        updateTipUi();
    }

    /**
     * share is true for the completion path, which saves and then shares. false takes the normal
     * back path.
     */
    private void exitOrBack(boolean share) {
        if (share) {
            finishWithResult(true);
        } else {
            onBackPressed();
        }
    }

    private void useBucket() {
        // Nothing happens while a palette item is finishing its animation, or when no group is
        // selected or the group is empty.
        if (paletteAdapter != null && !paletteAdapter.animating) if (paletteAdapter != null && groupPaths != null) {
            if (groupPaths.size() != 0) {
                // The checkpoint gate is skipped when the picture is unlocked, was opened through
                // start with isaccessed, or the stored "edit_bucket_count" (default 2) is zero or less.
                // checkRewardNeeded is last in the chain because it may show a popup, so it only
                // runs when nothing earlier passed.
                if (editCounter.isUnlocked() || isAccessed || ((Integer) PrefsUtil.get(this, "edit_bucket_count", 2)).intValue() <= 0 || !checkRewardNeeded()) {
                    // Filling then needs VIP, a bucket that consumeBucket accepts, or forceUnlockDialog.
                    // Otherwise the bucket reward popup is offered.
                    if (ColorAppManager.getInstance().isVip() || editCounter.consumeBucket() || forceUnlockDialog) {
                        // Every key in the group is added once. A key already present is logged
                        // and not added again, so filledKeys holds no duplicates.
                        for (SvgPath svgPath : groupPaths) {
                            String pathKey = svgPath.getKey();
                            if (filledKeys.contains(pathKey)) {
                                LogUtil.error("错误警告, id存在重复：" + pathKey);
                            } else {
                                filledKeys.add(pathKey);
                            }
                        }
                        refreshSvgView();
                        scrollToSelected();
                        checkCompletion();
                        ColorAppManager.getInstance().addUnlockedId(itemInfo.Uuid);
                        // Progress is a rounded percentage. For example, 45 of 120 gives 37.5,
                        // which rounds to 38.
                        numberProgress.setProgress(Math.round(filledKeys.size() * 1.0f / blockPaths.size() * 100.0f));
                        // Filling restarts the bubble timer.
                        bubbleTimer.startTimer();
                    } else {
                        // Without VIP, a bucket or the force flag, the bucket reward popup is
                        // offered.
                        showRewardPopup(2);
                    }
                    updateBucketUi();
                }
            }
        }
    }

    private void loadFile() {
        cacheDir = CommonUtils.getSvgCacheDir(this);
        binFileName = itemInfo.Uuid + ".bin";
        // binFilePath is kept so that onDestroy can delete a partial download.
        binFilePath = new File(cacheDir, binFileName).getAbsolutePath();
        boolean downloaded = CommonUtils.isDownloaded(itemInfo);
        if (downloaded) {
            // When the file is not downloaded yet, showLoading registers the listener whose
            // onComplete calls prepareFromFile.
            prepareFromFile();
        } else {
            showLoading();
        }
    }

    private void checkCompletion() {
        // When every block is filled, after 300 ms the zoom resets, the level sound plays and the
        // exit flow starts.
        if (blockPaths.size() == filledKeys.size()) {
            svgView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    svgView.resetView();
                    soundManager.playLevelSound();
                    finishAndShowComplete();
                }
            }, 300);
        }
        // Twin pictures offer the magic reveal once at least 30% of blocks are filled. For
        // example, 36 of 120 gives 0.3, which shows the flip button.
        if ("twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0 && filledKeys.size() > 0 && filledKeys.size() * 1.0f / blockPaths.size() >= 0.3d) {
            flipMagic.setVisibility(View.VISIBLE);
            flipMagic.startFlip();
        }
    }

    private void finishAndShowComplete() {
        AnalyticsUtil.trackEvent("complete");
        svgView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Completion exits with share set, so the final save leads to the share screen.
                requestExit(completeMessage, true);
            }
        }, 500);
    }

    /**
     * Only path nodes become paths. Others give null, which addPaths skips.
     */
    private SvgPath toSvgPath(Object node) {
        if (!SVGTree.isPath(node)) {
            return null;
        }
        String id = SVGTree.getId(node);
        Object pathData = SVGTree.getPathData(node);
        Matrix transform = SVGTree.getTransform(node);
        Path path = new PathBuilder(pathData).build();
        int color = SVGTree.getFillColour(node);
        // A fill of 0 is treated as opaque black. The colour's decimal string becomes the group
        // key, so paths sharing a fill share a palette entry.
        if (color == 0) {
            color = Color.BLACK;
        }
        SvgPath svgPath = new SvgPath(id, path, transform);
        svgPath.setGroup(String.valueOf(color));
        return svgPath;
    }

    private void showLoading() {
        // The listener brings progress text and completion for this picture's download.
        progressText.setVisibility(View.VISIBLE);
        loadLayout.setVisibility(View.VISIBLE);
        SvgDownloadManager.getInstance().addListener(downloadListener);
    }

    private void prepareFromFile() {

        // The listener is removed first, so a late download callback does not prepare the file
        // again.
        SvgDownloadManager.getInstance().removeListener(downloadListener);
        // "svg" pictures are a single encrypted bin file, parsed on the UI thread. Other types are
        // zip archives holding the SVG file and an encrypted preview image.
        if ("svg".equals(itemInfo.Art_type)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    File binFile = SvgDownloadManager.getBinFile(itemInfo.Uuid);
                    decryptSvg(binFile);
                    // Not ready while a re-download of a corrupt file runs.
                    fileReady = svgLoaded;
                }
            });
        } else {
            LogUtil.debug("handleDownloadFile");
            File dir = CommonUtils.getUnzipDir(this);
            // The archive is unpacked only when CommonUtils reports it is not unzipped yet. A
            // failure is logged with the archive's md5 and size, and preparation goes on.
            if (!CommonUtils.isUnzipped(itemInfo)) {
                File zipFile = SvgDownloadManager.getBinFile(itemInfo.Uuid);
                try {
                    List<File> list = ZipUtil.unzip(zipFile, dir);
                    if (list == null || list.size() <= 0) {
                        LogUtil.debug("File List is empty");
                    } else {
                        for (File file : list) {
                            LogUtil.debug("File List: " + file.getAbsolutePath());
                        }
                    }
                } catch (IOException ex) {
                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("uuid", itemInfo.Uuid);
                        msg.put("md5", Md5Util.md5File(zipFile));
                        msg.put("size", FileUtil.getSize(zipFile));
                        msg.put("class", "SvgActivity");
                        msg.put("msg", ex.getMessage());
                    } catch (JSONException e) {

                    }
                    EventLogUtil.logEvent(com.github.log.LogLevel.ERROR, "unzip_failed", msg);
                }
            }
            String uuid = itemInfo.Uuid;
            String dirPath = dir.getAbsolutePath();
            svgFile = CommonUtils.getSvgFile(dirPath, uuid);
            File imageFile = CommonUtils.getImageFile(dirPath, uuid);

            try {
                byte[] decrypted = AesUtil.decryptToBytes(FileUtil.readBytes(imageFile));
                // The decrypted preview image becomes previewBitmap, used later as the view
                // background.
                previewBitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.length);
            } catch (Exception ex) {
                JSONObject msg = new JSONObject();
                try {
                    msg.put("uuid", itemInfo.Uuid);
                    msg.put("md5", Md5Util.md5File(imageFile));
                    msg.put("size", FileUtil.getSize(imageFile));
                    msg.put("class", "SvgActivity");
                    msg.put("msg", ex.getMessage());
                } catch (JSONException e) {

                }
                EventLogUtil.logEvent(com.github.log.LogLevel.ERROR, "dec_image_failed", msg);
            }
            catch (OutOfMemoryError oom){
                // On out-of-memory, any partly made bitmap is recycled and previewBitmap is left
                // null, so the SVG loads without a background.
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                JSONObject msg = new JSONObject();
                try {
                    msg.put("uuid", itemInfo.Uuid);
                    msg.put("class", "SvgActivity");
                } catch (JSONException e) {

                }
                EventLogUtil.logEvent(com.github.log.LogLevel.ERROR, "dec_image_oom", msg);
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Twin pictures load without the preview until the magic reveal has been used;
                    // other types load with it at once.
                    if ("twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0) {
                        loadSvgFile(svgFile, null);
                    } else {
                        loadSvgFile(svgFile, previewBitmap);
                    }
                    fileReady = svgLoaded;
                }
            });
        }
        // An "open" event is logged for every prepared picture, whichever branch ran.
        JSONObject msg = new JSONObject();
        try {
            msg.put("pic_uuid", itemInfo.Uuid);
            msg.put("action", "open");
        } catch (JSONException e) {

        }
        EventLogUtil.logInfo(msg);
    }

    private void showNoAdsToast() {
        // Shown when the unlock popup cannot offer an ad. It also opens the subscription screen.
        StyleableToast.makeText(this, getString(R.string.NoAdsMsg), Toast.LENGTH_SHORT, R.style.ToastEditPage_NoAD).show();
        startActivity(new Intent(this, SubActivity.class));
    }

    private boolean hasBackground() {
        return svgView != null && svgView.hasBgPicture();
    }

    /**
     * Restarting the timer here schedules the next bubble after each one is hidden.
     */
    private void hideBubble() {
        tipView.setVisibility(View.GONE);
        if (bubbleTimer != null) {
            bubbleTimer.startTimer();
        }
    }

    private void setupAds() {
        leaveMessage = getString(R.string.inter_leave);
        completeMessage = getString(R.string.inter_complete);
        // Unlocked pictures hide the banner area. Locked ones get an adaptive banner, the cached
        // native ad if there is one, and a preload of the next native ad.
        if (editCounter.isUnlocked()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            BannerAdHelper.showAdaptiveBanner(this, adContainer);
            if (ColorAppManager.getInstance().getNativeAd() != null) {
                adTemplate.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adTemplate.setStyles(styles);
                adTemplate.setNativeAd(ColorAppManager.getInstance().getNativeAd());
            } else {
                adTemplate.setVisibility(View.GONE);
            }
            NativeAdLoader.loadMainNativeAd(this);
            if (loadLayout.getVisibility() == View.VISIBLE) {
                loadLayout.postDelayed(() -> {
                    // After 5 s the loading layout is hidden if the first render has already set
                    // pointHit. Otherwise bannerExpired lets onPicturesReady hide it.
                    if (pointHit) {
                        loadLayout.setVisibility(View.GONE);
                    }
                    bannerExpired = true;
                }, 5000);
            }
        }
        // Both helpers are set up even for unlocked pictures, because hints and buckets still use
        // rewarded ads.
        initRewardHelper();
        initInterstitial();
    }

    private void initInterstitial() {
        // VIP users and users who removed ads get no interstitial helper, and requestExit then
        // leaves at once.
        if (!ColorAppManager.getInstance().isVip() && !ColorAppManager.getInstance().isRemoveAds()) {
            if (interstitialHelper == null){
                interstitialHelper = InterstitialAdHelper.getInstance(this);
            }
        }
    }

    private void setupPalette(ArrayList<String> keyList) {
        // Removes from keyList each group whose paths are all in filledKeys. For example, a group
        // of 4 paths with all 4 filled loses its palette entry, while 3 of 4 keeps it.
        Iterator<SvgPath> it = blockPaths.iterator();
        while (it.hasNext()) {
            SvgPath svgPath = it.next();
            String svgKey = svgPath.getKey();
            String svgGroup = svgPath.getGroup();
            if (filledKeys.contains(svgKey)) {
                CopyOnWriteArrayList<SvgPath> groupList = groupMap.get(svgGroup);
                if (groupList != null) {
                    int count = 0;
                    for (int i = 0; i < groupList.size(); i++) {
                        if (filledKeys.contains(groupList.get(i).getKey())) {
                            count++;
                        }
                    }
                    if (count == groupList.size()) {
                        keyList.remove(svgPath.getGroup());
                    }
                }
            }
        }
        paletteAdapter = new SvgPaletteAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        paletteAdapter.setData(keyList, groupMap);
        paletteAdapter.setCompletedKeys(filledKeys);
        recyclerView.setAdapter(paletteAdapter);
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        paletteAdapter.setPositionChangedListener(new SvgPaletteAdapter.PositionChangedListener() {

            // Selecting an entry switches groupPaths to that group and redraws so its paths show
            // highlighted.
            @Override
            public void onPositionSelected(int position, String groupKey) {
                selectedPosition = position;
                groupPaths = groupMap.get(groupKey);
                LogUtil.info("SvgActivity", "完成一组进行高亮色");
                refreshSvgView();
                searchIndex = 0;
            }

            @Override
            public void onPositionFinished(int position, String positionKey) {
                // The 800 ms delay lets the fill show before the item completes. The animating
                // flag blocks bucket use and palette scrolling during it, and the isFinishing
                // check skips the step after the activity starts closing.
                paletteAdapter.setAnimating(true);
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            soundManager.playSuccessSound();
                            vibrateIfEnabled();
                            paletteAdapter.completeItem(position, positionKey);
                            paletteAdapter.setAnimating(false);
                        }
                    }
                }, 800);
                searchIndex = 0;
            }
        });
        // The first palette entry is selected, and the bubble timer starts once the palette
        // exists.
        paletteAdapter.selectPosition(0);
        if (bubbleTimer != null) {
            bubbleTimer.startTimer();
        }
    }

    private void initRewardHelper() {
        // VIP users get no rewarded helper. Reward popups check it for null before asking whether
        // an ad is ready.
        if (ColorAppManager.getInstance().isVip()) {
            return;
        }
        if (rewardedHelper == null) {
            rewardedHelper = RewardedAdHelper.getInstance(this);
            rewardedCallback = new AdCallback() {

                @Override
                public void onRewarded() {
                    // The second callback to arrive grants pendingReward after 200 ms and clears
                    // both flags. The first one only sets the other's flag.
                    if (rewardedEarly) {
                        rippleLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                switch (pendingReward) {
                                    case 1:
                                        showTipAnim("1");
                                        editCounter.addTips(1);
                                        break;
                                    case 2:
                                        showTipAnim("2");
                                        editCounter.addTips(2);
                                        hideBubble();
                                        break;
                                    case 3:
                                        editCounter.addBuckets(1);
                                        break;
                                    case 4:
                                        playMagicAnimation();
                                        break;
                                    case 5:
                                        // Reward 5 lets the next checkpoint pass and closes the
                                        // unlock popup.
                                        skipHintOnce = true;
                                        if (rewardPopup != null) {
                                            rewardPopup.dismissPopup();
                                            break;
                                        }
                                        break;
                                }
                                // After any grant, the counters and buttons are refreshed and
                                // pendingReward goes back to 0.
                                pendingReward = 0;
                                updateTipUi();
                                updateBucketUi();
                                hiddenEarly = false;
                            }
                        }, 200);
                        rewardedEarly = false;
                        return;
                    }
                    hiddenEarly = true;
                }

                @Override
                public void onHidden() {
                    // Mirrors onRewarded, for an ad whose reward arrived before it closed.
                    if (hiddenEarly) {
                        rippleLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                switch (pendingReward) {
                                    case 1:
                                        showTipAnim("1");
                                        editCounter.addTips(1);
                                        break;
                                    case 2:
                                        showTipAnim("2");
                                        editCounter.addTips(2);
                                        hideBubble();
                                        break;
                                    case 3:
                                        editCounter.addBuckets(1);
                                        break;
                                    case 4:
                                        playMagicAnimation();
                                        break;
                                    case 5:
                                        skipHintOnce = true;
                                        if (rewardPopup != null) {
                                            rewardPopup.dismissPopup();
                                            break;
                                        }
                                        break;
                                }
                                pendingReward = 0;
                                updateTipUi();
                                updateBucketUi();
                                hiddenEarly = false;
                            }
                        }, 200);
                        hiddenEarly = false;
                        return;
                    }
                    rewardedEarly = true;
                }
            };
        }
    }

    private void setupZoom() {
        // Zoom levels are 1, 2 and 12. Taps inside and outside the drawing both go to onPhotoTap,
        // and scale or drag changes update the reset button.
        svgView.setScaleLevels(1.0f, 2.0f, 12.0f);
        svgView.setOnPhotoTapListener(new com.github.chrisbanes.photoview.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(ImageView view, float xRatio, float yRatio) {
                SvgActivity.this.onPhotoTap(xRatio, yRatio);
            }
        });
        svgView.setOnOutsidePhotoTapListener(new com.github.chrisbanes.photoview.OnOutsidePhotoTapListener() {

            @Override
            public void onOutsidePhotoTap(ImageView view, float xRatio, float yRatio) {
                SvgActivity.this.onPhotoTap(xRatio, yRatio);
            }
        });
        svgView.setOnScaleChangeListener(new com.github.chrisbanes.photoview.OnScaleChangedListener() {

            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                updateZoomButton();
            }
        });
        svgView.setOnViewDragListener(new com.github.chrisbanes.photoview.OnViewDragListener() {

            @Override
            public void onDrag(float xChange, float yChange) {
                updateZoomButton();
            }
        });
        // Reopening a twin picture past 30% with unused magic shows the flip button again.
        if ("twin".equalsIgnoreCase(itemInfo.Art_type) && record.getMagic() == 0 && filledKeys.size() > 0 && filledKeys.size() * 1.0f / blockPaths.size() >= 0.3d) {
            flipMagic.setVisibility(View.VISIBLE);
            flipMagic.startFlip();
        }
    }

    private void showUnlockPopup() {
        // The popup is created once and reused. It shows the large cover preview and whether an ad
        // can be watched.
        String cover = HttpUtil.buildUrl(itemInfo.Art_cover_preview_l);
        boolean rewardAvailable = false;
        if (rewardedHelper != null) {
            rewardAvailable = rewardedHelper.isReady();
        }
        if (rewardPopup == null) {
            rewardPopup = new RewardPopup(this, false);
            rewardPopup.setListener(new RewardPopup.RewardPopupListener() {

                @Override
                public void onWatch(boolean replaced) {
                    // Watching arms reward 5 and clears skipHintOnce until that reward arrives.
                    // Without an ad, the no-ads toast and the subscription screen are shown.
                    if (replaced) {
                        rewardedEarly = false;
                        hiddenEarly = false;
                        rewardedHelper.showAd(SvgActivity.this, rewardedCallback);
                        pendingReward = 5;
                        skipHintOnce = false;
                    } else {
                        showNoAdsToast();
                    }
                }

                @Override
                public void onRemoveAds() {

                }

                @Override
                public void onBuy(boolean payGrading) {
                    startActivity(new Intent(SvgActivity.this, SubActivity.class));
                }

                @Override
                public void onClose() {

                }
            });
        }
        rewardPopup.showSimplePopup(cover, rewardAvailable);
    }

    /**
     * All three overloads put the ItemInfo under "itemInfo" inside an "args" bundle, which
     * onCreate reads.
     */
    public static void start(Activity context, ItemInfo itemInfo) {
        // Bitmap pictures are coloured in EditActivity, which reads the same "args".
        Intent intent = new Intent(context, "bitmap".equals(itemInfo.Art_type) ? EditActivity.class : SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    public static void start(Fragment fragment, ItemInfo itemInfo) {
        Intent intent = new Intent(fragment.getContext(), "bitmap".equals(itemInfo.Art_type) ? EditActivity.class : SvgActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("itemInfo", itemInfo);
        intent.putExtra("args", args);
        // This overload starts the screen for a result with request code 4000, and
        // finishAfterShare sets RESULT_OK.
        fragment.startActivityForResult(intent, 4000);
    }

    public static void start(Activity activity, ItemInfo itemInfo, boolean isFromSameCategory) {
        Intent intent = new Intent(activity, "bitmap".equals(itemInfo.Art_type) ? EditActivity.class : SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", itemInfo);
        // "isaccessed" turns the checkpoint gate off in onCreate and in useBucket.
        bundle.putBoolean("isaccessed", isFromSameCategory);
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    private void scrollToSelected() {
        // Nothing happens while a palette item is animating or before any selection.
        if (!paletteAdapter.animating) {
            if (!(paletteAdapter == null || selectedPosition <= -1)) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int start = linearLayoutManager.findFirstVisibleItemPosition();
                    int end = linearLayoutManager.findLastVisibleItemPosition();
                    int position = selectedPosition;
                    // With items 3 to 7 visible, a selection at 1 scrolls, a completed selection
                    // at 9 scrolls, and an incomplete one at 9 does not.
                    if (position < start || (position > end && paletteAdapter.isComplete(position))) {
                        recyclerView.scrollToPosition(selectedPosition);
                    }
                }
                // The selected item is redrawn either way so it reflects the current fill state.
                paletteAdapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    private void onPhotoTap(float xRatio, float yRatio) {
        // Taps are ignored until the previous fill result or the first render has set pointHit
        // again, or when no group is selected.
        if (pointHit && groupPaths != null) {
            pointHit = false;
            RectF bounds = svgDocument.getDocumentViewBox();
            float width = bounds.width();
            float height = bounds.height();
            // Tap ratios are scaled to the document view box. For example, width 800 and
            // xRatio 0.25 give x 200.
            int x = (int) (width * xRatio);
            int y = (int) (height * yRatio);
            LogUtil.info("SvgActivity", "view 宽 " + svgView.getWidth() + " 高度 " + svgView.getHeight());
            LogUtil.info("SvgActivity", "点击的位置：横坐标 " + x + " 纵坐标 " + y);
            // The hit test runs off the UI thread with the current zoom scale and the view-box
            // coordinates.
            new PathFillTask(this, groupPaths, filledKeys, svgView.getScale(), x, y).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * When hit is true the new fill is shown and completion is checked. The tap gate is re-armed
     * either way.
     */
    public void onPointHit(boolean hit) {
        Log.d("luckylucky", "onPointHitted : " + hit);
        if (hit) {
            scrollToSelected();
            refreshSvgView();
            checkCompletion();
            // Any successful fill records this picture's uuid as unlocked in the app manager.
            ColorAppManager.getInstance().addUnlockedId(itemInfo.Uuid);
        }
        pointHit = true;
    }

    private SvgDownloadManager.DownloadListener downloadListener = new SvgDownloadManager.DownloadListener() {

        @Override
        public void onProgress(String uuid, int progress) {
            // Progress for other pictures' downloads is ignored. The text update runs on the UI
            // thread.
            if (uuid.equals(itemInfo.Uuid)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String loadingText = "Loading...(" + progress + "%)";
                        SvgActivity.this.progressText.setText(loadingText);
                    }
                });
            }
        }

        @Override
        public void onComplete(String id, String filePath) {
            downloadedPath = filePath;
            // An empty id, or an id for another picture, is handled as a failure: one new
            // download, then a network toast and finish.
            if (TextUtils.isEmpty(id) || !id.equals(itemInfo.Uuid)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (firstAttempt) {
                            SvgDownloadManager.getInstance().removeListener(downloadListener);
                            showLoading();
                            firstAttempt = false;
                            SvgDownloadManager.getInstance().startTask(itemInfo);
                            return;
                        }
                        ToastUtils.showToast(getString(R.string.NetworkErrorToast), Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            } else {
                // A completed download for this picture goes straight to preparation, which also
                // removes this listener.
                prepareFromFile();
            }
        }
    };

    public void finishAfterShare() {
        // Shares after completion, or returns RESULT_OK. exiting then stops the onPause save from
        // running again during finish.
        if (shareOnFinish) {
            ShareActivity.start(this, itemInfo);
        } else {
            setResult(Activity.RESULT_OK);
        }
        exiting = true;
        finish();
    }

    /**
     * The decrypted preview image. It is the background for non-twin zip pictures, and for twin
     * pictures after magic.
     */
    Bitmap previewBitmap = null;

    public void onPicturesReady(Picture[] pictures, Matrix matrix) {
        // pictures[0] is the main drawing and pictures[1] an optional text layer. The matrix
        // restores the zoom the view had before the redraw.
        svgView.setImageDrawable(new PictureDrawable(pictures[0]));
        Picture textPicture = pictures[1];
        if (textPicture != null) {
            svgView.setTextPicture(textPicture);
        }
        svgView.getAttacher().setSuppMatrix(matrix);
        // The loading layout goes 1 s after a render once the picture is unlocked or the 5 s
        // banner wait has passed.
        if (loadLayout.getVisibility() == View.VISIBLE && (editCounter.isUnlocked() || bannerExpired)) {
            loadLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }
        // Each finished render re-enables taps.
        pointHit = true;
        if (blockPaths.size() > 0) {
            numberProgress.setProgress(Math.round(filledKeys.size() * 1.0f / blockPaths.size() * 100.0f));
        }
    }


    public void showLoadingAnim() {
        // The saving overlay is shown only while both views exist and the activity is not
        // finishing.
        if (saveLayout != null && loadingSpinner != null) {
            if (!isFinishing()) {
                saveLayout.setVisibility(View.VISIBLE);
                Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_loading);
                loadingSpinner.startAnimation(loadingAnimation);
            }
        }
    }

    @Override
    public void onBubbleShown(int duration) {
        // Both timer callbacks show the bubble, and showBubble itself checks whether an ad is
        // ready.
        showBubble(duration);
    }

    @Override
    public void onBubbleTimeout(int duration) {
        showBubble(duration);
    }

    public void hideLoading() {
        // Stops the spinner animation as well as hiding the overlay. onDestroy calls it too.
        if (!(saveLayout == null || loadingSpinner == null)) {
            saveLayout.setVisibility(View.INVISIBLE);
            loadingSpinner.clearAnimation();
        }
    }

    public Matrix currentMatrix() {
        // Returns a new Matrix holding a copy of the view's current zoom and pan, or null when
        // there is no view.
        if (svgView != null) {
            Matrix matrix = new Matrix();
            svgView.getAttacher().getSuppMatrix(matrix);
            return matrix;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // After a successful load, back saves progress and exits through finishWithResult. Before
        // that, the default back handling applies.
        if (svgLoaded) {
            finishWithResult(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == zoomInButton) {
            svgView.resetView();
            updateZoomButton();
        } else if (view == bucketIcon) {
            useBucket();
        } else if (view == backButton) {
            requestExit(leaveMessage, false);
        } else if (view == tipView) {
            showRewardPopup(3);
        } else if (view == videoTipView) {
            // With the force flag, the video hint highlights the next unfilled path without an ad.
            if (forceUnlockDialog) {
                svgView.highlightNextUnfilled(groupPaths, filledKeys);
            } else {
                showRewardPopup(1);
            }
        } else if (view == vipTipView) {
            svgView.highlightNextUnfilled(groupPaths, filledKeys);
        } else if (view == tipNumberView) {
            fillGroup();
        } else if (view == autoFillButton) {
            fillNextPath();
        } else if (view == flipMagic) {
            // Unlocked pictures, or the force flag, play the magic reveal at once. Others get the
            // magic reward popup.
            if (editCounter.isUnlocked() || forceUnlockDialog) {
                playMagicAnimation();
            } else {
                showRewardPopup(4);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SvgActivity", "SvgActivity onCreate");
        setContentView(R.layout.svg_layout);
        loadLayout = findViewById(R.id.load_layout);
        loadingImage = findViewById(R.id.loading);
        progressText = findViewById(R.id.tvProgress);
        adTemplate = findViewById(R.id.ads_template);
        backButton = findViewById(R.id.back);
        svgView = findViewById(R.id.logo);
        recyclerView = findViewById(R.id.recycleView);
        zoomInButton = findViewById(R.id.zoom_in);
        bucketIcon = findViewById(R.id.iv_bucket);
        bucketText = findViewById(R.id.tv_bucket);
        tipNumberView = findViewById(R.id.tip_number_view);
        tipCountText = findViewById(R.id.tv_number);
        tipView = findViewById(R.id.tipView);
        videoTipView = findViewById(R.id.video_tip);
        vipTipView = findViewById(R.id.tip_for_vip);
        bubbleTip = findViewById(R.id.bubble_tip);

        rootLayout = findViewById(R.id.root_layout);
        adContainer = findViewById(R.id.ad_container);
        loadingSpinner = findViewById(R.id.progressBar);
        saveLayout = findViewById(R.id.save_layout);
        actionBottom = findViewById(R.id.actionBottom);
        animTipLayout = findViewById(R.id.fl_anim_tip);
        animNumberText = findViewById(R.id.anim_number);
        rippleLayout = findViewById(R.id.ripple_layout);
        flipMagic = findViewById(R.id.flip_magic);
        numberProgress = findViewById(R.id.number_progress);
        backButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        bucketIcon.setOnClickListener(this);
        tipNumberView.setOnClickListener(this);
        videoTipView.setOnClickListener(this);
        vipTipView.setOnClickListener(this);
        tipView.setOnClickListener(this);
        flipMagic.setOnClickListener(this);
        // editCounter must exist before updateBucketUi, updateTipUi and the unlock check below
        // read it.
        editCounter = new EditCounter(this);
        FileUtil.loadImage(this, "file:///android_asset/webp/load.webp", loadingImage);
        // The scale state animator needs API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            bucketIcon.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.anim.scale));
        }
        updateBucketUi();
        updateTipUi();
        // The first visit to this screen marks interstitials ready and clears the
        // "edit_first_time" preference.
        if (ColorAppManager.getInstance().isEditFirstTime()) {
            ColorAppManager.getInstance().setInterstitialReady(true);
            PrefsUtil.put(this, "edit_first_time", false);
        }
        bubbleTimer = new BubbleTimer();
        bubbleTimer.setOnADBubbleListener(this);
        // Vibration and sound follow the "shock_switch" and "music_switch" preferences, both true
        // by default.
        shockEnabled = (Boolean) PrefsUtil.get(this, "shock_switch", true);
        soundManager = new SoundManager(this);
        boolean musicEnabled = (Boolean) PrefsUtil.get(this, "music_switch", true);
        soundManager.setSoundEnabled(musicEnabled);
        Bundle args = getIntent().getBundleExtra("args");
        itemInfo = args.getParcelable("itemInfo");
        if (itemInfo == null) {
            finish();
        }
        isAccessed = args.getBoolean("isaccessed", false);
        LogUtil.info("luck", "isAccess2Album : " + isAccessed);
        // Pictures already unlocked, or opened with isaccessed, keep unlockTimes at 0, which
        // turns the checkpoint gate off.
        if (!(editCounter.isUnlocked() || isAccessed)) {
            unlockTimes = itemInfo.Unlock_times;

        }
        // The progress bar draws one gap per checkpoint.
        if (unlockTimes > 0) {
            numberProgress.setGapCount(unlockTimes);
        }
        // The record is loaded before the file, because loading reads the saved keys and the magic
        // flag. Zoom setup then reads filledKeys and blockPaths for the twin check.
        loadRecord();
        loadFile();
        setupZoom();
        setupAds();
        billingApi = ColorAppManager.getInstance().getBillingService();
        if (!launched) {
            launched = true;
        }
        com.github.log.LogAgent.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundManager != null) {
            soundManager.release();
        }
        if (bubbleTimer != null) {
            bubbleTimer.cancelTimer();
        }
        // An unfinished load cancels this picture's download, drops the listener and deletes the
        // partial bin file.
        if (!fileReady) {
            if (itemInfo != null) {
                SvgDownloadManager.getInstance().cancelTask(itemInfo.Uuid);
            }
            SvgDownloadManager.getInstance().removeListener(downloadListener);
            if (!TextUtils.isEmpty(binFilePath)) {
                File file = new File(binFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // The ripple, the SVG reference, the saving overlay and the tip animation are stopped or
        // released when the screen is destroyed.
        rippleLayout.stopRipple();
        if (svgDocument != null) {
            svgDocument = null;
        }
        hideLoading();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onPause() {
        IronSource.onPause(this);
        if (soundManager != null) {
            soundManager.stopMusic();
        }
        // Progress is saved with finalSave false on every pause after loading, unless the exit
        // flow has already saved.
        if (svgLoaded && !exiting) {
            saveRecord(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        if (soundManager != null) {
            soundManager.playMusic();
        }
        // A redraw on resume shows fills made before the pause. The counters are refreshed because
        // a purchase on another screen may have changed them.
        if (svgLoaded) {
            refreshSvgView();
        }
        updateBucketUi();
        updateTipUi();
        if (adContainer != null) {
            LogUtil.debug("adContainer visibility: " + adContainer.getVisibility());
        }
        // Unlocked pictures have the banner container removed from the bottom bar when it is still
        // attached.
        if (editCounter.isUnlocked() && adContainer != null && actionBottom.indexOfChild(adContainer) != -1) {
            actionBottom.removeView(adContainer);
        }
    }
}
