/*
 * Daily artwork feed: adapter position 0 is a header with today's date, and every later position p
 * shows pairs[p - 1]. View types are 4 for the date header, 1 for position 1 (a big item), 3 for
 * month titles, 5 for ad rows and 2 for small items. onCreateViewHolder maps each type to a
 * holder, and onBindViewHolder dispatches on the holder class. For users with neither VIP nor ad
 * removal, setData inserts placeholder pairs before each title and at the end. getSpanSize and
 * getHeaderOffset give per-position layout data, and the calendar field is reset before each read
 * during binds.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.ads2.NativeAdLoader;
import com.bralazo.color.bean.DailySortItem;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {

    private Calendar calendar;
    private List<Pair<DailySortItem, Record>> pairs;
    private Context context;
    /**
     * Loaded in onCreateViewHolder and indexed by Calendar.MONTH (0 to 11) when titles are bound.
     */
    private String[] monthNames;

    /**
     * Scans pairs[0] to pairs[position - 2], adding one per title plus one more when the run since
     * the previous title (or since index 0) holds an odd count. E.g. a title at index 2 with
     * position 4: i runs 0 to 2, the title adds 1, and 2 - 0 - 1 = 1 is odd, so the result is 2.
     * Position 0 returns 0.
     */
    public int getHeaderOffset(int position) {
        if (position == 0) {
            return 0;
        }
        int offset = 0;
        int lastTitlePosition = 0;
        for (int i = 0; i < position - 1; i++) {
            DailySortItem sortItem = pairs.get(i).first;
            if (sortItem != null && sortItem.isTitle()) {
                offset += 1;
                if (lastTitlePosition >= 0) {
                    int numberOfItemBeforeCurrentTitle = i - lastTitlePosition - 1;
                    if (numberOfItemBeforeCurrentTitle % 2 == 1) {
                        offset += 1;
                    }
                }
                lastTitlePosition = i;
            }
        }
        return offset;
    }

    /**
     * Small items (type 2) take 1 span and every other row takes 2, so two small items fit where
     * one other row does.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == 2) {
            return 1;
        } else {
            return 2;
        }
    }

    public DailyAdapter(Context context) {
        super(context);
        this.context = context;
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    /**
     * With VIP or ads removed, the caller's list is kept as is. Otherwise a new list gets a
     * placeholder pair (DailySortItem built from -1L, null Record) before every title and one at
     * the end, e.g. [A, T, B] becomes [A, P, T, B, P]. Every pair's first must be non-null here.
     */
    public void setData(List<Pair<DailySortItem, Record>> pairs) {
        if (ColorAppManager.getInstance().isRemoveAds() || ColorAppManager.getInstance().isVip()) {
            this.pairs = pairs;
        } else {
            List<Pair<DailySortItem, Record>> newPairs = new ArrayList<>();
            for (Pair<DailySortItem, Record> pair : pairs) {
                if (pair.first.isTitle()) {
                    newPairs.add(new Pair<DailySortItem, Record>(new DailySortItem(-1L), null));
                    newPairs.add(pair);
                } else {
                    newPairs.add(pair);
                }
            }
            newPairs.add(new Pair<DailySortItem, Record>(new DailySortItem(-1L), null));
            this.pairs = newPairs;
        }
    }

    /**
     * Ignores positions outside 0 to getItemCount() - 1, such as RecyclerView.NO_POSITION (-1).
     */
    public void refreshItem(int position) {
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row holds the date header at position 0; with no data set, only that header is
        // shown.
        if (pairs != null) {
            return pairs.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        }

        // Position 1 is always the big item, whatever pairs[0] holds.
        if (position == 1) {
            return 1;
        }
        // Later positions read pairs[position - 1]; titles are checked before ads.
        if (pairs.get(position - 1).first.isTitle()) {
            return 3;
        }
        DailySortItem sortItem = pairs.get(position - 1).first;
        if (sortItem.isAd()) {
            return 5;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Position 0 has no pair, so record, sortItem and dailyItem are all null for the date
        // header.
        final Pair<DailySortItem, Record> pair = position > 0 ? pairs.get(position - 1) : null;
        final Record record = pair == null ? null : pair.second;
        final DailySortItem sortItem = pair == null ? null : pair.first;
        final ItemInfo dailyItem = sortItem == null ? null : sortItem.getDailyItem();
        if (holder instanceof BigItemViewHolder) {
            if (!sortItem.isTitle()) {
                bindThumbnail(((BigItemViewHolder) holder).thumbnail, record, dailyItem);
            }

            try {
                calendar.setTimeInMillis(System.currentTimeMillis());
                int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
                ItemInfo itemInfo = sortItem.getDailyItem();
                // Timestamp is in seconds and is scaled to milliseconds. Any exception in this
                // block, such as a missing item, hides the day label instead of failing the bind.
                calendar.setTimeInMillis(itemInfo.Timestamp * 1000L);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Shows the Today string when the item's day of month equals the current one,
                // otherwise the number.
                if (day == nowDay) {
                    ((BigItemViewHolder) holder).dayText.setText(R.string.Today);
                } else {
                    ((BigItemViewHolder) holder).dayText.setText(String.valueOf(day));
                }
                ((BigItemViewHolder) holder).dayText.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                ((BigItemViewHolder) holder).dayText.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof ItemViewHolder) {
            final String tag = position == 1 ? "free" : "ad";
            // VIP users never see a badge.
            if (ColorAppManager.getInstance().isVip()) {
                ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
            } else if ("ad".equalsIgnoreCase(tag)) {
                // With ad removal there is no badge. Otherwise the video badge shows only for
                // items with no saved progress whose uuid ColorAppManager has not unlocked.
                if (ColorAppManager.getInstance().isRemoveAds()) {
                    ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
                } else {
                    if (record != null && record.getProgressSize() > 0) {
                        ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    } else {
                        if (ColorAppManager.getInstance().isUnlocked(dailyItem.Uuid)) {
                            ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
                        } else {
                            ((ItemViewHolder) holder).typeIcon.setVisibility(View.VISIBLE);
                            ((ItemViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_video);
                        }
                    }

                }
            } else if ("iap".equalsIgnoreCase(tag)) {
                if (record != null && record.getProgressSize() > 0) {
                    ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
                } else {
                    if (ColorAppManager.getInstance().isUnlocked(dailyItem.Uuid)) {
                        ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder) holder).typeIcon.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).typeIcon.setImageResource(R.drawable.tag_vip);
                    }
                }
            } else {
                ((ItemViewHolder) holder).typeIcon.setVisibility(View.GONE);
            }


            if (!sortItem.isTitle()) {
                bindThumbnail(((ItemViewHolder) holder).thumbnail, record, dailyItem);
            }

            try {
                // Same seconds-to-milliseconds scaling as the big item; a failure hides the label.
                calendar.setTimeInMillis(sortItem.getDailyItem().Timestamp * 1000L);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                ((ItemViewHolder) holder).dayText.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).dayText.setText(String.valueOf(day));
            } catch (Exception e) {
                e.printStackTrace();
                ((ItemViewHolder) holder).dayText.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof TitleViewHolder) {
            if (sortItem.isTitle()) {
                // getDate is read as milliseconds, and the resulting month index 0..11 picks the
                // name from monthNames.
                calendar.setTimeInMillis(sortItem.getDate());
                int month = calendar.get(Calendar.MONTH);
                LogUtil.debug("\u65e5\u671f: " + month);
                ((TitleViewHolder) holder).titleText.setText(monthNames[month]);
            }
        } else if (holder instanceof DateViewHolder) {
            // A fresh Calendar for the current time, separate from the shared field; an empty
            // month name leaves the text as it was.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            String[] months = context.getResources().getStringArray(R.array.months);
            String m = months[month];
            if (!TextUtils.isEmpty(m)) {
                ((DateViewHolder) holder).monthText.setText(m);
            }
            ((DateViewHolder) holder).dayText.setText(String.valueOf(day));
        } else if (holder instanceof AdViewHolder) {
            // Shows the app-wide native ad when one is loaded and hides the row otherwise.
            // loadMainNativeAd is called on every ad-row bind either way.
            if (ColorAppManager.getInstance().getNativeAd() != null) {
                Log.d("lucknative", "onNativeLoaded in dailyadapter");
                ((AdViewHolder) holder).templateView.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((AdViewHolder) holder).templateView.setStyles(styles);
                ((AdViewHolder) holder).templateView.setNativeAd(ColorAppManager.getInstance().getNativeAd());
            } else {
                ((AdViewHolder) holder).templateView.setVisibility(View.GONE);
            }
            NativeAdLoader.loadMainNativeAd(context);
        }
        // dailyItem and record are captured at bind time while the position is read on click.
        // Clicks on a row already removed (NO_POSITION) are dropped, and the date header
        // dispatches with both values null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    dispatchItemClick(p, dailyItem, record);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Loaded here so monthNames is set before any bind can index it; refreshed on every
        // creation.
        monthNames = context.getResources().getStringArray(R.array.months);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Big rows are as high as the screen is wide. Small rows are (width - 24dp) / 2, for example
        // (1080 - 72) / 2 = 504 px at 3x density.
        Integer screenWidth = ScreenUtil.getScreenSize(context).first;
        if (viewType == 1) {
            View root = layoutInflater.inflate(R.layout.adapter_daily_big, parent, false);
            View rootLayout = root.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.height = screenWidth;
            rootLayout.setLayoutParams(params);
            return new BigItemViewHolder(root);
        } else if (viewType == 3) {
            View root = layoutInflater.inflate(R.layout.adapter_daily_header, parent, false);
            return new TitleViewHolder(root);
        } else if (viewType == 4) {
            View root = layoutInflater.inflate(R.layout.layout_daily_update, parent, false);
            return new DateViewHolder(root);
        } else if (viewType == 5) {
            // The ad layout's inner view is set to match the parent's width and wrap its content
            // height.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = layoutInflater.inflate(R.layout.adapter_native_ads, parent, false);
            View rootLayout = view.findViewById(R.id.layout);
            rootLayout.setLayoutParams(params);
            return new AdViewHolder(view);
        } else {
            // Type 2, and any type not matched above, uses the small layout.
            View root = layoutInflater.inflate(R.layout.adapter_daily_small, parent, false);
            View rootLayout = root.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.height = (screenWidth - ScreenUtil.dpToPx(context, 24F)) / 2;
            rootLayout.setLayoutParams(params);
            return new ItemViewHolder(root);
        }
    }

    /**
     * Date header showing the current month name and day number.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView monthText;
        private TextView dayText;

        public DateViewHolder(View root) {
            super(root);
            monthText = root.findViewById(R.id.tv_month);
            dayText = root.findViewById(R.id.tv_day);
        }
    }

    public class BigItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView dayText;

        public BigItemViewHolder(View root) {
            super(root);
            thumbnail = root.findViewById(com.google.android.material.R.id.image);
            dayText = root.findViewById(R.id.tv_day);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView dayText;

        private ImageView typeIcon;

        public ItemViewHolder(View root) {
            super(root);
            thumbnail = root.findViewById(com.google.android.material.R.id.image);
            dayText = root.findViewById(R.id.tv_day);
            typeIcon = root.findViewById(R.id.type);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View root) {
            super(root);
            titleText = root.findViewById(R.id.tv_header);
        }
    }

    /**
     * Holds the native ad template shown or hidden on bind.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private TemplateView templateView;
        AdViewHolder(View view) {
            super(view);
            templateView = view.findViewById(R.id.ads_template);
        }
    }
}
