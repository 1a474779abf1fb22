/*
 * Lays out items in a grid with native ad rows mixed in, unless ads are removed or the user is
 * VIP. Adapter positions and data indexes differ: getItemCount adds ad slots, getItemViewType
 * marks which positions are ads, and onBindViewHolder maps item positions back to list indexes.
 * Item rows show a cover through the inherited bindThumbnail, a "new" badge for items from the
 * same day as the first item, and an unlock-type tag. Ad rows show the shared native ad from
 * ColorAppManager and request another load each time they are bound.
 */
package com.bralazo.color.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chuanmo.android.funcolor.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {
    private List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    private Context context ;

    /**
     * Compares year and day of year in the default time zone. For example, 23:59 and 00:01 of the
     * next day are different days even though they are two minutes apart.
     */
    private boolean isSameDay(long timestamp1, long timestamp2) {
        // 获取两个日期的日历实例
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        // 将时间戳转换为日历实例
        cal1.setTimeInMillis(timestamp1);
        cal2.setTimeInMillis(timestamp2);

        // 比较两个日期是否在同一天
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public MainAdapter(Context context) {
        super(context);
        this.context = context;
        // getItemId returns the position, so an id follows the slot, not the item placed in it.
        setHasStableIds(true);
    }
    public int getDataSize(){
        return items.size();
    }

    /**
     * Item rows take one span and ad rows take two, for a grid layout's span size lookup.
     */
    public int getSpanSize(int pos) {
       return getItemViewType(pos) == 1 ? 1 : 2 ;
    }

    @Override
    public int getItemCount() {
        // One ad is added per full 20 items, plus one more when the remainder is at least 10. For
        // example, 45 items give 2 ads, for 47 rows, and 55 items give 3 ads, for 58 rows.
        int size = ColorAppManager.getInstance().isRemoveAds() || ColorAppManager.getInstance().isVip() ? 0 : items.size()%20 >= 10 ? items.size()/20+1 : items.size()/20 ;
        return items != null ? items.size() + size: 0  ;
    }

    @Override
    public int getItemViewType(int position) {
        if (!ColorAppManager.getInstance().isRemoveAds() && !ColorAppManager.getInstance().isVip()){
            // Ads sit at every 21st position (20, 41, …) and, when the remainder adds an extra ad,
            // also at the last position. With 55 items, positions 20, 41 and 57 are ads.
            if (items.size()%20 >= 10 && position == getItemCount()-1){
                return 2;
            }else if ((position + 1) % 21 == 0){
                return 2 ;
            }
        }
        return 1 ;
    }

    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
    }

    public void refreshItem(int position) {
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1){
            if (!ColorAppManager.getInstance().isRemoveAds() && !ColorAppManager.getInstance().isVip()){
                // Subtracts the number of ad slots before this position. For example, position 22
                // maps to index 21, and position 56 of the 55-item case maps to index 54, the last
                // item. With ads off, the position is already the index.
                position = position - position/21 ;
            }
            ItemInfo itemInfo = items.get(position).first;
            Record record = items.get(position).second;
            // Timestamps are stored in seconds and scaled to milliseconds. The badge shows only
            // while there is no record for the item.
            boolean showNew = isSameDay(ColorAppManager.getInstance().getFirstItemTimestamp() * 1000L, itemInfo.Timestamp * 1000L) && record == null;
            ItemHolder normal = (ItemHolder) holder;
            normal.newIcon.setVisibility(showNew ? View.VISIBLE : View.GONE);
            bindThumbnail(normal.cover, record , itemInfo);
            // The data index is fixed at bind time for the click. The live adapter position is
            // only used to drop taps on holders that are no longer bound (-1).
            final int index = position;
            normal.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = normal.getAdapterPosition();
                    if (position == -1) return;
                    dispatchItemClick(position, MainAdapter.this.items.get(index).first, MainAdapter.this.items.get(index).second);
                }
            });

            // For VIP users the tag is hidden. For "ad" items the video tag shows unless ads are
            // removed, progress exists or the item is unlocked. For "iap" items the VIP tag shows
            // unless progress exists or the item is unlocked. Any other type shows no tag.
            String unlockType =itemInfo.Unlock_type_android;
            if (ColorAppManager.getInstance().isVip()){
                normal.typeIcon.setVisibility(View.GONE);
            } else if ("ad".equalsIgnoreCase(unlockType)) {
                if (ColorAppManager.getInstance().isRemoveAds()) {
                    normal.typeIcon.setVisibility(View.GONE);
                } else if (record != null && record.getProgressSize() > 0) {
                    normal.typeIcon.setVisibility(View.GONE);
                } else if (ColorAppManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    normal.typeIcon.setVisibility(View.GONE);
                } else {
                    normal.typeIcon.setVisibility(View.VISIBLE);
                    normal.typeIcon.setImageResource(R.drawable.tag_video);
                }
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                if (record != null && record.getProgressSize() > 0) {
                    normal.typeIcon.setVisibility(View.GONE);
                } else if (ColorAppManager.getInstance().isUnlocked(itemInfo.Uuid)) {
                    normal.typeIcon.setVisibility(View.GONE);
                } else {
                    normal.typeIcon.setVisibility(View.VISIBLE);
                    normal.typeIcon.setImageResource(R.drawable.tag_vip);
                }
            } else {
                normal.typeIcon.setVisibility(View.GONE);
            }

        }else if(getItemViewType(position) == 2){
            // Without a loaded native ad, the template is hidden so the ad row collapses instead
            // of showing an empty frame.
            if (ColorAppManager.getInstance().getNativeAd() != null){
                Log.d("lucknative", "onNativeLoaded in mainadapter");
                AdHolder adHolder = (AdHolder) holder;
                adHolder.templateView.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adHolder.templateView.setStyles(styles);
                adHolder.templateView.setNativeAd(ColorAppManager.getInstance().getNativeAd());
            }else {
                AdHolder adHolder = (AdHolder) holder;
                adHolder.templateView.setVisibility(View.GONE);
            }
            // Called on every ad-row bind, whether or not an ad was shown.
            NativeAdLoader.loadMainNativeAd(context);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_main, parent, false);
            View layout = view.findViewById(R.id.layout);
            Pair<Integer, Integer> displaySize = FileUtil.getDisplaySize(context);
            int itemHeight =( displaySize.first - ScreenUtil.dpToPx(context,24))/2 ;
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,itemHeight));
            return new ItemHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_native_ads, parent, false);
            View layout = view.findViewById(R.id.layout);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdHolder(view);
        }
    }

    /**
     * Clears Glide from the cover so a recycled item row drops its image and any pending load
     * before it is reused.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemHolder) {
            Glide.with(context).clear(((ItemHolder) holder).cover);
        }
        super.onViewRecycled(holder);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private ImageView cover;
        private ImageView newIcon;

        ItemHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.type);
            cover = itemView.findViewById(com.google.android.material.R.id.image);
            newIcon = itemView.findViewById(R.id.newItem);
        }
    }

    class AdHolder extends RecyclerView.ViewHolder {
        private TemplateView templateView ;
        AdHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.ads_template);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
