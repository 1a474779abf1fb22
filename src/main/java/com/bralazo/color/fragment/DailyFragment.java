/*
 * Shows the daily pictures in a two-column grid grouped under month titles, each paired with the
 * user's saved record when one exists. buildItems runs once from onViewCreated and turns the daily
 * list into sortItems, month titles followed by the pictures of that month; refreshItems then
 * reloads all records on a worker thread and pairs each entry with its record for the adapter.
 * refreshItems runs again on resume and whenever the page becomes visible, and returns at once
 * until sortItems has been built. A tap is throttled and passed to UnlockHelper, which exists only
 * after onResume, and selectedPosition tells the next refresh to update just that row.
 */
package com.bralazo.color.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.adapter.DailyAdapter;
import com.bralazo.color.adapter.OnRecordItemClickListener;
import com.bralazo.color.bean.DailySortItem;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.HttpUtil;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.ScreenUtil;
import com.bralazo.color.util.ToastUtils;
import com.bralazo.color.util.UnlockHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyFragment extends Fragment {
    private RecyclerView recyclerView;
    private DailyAdapter adapter;
    private List<Record> records;
    private List<DailySortItem> sortItems;

    /**
     * Created in onResume on first use and kept afterwards, so taps depend on onResume having run.
     */
    private UnlockHelper itemOpener;

    /**
     * Time of the last accepted tap, used for the two-second throttle.
     */
    private long lastClickTime = 0;
    /**
     * -1 means no tapped row; the next onPostExecute uses a tapped position and resets it.
     */
    private int selectedPosition = -1;

    /**
     * Linear search with a case-insensitive uuid match that returns the first hit; null when
     * records are null or empty or nothing matches.
     */
    private Record findRecord(String uuid) {
        if (records != null && records.size() > 0) {
            for (Record item : records) {
                if (item.getUuid().equalsIgnoreCase(uuid)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void loadRecords() {
        // Reads every record, not only those in progress, and is called from refreshItems' worker
        // thread.
        records = GreenDaoManager.getInstance().getAllRecord();
    }

    private void buildItems() {
        List<ItemInfo> dailyItems = ColorAppManager.getInstance().loadDailyItems();
        // With no daily items, sortItems stays null and refreshItems does nothing.
        if (dailyItems == null || dailyItems.size() <= 0) return;

        sortItems = new ArrayList<>();
        Calendar last = Calendar.getInstance();
        // Starting from 0 makes the first item fall in a different month than epoch time, so it
        // normally gets a title, which the check after the loop removes.
        long lastTs = 0;
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < dailyItems.size(); i++) {
            ItemInfo dailyItem = dailyItems.get(i);
            // The timestamp is scaled by 1000 to milliseconds, and the L suffix makes the
            // multiplication use long arithmetic.
            long curTs = dailyItem.Timestamp * 1000L;
            now.setTimeInMillis(curTs);
            last.setTimeInMillis(lastTs);
            // Items from March, March and February give title, item, item, title, item; a title is
            // added only when the year or month differs from the previous item.
            if (now.get(Calendar.YEAR) == last.get(Calendar.YEAR)
                    && now.get(Calendar.MONTH) == last.get(Calendar.MONTH)) {
                sortItems.add(new DailySortItem(dailyItem));
            } else {
                sortItems.add(new DailySortItem(curTs));
                sortItems.add(new DailySortItem(dailyItem));
            }
            lastTs = curTs;
        }
        // The list has at least one entry here because dailyItems was not empty; removing a
        // leading title means the first month shows no header.
        if (sortItems.get(0).isTitle()) {
            sortItems.remove(0);
        }
        LogUtil.debug("Actual size: " + sortItems.size());
        refreshItems();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshItems() {
        if (sortItems == null) return;
        new AsyncTask<Void, Void, List<Pair<DailySortItem, Record>>>() {
            @Override
            protected List<Pair<DailySortItem, Record>> doInBackground(Void... params) {
                // Records reload on each refresh, so progress saved while a picture was open
                // appears in the grid.
                loadRecords();
                List<Pair<DailySortItem, Record>> res = new ArrayList<>();
                for (DailySortItem item : sortItems) {
                    if (item.isTitle()) {
                        // Title entries never have a record, so they are paired with null.
                        res.add(new Pair<DailySortItem, Record>(item, null));
                    } else {
                        String id = item.getDailyItem().Uuid;
                        Record record = findRecord(id);
                        res.add(new Pair<>(item, record));
                    }
                }
                return res;
            }

            @Override
            protected void onPostExecute(List<Pair<DailySortItem, Record>> pairs) {
                super.onPostExecute(pairs);
                adapter.setData(pairs);
                // After a tap only that row is redrawn; any other refresh redraws the whole list.
                if (selectedPosition > -1) {
                    LogUtil.debug("Daily Fragment updateItem: " + selectedPosition);
                    adapter.refreshItem(selectedPosition);
                } else {
                    LogUtil.debug("Daily Fragment notifyDataSetChanged");
                    adapter.notifyDataSetChanged();
                }
                selectedPosition = -1;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_daily, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemOpener == null) {
            itemOpener = new UnlockHelper(getActivity());
        }
        // Only the visible page reloads on resume; a hidden page reloads once setUserVisibleHint
        // reports it visible.
        if (getUserVisibleHint()) {
            refreshItems();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycleView);
        adapter = new DailyAdapter(getContext());

        adapter.setOnItemClickListener(new OnRecordItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo info, Record record) {
                // Ignores negative positions and title rows or other entries without an ItemInfo.
                if (position < 0) return;
                if (info == null) return;
                long curTs = System.currentTimeMillis();
                // Taps at 1000 ms and 2500 ms are 1500 ms apart, so the second is ignored; ignored
                // taps do not move lastClickTime.
                if (curTs - lastClickTime < 2000L) return;
                lastClickTime = curTs;

                // The position is stored before the network check, so a tap stopped for lack of
                // network still makes the next refresh update only that row.
                selectedPosition = position;
                if (!HttpUtil.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getString(R.string.CheckNetwork), Toast.LENGTH_SHORT);
                    return;
                }

                // UnlockHelper decides from the item, its record and its position whether to
                // unlock it or open it.
                itemOpener.unlockOrOpenByType(info, record, position);
            }
        });

        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        final int horizontal = ScreenUtil.dp2px(getContext(), 8f);
        int vertical = ScreenUtil.dp2px(getContext(), 8f);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPos = parent.getChildAdapterPosition(view);
                // Only view type 2 gets offsets; other rows, such as titles, get none.
                boolean isItem = adapter.getItemViewType(itemPos) == 2;
                if (isItem) {
                    // Subtracting the adapter's header offset sets the column parity of each
                    // picture by its place after the title rows, not by its raw position.
                    int realPos = itemPos - adapter.getHeaderOffset(itemPos);
                    boolean evenItem = realPos % 2 == 0;
                    outRect.left = evenItem ? horizontal : horizontal / 2;
                    outRect.right = evenItem ? horizontal / 2 : horizontal;
                    outRect.top = vertical / 2;
                    outRect.bottom = vertical / 2;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // Each position's span count comes from the adapter, so rows can take different widths in
        // the two-column grid.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        // Runs after the adapter and layout manager are set, since refreshItems' UI step writes to
        // the adapter.
        buildItems();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onViewCreated; refreshItems then returns early because sortItems is
        // still null.
        if (isVisibleToUser) {
            refreshItems();
        }
    }
}
