/*
 * Shows a grid of art items, each pairing an ItemInfo with its saved Record, as covers with a
 * completion badge. setItems must be called before the RecyclerView lays out, because getItemCount
 * reads the list without a null check. onCreateViewHolder fixes each row's height once from the
 * display size. onBindViewHolder picks which cover source to load from the record's state and the
 * item's art type. A cover tap goes back to the ArtItemClickListener set through setListener, with
 * the pair that was bound to that row.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.GlideUtil;
import com.bralazo.color.util.GlideUtils;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.ScreenUtil;

import java.io.File;
import java.util.List;

public class ArtAdapter extends RecyclerView.Adapter<ArtAdapter.ArtHolder> {
    /**
     * Kept as the caller's list, not a copy, so later changes to that list show up here without
     * any notify call.
     */
    private List<Pair<ItemInfo, Record>> items;
    private Context context;
    private ArtItemClickListener listener;

    public ArtAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ArtHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_art_itemt, parent, false);
        View layout = view.findViewById(R.id.layout);
        Pair<Integer, Integer> displaySize = FileUtil.getDisplaySize(parent.getContext());
        // Height is half of the display size's first value minus 24dp. For example, 1080px at
        // density 3 gives (1080 - 72) / 2 = 504px.
        int rowHeight =( displaySize.first - ScreenUtil.dpToPx(context,24))/2 ;
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        return new ArtHolder(view);
    }

    public void setListener(ArtItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Pair<ItemInfo, Record>> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(ArtHolder holder, int position) {
        ItemInfo itemInfo = items.get(position).first;
        Record record = items.get(position).second;
        // The badge shows only when the game mode equals "complete", ignoring case. Any other
        // mode, including null, hides it, because equalsIgnoreCase returns false for null.
        if ("complete".equalsIgnoreCase(record.getGameMode())){
            holder.status.setVisibility(View.VISIBLE);
        }else {
            holder.status.setVisibility(View.GONE);
        }
        File itemFile = CommonUtils.getItemFile(CommonUtils.getCacheDir(context).getAbsolutePath(), itemInfo.Uuid);
        boolean useRecordImage = false;
        // The record image is preferred only for "twin" art whose magic count is 0. Every other
        // art type, or a twin with magic, falls through to the cached-file and path branches.
        if ("twin".equalsIgnoreCase(itemInfo.Art_type)) {
            boolean noMagic = record.getMagic() == 0;
            if (noMagic) {
                useRecordImage = true;
            }
        }
        // Priority: completed twin shows the record image. Otherwise, a completed item with a
        // cached file shows the preview URL if one is set, else the file. Otherwise the record
        // image is shown if there is a path; with no path, or a skipped load, the placeholder
        // stays, not a recycled row's cover.
        holder.cover.setImageResource(R.drawable.bg_placeholder_square);
        if (record.isCurrentComplete() && useRecordImage) {
            GlideUtils.loadImage(record.getImgPath(), holder.cover);
        } else if (record.isCurrentComplete() && itemFile.exists()) {
            if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)){
                GlideUtils.loadFile(itemFile, holder.cover);
            }else {
                String url = HttpUtil.buildUrl(itemInfo.Art_complete_preview_l);
                // When the context check fails, no request is made and the placeholder set above
                // stays on the cover.
                if (GlideUtils.isContextValid(context)) {
                    GlideUtil.getRequestManager(context).load(url).apply(new RequestOptions()
                        .placeholder(R.drawable.bg_placeholder_square).dontTransform()).into(holder.cover);
                }
            }
        } else {
            String imgPath = record.getImgPath();
            if (!TextUtils.isEmpty(imgPath)) {
                Log.d("Recode", "imgPath: " + imgPath);
                GlideUtils.loadImage(imgPath, holder.cover);
            }
        }
        // A new listener is set on every bind, so it always holds this bind's itemInfo and record,
        // never those of an earlier row.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A position of -1 means the holder is no longer bound to a position, so the
                    // tap is dropped instead of reporting a stale index.
                    if (holder.getAdapterPosition() == -1) return;
                    listener.onItemClick(holder.getAdapterPosition(), itemInfo, record);
                }
            }
        });
    }

    class ArtHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private ImageView status;

        ArtHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(com.google.android.material.R.id.image);
            status = itemView.findViewById(R.id.status);
        }
    }

    public interface ArtItemClickListener {
        void onItemClick(int position, ItemInfo itemInfo, Record record);
    }
}
