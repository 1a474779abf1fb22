/*
 * Generic single-layout list: every row inflates the same layout, and a subclass fills it in
 * bindItem with the item at that position. GenericViewHolder caches view lookups by id and offers
 * chained setText and loadImage calls. The click listener is attached only when a holder is
 * created, so it must be set before the list first creates its rows, or those rows never report
 * clicks. The items list is kept by reference, and its size is read on each getItemCount.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chuanmo.android.funcolor.R;
import com.bralazo.color.util.GlideUtils;

import java.util.List;

public abstract class GenericListAdapter<T> extends RecyclerView.Adapter<GenericListAdapter.GenericViewHolder> {

    private OnViewItemClickListener itemClickListener;

    private int layoutResId;  //根布局ID
    private Context context;
    private List<T> items;

    public GenericListAdapter(Context context, @LayoutRes int layoutResId, List<T> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final GenericViewHolder holder, int position) {
        Log.d("luck", "onBindViewHolder");
        Log.d("luck", "onBindViewHolder : position = " + position);
        bindItem(holder, items.get(position), position);
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the constructor's context, not the parent's.
        View root = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        final GenericViewHolder holder = new GenericViewHolder(context, root);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the current layout rather than the bind.
                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnRecyclerViewItemClickListener(OnViewItemClickListener listener) {
        itemClickListener = listener;
    }

    protected abstract void bindItem(GenericViewHolder holder, T item, int position);

    public static class GenericViewHolder extends RecyclerView.ViewHolder {

        /**
         * Maps view ids to views already found under itemRoot.
         */
        private final SparseArray<View> views;

        private View itemRoot;
        private final Context context;

        public GenericViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemRoot = itemView;
            views = new SparseArray<>();
        }

        /**
         * Each id is looked up once and cached; a null result is stored as null and looked up
         * again on the next call. The cast is unchecked, so asking for the wrong view type throws
         * ClassCastException where the result is assigned.
         */
        protected <T extends View> T findView(@IdRes int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemRoot.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }


        public GenericViewHolder loadImage(@IdRes int viewId, String url) {
            ImageView imageView = findView(viewId);
            // When GlideUtils.canLoad is false nothing is requested, yet the holder is still
            // returned for chaining.
            if (GlideUtils.canLoad(context)) {
                Glide.with(context)
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.bg_placeholder_rectangle)
                                .dontTransform())
                        .into(imageView);
            }
            return this;
        }

        public GenericViewHolder setText(@IdRes int viewId, String text) {
            TextView textView = findView(viewId);
            textView.setText(text);
            return this;
        }

    }

    public interface OnViewItemClickListener {
        void onItemClick(View view, int position);
    }
}
