/* Stand-in for CrashSight's user-info store: a() saves a record, flagged when it has been uploaded. */
package com.dravovik.crashsight.crashreport.biz;

import java.util.ArrayList;

public final class b_2 {
    public final ArrayList<UserInfoBean> saved = new ArrayList<>();
    public final ArrayList<UserInfoBean> uploaded = new ArrayList<>();

    public static void a(b_2 store, UserInfoBean bean, boolean isUploaded) {
        if (store == null) {
            return;
        }
        store.saved.remove(bean);
        store.saved.add(bean);
        if (isUploaded && !store.uploaded.contains(bean)) {
            store.uploaded.add(bean);
        }
    }
}
