/*
 * Base RecyclerView adapter that forwards row clicks to one registered OnRecordItemClickListener
 * and picks which image a row's thumbnail shows. The choice uses the item's preview URLs and its
 * saved Record. Subclasses call dispatchItemClick from their click handlers and bindThumbnail from
 * their bind code. The constructor's context is reused for every Glide request.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.GlideUtil;
import com.bralazo.color.util.GlideUtils;
import com.bralazo.color.util.HttpUtil;

import java.io.File;

public abstract class BaseRecordAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private OnRecordItemClickListener itemClickListener;

    protected BaseRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while no listener is set; dailyItem and record are passed on as given, so
     * either can be null.
     */
    public void dispatchItemClick(int position, ItemInfo dailyItem, Record record) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, dailyItem, record);
        }
    }

    public void setOnItemClickListener(OnRecordItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindThumbnail(ImageView view, Record record, ItemInfo dailyItem) {
        String coverUrl = HttpUtil.buildUrl(dailyItem.Art_cover_preview_l);
        // Items never started, with an empty progress list or with no saved image path, show the
        // remote cover preview. When GlideUtils.canLoad is false nothing is loaded and the view
        // keeps what it showed.
        if (record == null || record.getProgressSize() == 0 || TextUtils.isEmpty(record.getImgPath())) {
            if (GlideUtils.canLoad(context)) {
                GlideUtil.getRequestManager(context)
                        .load(coverUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_square)
                                .dontTransform())
                        .into(view);
            }
            return;
        }

        File file = CommonUtils.getArtFile(CommonUtils.getAppDir(context).getAbsolutePath(), dailyItem.Uuid);
        // True only for Art_type "twin" in any letter case whose record has magic 0.
        boolean createComplete = "twin".equalsIgnoreCase(dailyItem.Art_type) && record.getMagic() == 0;

        // Branch order matters: a complete twin item shows its saved image even when the local art
        // file exists.
        if (record.isCurrentComplete() && createComplete) {
            GlideUtils.loadPath(record.getImgPath(), view);
        } else if (record.isCurrentComplete() && file.exists()) {
            if (TextUtils.isEmpty(dailyItem.Art_complete_preview_l)) {
                GlideUtils.loadFile(file, view);
            } else {
                coverUrl = HttpUtil.buildUrl(dailyItem.Art_complete_preview_l);
                if (GlideUtils.canLoad(context)) {
                    GlideUtil.getRequestManager(context).load(coverUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.bg_placeholder_square)
                                    .dontTransform())
                            .into(view);
                }
            }

        } else {
            // Unfinished items, and complete ones without a local art file, show the saved image
            // path.
            GlideUtils.loadPath(record.getImgPath(), view);
        }
    }
}
