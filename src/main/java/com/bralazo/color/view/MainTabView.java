package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.adapter.MainAdapter;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

/**
 * One category page of the main tab: a two-column grid of the category's pictures shown through
 * MainAdapter. Ad rows span both columns. Item clicks and list scrolling go to the TabListener.
 */
public class MainTabView extends FrameLayout {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MainAdapter adapter;
    private TabListener listener;

    public MainTabView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        layoutManager = new GridLayoutManager(context, 2);
        adapter = new MainAdapter(context);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // 4dp of padding plus 4dp around each cell gives 8dp outer margins and an 8dp gap, the
        // 24dp per row that MainAdapter takes off the screen width for its square cells.
        final int px4 = (int) (4 * getResources().getDisplayMetrics().density);
        recyclerView.setPadding(px4, px4, px4, px4);
        recyclerView.setClipToPadding(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(px4, px4, px4, px4);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item, record) -> {
            if (listener != null) {
                listener.onItemClick(position, item, record);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (listener != null) {
                    listener.onScrolled(rv, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Once the list comes to rest at its top, the bottom bar is brought fully back.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(-1) && listener != null) {
                    listener.onBottomBarAnimate();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the items without notifying; refreshList or scrollToPosition redraws them.
     */
    public void setData(List<Pair<ItemInfo, Record>> items) {
        adapter.setItems(items);
    }

    public void setOnTabListener(TabListener listener) {
        this.listener = listener;
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the row at the adapter position and brings it into view.
     */
    public void scrollToPosition(int position) {
        adapter.refreshItem(position);
        recyclerView.scrollToPosition(position);
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public int getFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public interface TabListener {
        void onItemClick(int position, ItemInfo item, Record record);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onBottomBarAnimate();
    }
}
