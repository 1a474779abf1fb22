/*
 * Shows the picture themes from ColorAppManager's picture data as a vertical list and opens a
 * theme's contents when tapped. initView builds the adapter on the themes list and fills that list
 * once through loadPictureData. Before opening a theme, markAlbumVisited adds its product id to a
 * JSON list of unlocked collections if today's album access allows it and the product is not
 * already owned, and records the time of that grant.
 */
package com.bralazo.color.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.FeaturedContentActivity;
import com.bralazo.color.adapter.FeaturedAdapter;
import com.bralazo.color.adapter.GenericListAdapter;
import com.bralazo.color.base.BaseFragment;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏馆
 */
public class FeaturedFragment extends BaseFragment {

    private PictureData pictureData;
    /**
     * The adapter is built on this list, so loadPictureData refills it in place.
     */
    private List<ThemeBean> themes = new ArrayList<>();
    private RecyclerView recyclerView;
    private FeaturedAdapter adapter;

    private boolean initialized = false;

    private boolean isCollected(String productId) {
        // A theme counts as collected when ColorAppManager reports its product id as available.
        return ColorAppManager.getInstance().isItemAvailable(productId);
    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.rv_featured);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FeaturedAdapter(getContext(), themes);
        adapter.setOnRecyclerViewItemClickListener(new GenericListAdapter.OnViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                markAlbumVisited(themes.get(position).ProductId);
                FeaturedContentActivity.start(getLifecycleActivity(), themes.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        initialized = true;
        loadPictureData();
    }

    private void loadPictureData() {
        try {
            pictureData = ColorAppManager.getInstance().getPictureData();
            // Data that is null or not marked successful leaves the current list unchanged.
            if (pictureData != null && pictureData.isSuccess) {
                themes.clear();
                themes.addAll(pictureData.Theme);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.error("init Collections Error");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_featured;
    }

    private void markAlbumVisited(String productId) {
        // Nothing is granted unless ColorAppManager allows album access today.
        if (ColorAppManager.getInstance().canAccessAlbumToday()) {
            String albumStr = ColorAppManager.getInstance().getUnlockCollections();
            if (!TextUtils.isEmpty(albumStr)) {
                Gson gson = new Gson();
                // The stored string is a JSON array of product ids; with ["a"] stored, tapping an
                // unowned "b" saves ["a","b"], while tapping "a" again saves nothing and leaves
                // the timestamp alone.
                List<String> ids = gson.fromJson(albumStr, new TypeToken<List<String>>() {
                }.getType());
                if (!ids.contains(productId) && !isCollected(productId)) {
                    ids.add(productId);
                    albumStr = gson.toJson(ids);
                    ColorAppManager.getInstance().saveUnlockCollections(albumStr);
                    // The grant time is saved only when a new id was added.
                    PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
                }
            } else {
                // With nothing stored yet, the list starts empty, so the id is added unless the
                // product is already available.
                List<String> ids = new ArrayList<>();
                if (!ids.contains(productId) && !isCollected(productId)) {
                    ids.add(productId);
                    Gson gson = new Gson();
                    albumStr = gson.toJson(ids);
                    ColorAppManager.getInstance().saveUnlockCollections(albumStr);
                    PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
                }
            }
        }
    }
}
