/*
 * Stand-in for RAFT Measure's usage reporter: collect notes which component the app uses,
 * report sends (here: logs) and clears what was collected.
 */
package measure;

import android.content.Context;
import android.util.Log;

import com.tencent.raft.measure.config.RAFTComConfig;

import java.util.ArrayList;
import java.util.List;

public final class MeasureReporter {
    public final RAFTComConfig config;
    public final List<String> collected = new ArrayList<>();

    public MeasureReporter(RAFTComConfig config) {
        this.config = config;
    }

    public static void collect(MeasureReporter reporter, Context context, RAFTComConfig config) {
        reporter.collected.add(context.getPackageName() + ":" + config.name + "@" + config.version);
    }

    public static void report(MeasureReporter reporter, Context context, RAFTComConfig config) {
        Log.i("MeasureCore", "report " + reporter.collected);
        reporter.collected.clear();
    }
}
