package com.bralazo.color.bean;

/**
 * One row of the daily list: a picture, a month title (date in milliseconds) or, with date -1 and
 * no picture, an ad placeholder.
 */
public class DailySortItem {

    private ItemInfo dailyItem;
    private long date;

    public DailySortItem(ItemInfo dailyItem) {
        this.dailyItem = dailyItem;
    }

    public DailySortItem(long date) {
        this.date = date;
    }

    public ItemInfo getDailyItem() {
        return dailyItem;
    }

    public long getDate() {
        return date;
    }

    public boolean isTitle() {
        return dailyItem == null && date != -1L;
    }

    public boolean isAd() {
        return dailyItem == null && date == -1L;
    }
}
