// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.embedding.engine.loader.FlutterLoader,
// which the app only holds a reference to; there are no engine assets to load here.
package io.flutter.embedding.engine.loader;

/** The engine's native-library and asset loader; the app only passes instances around. */
public class FlutterLoader {
}
