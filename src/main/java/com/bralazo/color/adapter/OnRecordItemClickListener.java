/*
 * Callback receiving the clicked position with the row's item info and saved Record, either
 * possibly null.
 */
package com.bralazo.color.adapter;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

public interface OnRecordItemClickListener {

    void onItemClick(int position, ItemInfo dailyItem, Record record);
}
