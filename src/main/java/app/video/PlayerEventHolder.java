/*
 * Exposes the shared PlayerEventDefaults instance as an implicitly static, final constant.
 */
package app.video;

public interface PlayerEventHolder {
    PlayerEventDefaults playerEvents = PlayerEventDefaults.INSTANCE;
}
