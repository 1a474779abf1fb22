/*
 * Binds theme cards through GenericListAdapter, setting a title, a description and a cover image
 * for each ThemeBean. Titles and descriptions are picked per the device's preferred language:
 * Simplified Chinese for "zh" and English otherwise. Cover paths are turned into full URLs with
 * HttpUtil.buildUrl before loading.
 */
package com.bralazo.color.adapter;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Pair;

import com.chuanmo.android.funcolor.R;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.util.HttpUtil;

import java.util.List;
import java.util.Locale;

public class FeaturedAdapter extends GenericListAdapter<ThemeBean> {


    public FeaturedAdapter(Context context, List<ThemeBean> items) {
        super(context, R.layout.layout_featured_item, items);
    }

    @Override
    protected void bindItem(GenericViewHolder holder, ThemeBean item, int relativePosition) {
        // An empty string is passed as the fallback, so a null name or description shows blank
        // text.
        holder.setText(R.id.feature_title, getLocalizedText(item.Name,""));
        holder.setText(R.id.feature_desc, getLocalizedText(item.Description,""));
        String cover = item.Cover;
        holder.loadImage(R.id.feature_cover, HttpUtil.buildUrl(cover));
    }


    /**
     * On API 24 and above, the first entry of the default LocaleList is the user's top preference.
     * Older devices fall back to Locale.getDefault.
     */
    private Pair<String, String> getCurrentLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 仅在 API >= 24 时使用 LocaleList
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0); // 获取当前首选语言
        } else {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        return new Pair<>(language,country);
    }

    private String getLocalizedText(ThemeBean.NameBean name, String value) {
        Pair<String, String> locale = getCurrentLocale();
        if (name == null || locale == null) {
            return value ;
        }
        // Only the language part is used. For example, zh-TW and zh-CN both pick zhHans, and fr-FR
        // falls through to English.
        String language = locale.first.toLowerCase();
        String defaultValue =name.en;
        switch (language) {
            case "zh":
                defaultValue =name.zhHans;
                break;
            case "en":
            default:
                defaultValue =name.en ;
        }
        // If the chosen translation is empty, English is used, so a theme with no zhHans text
        // still shows its English name.
        if (TextUtils.isEmpty(defaultValue)){
            defaultValue =name.en ;
        }
        return defaultValue ;
    }

}
