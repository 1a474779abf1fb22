/*
 * Presents the search screen: stored history keywords when idle, and a two-column grid of pictures
 * whose category name matches a query. A history tap or the search key goes through saveQuery,
 * which records the keyword, opens the progress dialog and calls search to collect matching items.
 * A LoadRecordsTask then pairs each item with its Record off the main thread and hands the pairs
 * to the result adapter. Tapping a result stores its position, and the next onResume reloads the
 * pairs so that row is redrawn. History is written back only in onDestroy.
 */
package com.bralazo.color;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.adapter.KeywordAdapter;
import com.bralazo.color.adapter.MainAdapter;
import com.bralazo.color.ad.HistoryStore;
import com.bralazo.color.ad.RecordQuery;
import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.KeyboardUtil;
import com.bralazo.color.util.UnlockHelper;
import com.bralazo.color.view.dialog.ProgressDialog2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private View emptyView;
    private View historyView;
    private RecyclerView historyRecycler;
    private RecyclerView resultRecycler;
    private EditText queryEditText;
    private View clearButton;
    private TextView infoText;

    private KeywordAdapter historyAdapter;

    private ArrayList<String> historyList;

    private HistoryStore historyStore;
    private ProgressDialog2 progressDialog;
    /**
     * Holds -1 until a result is tapped. onResume reloads and redraws this row only when it is
     * zero or more.
     */
    private int pendingPosition = -1;
    private UnlockHelper helper;
    private MainAdapter resultAdapter;
    /**
     * Rebuilt on every search and passed to every LoadRecordsTask, including the reload in
     * onResume, so a refreshed row always reads from the latest result list.
     */
    private List<ItemInfo> items;

    /**
     * Builds the item and Record pairs on a background thread. The activity is held weakly and
     * checked before any view is touched.
     */
    private static class LoadRecordsTask extends AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, Record>>> {

        private final int position;
        private final MainAdapter adapter;
        private final WeakReference<SearchActivity> activityRef;

        public LoadRecordsTask(int position, MainAdapter adapter, SearchActivity activity) {
            this.position = position;
            this.adapter = adapter;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final List<Pair<ItemInfo, Record>> doInBackground(List<ItemInfo>... params) {
            List<ItemInfo> items = params[0];
            // Records are fetched once, then each item's record is looked up in that list by Uuid,
            // so the result has one pair per item, in item order.
            List<Record> allRecords = RecordQuery.getAllRecords();
            List<Pair<ItemInfo, Record>> result = new ArrayList<>();

            for (ItemInfo item : items) {
                Record record = RecordQuery.findRecordByUuid(allRecords, item.Uuid);
                result.add(new Pair<>(item, record));
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Pair<ItemInfo, Record>> result) {
            super.onPostExecute(result);
            SearchActivity activity = activityRef.get();
            // Skips the update if the activity has been collected or is finishing.
            if (activity != null && !activity.isFinishing()) {
                // A negative position means there is no row to refresh: a new search, whose
                // whole list is shown.
                if (adapter != null && position >= 0) {
                    // Replaces the whole list but redraws only the opened row, for example
                    // position 3 after returning from that picture.
                    adapter.setItems(result);
                    adapter.refreshItem(position);
                } else if (adapter != null) {
                    activity.showResults(result);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.empty);
        historyView = findViewById(R.id.history);
        historyRecycler = findViewById(R.id.recycleView);
        resultRecycler = findViewById(R.id.recycleViewResult);
        queryEditText = findViewById(R.id.edit_query);
        clearButton = findViewById(R.id.clear);
        infoText = findViewById(R.id.info);

        historyStore = new HistoryStore();
        // The same list object is given to the adapter and to every HistoryStore add, remove and
        // clear call below, and each of those calls is followed by notifyDataSetChanged.
        historyList = historyStore.loadHistory(this);

        emptyView.setVisibility(View.GONE);
        resultRecycler.setVisibility(View.GONE);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new KeywordAdapter(historyList);
        historyAdapter.setListener(new KeywordAdapter.KeywordListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                // Puts the cursor at the end, so after "flower" the selection sits at 6.
                queryEditText.setText(keyword);
                queryEditText.setSelection(keyword.length());
                hideKeyboard();
                saveQuery(keyword);
            }

            @Override
            public void onKeywordRemoved(String keyword) {
                // Redraws only when the removal changed the list. The empty state is rechecked
                // either way.
                if (historyStore.removeKeyword(historyList, keyword)) {
                    historyAdapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        });
        historyRecycler.setAdapter(historyAdapter);

        if (historyList.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // No dialog exists yet at this point, so this dismisses nothing.
            setLoading(false);
        }

        queryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = queryEditText.getText().toString().trim();
                    // A query must be at least three characters after trimming. For example, " ab
                    // " trims to "ab", so nothing is searched and the keyboard stays up.
                    if (!TextUtils.isEmpty(query) && query.length() > 2) {
                        saveQuery(query);
                        hideKeyboard();
                    }
                    // The search action is consumed even when the query is too short.
                    return true;
                }
                return false;
            }
        });
        queryEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null or empty text counts as length 0.
                int wordLength = TextUtils.isEmpty(s)?0:s.length();
                Log.d("SearchActivity", "onTextChanged: s: " + s + " wordLength: " + wordLength);
                clearButton.setVisibility(wordLength > 0 ? View.VISIBLE : View.INVISIBLE);
                // The search action is offered only above two characters, matching the
                // three-character minimum in the editor action handler.
                if (wordLength > 2) {
                    queryEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    queryEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    queryEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    queryEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // History is emptied in place, then the empty view replaces the history list.
                historyStore.clearHistory(historyList);
                historyAdapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                queryEditText.setText("");
            }
        });

        // Shows the keyboard after a 250 ms delay instead of directly inside initView.
        queryEditText.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtil.showKeyboard(SearchActivity.this, queryEditText);
            }
        }, 250);
    }

    /**
     * Called from both a history tap and the search key. It records the keyword, shows the
     * progress dialog and runs the search.
     */
    private void saveQuery(String keyword) {
        historyStore.addKeyword(historyList, keyword);
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }

        // Created once and reused on later searches. Being cancelable, the user can dismiss it
        // while the records load.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog2(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        // Runs synchronously. The dialog is dismissed either in the no-result branch or in
        // showResults once the records task ends.
        search(keyword);
    }

    /**
     * Lists the pictures of every category whose localized name contains the keyword, ignoring
     * case; with none, the empty view says so.
     */
    private void search(String keyword) {
        // A fresh list on each search, so earlier results never carry over into a new query.
        items = new ArrayList<>();
        PictureData pictureData = ColorAppManager.getInstance().getPictureData();
        if (pictureData != null && pictureData.Category != null) {
            for (CategoryBean category : pictureData.Category) {
                String name = ColorAppManager.getInstance().localizeText(category.Localization, category.Name);
                // Matching ignores case on both sides. For example, the keyword "Cat" matches a
                // localized name "Wild cats".
                if (name != null && name.toLowerCase().contains(keyword.toLowerCase())) {
                    items.addAll(category.getSortList());
                }
            }
        }
        historyView.setVisibility(View.GONE);
        // With no match, the grid is hidden, the no-result text is shown and the dialog is closed
        // without starting a task.
        if (items.isEmpty()) {
            resultRecycler.setVisibility(View.GONE);
            infoText.setText(R.string.NoSearchResult);
            emptyView.setVisibility(View.VISIBLE);
            setLoading(false);
            return;
        }
        emptyView.setVisibility(View.GONE);
        // The adapter and grid are built on the first non-empty search only. Later searches reuse
        // them.
        if (resultAdapter == null) {
            resultAdapter = new MainAdapter(this);
            resultAdapter.setOnItemClickListener((position, item, record) -> {
                pendingPosition = position;
                // Relies on helper, which onResume creates before the screen can be tapped.
                helper.unlockOrOpen(item, record);
            });
            // Two columns, with each position's span taken from the adapter, so an entry can cover
            // one or both columns.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return resultAdapter.getSpanSize(position);
                }
            });
            resultRecycler.setLayoutManager(layoutManager);
            resultRecycler.setAdapter(resultAdapter);
        }
        // A position of -1 makes the task show the full list via showResults instead of refreshing
        // one row.
        loadRecordAt(-1);
    }

    private void showResults(List<Pair<ItemInfo, Record>> result) {
        // Called from LoadRecordsTask once the pairs for a new search are ready. It makes the grid
        // visible and ends loading.
        resultAdapter.setItems(result);
        resultAdapter.notifyDataSetChanged();
        resultRecycler.setVisibility(View.VISIBLE);
        setLoading(false);
    }

    /**
     * Only turning loading off has an effect. Showing the dialog is done directly in saveQuery.
     */
    private void setLoading(boolean loading) {
        if (!loading && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // History is persisted only here, so keywords added during the visit are written back when
        // the screen is destroyed.
        historyStore.saveHistory(this, historyList);
        super.onDestroy();
    }

    private void updateEmptyState() {
        if (historyAdapter != null) {
            // Based on the adapter's count after an edit. Zero items brings back the empty view
            // and closes any open dialog.
            if (historyAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.GONE);
                setLoading(false);
            } else {
                emptyView.setVisibility(View.GONE);
                historyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (helper == null) {
            helper = new UnlockHelper(this);
        }

        // After a result has been opened, reloads every record so the opened row reflects any
        // change made while away.
        if (pendingPosition >= 0 && resultAdapter != null) {
            Log.d("SearchActivity", "update position: " + pendingPosition);
            loadRecordAt(pendingPosition);
        }
    }

    private void loadRecordAt(int position) {
        LoadRecordsTask task = new LoadRecordsTask(position, resultAdapter, this);
        task.execute(items);
    }
}
