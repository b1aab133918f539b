/* Stand-in for CrashSight's crash store: a() marks a batch of crash records uploaded or not. */
package com.dravovik.crashsight.crashreport.crash;

import java.util.ArrayList;
import java.util.List;

public final class b_2 {
    public final ArrayList<Object> uploaded = new ArrayList<>();
    public final ArrayList<Object> failed = new ArrayList<>();

    public void a(boolean success, List<?> records) {
        (success ? uploaded : failed).addAll(records);
    }
}
