/*
 * Maps mask bits to two reporter instances created once at class load, so callers can select any
 * combination of reporters with a single int.
 */
package com.tencent.gcloud.httpdns.base.report;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ReporterRegistry {
    private static final int[] reporterTypes;

    private static final SparseArray<IReporter> reporters;

    static {
        reporterTypes = new int[] {1, 2};
        reporters = new SparseArray<>(reporterTypes.length);
        reporters.put(1, new BeaconReporter());
        reporters.put(2, new DelegatingReporter());
    }

    public static List<IReporter> getReporters(int mask) {
        List<IReporter> results = null;
        for (int reporterType : reporterTypes) {
            // Each type is a single bit. Mask 3 selects both reporters in the order 1 then 2, mask
            // 2 selects only DelegatingReporter, and mask 0 or 4 selects none.
            if ((mask & reporterType) != 0) {
                if (null == results) {
                    results = new ArrayList<>();
                }
                results.add(reporters.get(reporterType));
            }
        }
        if (null != results) {
            return results;
        }
        // An empty list is returned instead of null, so callers can loop over the result without a
        // null check.
        return Collections.emptyList();
    }
}
