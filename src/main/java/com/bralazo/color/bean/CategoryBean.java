package com.bralazo.color.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One category of the config with its pictures in config order.
 */
public class CategoryBean {

    public String CategoryUuid;
    public String Name;
    public LocalizationBean Localization;
    private List<ItemInfo> list;

    public List<ItemInfo> getList() {
        return list;
    }

    public void setList(List<ItemInfo> list) {
        this.list = list;
    }

    /**
     * A copy of the pictures, newest Timestamp first; equal timestamps keep config order.
     */
    public List<ItemInfo> getSortList() {
        List<ItemInfo> sortList = new ArrayList<>();
        if (list != null) {
            sortList.addAll(list);
        }
        Collections.sort(sortList, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo o1, ItemInfo o2) {
                return Long.compare(o2.Timestamp, o1.Timestamp);
            }
        });
        return sortList;
    }
}
