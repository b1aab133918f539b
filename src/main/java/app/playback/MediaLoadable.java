/*
 * A media chunk load.
 */
package app.playback;

import app.loader.LoadTask;

public interface MediaLoadable extends LoadTask {
}
