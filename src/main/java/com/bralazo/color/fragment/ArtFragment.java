/*
 * Lists the user's saved artworks in a two-column grid and lets each one be continued, restarted,
 * shared or deleted, with a native ad and interstitial ads shown to users who are not VIP and have
 * not removed ads. loadRecords reads progress records from the database on a worker thread, turns
 * them into (ItemInfo, Record) pairs, and refills the items list that the adapter holds. A tap
 * goes to ItemClickListener, which opens a MyArtDialog whose RecordActionListener calls back into
 * showDeleteDialog, openArtwork and clearUnlockedPics and reads the adController and isDialogOpen
 * fields. initView must run first, because the load's UI step writes to the views it finds.
 */
package com.bralazo.color.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.SettingActivity;
import com.bralazo.color.SvgActivity;
import com.bralazo.color.ads.applovin.InterstitialAdHelper;
import com.bralazo.color.ads2.NativeAdListener;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.adapter.ArtAdapter;
import com.bralazo.color.base.BaseFragment;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.svg.SvgDownloadManager;
import com.bralazo.color.util.GlideUtils;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品
 */
public class ArtFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ArtAdapter adapter;
    private TextView emptyView;
    private TemplateView adTemplate;
    /**
     * Package-visible so RecordActionListener can check readiness and show ads; it stays null when
     * the user was VIP or had removed ads at initView, and RecordActionListener treats null as not
     * ready.
     */
    InterstitialAdHelper adController;
    private ImageView settingButton;

    private List<Record> records;
    /**
     * The adapter gets this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();

    /**
     * Stops a second MyArtDialog from opening while one is shown; ItemClickListener sets it, and
     * RecordActionListener.onDismiss and every visibility-hint change clear it.
     */
    boolean isDialogOpen = false;

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        emptyView = rootView.findViewById(R.id.empty);
        adTemplate = rootView.findViewById(R.id.ads_template);
        settingButton = rootView.findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(v -> SettingActivity.start(getLifecycleActivity()));

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ArtAdapter(getLifecycleActivity());
        adapter.setItems(items);

        // With a horizontal value of 16 px, an even-position item gets 16 left and 8 right and an
        // odd one gets 8 left and 16 right, so the 8 + 8 gap between the columns equals the outer
        // margins.
        final int horizontal = ScreenUtil.dp2px(getContext(), 8f);
        int vertical = ScreenUtil.dp2px(getContext(), 8f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                // In a two-column grid, even adapter positions sit in the left column and odd ones
                // in the right.
                boolean evenItem = parent.getChildAdapterPosition(view) % 2 == 0;
                rect.left = evenItem ? horizontal : horizontal / 2;
                rect.right = evenItem ? horizontal / 2 : horizontal;
                // Each item gets half the vertical space above and below, so two rows are a full
                // value apart, but the first and last rows have only half at the outer edges.
                rect.top = vertical / 2;
                rect.bottom = vertical / 2;
            }
        });
        recyclerView.setAdapter(adapter);
        initAdController();

        adapter.setListener(new ItemClickListener(this));
    }

    private void initAdController() {
        if (!ColorAppManager.getInstance().isVip() && !ColorAppManager.getInstance().isRemoveAds()) {
            adController = InterstitialAdHelper.getInstance(getLifecycleActivity());
        }
    }

    private void refreshNativeAd() {
        // Ads load only when neither VIP nor remove-ads is set; otherwise the template is hidden,
        // and a failed load leaves its visibility unchanged.
        if (!ColorAppManager.getInstance().isRemoveAds() && !ColorAppManager.getInstance().isVip()) {
            NativeAdLoader.loadNativeAd(getContext(), new NativeAdListener() {
                @Override
                public void onAdFailed() {
                }

                @Override
                public void onAdLoaded() {
                    adTemplate.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                            .withMainBackgroundColor(new ColorDrawable(Color.WHITE))
                            .build();
                    adTemplate.setStyles(styles);
                    // The callback receives no ad, so the ad shown is whatever banner native ad
                    // ColorAppManager holds when the load reports success.
                    adTemplate.setNativeAd(ColorAppManager.getInstance().getBannerNativeAd());
                }
            });
        } else adTemplate.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records reload on every resume, so progress saved in SvgActivity shows on return; the
        // native ad is refreshed only when this page is the visible one.
        refresh();
        if (getUserVisibleHint()) {
            refreshNativeAd();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clearing the flag here keeps a dialog that was left open while switching pages from
        // blocking taps afterwards.
        isDialogOpen = false;
        LogUtil.debug("Art fragment setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads only when the list is empty, since onResume already reloads on each return.
            if (items == null || items.size() == 0) {
                refresh();
            }
            refreshNativeAd();
        }
    }

    private void refresh() {
        loadRecords();
    }

    @SuppressLint("StaticFieldLeak")
    public void loadRecords() {
        new AsyncTask<Void, Void, ArrayList<Pair<ItemInfo, Record>>>() {
            @Override
            protected ArrayList<Pair<ItemInfo, Record>> doInBackground(Void... params) {
                // Database reads run off the main thread; a null result makes onPostExecute show
                // the empty view.
                records = GreenDaoManager.getInstance().getAllProgressRecord();
                if (records != null) {
                    return ColorAppManager.getInstance().buildRecordPairs(records);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<Pair<ItemInfo, Record>> pairs) {
                super.onPostExecute(pairs);
                // The list is cleared before the result is checked, so an empty or null result
                // leaves no stale items and shows the empty text instead of the grid.
                items.clear();
                if (pairs != null && pairs.size() > 0) {
                    items.addAll(pairs);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void showDeleteDialog(ItemInfo info, Record record) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_my_art_delete, null);
        ImageView img = dialogView.findViewById(com.google.android.material.R.id.image);
        View cancel = dialogView.findViewById(R.id.cancel);
        View delete = dialogView.findViewById(R.id.delete);

        GlideUtils.loadImage(record.getImgPath(), img);
        BaseDialog dialog = new BaseDialog(getContext());
        dialog.setContentView(dialogView);
        dialog.show();
        cancel.setOnClickListener(v -> dialog.dismiss());
        delete.setOnClickListener(v -> {
            dialog.dismiss();
            // Order of the delete: remove the record, remove its uuid from the unlocked ids,
            // re-add the ids in the unlock info, then reload the grid, which no longer holds the
            // deleted record.
            GreenDaoManager.getInstance().delete(record);

            // 从已解锁的图片 id 中删除
            ColorAppManager.getInstance().removeUnlockedId(info.Uuid);
            clearUnlockedPics();

            // 更新数据
            refresh();
        });
    }

    final void openArtwork(ItemInfo info) {
        // SvgActivity only waits for the picture's data (it deletes data it never showed), so the
        // download is started here as every other opener does; data already there completes at once.
        SvgDownloadManager.getInstance().startTask(info);
        SvgActivity.start(ArtFragment.this, info);
    }

    final void clearUnlockedPics() {
        // Adds each id in the unlock info's uuids back through addUnlockedId; a null or empty list
        // does nothing.
        UnlockPicBean picBean = ColorAppManager.getInstance().getUnlockInfoBean();
        if (picBean.uuids != null && picBean.uuids.size() > 0) {
            for (String id : picBean.uuids) {
                ColorAppManager.getInstance().addUnlockedId(id);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_art_layout;
    }
}
