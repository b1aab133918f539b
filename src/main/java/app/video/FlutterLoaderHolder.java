/*
 * Holds one FlutterLoader in a final field that the constructor sets once.
 */
package app.video;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterLoaderHolder {
    public final FlutterLoader loader;

    public FlutterLoaderHolder(FlutterLoader loader) {
        this.loader = loader;
    }
}
