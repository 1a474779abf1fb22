package com.bralazo.color.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.bralazo.color.util.GsonHolder;
import com.bralazo.color.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The search keyword history, newest first, kept as a JSON list in the prefs under
 * "search_history". The list is changed in memory and written back by saveHistory.
 */
public class HistoryStore {

    private static final String KEY = "search_history";

    public ArrayList<String> loadHistory(Context context) {
        String json = (String) PrefsUtil.get(context, KEY, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return GsonHolder.get().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void saveHistory(Context context, List<String> history) {
        PrefsUtil.put(context, KEY, GsonHolder.get().toJson(history));
    }

    /**
     * Moves the keyword to the front, so it is listed once.
     */
    public void addKeyword(List<String> history, String keyword) {
        history.remove(keyword);
        history.add(0, keyword);
    }

    public boolean removeKeyword(List<String> history, String keyword) {
        return history.remove(keyword);
    }

    public void clearHistory(List<String> history) {
        history.clear();
    }
}
