/*
 * Reads all Record rows through GreenDaoManager and searches a given list for one uuid.
 */
package com.bralazo.color.ad;

import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

public class RecordQuery {

    /**
     * Returns the first record whose uuid matches case-insensitively, or null for a null or empty
     * list; each record's uuid must be non-null.
     */
    public static Record findRecordByUuid(List<Record> records, String uuid) {
        if(records != null && records.size() > 0) {
            for(Record record: records) {
                if(record.getUuid().equalsIgnoreCase(uuid)){
                    return record;
                }
            }
        }
        return null;
    }

    public static List<Record> getAllRecords() {
        return GreenDaoManager.getInstance().getAllRecord();
    }


}
