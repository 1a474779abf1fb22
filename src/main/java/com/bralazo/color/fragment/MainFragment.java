/*
 * Shows a banner carousel above a strip of category radio buttons, and the buttons drive a
 * ViewPager holding one MainTabView per category. Categories come from the picture data held by
 * ColorAppManager. Each tab's items are paired with their stored Record rows, and this pairing is
 * redone on a background AsyncTask whenever a tab is selected or the fragment becomes visible
 * again. Banners are read from a cached JSON file, filtered by type, and each click is dispatched
 * according to that type. App-bar and list scrolling are forwarded to MainActivity and also toggle
 * a back-to-top button. The checked radio button is the single source of the current tab index,
 * and pendingTabPosition carries a clicked item's position into the next tab reload.
 */
package com.bralazo.color.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chuanmo.android.funcolor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.MainActivity;
import com.bralazo.color.SearchActivity;
import com.bralazo.color.SubActivity;
import com.bralazo.color.adapter.TabPagerAdapter;
import com.bralazo.color.base.BaseFragment;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.BannerImageLoader;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.PrefsUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.util.ToastUtils;
import com.bralazo.color.util.UnlockHelper;
import com.bralazo.color.view.MainTabView;
import com.bralazo.color.view.TabRadioButton;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主tab下边的tab处理逻辑
 */
public class MainFragment extends BaseFragment {

    private Toolbar toolbar;
    private Banner banner;
    private AppBarLayout appBarLayout;
    private HorizontalScrollView tabScrollView;
    private LinearLayout.LayoutParams indicatorParams;
    private LinearLayout indicatorContainer;
    private List<ImageView> indicatorViews;
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    /**
     * Full banner list from the last applied BannerData, including types the carousel does not
     * show; selectBannerTarget searches this list.
     */
    private List<BannerData.BannerBean> banners = new ArrayList<>();
    /**
     * Set at the start of initView; setUserVisibleHint checks it so it does no view work before
     * the views have been looked up.
     */
    private boolean initialized = false;
    private List<String> tabNames = new ArrayList<>();
    private List<MainTabView> tabViews = new ArrayList<>();
    /**
     * Last page position reported by the banner; it is always reduced modulo the indicator count
     * before being used as an index.
     */
    private int currentBannerIndex = 0;
    private PictureData pictureData;
    private BannerData bannerData;
    private List<ThemeBean> themes = new ArrayList<>();
    /**
     * Created once, in the first onResume; item clicks and picture banners open pictures through
     * it.
     */
    private UnlockHelper pictureOpener;
    private View backToTopView;
    /**
     * 描述: 下次渲染时，滚动到某个位子
     */
    private int pendingTabPosition = -1;
    /**
     * Time in milliseconds of the last item click that passed the debounce in onItemClick.
     */
    private long lastScrollTime = 0;
    /**
     * Registered in initView and unregistered in onDestroyView, so each created view owns exactly
     * one registration.
     */
    private LocaleChangeReceiver localeReceiver;

    /**
     * Rebuilds the tabs when the system locale changes, so category labels are localized again
     * from the current pictureData.
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.d("MainFragment","Language change");
                // Does nothing if pictureData is null or unsuccessful; otherwise every tab and
                // page is recreated.
                applyPictureData();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_layout;
    }

    @Override
    protected void initView() {
        // Set first so a visibility change arriving during setup already sees the fragment as
        // initialized.
        initialized = true;
        toolbar = rootView.findViewById(R.id.toolbar);
        banner = rootView.findViewById(R.id.banner);
        appBarLayout = rootView.findViewById(R.id.appbar);
        tabGroup = rootView.findViewById(R.id.radio_group);
        viewPager = rootView.findViewById(R.id.viewPager);
        tabScrollView = rootView.findViewById(R.id.scrollView);

        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getLifecycleActivity(), SearchActivity.class));
            }
        });

        backToTopView = rootView.findViewById(R.id.top);
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollSelectedTabToTop();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // true routes the offset to MainActivity.onScrollDelta instead of scrollBottomBar.
                notifyMainActivityScroll(true, verticalOffset);
                Log.d("onScrolled", "AppBarLayout verticalOffset: " + verticalOffset);
                // verticalOffset runs from 0 (expanded) down to minus the total scroll range, so
                // alpha grows from 0 to 255 as the bar collapses; with a range of 400 and an
                // offset of -200 it gives 200*255/400 = 127.5, cast to 127.
                int alpha = (int) (Math.abs(verticalOffset * 1.0f) * 255 / layout.getTotalScrollRange());
                toolbar.getBackground().setAlpha(alpha);
            }
        });

        // Banners are loaded from cache before the tabs are built; banner clicks read pictureData
        // only when they happen, so this order does not affect them.
        loadCachedBanners();
        loadPictureData();
        registerLocaleReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLocaleReceiver in initView; because each initView registers a new
        // receiver, this one must be removed before the view is rebuilt.
        getLifecycleActivity().unregisterReceiver(localeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pictureOpener == null) {
            // context is cast to Activity, so the fragment must be hosted by an Activity when it
            // resumes.
            pictureOpener = new UnlockHelper((Activity) context);
        }

        // Only the page the user can see reloads, so hidden fragments do not query the database on
        // resume.
        if (this.getUserVisibleHint()) {
            refreshOnResume();
        }
    }

    /**
     * 描述: 有更新时，更新当前
     */
    private void refreshOnResume() {
        // -1 when no radio button is checked yet, for example before the tabs have been built.
        int currentPosition = getSelectedTabPosition();
        Log.d("MainFragment", "updateRvWhenDrawBack position: " + currentPosition);
        if (currentPosition >= 0) {
            loadItemsForTab(currentPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debug("MainFragment setUserVisibleHint: " + isVisibleToUser);
        // Both flags are needed: the hint can change before initView has run, when tabGroup and
        // banner are still null.
        if (isVisibleToUser && initialized) {
            refreshOnResume();
            // Reloads from cache only when nothing has been applied yet; an existing carousel is
            // left alone.
            if (banners.size() < 1) {
                loadCachedBanners();
            }
            // Covers the case where the picture data was not ready during initView.
            if (null == pictureData) {
                loadPictureData();
                Log.w("MainFragment", "Picture 的数据为空，并且重新加载ui");
            }
        }
    }

    private void registerLocaleReceiver() {
        // 注册语言变化广播监听器
        this.localeReceiver = new LocaleChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getLifecycleActivity().registerReceiver(localeReceiver, intentFilter);
    }

    private void loadPictureData() {
        // Replaces the field even when the manager returns null; in that case nothing below runs
        // and the existing tabs stay as they are.
        pictureData = ColorAppManager.getInstance().getPictureData();
        if (pictureData != null && pictureData.isSuccess) {
            LogUtil.info("MainFragment", "素材的时间戳" + pictureData.Timestamp);
            applyPictureData();
            // Any exception while copying themes, such as a null Theme list, is only logged,
            // leaving themes empty after the clear.
            try {
                if (pictureData != null && pictureData.isSuccess) {
                    themes.clear();
                    // themes is what a "collections" banner click searches by theme uuid.
                    themes.addAll(pictureData.Theme);
                }
            } catch (Exception exception) {
                LogUtil.error("init Collections Error");
            }
        }
    }

    private void applyPictureData() {
        if (pictureData == null) return;
        if (pictureData.isSuccess) {
            // Writes the data back to the manager before building, so other screens read the same
            // instance.
            ColorAppManager.getInstance().setPictureData(pictureData);
            List<CategoryBean> categories = pictureData.Category;
            // An empty or missing category list leaves the current tabs untouched instead of
            // clearing them.
            if (categories == null || categories.size() < 1) return;

            buildTabs(categories);
        }
    }

    /**
     * Unlike notifyMainActivityScroll, this throws when the host is not MainActivity, so callers
     * need that host.
     */
    private MainActivity getMainActivity() {
        FragmentActivity activity = getLifecycleActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        } else {
            // 处理无法获取到父 Activity 的情况
            throw new RuntimeException("Can not find host activity");
        }
    }

    /**
     * Clears and recreates everything: the radio button, tab name, MainTabView and pager page at
     * index i all correspond to category i.
     */
    private void buildTabs(List<CategoryBean> categories) {
        tabGroup.removeAllViews();
        tabNames.clear();
        tabViews.clear();
        // Records are read once and shared by every tab built in this pass.
        List<Record> records = loadRecords();
        Context context = getContext();
        int px8 = ScreenUtil.dp2px(context, 8);
        // 设置px值
        int px3 = ScreenUtil.dp2px(context, 3);
        int px4 = ScreenUtil.dp2px(context, 4);
        for (int i = 0; i < categories.size(); i++) {
            // The label comes from the category's Localization with Name passed alongside it; the
            // same text is used for the button and the pager title.
            String text = ColorAppManager.getInstance().localizeText(categories.get(i).Localization, categories.get(i).Name);
            TabRadioButton radioButton = new TabRadioButton(context);
            radioButton.setText(text);
            radioButton.setPadding(px8, px4, px8, px4);
            radioButton.setButtonDrawable(null);
            radioButton.setTextSize(16);
            radioButton.setBackground(ContextCompat.getDrawable(context, R.drawable.tab_selector));
            radioButton.setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text_colors));
            // Only the second category gets the hot icon, whatever its content.
            if (1 == i) {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.tab_hot_icon), null, null, null);
                radioButton.setCompoundDrawablePadding(px3);
            }
            tabGroup.addView(radioButton, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
            tabNames.add(text);
            MainTabView tabView = new MainTabView(context);
            tabView.setData(buildTabItems(i, records));
            tabView.setOnTabListener(tabListener);
            tabViews.add(tabView);
        }
        // The listener is detached while the first button is clicked so that checking it does not
        // call setCurrentItem and refreshTab before the new adapter is set.
        tabGroup.setOnCheckedChangeListener(null);
        tabGroup.getChildAt(0).performClick();
        tabGroup.setOnCheckedChangeListener(checkedListener);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(tabViews, tabNames);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        // setOnPageChangeListener replaces the previous listener, so rebuilding the tabs does not
        // stack listeners.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Detached again so that checking the matching button after a swipe does not loop
                // back into setCurrentItem; this path calls refreshTab itself.
                tabGroup.setOnCheckedChangeListener(null);
                tabGroup.getChildAt(position).performClick();
                tabGroup.setOnCheckedChangeListener(checkedListener);
                scrollTabIntoView(position);
                refreshTab(position);
                updateBackToTopVisibility();
            }
        });
    }

    /**
     * 描述: 获取全部记录
     */
    private List<Record> loadRecords() {
        return GreenDaoManager.getInstance().getAllRecord();
    }

    private List<Pair<ItemInfo, Record>> buildTabItems(int tabIndex, List<Record> records) {
        // Items come from the category's sorted list, in that order, and each is paired with its
        // record or with null.
        List<ItemInfo> data = pictureData.Category.get(tabIndex).getSortList();
        List<Pair<ItemInfo, Record>> buildItemList = new ArrayList<>();
        for (ItemInfo item : data) {
            Record record = findRecord(records, item.Uuid);
            buildItemList.add(new Pair<>(item, record));
        }
        return buildItemList;
    }

    /**
     * Linear scan that returns the first record whose uuid matches, ignoring case; it returns null
     * for a null or empty list or when nothing matches.
     */
    private Record findRecord(List<Record> records, String uuid) {
        if (null != records && records.size() > 0) {
            for (Record record : records) {
                if (record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }
        }
        return null;
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Maps the checked id back to a child index, which is also the pager and category
            // index.
            View radioButton = radioGroup.findViewById(checkedId);
            int index = radioGroup.indexOfChild(radioButton);
            viewPager.setCurrentItem(index, true);
            List<CategoryBean> category = pictureData.Category;
            // A tab chosen by the user clears any item position left from a click, so the reload
            // refreshes the list instead of scrolling.
            pendingTabPosition = -1;
            refreshTab(index);
        }
    };

    /**
     * Single entry point used by the checked listener and by page swipes.
     */
    private void refreshTab(int position) {
        loadItemsForTab(position);
    }

    /**
     * 描述: 跟据tab的索引，加载该tab下item
     */
    @SuppressLint("StaticFieldLeak")
    private void loadItemsForTab(int tabPosition) {

        if (tabViews != null && tabViews.size() > 0) {
            List<ItemInfo> itemList = pictureData.Category.get(tabPosition).getSortList();
            if (itemList != null && itemList.size() > 0) {
                // A copy is handed to the background task so it iterates a snapshot rather than
                // the category's own list.
                List<ItemInfo> currentTabItems = new ArrayList<>(itemList);
                new AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, Record>>>() {
                    @Override
                    protected List<Pair<ItemInfo, Record>> doInBackground(List<ItemInfo>... lists) {
                        List<ItemInfo> tabItems = lists[0];
                        List<Record> entities = loadRecords();
                        List<Pair<ItemInfo, Record>> data = new ArrayList<>();
                        for (ItemInfo item : tabItems) {
                            Record record = findRecord(entities, item.Uuid);
                            data.add(new Pair<>(item, record));
                        }
                        return data;
                    }

                    @Override
                    protected void onPostExecute(List<Pair<ItemInfo, Record>> records) {
                        super.onPostExecute(records);
                        MainTabView tabView = tabViews.get(tabPosition);
                        tabView.setData(records);
                        LogUtil.debug("Main Adapter update tab position: " + tabPosition + " lastPosition: " + pendingTabPosition);
                        // After an item click, for example on item 14, the list returns to
                        // position 14 on this reload instead of being refreshed from the top; the
                        // value is then consumed.
                        if (pendingTabPosition > -1) {
                            tabView.scrollToPosition(pendingTabPosition);
                        } else {
                            tabView.refreshList();
                        }
                        pendingTabPosition = -1;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentTabItems);
            } else {
                LogUtil.logNotice("MainFragment", "updateItemData position :" + tabPosition + " currentTabItems is empty");
            }
        } else {
            LogUtil.logNotice("MainFragment", "updateItemData position :" + tabPosition + " fragments is empty");
        }
    }

    private void scrollTabIntoView(final int position) {
        // Posted so the button positions are read after layout has finished.
        tabScrollView.post(() -> {
            Pair<Integer, Integer> screenSize = ScreenUtil.getScreenSize(context);
            View selectedButton = tabGroup.getChildAt(position);
            float leftPos = selectedButton.getLeft();
            float scrollLeftStart = tabScrollView.getScrollX();
            // distance is the button's centre measured from the current scroll position.
            float distance = leftPos - scrollLeftStart + selectedButton.getWidth() * 0.5F;
            // The new scroll is the button centre minus half of screenSize.first. With 1080, a
            // button left of 900 and width 200, and scrollX 100: distance is 900, and the result
            // is 100 - (540 - 900) = 460, which is 1000 - 540.
            scrollLeftStart -= screenSize.first * 0.5F - distance;
            tabScrollView.smoothScrollTo((int) scrollLeftStart, 0);
        });
    }

    private void loadCachedBanners() {
        // The file name is appended directly to the cache directory path with no separator added
        // here.
        File file = new File(CommonUtils.getCacheDirPath(context) + "banner_items");
        if (file.exists()) {
            String json = CommonUtils.readFileToString(file.getAbsolutePath());
            bannerData = new Gson().fromJson(json, BannerData.class);
            // Gson returns null for empty JSON, in which case the carousel stays as it was.
            if (bannerData != null) {
                applyBanners(bannerData);
            }
        }
    }

    /**
     * The subset of banners actually shown in the carousel; click positions index this list, not
     * banners.
     */
    private List<BannerData.BannerBean> visibleBanners;

    private void applyBanners(BannerData bannerData) {
        if (bannerData == null) return;
        // The manager is given both the whole data and the raw banner list before filtering.
        ColorAppManager.getInstance().onBannerDataLoaded(bannerData);
        banners = bannerData.getBanner();
        ColorAppManager.getInstance().onBannersLoaded(banners);
        List<String> images = new ArrayList<>();
        visibleBanners = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            // Only these six types get an image in the carousel; any other type is dropped from it
            // but stays in banners.
            if ("anchor".equalsIgnoreCase(banners.get(i).getType())
                    || "subscription".equalsIgnoreCase(banners.get(i).getType())
                    || "remove_ads_banner".equalsIgnoreCase(banners.get(i).getType())
                    || "daily".equalsIgnoreCase(banners.get(i).getType())
                    || "collections".equalsIgnoreCase(banners.get(i).getType())
                    || "picture".equalsIgnoreCase(banners.get(i).getType())) {
                images.add(HttpUtil.buildUrl(banners.get(i).getImage()));
                visibleBanners.add(banners.get(i));
            }
        }
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                LogUtil.debug("OnBannerClick");
                // Clicks that FileUtil.isFastClick reports as too quick are ignored.
                if (FileUtil.isFastClick()) {
                    return;
                }

                String type = visibleBanners.get(position).getType();
                // Matched case-sensitively here, unlike the other types; VIP users only get a
                // toast.
                if ("subscription".equals(type)) {
                    if (ColorAppManager.getInstance().isVip()) {
                        ToastUtils.show(getContext(), getString(R.string.you_are_already_a_vip));
                        return;
                    }
                    Intent intent = new Intent(getLifecycleActivity(), SubActivity.class);
                    startActivity(intent);
                } else if ("remove_ads_banner".equalsIgnoreCase(type)) {
                    FragmentActivity currentActivity = getLifecycleActivity();
                    if (currentActivity instanceof MainActivity) {
                        ((MainActivity) currentActivity).removeAds();
                    }
                } else if ("daily".equalsIgnoreCase(type)) {
                    MainActivity activity = (MainActivity) getLifecycleActivity();
                    if (null != activity) {
                        // Switches the host activity to its tab at index 2.
                        activity.selectTab(2);
                    }
                } else if ("collections".equalsIgnoreCase(type)) {
                    String themeUuid = visibleBanners.get(position).getTarget().getTheme_uuid();
                    if (!TextUtils.isEmpty(themeUuid)) {
                        for (int i = 0; i < themes.size(); i++) {
                            // Theme uuids are compared ignoring case; only the first matching
                            // theme is recorded and opened.
                            if (themeUuid.equalsIgnoreCase(themes.get(i).ThemeUuid)) {
                                recordVipAlbumAccess(themes.get(i).ProductId);
                                FeaturedContentActivity.start(getLifecycleActivity(), themes.get(i));
                                break;
                            }
                        }
                    }
                } else if ("picture".equalsIgnoreCase(type)) {
                    String pictureUUid = visibleBanners.get(position).getTarget().getPicture_uuid();
                    // Nothing happens before the first onResume has created pictureOpener, or when
                    // the uuid matches no item.
                    if (pictureOpener != null) {
                        ItemInfo enterItem = ColorAppManager.getInstance().findItemByUuid(pictureUUid);
                        Record existEntity = null;
                        if (enterItem != null) {
                            existEntity = GreenDaoManager.getInstance().getRecord(enterItem.Uuid);
                        }
                        if (null != enterItem) {
                            pictureOpener.unlockOrOpen(enterItem, existEntity);
                        }
                    }
                } else {
                    // Banners of type "anchor" land here; they need pictureData to map their
                    // category uuid to a page.
                    if (pictureData == null) {
                        showToast(getString(R.string.CheckNetwork));
                        return;
                    }
                    BannerData.Target target = visibleBanners.get(position).getTarget();
                    if (null != target && !TextUtils.isEmpty(target.getCategoryUuid())) {
                        List<CategoryBean> category = pictureData.Category;
                        // The loop does not stop at a match, so if several categories share the
                        // uuid the last one is selected.
                        for (int i = 0; i < category.size(); i++) {
                            if (category.get(i).CategoryUuid.equals(target.getCategoryUuid())) {
                                viewPager.setCurrentItem(i);
                            }
                        }
                    }
                }
            }
        });
        // The library's own indicator is turned off because a custom indicator row is built below;
        // pages turn every 3000 ms.
        banner.setImages(images).setDelayTime(3000).setBannerStyle(BannerConfig.NOT_INDICATOR).setImageLoader(new BannerImageLoader()).start();
        indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 10dp gap to the right of every indicator.
        indicatorParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        indicatorContainer = rootView.findViewById(R.id.indicator);
        // Old indicators are removed so a reload never leaves extra dots.
        indicatorContainer.removeAllViews();
        indicatorViews = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            ImageView indicator = new ImageView(context);
            indicator.setImageResource(R.drawable.banner_selector);
            indicatorContainer.addView(indicator, indicatorParams);
            indicatorViews.add(indicator);
        }
        if (!indicatorViews.isEmpty()) {
            // The modulo keeps the saved index valid after a reload with fewer banners; an index
            // of 5 with 3 indicators selects dot 2.
            indicatorViews.get(currentBannerIndex % indicatorViews.size()).setSelected(true);
        }
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The previously selected dot is unselected and given back the shared narrow
                // params.
                indicatorViews.get(currentBannerIndex % indicatorViews.size()).setSelected(false);
                indicatorViews.get(currentBannerIndex % indicatorViews.size()).setLayoutParams(indicatorParams);
                currentBannerIndex = pos;
                // Every indicator was added with the shared params; only the selected one gets a
                // wider copy of them, and the one before goes back to the shared params.
                LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(indicatorParams);
                // The selected dot is widened to 23dp.
                selectedParams.width = FileUtil.dp2px(context, 23);
                ImageView selectedIndicator = indicatorViews.get(currentBannerIndex % indicatorViews.size());
                selectedIndicator.setLayoutParams(selectedParams);
                selectedIndicator.setSelected(true);
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 描述: 更新VIP专题进入时间
     */
    private void recordVipAlbumAccess(final String productId) {
        if (ColorAppManager.getInstance().canAccessAlbumToday()) {
            String json = ColorAppManager.getInstance().getUnlockCollections();
            List<String> data;
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                data = new Gson().fromJson(json, type);
                // A product already in the list leaves both the list and the stored time
                // untouched.
                if (!data.contains(productId)) {
                    if (!hasAccessedAlbum(productId)) {
                        data.add(productId);
                        String json2 = new Gson().toJson(data);
                        ColorAppManager.getInstance().saveUnlockCollections(json2);
                        //记录进入时间
                        PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
                    }
                }
            } else {
                // No stored list yet: a new one is started, so only hasAccessedAlbum decides
                // whether this product is added.
                data = new ArrayList<>();
                if (!data.contains(productId)) {
                    if (!hasAccessedAlbum(productId)) {
                        data.add(productId);
                        String json2 = new Gson().toJson(data);
                        ColorAppManager.getInstance().saveUnlockCollections(json2);
                        //记录进入时间
                        PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
                    }
                }
            }
        }
    }

    /**
     * true means the product already counts as available, so it is not recorded as a daily unlock.
     */
    private boolean hasAccessedAlbum(String productId) {
        return ColorAppManager.getInstance().isItemAvailable(productId);
    }


    /**
     * 跟据活动类型去选择数中的某项
     */
    public void selectBannerTarget(String type) {
        if (pictureData == null || banners == null) return;
        for (int i = 0; i < banners.size(); i++) {
            if (type.equalsIgnoreCase(banners.get(i).getType())) {
                BannerData.Target target = banners.get(i).getTarget();
                if (null != target && !TextUtils.isEmpty(target.getCategoryUuid())) {
                    List<CategoryBean> category = pictureData.Category;
                    for (int j = 0; j < category.size(); j++) {
                        if (category.get(j).CategoryUuid.equals(target.getCategoryUuid())) {
                            viewPager.setCurrentItem(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no tab is checked.
     */
    private void scrollSelectedTabToTop() {
        int selectedTab = getSelectedTabPosition();
        if (selectedTab != -1) {
            MainTabView view = tabViews.get(selectedTab);
            view.scrollToTop();
        }
    }

    /**
     * 描述: 获取当前选中tab的索引
     */
    private int getSelectedTabPosition() {
        // indexOfChild returns -1 when no button is checked; any exception is logged and also
        // turns into -1.
        try {
            int checkedId = tabGroup.getCheckedRadioButtonId();
            View checkedButton = tabGroup.findViewById(checkedId);
            return tabGroup.indexOfChild(checkedButton);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.logNotice("MainFragment", "getSelectedTabPosition error");
        }
        return -1;
    }

    /**
     * 描述: 显示和隐藏返回到顶部按钮
     */
    private void updateBackToTopVisibility() {
        int currentPosition = getSelectedTabPosition();
        if (currentPosition != -1) {
            MainTabView tabView = tabViews.get(currentPosition);
            int pos = tabView.getFirstVisibleItemPosition();
            if (pos > 1) {
                backToTopView.setVisibility(View.VISIBLE);
            } else {
                backToTopView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 描述: Tab里item列表滚动监听
     */
    private MainTabView.TabListener tabListener = new MainTabView.TabListener() {
        @Override
        public void onItemClick(int position, ItemInfo item, Record record) {
            MainFragment.this.onItemClick(position, item, record);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
            // false routes dy to MainActivity.scrollBottomBar.
            notifyMainActivityScroll(false, dy);
            // 获取当前 Fragment 的 RecyclerView 中的 LayoutManager
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // 如果 LayoutManager 是 GridLayoutManager
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                // 获取当前屏幕上可见的第一个视图的位置
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition > 1) {
                    setBackToTopVisible(true);
                } else {
                    setBackToTopVisible(false);
                }
            }
        }

        @Override
        public void onBottomBarAnimate() {
            // Throws if the host is not MainActivity.
            getMainActivity().animateBottomBar();
        }
    };

    /**
     * 描述: 当点击item后
     */
    public void onItemClick(int position, ItemInfo item, Record record) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Clicks within 2000 ms of the last accepted one are dropped: with accepted clicks at
        // 1000, a click at 2500 is ignored and one at 3100 is accepted.
        if (currentTime - lastScrollTime < 2000) {
            return;
        }
        // The timestamp and pending position are set before the network check, so a click rejected
        // for being offline still starts the 2000 ms window.
        lastScrollTime = currentTime;
        // Kept so the next reload of this tab scrolls back to the clicked item instead of
        // refreshing.
        pendingTabPosition = position;
        boolean online = HttpUtil.isNetworkAvailable(context);
        // Offline opening is allowed only for pictures whose record reports a progress size above
        // zero.
        boolean localPicture = null != record && record.getProgressSize() > 0;
        if (!online && !localPicture) {
            ToastUtils.showWithDuration(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
            return;
        }
        pictureOpener.unlockOrOpen(item, record);
    }

    /**
     * 描述: 设置返回顶部按钮显示和隐藏
     */
    public void setBackToTopVisible(boolean visible) {
        // May be called before initView has found the button.
        if (null != backToTopView) {
            backToTopView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 描述: 通知Activity，用于隐藏和显悉tabBar
     */
    private void notifyMainActivityScroll(boolean fromAppBar, int delta) {
        // Silently does nothing when the host is not MainActivity.
        FragmentActivity mainActivity = getLifecycleActivity();
        if (mainActivity instanceof MainActivity) {
            if (fromAppBar) {
                ((MainActivity) mainActivity).onScrollDelta(delta);
            } else {
                ((MainActivity) mainActivity).scrollBottomBar(delta);
            }
        }
    }
}
