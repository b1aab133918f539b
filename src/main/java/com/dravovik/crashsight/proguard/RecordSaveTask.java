/*
 * Keeps a persisted list of crash records and a set of boolean flags in step with the shared
 * RecordStore, and is meant to run off the calling thread. When type is 0, it sets the count of
 * the type 1004 record for the store's current key to index. It updates the in-memory cache first,
 * then merges that record into the list loaded from storage and saves the list back. Any other
 * type flips the stored boolean preference whose id is index. The caller must set owner and index
 * before run.
 */
package com.dravovik.crashsight.proguard;

import android.text.TextUtils;

import com.dravovik.crashsight.crashreport.common.info.CommonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RecordSaveTask implements Runnable {
    /**
     * For type 0 this is the count to store; for any other type it is the id of the flag to
     * toggle.
     */
    public int index;
    public RecordStore owner;
    public final int type;

    public RecordSaveTask(int typeId) {
        this.type = typeId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                int idx = this.index;
                Integer typeId = 1004;
                RecordStore recordStore = this.owner;
                try {
                    // With an empty key the whole update is skipped and nothing is loaded or
                    // saved.
                    if (!TextUtils.isEmpty(RecordStore.getRecordKey(recordStore))) {
                        List<CrashRecord> recordList = RecordStore.loadRecords(recordStore, 1004);
                        if (recordList == null) {
                            recordList = new ArrayList<>();
                        }
                        // The per-type map is created lazily, so the lookups below never see a
                        // null map for 1004.
                        if (RecordStore.getRecordCache(recordStore).get(typeId) == null) {
                            HashMap value = new HashMap();
                            RecordStore.getRecordCache(recordStore).put(typeId, value);
                        }
                        CrashRecord record = null;
                        // A cached record is reused and only its count is overwritten, so repeated
                        // runs for one key keep a single record.
                        if (RecordStore.getRecordCache(recordStore).get(typeId).get(RecordStore.getRecordKey(recordStore)) == null) {
                            CrashRecord record2 = new CrashRecord();
                            record2.type = 1004;
                            record2.sourceId = RecordStore.sourceId;
                            record2.key = RecordStore.getRecordKey(recordStore);
                            record2.sdkVersion = CommonInfo.current().sdkVersion;
                            record2.appVersion = CommonInfo.current().appVersion;
                            record2.time = System.currentTimeMillis();
                            record2.count = idx;
                            RecordStore.getRecordCache(recordStore).get(typeId).put(RecordStore.getRecordKey(recordStore), record2);
                            record = record2;
                        } else {
                            CrashRecord record3 = RecordStore.getRecordCache(recordStore).get(typeId).get(RecordStore.getRecordKey(recordStore));
                            record3.count = idx;
                            record = record3;
                        }
                        ArrayList arrayList = new ArrayList();
                        boolean found = false;
                        // A stored record matches when its sourceId is equal and its key matches
                        // case-insensitively; its count is then overwritten in place.
                        Iterator<CrashRecord> it = recordList.iterator();
                        while (it.hasNext()) {
                            CrashRecord crashRecord = it.next();
                            if (crashRecord.sourceId == record.sourceId) {
                                if (crashRecord.key != null && crashRecord.key.equalsIgnoreCase(record.key)) {
                                    crashRecord.count = record.count;
                                    found = true;
                                }
                            }
                            // Drop records of other versions and records without a positive count
                            if ((crashRecord.appVersion != null && !crashRecord.appVersion.equalsIgnoreCase(record.appVersion)) || (crashRecord.sdkVersion != null && !crashRecord.sdkVersion.equalsIgnoreCase(record.sdkVersion)) || crashRecord.count <= 0) {
                                arrayList.add(crashRecord);
                            }
                        }
                        // Stale entries are removed after the loop, because removing them during
                        // iteration would throw ConcurrentModificationException. If idx is 0 or
                        // less, the matched entry is removed here and, since found is true, it is
                        // not added back.
                        recordList.removeAll(arrayList);
                        if (!found) {
                            recordList.add(record);
                        }
                        RecordStore.saveRecords(recordStore, 1004, recordList);
                    }
                    break;
                } catch (Exception e) {
                    // Any failure in loading, merging or saving is only logged, and nothing
                    // further is written.
                    Logger2.error("saveCrashRecord failed");
                    return;
                }
            default:
                RecordStore recordStore2 = this.owner;
                int userChoice = this.index;
                // The new value is the inverse of the current one. The key is the id joined by an
                // underscore to the record key, and commit writes synchronously.
                boolean enabled = RecordStore.readFlag(recordStore2, userChoice);
                // Toggle the stored flag for this id
                RecordStore.getPreferences(recordStore2).edit().putBoolean(userChoice + "_" + RecordStore.getRecordKey(recordStore2), !enabled).commit();
                return;
        }
    }
}
