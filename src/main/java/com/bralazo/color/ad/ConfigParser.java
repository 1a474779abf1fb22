/*
 * Turns raw JSON strings into PictureData (from config, category, picture, theme and daily JSON)
 * and into BannerData (from config and banner JSON). Each parse first builds uuid-keyed lookup
 * maps from the content JSON. It then walks the ordered uuid arrays under the app's package key in
 * config, assembling lists in config order and dropping uuids with no match. parsePictureData also
 * pushes the sorted daily list into ColorAppManager and preferences as a side effect. A
 * JSONException is logged as a parse_config_failed event and yields null.
 */
package com.bralazo.color.ad;

import android.text.TextUtils;
import android.util.Log;

import com.github.log.LogLevel;
import com.google.gson.Gson;
import com.bralazo.color.ColorAppManager;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.LocalizationBean;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.GsonHolder;
import com.bralazo.color.util.LogUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Returns "" when getString throws, for example on a missing key, so callers get a string
     * rather than an exception; json itself must be non-null.
     */
    private static String optString(JSONObject json, String name) {
        String value = "";
        try {
            value = json.getString(name);
        } catch (JSONException ignored) {
        }
        return value;
    }

    /**
     * Returns null for a missing or non-object value; callers that then call toString() or
     * length() on it throw NullPointerException, which the JSONException handlers below do not
     * catch.
     */
    private static JSONObject optJsonObject(JSONObject json, String name) {
        JSONObject jsonObject = null;
        try {
            jsonObject = json.getJSONObject(name);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    private static JSONArray optJsonArray(JSONObject json, String name) {
        JSONArray jsonArray = null;
        try {
            jsonArray = json.getJSONArray(name);
        } catch (JSONException ignored) {

        }
        return jsonArray;
    }

    /**
     * Returns null at once if config, category or picture is empty; theme and daily get no such
     * check and are parsed directly.
     */
    public static PictureData parsePictureData(String config, String category, String picture, String theme, String daily) {
        if (TextUtils.isEmpty(config)
                || TextUtils.isEmpty(category)
                || TextUtils.isEmpty(picture)) {
            return null;
        }
        // The luck log lines report milliseconds elapsed since this point after each stage.
        long startTime = System.currentTimeMillis();
        LogUtil.info("luck", "savePictureToDbPart start");
        try {
            PictureData pictureData = new PictureData();
            // Set up front because every failure path returns null rather than a PictureData
            // marked unsuccessful.
            pictureData.isSuccess = true;
            JSONObject configJson = new JSONObject(config);
            JSONObject categoryJson = new JSONObject(category);
            JSONObject themeJson = new JSONObject(theme);
            JSONObject pictureJson = new JSONObject(picture);
            JSONObject pictureListJson = optJsonObject(pictureJson, "Pictures");
            pictureData.PicturePrefix = optString(pictureJson, "PicturePrefix");
            // Without a Pictures object no uuid can be resolved, so the whole parse returns null
            // even though PicturePrefix was already read.
            if (pictureListJson == null) {
                Log.e("Save2LocalConverter", "picture count is 0");
                return null;
            }
            Gson gson = GsonHolder.get();

            // Every later list holds these same ItemInfo instances, so a picture in several
            // categories, a theme and the daily list is one shared object.
            Map<String, ItemInfo> itemsByUuid = new HashMap<>();
            Iterator<String> pictureUuids = pictureListJson.keys();
            while (pictureUuids.hasNext()) {
                String pictureUuid = pictureUuids.next();
                JSONObject pictureObject = pictureListJson.getJSONObject(pictureUuid);
                ItemInfo itemInfo = gson.fromJson(pictureObject.toString(), ItemInfo.class);
                // The map key is the uuid and overrides whatever Gson read into Uuid.
                itemInfo.Uuid = pictureUuid;
                itemsByUuid.put(pictureUuid, itemInfo);
            }

            LogUtil.info("luck", "savePictureToDbPart 0 time : " + (System.currentTimeMillis() - startTime));

            Map<String, CategoryBean> categoriesByUuid = new HashMap<>();
            Iterator<String> categoryUuids = categoryJson.keys();
            while (categoryUuids.hasNext()) {
                String categoryUuid = categoryUuids.next();
                CategoryBean categoryBean = new CategoryBean();
                categoryBean.CategoryUuid = categoryUuid;

                // Each category key must map to an object holding a Name object, or the null
                // result throws on toString.
                JSONObject categoryItem = optJsonObject(categoryJson, categoryUuid);
                JSONObject categoryName = optJsonObject(categoryItem, "Name");
                categoryBean.Localization = GsonHolder.get().fromJson(categoryName.toString(), LocalizationBean.class);
                categoriesByUuid.put(categoryUuid, categoryBean);
            }

            Map<String, ThemeBean> themesByUuid = new HashMap<>();
            Iterator<String> themeUuids = themeJson.keys();
            while (themeUuids.hasNext()) {
                List<ItemInfo> list = new ArrayList<>();
                String themeUuid = themeUuids.next();
                JSONObject themeObject = themeJson.getJSONObject(themeUuid);

                ThemeBean themeBean = new ThemeBean();
                themeBean.ThemeUuid = themeUuid;
                themeBean.Background = optString(themeObject, "Background");
                // Name, Description and List are all required on every theme object for the same
                // reason.
                themeBean.Name = GsonHolder.get().fromJson(optJsonObject(themeObject, "Name").toString(), ThemeBean.NameBean.class);
                themeBean.Description = GsonHolder.get().fromJson(optJsonObject(themeObject, "Description").toString(), ThemeBean.NameBean.class);
                JSONArray themeItems = optJsonArray(themeObject, "List");
                int themeItemCount = themeItems.length();
                for (int i = 0; i < themeItemCount; i++) {
                    String pictureUuid = themeItems.getString(i);
                    ItemInfo itemInfo = itemsByUuid.get(pictureUuid);
                    if (itemInfo != null) {
                        list.add(itemInfo);
                    }
                }
                // An empty resolved list leaves the theme's list at its default, whereas
                // categories below always get setList, even with an empty list.
                if (list.size() > 0) {
                    themeBean.setList(list);
                }

                themesByUuid.put(themeUuid, themeBean);
            }

            // Category display order comes from this Categories array, not from the category JSON;
            // a missing Categories array throws on length.
            JSONObject comJson = optJsonObject(configJson, "com.chuanmo.android.funcolor");
            JSONArray categoryArray = optJsonArray(comJson, "Categories");
            int categoryCount = categoryArray.length();
            List<CategoryBean> categoryList = new ArrayList<>();
            for (int i = 0; i < categoryCount; i++) {
                List<ItemInfo> list = new ArrayList<>();
                String categoryUuid = categoryArray.getString(i);
                CategoryBean categoryBean = categoriesByUuid.get(categoryUuid);
                // Uuids absent from the category JSON are skipped; a uuid listed twice adds the
                // same CategoryBean twice with an identically rebuilt list.
                if (categoryBean == null) {
                    continue;
                }
                JSONArray categoryItems = optJsonArray(optJsonObject(categoryJson, categoryUuid), "List");
                int categoryItemCount = categoryItems.length();
                for (int j = 0; j < categoryItemCount; j++) {
                    String pictureUuid = categoryItems.getString(j);
                    ItemInfo itemInfo = itemsByUuid.get(pictureUuid);
                    if (itemInfo != null) {
                        list.add(itemInfo);
                    }
                }
                categoryBean.setList(list);
                categoryList.add(categoryBean);
            }
            pictureData.Category = categoryList;

            LogUtil.info("luck", "savePictureToDbPart 1 time : " + (System.currentTimeMillis() - startTime));

            {
                // Theme is optional here: when absent, pictureData.Theme is left unset instead of
                // failing.
                JSONArray themeArray = optJsonArray(comJson, "Theme");
                if (themeArray != null) {
                    int themeCount = themeArray.length();
                    List<ThemeBean> themeList = new ArrayList<>();
                    for (int i = 0; i < themeCount; i++) {
                        JSONObject themeEntry = themeArray.getJSONObject(i);
                        String id = optString(themeEntry, "Theme_id");
                        ThemeBean themeBean = themesByUuid.get(id);
                        if (themeBean != null) {
                            // Cover and product id come from the config entry, not the theme
                            // content, and are written onto the shared ThemeBean.
                            themeBean.Cover = optString(themeEntry, "Cover1");
                            themeBean.ProductId = optString(themeEntry, "Iap_id");
                            themeList.add(themeBean);
                        }
                    }
                    pictureData.Theme = themeList;
                }
            }

            LogUtil.info("luck", "savePictureToDbPart 2 time : " + (System.currentTimeMillis() - startTime));

            {
                // Keys are yyyyMMdd dates mapping to picture uuids; entries whose picture is
                // unknown are dropped.
                JSONObject dailyJson = new JSONObject(daily);
                List<ItemInfo> dailyList = new ArrayList<>();
                Iterator<String> it = dailyJson.keys();
                while (it.hasNext()) {
                    String date = it.next();
                    String picUuid = optString(dailyJson, date);
                    final ItemInfo item = itemsByUuid.get(picUuid);
                    if (item != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        ParsePosition pos = new ParsePosition(0);
                        // With a ParsePosition, parse returns null instead of throwing for a key
                        // that does not match the pattern, and getTime then throws.
                        Date dtDate = sdf.parse(date, pos);
                        // Stored in seconds (milliseconds / 1000); since item is shared, the same
                        // ItemInfo in category lists carries this timestamp too.
                        item.Timestamp = dtDate.getTime() / 1000;
                        dailyList.add(item);
                    }
                }

                // Sorts newest first: for Timestamps 100 and 200, compare(item100, item200)
                // returns 1, so item200 sorts ahead. Comparing instead of subtracting avoids
                // overflow when casting a long difference to int.
                Collections.sort(dailyList, new Comparator<ItemInfo>() {
                    @Override
                    public int compare(ItemInfo o1, ItemInfo o2) {
                        long t1 = o1.Timestamp;
                        long t2 = o2.Timestamp;
                        return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
                    }
                });
                String prefix = CommonUtils.getUserPrefix(ColorAppManager.getInstance().getContext());
                // Only a non-empty daily list is published and saved under the user prefix plus
                // daily_items, so a parse with no valid daily entries leaves the earlier stored
                // list untouched.
                if (dailyList.size() > 0) {
                    ColorAppManager.getInstance().setDailyItems(dailyList);
                    CommonUtils.saveString(gson.toJson(dailyList), prefix + "daily_items");
                }
            }

            LogUtil.info("luck", "savePictureToDbPart 3 time : " + (System.currentTimeMillis() - startTime));
            return pictureData;
        } catch (JSONException e) {
            // Collects the exception message for the analytics event; a failure while filling
            // properties is ignored so the event is still sent.
            JSONObject properties = new JSONObject();
            try {
                properties.put("class", "Save2LocalConverter");
                properties.put("method", "savePictureToDbPart");
                properties.put("msg", e.getMessage());
            } catch (Exception ignored) {

            }
            EventLogUtil.logEvent(LogLevel.ERROR, "parse_config_failed", properties);
        }

        return null;
    }


    /**
     * Returns null at once if either string is empty; banner content is keyed by uuid, while
     * selection and order come from the config's Banner array.
     */
    public static BannerData parseBannerData(String config, String banner) {
        if (TextUtils.isEmpty(config) || TextUtils.isEmpty(banner)) {
            return null;
        }
        try {
            JSONObject configJson = new JSONObject(config);
            JSONObject bannerJson = new JSONObject(banner);
            Map<String, BannerData.BannerBean> bannerSet = new HashMap<>();
            Iterator<String> iterator = bannerJson.keys();
            while (iterator.hasNext()) {
                String bannerUuid = iterator.next();
                JSONObject bannerItem = optJsonObject(bannerJson, bannerUuid);
                BannerData.BannerBean bannerBean = new BannerData.BannerBean();
                bannerBean.setUuid(bannerUuid);
                // optString yields "" for a missing Type, so the String switch below never
                // receives null.
                String type = optString(bannerItem, "Type");
                bannerBean.setType(type);
                bannerBean.setImage(optString(bannerItem, "Image"));
                JSONObject target = optJsonObject(bannerItem, "Target");
                // A banner without a Target object gets no Target at all.
                if (target != null) {
                    String targetUri = optString(target, "target");
                    BannerData.Target targetObj = new BannerData.Target();
                    // Maps Type to a tag, then the tag to the Target field that receives the
                    // target string: Type collections gives tag 1 and setTheme_uuid(targetUri). An
                    // unknown type keeps -1, leaving the Target empty but still attached.
                    int tag = -1;
                    switch (type) {
                        case "anchor":
                            tag = 0;
                            break;
                        case "collections":
                            tag = 1;
                            break;
                        case "picture":
                            tag = 2;
                            break;
                        case "reference_link":
                            tag = 3;
                            break;
                        default:
                    }
                    switch (tag) {
                        case 0:
                            targetObj.setCategoryUuid(targetUri);
                            break;
                        case 1:
                            targetObj.setTheme_uuid(targetUri);
                            break;
                        case 2:
                            targetObj.setPicture_uuid(targetUri);
                            break;
                        case 3:
                            targetObj.setReference_link(targetUri);
                            break;
                        default:
                    }
                    bannerBean.setTarget(targetObj);
                }


                bannerSet.put(bannerUuid, bannerBean);
            }

            JSONObject comJson = optJsonObject(configJson, "com.chuanmo.android.funcolor");
            JSONArray bannerArray = optJsonArray(comJson, "Banner");
            List<BannerData.BannerBean> bannerList = new ArrayList<>();
            int count = bannerArray.length();
            // Uuids in Banner with no matching content are dropped, and the order of this array is
            // kept.
            for (int i = 0; i < count; i++) {
                String uuid = bannerArray.getString(i);
                BannerData.BannerBean bannerBean = bannerSet.get(uuid);
                if (bannerBean != null) {
                    bannerList.add(bannerBean);
                }
            }

            BannerData bannerData = new BannerData();
            bannerData.setBanner(bannerList);
            return bannerData;
        } catch (JSONException e) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("class", "Save2LocalConverter");
                properties.put("method", "getBannerData");
                properties.put("msg", e.getMessage());
            } catch (Exception ignored) {

            }
            EventLogUtil.logEvent(LogLevel.ERROR, "parse_config_failed", properties);
        }
        return null;
    }

}
