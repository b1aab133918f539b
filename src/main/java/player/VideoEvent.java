package player;

import java.util.HashMap;

/** A video player event sent to Dart: a map with its event name and values. */
public final class VideoEvent extends HashMap<String, Object> {
}
