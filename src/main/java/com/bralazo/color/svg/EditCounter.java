/*
 * Keeps two spendable counts, buckets and tips, in app preferences, together with two helpers: one
 * groups paths by their group and one checks unlock status. No count is cached in memory. Every
 * call reads the stored value again, so several instances sharing one context see the same
 * numbers. Add methods raise a count, and consume methods lower it by one only while it is above
 * zero.
 */
package com.bralazo.color.svg;

import android.content.Context;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.util.PrefsUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditCounter {

    private Context context;

    public EditCounter(Context context) {
        this.context = context;
    }

    public void addBuckets(int count){
        // A bucket count never saved reads as 2, so adding 3 on a fresh install stores 5.
        int buckets = (Integer) PrefsUtil.get(context, "edit_bucket_count",2);
        buckets+= count;
        PrefsUtil.put(context,"edit_bucket_count",buckets);
    }

    public void addTips(int count){
        int tips = getTipCount();
        tips+= count;
        PrefsUtil.put(context,"edit_tip_count",tips);
    }
    /**
     * Map keys follow the order in which each group first appears, and each list keeps the input
     * order of its paths. Paths without a group collect under the null key, which LinkedHashMap
     * allows.
     */
    public LinkedHashMap<String, CopyOnWriteArrayList<SvgPath>> groupByGroup(ArrayList<SvgPath> paths){
        LinkedHashMap<String, CopyOnWriteArrayList<SvgPath>> map = new LinkedHashMap<>();
        for(SvgPath path:paths){
            CopyOnWriteArrayList<SvgPath> list = map.get(path.getGroup());
            if(list==null){
                list = new CopyOnWriteArrayList<>();
                list.add(path);
                map.put(path.getGroup(),list);
            }else{
                list.add(path);
            }
        }
        return map;
    }

    /**
     * Either flag on the app manager is enough to unlock.
     */
    public boolean isUnlocked(){
        return ColorAppManager.getInstance().isRemoveAds() || ColorAppManager.getInstance().isVip();
    }

    public boolean consumeBucket(){
        int buckets = (Integer) PrefsUtil.get(context, "edit_bucket_count",2);
        boolean result = false;
        // At zero or below, nothing is written and false is returned. For example, a fresh install
        // goes from the default 2 to a stored 1 and returns true.
        if(buckets>0){
            result = true;
            buckets--;
            PrefsUtil.put(context,"edit_bucket_count",buckets);
        }
        return result;
    }

    public boolean consumeTip(){
        int tips = getTipCount();
        boolean result = false;
        if(tips>0){
            result = true;
            tips--;
            PrefsUtil.put(context,"edit_tip_count",tips);
        }
        return result;
    }

    public int getBucketCount(){
        return (Integer) PrefsUtil.get(context, "edit_bucket_count",2);
    }

    public int getTipCount() {
        // Unlike buckets, tips start at 3 when nothing has been saved.
        return (Integer) PrefsUtil.get(context, "edit_tip_count",3);
    }
}
