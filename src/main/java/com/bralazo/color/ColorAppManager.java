/*
 * Holds app-wide state for a coloring app behind one shared instance: subscription and remove-ads
 * flags checked against a billing service, picture and daily-item data, unlock counts and ids,
 * cached native ads, and values kept in preferences. init must run first, because most methods
 * read the stored Context or billing service. Item lookup walks category sort lists, then daily
 * items read from a file, and record pairing also tries themes. Other helpers pick localized text
 * for the device language, space ad displays at least 45 seconds apart, and derive a decryption
 * key and a user id.
 */
package com.bralazo.color;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.chuanmo.android.funcolor.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.color.ads.AdvertisingIdHelper;
import com.bralazo.color.bean.BannerData;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.LocalizationBean;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.bean.UnlockPicBean;
import com.bralazo.color.billing.BillingApi;
import com.bralazo.color.billing.BillingHelper;
import com.bralazo.color.greendao.model.Record;
import com.bralazo.color.util.AnalyticsUtil;
import com.bralazo.color.util.CommonUtils;
import com.bralazo.color.util.FileUtil;
import com.bralazo.color.util.GsonHolder;
import com.bralazo.color.util.LogUtil;
import com.bralazo.color.util.PictureRepository;
import com.bralazo.color.util.PrefsUtil;
import crypto.util.AesCrypto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ColorAppManager {
    public static String defaultPrice = "$1.99";
    private Context context;
    private BillingApi billingService;
    private boolean isVip = false;
    private boolean removeAds = false;
    private String price = "";
    /**
     * Fixed string, not read from the Context, from which getNetKey builds its key and second
     * decrypt argument; getNetKey needs at least 16 characters here once the dots are removed.
     */
    private String packageName = "com.android.example.color.game";
    private PictureData pictureData;
    private List<ItemInfo> dailyItems;
    String currentItemId = "";
    private boolean interstitialReady = false;
    private NativeAd nativeAd = null;
    private boolean unlockEnabled = false;
    private UnlockPicBean unlockInfo = new UnlockPicBean();
    /**
     * Kept only in memory; only addUnlockedId and removeUnlockedId change it, and empty ids never
     * enter it.
     */
    private HashSet<String> unlockedIds = new HashSet();
   /**
    * Static and shared by all callers; only shouldSkipAdShow moves it forward, and only when it
    * lets an ad show.
    */
   public static long lastAdShowTime = 0L;
    private Pair<String, String> localePair;
    /**
     * Cache for the decrypted key, filled on the first getNetKey call while it is empty.
     */
    private String netKey;
    private NativeAd bannerNativeAd = null;
    public static boolean sAdsShown = false;

    /**
     * The holder class is initialized on the first getInstance call, so the instance is built
     * lazily, once, under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        private static ColorAppManager INSTANCE = new ColorAppManager();
    }

    public static ColorAppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean hasSentAchievement() {
        return (Boolean) PrefsUtil.get(context, "has_send_achievement", false);
    }

    private void markAchievementSent() {
        PrefsUtil.put(context, "has_send_achievement", true);
    }

    /**
     * Must run before anything that touches context or billingService; until then both are null
     * and, for example, billingService.isReady() would throw a NullPointerException.
     */
    void init(Context context) {
        this.context = context;
        (billingService = new BillingHelper(context)).endConnection();
        AdvertisingIdHelper.loadAdvertisingId(context);
    }

    /**
     * Two routes give true: a VIP whose stored unlock collection (a JSON string list) contains
     * itemUid, or a billing service that is ready and reports itemUid as subscribed. Example:
     * stored ["a","b"], VIP, itemUid "b" returns true without asking billing; a non-VIP with
     * billing not ready gets false.
     */
    public boolean isItemAvailable(String itemUid) {
        String unlockCollection = getInstance().getUnlockCollections();
        if (!TextUtils.isEmpty(unlockCollection) && isVip()) {
            List<String> collections = new Gson().fromJson(unlockCollection, new TypeToken<List<String>>() {}.getType());
            if (collections.contains(itemUid)) {
                return true;
            }
        }

        boolean vipResult = false;
        if (billingService.isReady()) {
            List<String> skus = new ArrayList<>();
            skus.add(itemUid);
            vipResult = billingService.isSubscribed(skus);
        }
        return vipResult;
    }

    public boolean isEditFirstTime() {
        return (Boolean) PrefsUtil.get(context, "edit_first_time", true);
    }

    public boolean isAppRated() {
        return (Boolean) PrefsUtil.get(context, "is_app_rated", false);
    }

    public boolean isRemoveAds() {
        LogUtil.debug("isRemoveAds: " + removeAds);
        return this.removeAds;
    }

    public boolean isUnlockEnabled() {
        return this.unlockEnabled;
    }

    public boolean isUnlocked(String uuid) {
        return !TextUtils.isEmpty(uuid) && this.unlockedIds.contains(uuid);
    }

    public boolean isVip() {
        return isVip;
    }

    /**
     * Non-VIP users get false. For VIP users, a stored time of 0 means never recorded and gives
     * true; otherwise at least one day between that time and now is needed.
     */
    public boolean canAccessAlbumToday() {
        if (isVip()) {
            long lastTime = (long) PrefsUtil.get(context, "vip_access_album_daily", 0L);

            if (lastTime == 0L) {
                return true;
            }

            int days = FileUtil.getDaysBetween(new Date(lastTime), new Date(System.currentTimeMillis()));

            if (days >= 1) {
                return true;
            }
        }
        return false;
    }

    public void removeUnlockedId(String idKey) {
        // The isUnlocked guard makes null or empty ids a no-op.
        if (isUnlocked(idKey)) {
            this.unlockedIds.remove(idKey);
        }
    }

    public void setBannerNativeAd(NativeAd nativeAd) {
        this.bannerNativeAd = nativeAd;
    }

    public void setDailyItems(List<ItemInfo> dailyItems) {
        this.dailyItems = dailyItems;
    }

    public void recordFirstOpenTime() {
        long time = (long) PrefsUtil.get(context, "first_open_app", 0L);
        // Writes only while no positive time is stored, so repeated calls keep the first recorded
        // open time.
        if (time <= 0) {
            PrefsUtil.put(context, "first_open_app", System.currentTimeMillis());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setPictureData(PictureData pictureData) {
        this.pictureData = pictureData;
    }

    public void setCurrentItemId(String currentItemId) {
        this.currentItemId = currentItemId;
    }

    public void setInterstitialReady(boolean interstitialReady) {
        this.interstitialReady = interstitialReady;
    }

    public void setAppRated(boolean isAppRated) {
        PrefsUtil.put(context, "is_app_rated", isAppRated);
    }

    public void setRemoveAds(boolean removeAds) {
        this.removeAds = removeAds;
        LogUtil.debug("setRemoveAds: " + this.removeAds);
    }

    public void setUnlockEnabled(boolean unlockEnabled) {
        this.unlockEnabled = unlockEnabled;
    }

    public void onLoginChanged(boolean logOn) {}

    public void saveUnlockCollections(String info) {
        PrefsUtil.put(context, "unlock_collections", info);
    }

    public void saveUnlockInfo(String info) {
        PrefsUtil.put(context, "unlock_info", info);
    }

    public boolean hasRemainingUnlocks() {
        return this.unlockInfo.remain > 0;
    }

    public void setUnlockInfo(UnlockPicBean info) {
        this.unlockInfo = info;
    }

    /**
     * Runs on a new background thread so preference reads and the analytics call stay off the
     * caller's thread. The achievement fires only when the day offset from first open to now is
     * exactly 1 and the sent flag is unset; the flag is written before logging, so it is sent at
     * most once even across later days. A missing first-open time or an exception from the date
     * math counts as not next day.
     */
    public void checkAchievement() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long firstOpenTime = getFirstOpenTime();

                boolean isNextDayOpen = false;
                if (firstOpenTime > 0) {
                    try {
                        isNextDayOpen = FileUtil.getDayOffset(new Date(firstOpenTime), new Date(System.currentTimeMillis())) == 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isNextDayOpen) {
                    LogUtil.info("onAchievement", "isNextDayOpen ");
                    if (!hasSentAchievement()) {
                        LogUtil.info("onAchievement", "onAchievement");
                        markAchievementSent();
                        AnalyticsUtil.logAchievement();
                    }
                }
                LogUtil.info("onAchievement", "Finish");
            }
        }).start();
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isInterstitialReady() {
        return this.interstitialReady;
    }

    public NativeAd getBannerNativeAd() {
        return this.bannerNativeAd;
    }

    /**
     * Returns true (skip) while less than or equal to 45,000 ms have passed since the last allowed
     * show. Example: last 100,000, now 130,000 gives a gap of 30,000, so skip is true and last
     * stays; at now 150,000 the gap is 50,000, so skip is false and last becomes 150,000. With
     * last still 0 the first call never skips.
     */
    public boolean shouldSkipAdShow() {
        long curTime = System.currentTimeMillis();
        boolean result = false;

        if (curTime - lastAdShowTime > 45 * 1000) {
            result = false;
            LogUtil.debug("显示时间 cur: " + curTime + " last: " + lastAdShowTime + " skip: " + (result ? "跳过" : "不跳过"));
            lastAdShowTime = curTime;
        } else {
            result = true;
            LogUtil.debug("显示时间 cur: " + curTime + " last: " + lastAdShowTime + " skip: " + (result ? "跳过" : "不跳过"));
        }
        return result;
    }

    public Context getContext() {
        return this.context;
    }

    public void addUnlockedId(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            this.unlockedIds.add(uuid);
        }
    }

    /**
     * Once true the flag stays set for the process, so billing is consulted only until a purchase
     * is found.
     */
    public void refreshRemoveAds() {
        if (removeAds) {
            return;
        }

        if (billingService != null) {
            List<String> skus = new ArrayList<>();
            skus.add("com.chuanmo.android.funcolor.removeads");
            removeAds = billingService.isSubscribed(skus);
        }

        LogUtil.info("luck", "updateRemoveAds: " + removeAds);
    }

    /**
     * Uses the in-memory list when it has entries, otherwise reads the daily_items file under the
     * data dir and caches the parsed list. Returns null when nothing was set and the file is
     * missing or empty.
     */
    public List<ItemInfo> loadDailyItems() {
        if (dailyItems == null || dailyItems.size() == 0) {
            String dataDir = CommonUtils.getDataDir(getInstance().getContext());
            File dailyItemsFile = new File(dataDir + "daily_items");
            if (dailyItemsFile.exists()) {
                String json = CommonUtils.readFile(dailyItemsFile.getAbsolutePath());
                if (!TextUtils.isEmpty(json)) {
                    dailyItems = GsonHolder.get().fromJson(json, new TypeToken<List<ItemInfo>>() {}.getType());
                }
            }
        }

        return dailyItems;
    }

    /**
     * A non-empty cached value is returned at once. Otherwise only VIP users with a billing
     * service get a lookup, and whatever getSubscribedSku returns is cached; everyone else gets
     * the current value, initially "".
     */
    public String getPrice() {
        if (!TextUtils.isEmpty(price)) {
            return price;
        }

        if (getInstance().isVip()) {
            if (billingService != null) {
                price = billingService.getSubscribedSku();
            }
        }

        return price;
    }

    public long getFirstOpenTime() {
        return (long) PrefsUtil.get(context, "first_open_app", 0L);
    }

    /**
     * Writes the current version when it differs, so only the first call after an upgrade returns
     * true. With nothing stored, the default "1.0" is compared, so a fresh install reporting any
     * other version also returns true.
     */
    public boolean isVersionChanged(Context context) {
        String lastVersion = (String) PrefsUtil.get(context, "version", "1.0");
        String currentVersion = FileUtil.getAppVersion(context);

        if (!currentVersion.equals(lastVersion)) {
            PrefsUtil.put(context, "version", FileUtil.getAppVersion(context));
            return true;
        } else {
            return false;
        }
    }

    public BillingApi getBillingService() {
        return billingService;
    }

    /**
     * Sticky like refreshRemoveAds: after VIP is found true, later calls skip billing. Any one of
     * the three subscription SKUs is enough, and a billing service that is not ready resets the
     * flag to false.
     */
    public void refreshVip() {
        if (isVip) {
            return;
        }

        if (billingService.isReady()) {
            List<String> skus = new ArrayList<>();
            skus.add("com.chuanmo.android.funcolor.one.week");
            skus.add("com.chuanmo.android.funcolor.one.month");
            skus.add("com.chuanmo.android.funcolor.one.year");

            isVip = billingService.isSubscribed(skus);
        } else {
            isVip = false;
        }

        LogUtil.info("luck", "isvip : " + isVip);
    }

    /**
     * Category items must match uuid exactly, daily items match ignoring case; themes are not
     * searched here. A null uuid throws on the first comparison, and null is returned when nothing
     * matches.
     */
    public ItemInfo findItemByUuid(String uuid) {
        List<CategoryBean> categories = getPictureData().Category;

        if (categories != null && categories.size() > 0) {
            for (CategoryBean category : categories) {
                List<ItemInfo> items = category.getSortList();
                if (items != null && items.size() > 0) {
                    for (ItemInfo item : items) {
                        if (uuid.equals(item.Uuid)) {
                            return item;
                        }
                    }
                }
            }
        }

        List<ItemInfo> dailyItems = loadDailyItems();

        if (dailyItems != null) {
            for (ItemInfo item : dailyItems) {
                if (uuid.equalsIgnoreCase(item.Uuid)) {
                    return item;
                }
            }
        }

        return null;
    }

    public NativeAd getNativeAd() {
        return this.nativeAd;
    }

    /**
     * Sorts the caller's list in place, newest modified time first. On a tie the second compareTo
     * also yields 0, so equal times keep their order under the stable Collections.sort. The shared
     * unique list then lets each uuid pair only once, with its newest record, and records with no
     * matching item are left out.
     */
    public ArrayList<Pair<ItemInfo, Record>> buildRecordPairs(List<Record> records) {
        Collections.sort(records, new Comparator<Record>() {
            public int compare(Record o1, Record o2) {
                Long t1 = o1.getModifiedTime();
                Long t2 = o2.getModifiedTime();
                int dif = t2.compareTo(t1);
                if (dif == 0) {
                    return t1.compareTo(t2);
                }

                return dif;
            }
        });

        ArrayList<String> unique = new ArrayList<>();
        ArrayList<Pair<ItemInfo, Record>> result = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            collectRecordItems(records.get(i), unique, result);
        }

        return result;
    }

    /**
     * Reads and Base64-decodes the resource on every call, but decrypts only while netKey is
     * empty. The dot-free packageName is cut to 16 characters, passed as the second argument, and
     * doubled to a 32-character key for the first; substring throws if fewer than 16 characters
     * remain.
     */
    public String getNetKey() {
        String key = context.getResources().getString(R.string.app_net_key);

        if (TextUtils.isEmpty(netKey)) {
            byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);

            String pkg = packageName.replace(".", "").trim();
            String keyPkg = pkg.substring(0, 16);

            String cipherKey = keyPkg + keyPkg;
            netKey = new String(AesCrypto.decrypt(cipherKey, keyPkg, keyBytes));
        }

        return netKey;
    }

    /**
     * Loads from the repository on first use and keeps the result for later calls.
     */
    public PictureData getPictureData() {
        if (pictureData == null) {
            pictureData = PictureRepository.getInstance().loadPictureData();
        }

        return pictureData;
    }

    public String getCurrentItemId() {
        return this.currentItemId;
    }

    public String getCachedPrice() {
        return this.price;
    }

    /**
     * Unlike getPictureData this never loads data, and returns 0 when nothing is loaded yet. Any
     * failure reaching the first item of the first category, such as an empty or null list, is
     * caught and also gives 0.
     */
    public long getFirstItemTimestamp() {
        if (pictureData == null) {
            return 0L;
        }

        long timestamp = 0L;
        try {
            timestamp = pictureData.Category.get(0).getSortList().get(0).Timestamp;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timestamp;
    }

    /**
     * A null bean gives back the english argument, but once a bean is present every fallback uses
     * its en field instead. Chinese picks zhHans only for country CN, so zh-TW or zh-HK get
     * zhHant. Unlisted languages use en, and an empty translation also falls back to en.
     */
    public String localizeText(LocalizationBean localizationBean, String english) {
        Pair<String, String> currentLocale = getCurrentLocale();

        if (localizationBean == null || currentLocale == null) {
            return english;
        }

        String text = null;
        String locale = currentLocale.first;
        switch (locale.toLowerCase()) {
            case "en":
                text = localizationBean.en;
                break;

            case "zh":
                String country = currentLocale.second;
                if ("CN".equalsIgnoreCase(country)) {
                    text = localizationBean.zhHans;
                } else {
                    text = localizationBean.zhHant;
                }

                break;

            case "es":
                text = localizationBean.es;
                break;

            case "pt":
                text = localizationBean.pt;
                break;

            case "ko":
                text = localizationBean.ko;
                break;

            case "de":
                text = localizationBean.de;
                break;

            case "ja":
                text = localizationBean.ja;
                break;

            case "fr":
                text = localizationBean.fr;
                break;

            case "it":
                text = localizationBean.it;
                break;

            case "ru":
                text = localizationBean.ru;
                break;

            default:
                text = localizationBean.en;
        }

        if (TextUtils.isEmpty(text)) {
            return localizationBean.en;
        }

        return text;
    }

    public String getUnlockCollections() {
        return (String) PrefsUtil.get(context, "unlock_collections", "");
    }

    public int getRemainUnlocks() {
        return this.unlockInfo.remain;
    }

    public String getUnlockInfoJson() {
        return (String) PrefsUtil.get(context, "unlock_info", "");
    }

    public UnlockPicBean getUnlockInfoBean() {
        return this.unlockInfo;
    }

    /**
     * Prefers the device id, then a stored id, then a new random UUID that is saved so it stays
     * the same on later calls. Every route adds the "00" prefix; for example a stored id "abc" is
     * returned as "00abc".
     */
    public String getUserId() {
        String uid = FileUtil.getDeviceUserId(context);

        if (TextUtils.isEmpty(uid)) {
            uid = (String) PrefsUtil.get(context, "user_id", "");

            if (TextUtils.isEmpty(uid)) {
                uid = UUID.randomUUID().toString();
                PrefsUtil.put(context, "user_id", uid);
            }
        }
        LogUtil.debug("user id(uuid): 00" + uid);
        return "00" + uid;
    }

    public boolean isTrialActive() {
        return false;
    }

    /**
     * On Android N and later the first entry of the default LocaleList is used, earlier versions
     * use Locale.getDefault. The field is refreshed on each call, so it reflects the latest
     * lookup.
     */
    private Pair<String, String> getCurrentLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();

        localePair = new Pair<>(language, country);

        return localePair;
    }

    /**
     * Searches three sources in order, each only if the earlier ones found nothing: category sort
     * lists (exact match), daily items and then themes (both ignoring case). A match is added only
     * if its uuid is not in pairedUuids, and the record's uuid is then added there.
     */
    private void collectRecordItems(Record record,
                                    ArrayList<String> pairedUuids,
                                    ArrayList<Pair<ItemInfo, Record>> result) {
        boolean found = false;
        String recordUuid = record.getUuid();

        List<CategoryBean> categories = getPictureData().Category;
        if (categories != null && categories.size() > 0) {
            // The break only leaves the inner loop. Later categories can't add the same uuid again
            // because of the pairedUuids check.
            for (CategoryBean category : categories) {
                List<ItemInfo> items = category.getSortList();
                if (items != null && items.size() > 0) {
                    for (ItemInfo item : items) {
                        if (recordUuid.equals(item.Uuid) && !pairedUuids.contains(item.Uuid)) {
                            result.add(new Pair<>(item, record));
                            pairedUuids.add(recordUuid);
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!found) {
            List<ItemInfo> dailyItems = loadDailyItems();
            if (dailyItems != null) {
                for (ItemInfo item : dailyItems) {
                    if (recordUuid.equalsIgnoreCase(item.Uuid) && !pairedUuids.contains(item.Uuid)) {
                        result.add(new Pair<>(item, record));
                        pairedUuids.add(recordUuid);
                        found = true;
                        break;
                    }
                }
            }
        }

        // The field is already filled here, because getPictureData ran during the category search
        // above.
        if (!found && pictureData != null) {
            List<ThemeBean> themes = pictureData.Theme;
            if (themes != null && themes.size() > 0) {
                for (ThemeBean themeInfo : pictureData.Theme) {
                    if (themeInfo == null || themeInfo.getList() == null || themeInfo.getList().size() <= 0) {
                        continue;
                    }

                    // As in the category search, the break leaves only this inner loop; later
                    // themes are stopped from adding the uuid again by the pairedUuids check.
                    for (ItemInfo item : themeInfo.getList()) {
                        if (recordUuid.equalsIgnoreCase(item.Uuid) && !pairedUuids.contains(item.Uuid)) {
                            result.add(new Pair<>(item, record));
                            pairedUuids.add(recordUuid);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onBannersLoaded(List<BannerData.BannerBean> banners) {

    }

    public void onBannerDataLoaded(BannerData data) {

    }
}
