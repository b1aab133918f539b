package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/** Reports a probed pre-download file. */
public final class ProbeReporter {
    public static void report(HashMap report) {
        ReportHelper.report("probe", report);
    }
}
