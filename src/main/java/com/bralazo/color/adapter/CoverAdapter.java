/*
 * Binds cover thumbnails for a list of items, each paired with an optional Record, in one of two
 * layouts chosen by the mode string passed to the constructor. The world mode builds travel cards
 * with a fixed name table and a lock icon. Any other mode builds feature covers whose height
 * depends on setTall and whose tint depends on setConstellation. Because these flags and the click
 * listener are read in onCreateViewHolder, they must be set before the RecyclerView creates
 * holders. Thumbnail loading goes through the inherited bindThumbnail, and lock visibility comes
 * from ColorAppManager's unlock, VIP and availability checks.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.view.TriangleImageView;

import java.util.ArrayList;
import java.util.List;

public class CoverAdapter extends BaseRecordAdapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter. setItems copies entries into this list, so later changes to the
     * caller's list have no effect here.
     */
    List<Pair<ItemInfo, Record>> items = new ArrayList<>();
    /**
     * Read when a holder is created, both for the root background and by the CoverHolder
     * constructor. Changing it later only affects holders created afterwards.
     */
    boolean highlighted =false ;
    /**
     * Chooses between the taller 4:3 and the square feature cover height. Like highlighted, it
     * only takes effect for holders created after it is set.
     */
    boolean tall =false ;
    private Context context ;
    private String mode ;
    private CoverItemClickListener listener;
    private int screenWidth;

    public void setConstellation(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public CoverAdapter(Context context, String mode) {
        super(context);
        this.context = context ;
        this.mode = mode ;
        Pair<Integer, Integer> displaySize = ScreenUtil.getScreenSize(context);
        screenWidth = displaySize.first ;
    }

    /**
     * Replaces the contents but does not notify, so the caller must trigger a refresh afterwards.
     */
    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setTall(boolean tall) {
        this.tall = tall;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The type depends only on mode, so every row in one adapter shares the same type. Type 2
     * pairs with TravelHolder and type 1 with CoverHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return "com.chuanmo.android.funcolor.world".equals(mode) ? 2 : 1 ;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,int position) {
        ItemInfo itemInfo = items.get(position).first;
        Record record = items.get(position).second;
        int viewType = getItemViewType(position);
        if (viewType == 2){
            TravelHolder travelHolder = (TravelHolder) holder;
            bindThumbnail(travelHolder.cover, record , itemInfo);
            // The lock is hidden when the mode is available as a whole, when this Uuid was
            // unlocked, or when a record exists with any progress. A null record counts as no
            // progress.
            if(ColorAppManager.getInstance().isItemAvailable(mode) || ColorAppManager.getInstance().isUnlocked(itemInfo.Uuid) || (record != null && record.getProgressSize()> 0 )){
                travelHolder.lock.setVisibility(View.GONE);
            }else{
                travelHolder.lock.setVisibility(View.VISIBLE);
            }
            // Names come from a fixed table keyed by Uuid. A Uuid not in the table sets no text.
            switch (itemInfo.Uuid) {
                case "2322ba":
                    travelHolder.name.setText("Colosseum");
                    break;
                case "3e80bd":
                    travelHolder.name.setText("Old Bagan");
                    break;
                case "6d5e30":
                    travelHolder.name.setText("The Eiffel Tower");
                    break;
                case "79ba37":
                    travelHolder.name.setText("Gold coast");
                    break;
                case "827ae6":
                    travelHolder.name.setText("Pyramid of Khafre");
                    break;
                case "874f87":
                    travelHolder.name.setText("Pragser Wildsee");
                    break;
                case "944e5f":
                    travelHolder.name.setText("Venice night");
                    break;
                case "e07d34":
                    travelHolder.name.setText("Burg Eltz");
                    break;
                case "e21e9b":
                    travelHolder.name.setText("Fisherman's fortress");
                    break;
                case "f4820d":
                    travelHolder.name.setText("Sagrada familia cathedral");
                    break;
                case "faf95d":
                    travelHolder.name.setText("Dubai trip");
                    break;
                case "2f3d6f":
                    travelHolder.name.setText("Venice");
                    break;
            }
        }else {
            CoverHolder normal = (CoverHolder) holder;
            bindThumbnail(normal.cover, record , itemInfo);
            // In addition to the travel rules, VIP users unlock feature covers only when mode is
            // null or empty. TextUtils.isEmpty is true for both.
            boolean vipItem = ColorAppManager.getInstance().isVip() && TextUtils.isEmpty(mode);
            if(ColorAppManager.getInstance().isItemAvailable(mode) || ColorAppManager.getInstance().isUnlocked(itemInfo.Uuid) || (record != null && record.getProgressSize()> 0 ) || vipItem){
                normal.lock.setVisibility(View.GONE);
            }else{
                normal.lock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same mode test as getItemViewType, so the holder class built here always matches the
        // cast in onBindViewHolder.
        if("com.chuanmo.android.funcolor.world".equals(mode)){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_travel_cover_item, parent, false);
            View rootLayout = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            layoutParams.width =ViewGroup.LayoutParams.MATCH_PARENT;
            // Card width is half of the screen width minus 36dp, and the height is 1.25 times
            // that. At 1080px and density 3: (1080 - 108) / 2 = 486, and 486 * 1.25 = 607.5,
            // truncated to 607px.
            layoutParams.height =(int) ((screenWidth -ScreenUtil.dpToPx(context,36))/2* 1.25F)  ;
            rootLayout.setLayoutParams(layoutParams);
            TravelHolder holder = new TravelHolder(view);
            // The listener is only attached when it was set before this holder was created. It
            // reports the layout position at tap time.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CoverAdapter.this.listener.onItemClick(view, holder.getLayoutPosition());
                    }
                });
            }
            return holder;
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_feature_cover_item, parent, false);
            View rootLayout = view.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            if(tall){
                layoutParams.width =ViewGroup.LayoutParams.MATCH_PARENT;
                // With the same 486px half width, 486 * 1.3333334 truncates to 648px.
                layoutParams.height =(int) ((screenWidth -ScreenUtil.dpToPx(context,36))/2* 1.3333334F)  ;
            }else {
                layoutParams.width =ViewGroup.LayoutParams.MATCH_PARENT;
                // The cast to int comes before the division, so the result is integer half width.
                // The 486px example gives a square 486px cover.
                layoutParams.height =(int) (screenWidth -ScreenUtil.dpToPx(context,36))/2;
            }
            rootLayout.setLayoutParams(layoutParams);
            // A tint is applied to the whole row when highlighted. Otherwise the background is
            // cleared, which keeps each holder consistent with the flag at its creation.
            if (highlighted){
                rootLayout.setBackgroundColor(Color.parseColor("#225BD9EC"));
            }else {
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            CoverHolder holder = new CoverHolder(view);
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CoverAdapter.this.listener.onItemClick(view, holder.getLayoutPosition());
                    }
                });
            }
            return holder;
        }
    }


    public void setOnRecyclerViewItemClickListener(CoverItemClickListener listener) {
        this.listener = listener;
    }

    public interface CoverItemClickListener {
        void onItemClick(View view, int position);
    }


    public class TravelHolder extends RecyclerView.ViewHolder{
        private ImageView cover ;
        private TextView name ;
        private ImageView lock ;

        public TravelHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            lock = itemView.findViewById(R.id.iv_lock);
            name = itemView.findViewById(R.id.item_name);
        }
    }

    public class CoverHolder extends RecyclerView.ViewHolder{

        private TriangleImageView cover ;
        private ImageView lock ;

        public CoverHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            lock = itemView.findViewById(R.id.iv_lock);
            // Passes the adapter's highlighted flag to the cover view once, at construction time.
            cover.setConstellation(highlighted);
        }
    }
}
