// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.embedding.engine.FlutterShellArgs,
// the engine start-up flags built from the launch Intent's extras.
package io.flutter.embedding.engine;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

/** An ordered set of engine flags such as "--enable-impeller=false". */
public class FlutterShellArgs {
    /** Boolean extras that, when true, turn into the flag "--" + extra. */
    private static final String[] BOOLEAN_EXTRAS = {
        "trace-startup", "start-paused", "disable-service-auth-codes", "endless-trace-buffer",
        "use-test-fonts", "enable-dart-profiling", "enable-software-rendering",
        "skia-deterministic-rendering", "trace-skia", "trace-systrace", "enable-vulkan-validation",
        "dump-skp-on-shader-compilation", "cache-sksl", "purge-persistent-cache", "verbose-logging",
    };

    private final Set<String> args = new LinkedHashSet<>();

    private FlutterShellArgs() {}

    /** Reads the boolean extras; "enable-impeller", when present, gives "--enable-impeller=true|false". */
    @NonNull
    public static FlutterShellArgs fromIntent(@NonNull Intent intent) {
        FlutterShellArgs shellArgs = new FlutterShellArgs();
        for (String extra : BOOLEAN_EXTRAS) {
            if (intent.getBooleanExtra(extra, false)) {
                shellArgs.add("--" + extra);
            }
        }
        if (intent.hasExtra("enable-impeller")) {
            shellArgs.add("--enable-impeller=" + intent.getBooleanExtra("enable-impeller", false));
        }
        return shellArgs;
    }

    public void add(@NonNull String arg) {
        args.add(arg);
    }

    public void remove(@NonNull String arg) {
        args.remove(arg);
    }

    @NonNull
    public String[] toArray() {
        return args.toArray(new String[0]);
    }
}
